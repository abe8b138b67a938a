/*
 * Wraps a list row whose tappable part is an inner text view. Click listeners, text and background
 * all go to that inner view, while enabling or disabling changes both the row and the inner view.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.widget.TextView;

import com.zenvitor.language.android.R;

public class ButtonViewHolder extends ItemViewHolder {
	private TextView button;

	public ButtonViewHolder(View itemView) {
		super(itemView);
		bindViews();
	}

	private void bindViews() {
		button = (TextView)itemView.findViewById(R.id.txtButton);
	}

	public void setButtonBackground(int resourceId) {
		button.setBackgroundResource(resourceId);
	}

	public void setButtonText(String text) {
		button.setText(text);
	}

	@Override
	public void setOnClickListener(View.OnClickListener clickListener) {
		button.setOnClickListener(clickListener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		button.setEnabled(enabled);
	}
}
