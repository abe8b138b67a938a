/*
 * Fixed set of four item-type constants with negative integer codes; the private constructor
 * prevents any other instances.
 */
package com.zenvitor.language.android.chatitem;

public class ItemType {
	public static final ItemType TYPE_FIRST = new ItemType(-10);
	public static final ItemType TYPE_SECOND = new ItemType(-11);
	public static final ItemType TYPE_THIRD = new ItemType(-12);
	public static final ItemType TYPE_FOURTH = new ItemType(-13);
	
	private final int code;
	private ItemType(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
}
