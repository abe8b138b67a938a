/*
 * A fixed-label book item of type SYSTEM. The label given at construction is returned as both its
 * text and its code, and attach ignores the product it is given.
 */
package com.zenvitor.language.android.entities.phrase;

import org.json.JSONObject;

import com.zenvitor.android.common.list.BookItem;
import com.zenvitor.android.common.list.ProductInfo;

public class SystemNode extends BookItem {
	private final String label;

	public SystemNode(JSONObject source, String label) {
		super(source);
		this.label = label;
	}

	@Override
    public String getText() {
		return label;
	}

	@Override
    public void attach(ProductInfo product) {
	}

	@Override
    public ItemType getType() {
		return ItemType.SYSTEM;
	}

	@Override
    public String getCode() {
		return getText();
	}
}
