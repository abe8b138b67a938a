/*
 * Filter item created by the ChatItem factories. Its key is always "eq", and its tag is the filter
 * name, which is null for selected-chat filters. The flagged marker is set by markFlagged, which
 * returns the same instance so it can be chained at creation.
 */
package com.zenvitor.language.android.servers.web.notify;

class FilterItem extends ChatItem {
	private final String tag;
	private final int intValue;
	private final String stringValue;
	private boolean flagged;

	FilterItem(int mask, int value, String name, String text) {
		super(mask, "eq");
		this.tag = name;
		this.intValue = value;
		this.stringValue = text;
	}

	FilterItem markFlagged() {
		this.flagged = true;
		return this;
	}

	boolean isFlagged() {
		return flagged;
	}

	@Override
	public String getTag() {
		return tag;
	}

	public int getIntValue() {
		return intValue;
	}

	public String getStringValue() {
		return stringValue;
	}
}
