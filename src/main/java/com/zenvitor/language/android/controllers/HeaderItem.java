package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.widget.TextView;

import com.zenvitor.android.common.view.BaseItemView;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.KeyCountHolder;

/**
 * Section header of a chat list. The holder's key is the header text and its count is the
 * header's background colour, as the lists fill it (copyWithKeyCount(title, colour)).
 */
public class HeaderItem extends BaseItemView<KeyCountHolder> {
	private TextView titleView;

	public HeaderItem(Context context) {
		super(context, R.layout.control_list_header);
	}

	@Override
	public ItemView newInstance() {
		return new HeaderItem(context);
	}

	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		titleView = (TextView) getView().findViewById(R.id.txtHeader);
	}

	@Override
	protected void onBindItem(KeyCountHolder holder) {
		super.onBindItem(holder);
		titleView.setText(holder.getKey());
		getView().setBackgroundColor(holder.getCount());
	}
}
