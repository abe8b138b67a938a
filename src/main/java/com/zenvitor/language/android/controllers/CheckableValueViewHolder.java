/*
 * Wraps one inflated row with a flag image, a label and a checkbox for a multi-select list of
 * country flag items. updateView rebinds the row to a new item, and toggle flips the checkbox. The
 * holder passes itself as the checkbox's change listener, so both paths reach the change handling
 * it inherits.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.multiselect.SelectableItem;
import com.zenvitor.language.android.adapters.multiselect.SelectableViewHolder;
import com.zenvitor.language.android.chatitem.CountryFlagItem;

public class CheckableValueViewHolder extends SelectableViewHolder implements TagMarker {
	private Context context;
	private View root;
	private ImageView image;
	private TextView text;
	private CheckBox checkBox;
	private CountryFlagItem value;

	public CheckableValueViewHolder(Context context) {
		this.context = context;
		root = LayoutInflater.from(this.context).inflate(R.layout.control_icontext_check, null);
		image = (ImageView) root.findViewById(R.id.imgValue);
		text = (TextView) root.findViewById(R.id.txtValue);
		checkBox = (CheckBox) root.findViewById(R.id.chkValue);
		checkBox.setOnCheckedChangeListener(this);
	}

	@Override
	public View getItemView() {
		return root;
	}

	@Override
	public void updateView(SelectableItem item, boolean checked, boolean checkable) {
		// The previous item's flag is cleared from the reused ImageView before the new one loads
		// into it; on the first bind there is no previous item.
		if (value != null)
			value.clearFlagView(image);
		value = (CountryFlagItem) item;
		text.setText(value.getSearchText());
		value.loadFlag(image);
		checkBox.setChecked(checked);
		// Example: checked=false with checkable=true hides the box, while a checked row, or any
		// row when checkable is false, shows it.
		setCheckVisible(checked || !checkable);
	}

	private void setCheckVisible(boolean visible) {
		int buttonVisibility = View.GONE;
		if (visible)
			buttonVisibility = View.VISIBLE;
		// Visibility is only written when it differs from the current value.
		if (checkBox.getVisibility() != buttonVisibility)
			checkBox.setVisibility(buttonVisibility);
	}

	@Override
	public void toggle() {
		checkBox.setChecked(!checkBox.isChecked());
	}
}
