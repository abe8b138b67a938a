/*
 * Wraps a row with a label and a ToggleButton, where tapping the row changes the button. The
 * position given at creation identifies the row to callers.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvitor.language.android.R;

public class ToggleItem implements OnClickListener {
	
	private final View root;
	private final TextView label;
	private final ToggleButton checkBox;
	private final int position;
	private boolean checkOnly;

	public ToggleItem(View itemView, String text, int position) {
		this.position = position;
		this.root = itemView;
		this.checkBox = (ToggleButton) this.root.findViewById(R.id.chk);
		this.label = (TextView) this.root.findViewById(R.id.txt);

		this.root.setOnClickListener(this);
		setText(text);
	}
	
	/**
	 * In check-only mode the button itself stops taking clicks, so changes come only through the
	 * row, which can turn it on but never off. Unchecking then has to be done through getCheckBox.
	 */
	public ToggleItem setCheckOnly(boolean value) {
		this.checkOnly = value;
		this.checkBox.setClickable(!checkOnly);
		return this;
	}

	public View getView() {
		return this.root;
	}

	public void setText(String text) {
		this.label.setText(text);
	}

	public CompoundButton getCheckBox() {
		return checkBox;
	}
	
	public int getPosition() {
		return position;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == root.getId()) {
			// Without check-only mode, a row click simply flips the button's state.
			if (checkOnly) {
				if (!checkBox.isChecked())
					checkBox.setChecked(true);
			} else
				checkBox.setChecked(!checkBox.isChecked());
		}
	}

	/**
	 * A disabled row is dimmed to half opacity.
	 */
	public void setItemEnabled(boolean value) {
		root.setEnabled(value);
		root.setAlpha(value ? 1f : 0.5f);
	}
}
