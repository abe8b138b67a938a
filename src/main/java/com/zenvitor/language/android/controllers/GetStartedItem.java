package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.TextLayoutData;

/**
 * Page view of the get-started pager: the page's title and text with the page's gravity. The
 * image is not part of the page; GetStartedPager fades it in its own panel behind the pager.
 */
public class GetStartedItem {
	private final View view;

	public GetStartedItem(Context context, TextLayoutData data) {
		view = LayoutInflater.from(context).inflate(R.layout.layout_get_started_page, null);
		TextView titleText = (TextView) view.findViewById(R.id.txtTitle);
		TextView bodyText = (TextView) view.findViewById(R.id.txtText);
		titleText.setGravity(data.getGravity());
		titleText.setText(data.getTitle());
		bodyText.setGravity(data.getGravity());
		bodyText.setText(data.getText());
		// An empty text leaves only the title on the page.
		bodyText.setVisibility(TextUtils.isEmpty(data.getText()) ? View.GONE : View.VISIBLE);
	}

	public View getView() {
		return view;
	}
}
