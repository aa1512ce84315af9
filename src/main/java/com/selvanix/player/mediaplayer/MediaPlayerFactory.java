/*
 * Creates a Player for the requested engine: null options, or options left at their default, give
 * XMediaPlayer, while A_MEDIA_PLAYER gives AndroidMediaPlayer.
 */
package com.selvanix.player.mediaplayer;

import com.selvanix.player.Player;

public class MediaPlayerFactory {
	public static enum PlayerType {
		A_MEDIA_PLAYER,X_MEDIA_PLAYER
	}
	
	public static class Options{
		/**
		 * Engine used when the caller does not choose one.
		 */
		public PlayerType playerType = PlayerType.X_MEDIA_PLAYER;
	}

	public static Player createMediaPlayer() {
		return createMediaPlayer(null);
	}

	public static Player createMediaPlayer(Options options) {
		if(options == null){//options maybe null
			options = new Options();
		}
		
		switch (options.playerType) {
		case A_MEDIA_PLAYER:
			return new AndroidMediaPlayer();
		case X_MEDIA_PLAYER:
			return new XMediaPlayer();
		default:
			return null;
		}

	}
}
