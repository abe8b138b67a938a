/*
 * Holds a positioned code plus a type, a label and an extra value, with chained setters and two
 * ways to copy.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.text.PositionedItem;

public class ListItemBuilder extends PositionedItem {

	private int type;
	private String label;
	private int extra;

	public ListItemBuilder(int a_nCode)	{
		super(a_nCode);
	}

	private ListItemBuilder setAll(int a_type, String a_label, int a_extra) {
		type = a_type;
		label = a_label;
		extra = a_extra;
		return this;
	}

	public ListItemBuilder setType(int a_type) {
		type = a_type;
		return this;
	}

	public ListItemBuilder setLabel(String a_label) {
		label = a_label;
		return this;
	}

	public int getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	public int getExtra() {
		return extra;
	}

	/**
	 * The copy keeps the code and takes all three given values; this is the only way to set extra.
	 */
	public ListItemBuilder copyWith(int a_type, String a_label, int a_extra) {
		return new ListItemBuilder(getCode()).setAll(a_type, a_label, a_extra);
	}

	/**
	 * Only the code is carried over, so the copy's type and extra are 0 and its label is null.
	 */
	public ListItemBuilder copy()	{
		return new ListItemBuilder(getCode());
	}

}
