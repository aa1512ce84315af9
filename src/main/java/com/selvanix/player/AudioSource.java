/*
 * A playlist: audio paths by index, plus a settable current index.
 */
package com.selvanix.player;

public interface AudioSource {
	public String getAudioPath();

	public int getSize();

	public int getPlayPos();

	public void setPlayPos(int pos);

}
