/*
 * Holds the flag image, label and code text of one inflated row and binds a country flag item to
 * them. It stores itself as the root view's tag so the holder can be fetched back from the view.
 * Instances come only from inflate, which inflates the layout without a parent.
 */
package com.zenvitor.language.android.controllers;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.CountryFlagItem;

public class CodeValueViewHolder implements TagMarker {
	private ImageView image;
	private TextView text;
	private TextView code;
	private CountryFlagItem value;
	private View root;

	private CodeValueViewHolder(View view) {
		root = view;
		bindViews();
		root.setTag(this);
	}

	public View getView() {
		return root;
	}

	private void bindViews() {
		image = (ImageView) root.findViewById(R.id.imgValue);
		text = (TextView) root.findViewById(R.id.txtValue);
		code = (TextView) root.findViewById(R.id.txtCode);
	}

	public void bind(CountryFlagItem value) {
		if (this.value != null)
			this.value.clearFlagView(image);
		this.value = value;
		text.setText(this.value.getSearchText());
		// The item's name is shown as the code: a name of "7" becomes "+ 7", and an empty or null
		// name leaves the field blank.
		String numCode = this.value.getName();
		if (!TextUtils.isEmpty(numCode))
			code.setText(String.format("+ %s", String.valueOf(numCode)));
		else
			code.setText("");
		this.value.loadFlag(image);
	}

	public static CodeValueViewHolder inflate(LayoutInflater inflater, int resource) {
		return new CodeValueViewHolder(inflater.inflate(resource, null));
	}
}
