/*
 * Row with an icon, a label and a checkbox, inflated once in the constructor and tagged with
 * itself. Its setters return the instance so calls can be chained. A click anywhere on the row
 * toggles the checkbox. Each checked change, whether from a tap or from setChecked, reaches the
 * optional CheckedChangeListener with the item itself, so a caller can read its tag to tell rows
 * apart.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;

public class IconTextCheckItem implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private final View rootView;
	private ImageView imageView;
	private TextView textView;
	private CheckBox checkBox;
	private CheckedChangeListener listener;
	private Object tag;

	public IconTextCheckItem(Context ctx) {
		rootView = LayoutInflater.from(ctx).inflate(R.layout.control_icontext_check, null);
		rootView.setTag(this);
		bindViews();
		bindListeners();
	}

	public View getView() {
		return rootView;
	}

	private void bindViews() {
		imageView = (ImageView) rootView.findViewById(R.id.imgValue);
		textView = (TextView) rootView.findViewById(R.id.txtValue);
		checkBox = (CheckBox) rootView.findViewById(R.id.chkValue);
	}

	/**
	 * Must run after bindViews, because it uses the checkBox that bindViews looks up.
	 */
	private void bindListeners() {
		rootView.setOnClickListener(this);
		checkBox.setOnCheckedChangeListener(this);
	}

	public IconTextCheckItem setTag(Object tag) {
		this.tag = tag;
		return this;
	}

	public IconTextCheckItem setText(String text) {
		textView.setText(text);
		return this;
	}

	public IconTextCheckItem setImageResource(int resId) {
		imageView.setImageResource(resId);
		return this;
	}

	public IconTextCheckItem setScaleType(ImageView.ScaleType scaleType) {
		imageView.setScaleType(scaleType);
		return this;
	}

	/**
	 * If the value changes, this also fires onCheckedChanged and so reaches the listener. Setting
	 * the current value again fires nothing.
	 */
	public IconTextCheckItem setChecked(boolean checked) {
		checkBox.setChecked(checked);
		return this;
	}

	public IconTextCheckItem setListener(CheckedChangeListener listener) {
		this.listener = listener;
		return this;
	}

	public Object getTag() {
		return tag;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		if (listener != null)
			listener.onCheckedChanged(this, isChecked);
	}

	@Override
	public void onClick(View view) {
		// Only the root view has this handler, so the id check passes for row clicks. Toggling
		// through setChecked sends the change on to onCheckedChanged.
		if (rootView.getId() == view.getId()) {
			checkBox.setChecked(!checkBox.isChecked());
		}
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	public interface CheckedChangeListener {
		void onCheckedChanged(IconTextCheckItem item, boolean isChecked);
	}
}
