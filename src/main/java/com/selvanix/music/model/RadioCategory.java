package com.selvanix.music.model;

/**
 * 电台分类
 */
public class RadioCategory {

	private int radioType;
	private long radioId;
	private String radioName;

	public int getRadioType() {
		return radioType;
	}

	public long getRadioId() {
		return radioId;
	}

	public String getRadioName() {
		return radioName;
	}
}
