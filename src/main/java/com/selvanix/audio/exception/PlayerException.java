package com.selvanix.audio.exception;

public class PlayerException extends Exception {

	private static final long serialVersionUID = 1L;

	public PlayerException(String message) {
		super(message);
	}
}
