/*
 * Base Positioned item with a code fixed at construction, a mutable index that starts at 0, and a
 * tag. setTag returns this so calls can chain.
 */
package com.zenvitor.android.common.text;

public class PositionedItem implements Positioned {

	private int index;
	private Object tag;
	private int code;
	
	public PositionedItem(int code) {
		this.code = code;
	}
	
	@Override
	public int getIndex() {
		return index;
	}
	
	
	public PositionedItem setTag(Object tag) {
		this.tag = tag;
		return this;
	}

	@Override
	public int getCode() {
		return code;
	}
	
	@Override
	public void setIndex(int value) {
		this.index = value;
	}
}
