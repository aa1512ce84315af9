package com.selvanix.music.model;

public interface SourceClassify {

	enum SourceType {
		/** 普通 */
		ORDINARY,
		/** 已下架 */
		OFF_SELF
	}

	SourceType getSourceType();
}
