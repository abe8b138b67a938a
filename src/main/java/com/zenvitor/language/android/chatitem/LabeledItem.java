/*
 * Positioned item that carries a type, a label and an optional badge count, set only through
 * copyWith.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.text.PositionedItem;

public class LabeledItem extends PositionedItem {
	private String label;
	private Integer badge;
	private int type;

	public LabeledItem(int code) {
		super(code);
	}

	private LabeledItem assign(int type, String label, Integer badge) {
		this.type = type;
		this.label = label;
		this.badge = badge;
		return this;
	}

	public String getLabel() {
		return label;
	}

	public Integer getBadge() {
		return badge;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns a new item with the same code and the given values and leaves this one unchanged; a
	 * null badge stays null.
	 */
	public LabeledItem copyWith(int type, String label, Integer badge) {
		return new LabeledItem(getCode()).assign(type, label, badge);
	}
}
