package com.zenvitor.android.common.ui.events;

/**
 * isAllowed can be checked separately from setText2.
 */
public interface TextSink {
	void setText2(String value);
	boolean isAllowed();
}
