/*
 * Wraps a clickable row with a text label, forwards clicks on the row to an ItemClickListener and
 * keeps a tag object for caller data.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zenvitor.language.android.R;

public class SelectableItem implements OnClickListener {
	
	public interface ItemClickListener {
		void onItemClick(View view);
	};
	
	private final View root;
	private final TextView label;
	/**
	 * Held by this object and separate from the View's own tag.
	 */
	private Object tag;
	private ItemClickListener clickListener;

    public SelectableItem(View itemView) {
        this(itemView, "");
    }
	
	public SelectableItem(View itemView, String text) {
		this.root = itemView;
		this.label = (TextView) this.root.findViewById(R.id.txt);

		this.root.setOnClickListener(this);
		setText(text);
	}
	
	public SelectableItem setClickListener(ItemClickListener value) {
		this.clickListener = value;
		return this;
	}

	public View getView() {
		return this.root;
	}

	public void setText(String text) {
		this.label.setText(text);
	}

	@Override
	public void onClick(View v) {
		// Only clicks whose view id matches the root are forwarded, and only when a listener is
		// set.
		if (v.getId() == this.root.getId() && this.clickListener != null)
			this.clickListener.onItemClick(this.root);
	}

	/**
	 * A disabled row is drawn at half opacity.
	 */
	public void setItemEnabled(boolean value) {
		root.setEnabled(value);
		root.setAlpha(value ? 1f : 0.5f);
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}
}
