/*
 * Binds a LabeledItem into a list row that shows its label text and badge image, and reports taps
 * on the row to an optional ValueClickListener. The base view class drives binding through
 * onBindItem and onUnbindItem, which forward to bindValue and bindBase. newInstance clones the row
 * with the same layout and listener.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.view.BaseItemView;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.LabeledItem;

public class ImageValueItem extends BaseItemView implements View.OnClickListener {

	/**
	 * Receives the LabeledItem bound to the row when the row itself is tapped.
	 */
	public static interface ValueClickListener {
		void onValueClick(LabeledItem item);
	}

	private ImageView image;
	private TextView text;
	private ValueClickListener listener;

	@Override
	protected void onBindItem(Positioned rawItem) {
		bindValue((LabeledItem)rawItem);
	}

	@Override
	protected void onUnbindItem(Positioned rawItem) {
		bindBase((LabeledItem)rawItem);
	}

	/**
	 * Private, so instances come from create or newInstance.
	 */
	private ImageValueItem(Context context,int layoutId) {
		super(context, layoutId);
        getView();
	}
	
	@Override
	public ItemView newInstance() {
		return create(context, layoutResId).setListener(listener);
	}

	@Override
	protected void onViewCreated() {
		image = (ImageView)itemView.findViewById(R.id.imgValue);
		text = (TextView)itemView.findViewById(R.id.txtValue);
	}

	/**
	 * A non-null listener routes row taps to onClick. Null removes the handler and also sets
	 * clickable to false, because removing the click handler alone leaves the view clickable.
	 * Returns this for chaining.
	 */
	public ImageValueItem setListener(ValueClickListener listener) {
		this.listener = listener;
		if (this.listener != null)
			itemView.setOnClickListener(this);
		else {
			itemView.setOnClickListener(null);
			itemView.setClickable(false);
		}
		return this;
	}

	protected void bindBase(LabeledItem item) {
		super.onUnbindItem(item);
	}

	/**
	 * The text and image views are null-checked, so a layout without txtValue or imgValue still
	 * binds. getBadge is used as a drawable resource id.
	 */
	protected void bindValue(LabeledItem item) {
		super.onBindItem(item);
		if (text != null)
			text.setText(item.getLabel());
		if (image != null)
			image.setImageResource(item.getBadge());
	}

	
	public static ImageValueItem create(Context context, int layoutId) {
		return new ImageValueItem(context, layoutId);
	}


	@Override
	public void onClick(View v) {
		// Only taps on the row view itself notify the listener, which gets the current item cast
		// to LabeledItem.
		if (v.getId() == itemView.getId()) {
			if(listener != null)
				listener.onValueClick((LabeledItem)getItem());
		}
	}
}
