/*
 * Text-only list row. It inflates the icon-text layout, hides the icon, tags the root with itself,
 * and bind shows the item's search text.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.LetterSectionItem;

public class IconTextItem {
	private final Context context;
	private View view;
	private LetterSectionItem item;
	private TextView textView;

	public IconTextItem(Context ctx) {
		context = ctx;
		view = LayoutInflater.from(context).inflate(R.layout.control_icontext, null);
		view.setTag(this);
		textView = (TextView) view.findViewById(R.id.txtValue);
		view.findViewById(R.id.imgValue).setVisibility(View.GONE);
	}

	public View getView() {
		return view;
	}

	public void bind(LetterSectionItem item) {
		this.item = item;
		// A null item is stored, but the text view keeps whatever it showed before.
		if (this.item != null)
			textView.setText(this.item.getSearchText());
	}
}
