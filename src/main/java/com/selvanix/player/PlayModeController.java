/*
 * Moves an AudioSource's current index according to the play mode and writes it back through
 * setPlayPos. LOOP_LIST wraps in both directions, LOOP_SINGLE moves only on user request and
 * otherwise writes back the same index, and SHUFFLE draws from a bag of indices so no index
 * repeats until all have been drawn. The bag and lastSize persist across calls and are shared by
 * both directions.
 */
package com.selvanix.player;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class PlayModeController {
	private PlayMode playMode = PlayMode.LOOP_LIST;
	private Random random = new Random(System.currentTimeMillis());
	private List<Integer> shuffleBag = new LinkedList<Integer>();
	
	/**
	 * Source size the bag was filled for; a call with a different size empties the bag first.
	 */
	int lastSize = 0;
	
	
	public class EmptySourceException extends Exception{
		
	}
	
	protected PlayMode getPlayMode(){
		return playMode;
	}

	protected void setPlayMode(PlayMode mode) {
		this.playMode = mode;
	}
	
	protected void moveNext(AudioSource source,boolean userInitiated) throws EmptySourceException{
		int size =source.getSize();
		if(size==0){
			throw new EmptySourceException();
		}
		
		int playPos = source.getPlayPos();
		switch (playMode) {
		case LOOP_LIST:
			playPos = (playPos + 1) % size;
			break;
		case LOOP_SINGLE:
			if(userInitiated){
				playPos = (playPos + 1) % size;
			}
			break;
		case SHUFFLE:
			playPos = nextRandomIndex(source.getSize());
			break;
		default:
			break;
		}
		source.setPlayPos(playPos);
	}
	
	protected void movePrevious(AudioSource source,boolean userInitiated) throws EmptySourceException{
		
		int size =source.getSize();
		if(size==0){
			throw new EmptySourceException();
		}
		
		int playPos = source.getPlayPos();
		switch (playMode) {
		case LOOP_LIST:
			// Adding size before subtracting keeps the operand non-negative: position 0 of 5 gives
			// 4, not -1.
			playPos = (playPos + size - 1) % size;
			break;
		case LOOP_SINGLE:
			if(userInitiated){
				playPos = (playPos + size - 1) % size;
			}
			break;
		case SHUFFLE:
			playPos = nextRandomIndex(source.getSize());
			break;
		default:
			break;
		}
		source.setPlayPos(playPos);
	}
	
	private int nextRandomIndex(int size){
		if(lastSize != size){
			shuffleBag.clear();
			lastSize = size;
		}
		
		if(shuffleBag.size() == 0){
			for(int i = 0;i < lastSize;i++){
				shuffleBag.add(i);
			}
			
		}
		
		// Removes a random remaining index: for size 3 the bag [0,1,2] with a draw of 1 yields 1
		// and leaves [0,2].
		return shuffleBag.remove(random.nextInt(shuffleBag.size()));
		
	}

}
