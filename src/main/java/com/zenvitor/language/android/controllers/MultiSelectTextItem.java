/*
 * Selectable list row for multi-select. It inflates the icon-text-check layout with the icon
 * hidden and registers itself as the checkbox's change handler. updateView shows an item's search
 * text and its selection state. The checkbox shows when the row is selected or when not in long
 * mode, so in long mode only selected rows show a check. toggle flips the box, which reaches the
 * change handler set in the constructor.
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
import com.zenvitor.language.android.chatitem.LetterSectionItem;

public class MultiSelectTextItem extends SelectableViewHolder {
	private Context context;
	private View view;
	private ImageView imageView;
	private TextView textView;
	private CheckBox checkBox;
	private LetterSectionItem item;

	public MultiSelectTextItem(Context ctx) {
		context = ctx;
		view = LayoutInflater.from(context).inflate(R.layout.control_icontext_check, null);
		imageView = (ImageView) view.findViewById(R.id.imgValue);
		textView = (TextView) view.findViewById(R.id.txtValue);
		checkBox = (CheckBox) view.findViewById(R.id.chkValue);
		imageView.setVisibility(View.GONE);
		checkBox.setOnCheckedChangeListener(this);
	}

	@Override
	public View getItemView() {
		return view;
	}

	@Override
	public void updateView(SelectableItem item, boolean isSelected, boolean longMode) {
		// Every item passed here must be a LetterSectionItem; any other SelectableItem throws
		// ClassCastException.
		this.item = (LetterSectionItem) item;
		textView.setText(this.item.getSearchText());
		// When this differs from the box's current state, it also fires the change handler
		// registered in the constructor.
		checkBox.setChecked(isSelected);
		setCheckVisible(isSelected || !longMode);
	}

	private void setCheckVisible(boolean isVisible) {
		int nVisibility = isVisible ? View.VISIBLE : View.GONE;
		if (checkBox.getVisibility() != nVisibility)
			checkBox.setVisibility(nVisibility);
	}

	@Override
	public void toggle() {
		checkBox.setChecked(!checkBox.isChecked());
	}
}
