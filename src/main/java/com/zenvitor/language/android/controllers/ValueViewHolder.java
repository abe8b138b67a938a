/*
 * Holds a flag image and label taken from a row view, binds a country flag item to them and stores
 * itself as the view's tag. from wraps an existing view, while inflate builds a parentless row and
 * binds its first item at once.
 */
package com.zenvitor.language.android.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.CountryFlagItem;

public class ValueViewHolder implements TagMarker {
	private ImageView image;
	private TextView text;
	private CountryFlagItem value;
	private View root;

	private ValueViewHolder(View view) {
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
	}

	/**
	 * The item must be non-null, since its search text and flag are read right away; the previous
	 * item's flag is cleared from the image first.
	 */
	public void bind(CountryFlagItem value) {
		if (this.value != null)
			this.value.clearFlagView(image);
		this.value = value;
		text.setText(this.value.getSearchText());
		this.value.loadFlag(image);
	}

	public static ValueViewHolder from(View view) {
		return new ValueViewHolder(view);
	}

	public static ValueViewHolder inflate(LayoutInflater inflater, int resource, CountryFlagItem value) {
		ValueViewHolder holder = new ValueViewHolder(inflater.inflate(resource, null));
		holder.bind(value);
		return holder;
	}
}
