package com.selvanix.player;

public enum PlayMode {
	LOOP_LIST, LOOP_SINGLE, SHUFFLE
}
