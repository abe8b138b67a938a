/*
 * Binds a fixed text and an optional bitmap into a row layout, reusing the passed-in view when
 * there is one. When no bitmap is set, the image view is hidden entirely, so text-only rows leave
 * no space for an icon.
 */
package com.zenvitor.language.android.chatitem;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class IconTextItem {
	private Bitmap image;
	private String text;

	public View getView(final int a_nPosition, View a_view, ViewGroup a_viewgroup) {
		// A null view means no recycled row is available, so a fresh control_icontext layout is
		// inflated with no parent.
		if (a_view == null) 
			a_view = LayoutInflater.from(ProgramAccess.getContext()).inflate(R.layout.control_icontext, null);

		TextView txtPair = (TextView)a_view.findViewById(R.id.txtValue);
		txtPair.setText(text);
		ImageView flagView = (ImageView)a_view.findViewById(R.id.imgValue);
		flagView.setImageBitmap(image);
		if (image != null)
			flagView.setVisibility(View.VISIBLE);
		else
			flagView.setVisibility(View.GONE);
		return a_view;
	}
}
