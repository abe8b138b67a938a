package com.zenvitor.android.common.ui.events;

/**
 * isAllowed can be checked separately from applySearchQuery.
 */
public interface TextSink {
	void applySearchQuery(String value);
	boolean isAllowed();
}
