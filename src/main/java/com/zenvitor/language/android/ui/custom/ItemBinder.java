/*
 * Fills in a LinearLayout row found by id inside a parent view: it makes the row visible, sets its
 * text, tags it with an ActionType and attaches the click listener, then optionally shows a tinted
 * icon in the row's img child.
 */
package com.zenvitor.language.android.ui.custom;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.ActionType;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;

public class ItemBinder {
	public static void bindItem(View view, int viewId, ActionType action, int text, View.OnClickListener listener){
		bindItem(view, viewId, action, text, -1, null, listener);
	}
	public static void bindItem(View view, int viewId, ActionType action, int text, int icon, Integer color, View.OnClickListener listener){
		LinearLayout li = (LinearLayout) view.findViewById(viewId);
		li.setVisibility(View.VISIBLE);
		TextView txt = (TextView) li.findViewById(R.id.txt);
		txt.setText(text);
		// Storing the action as the tag lets one listener serve several rows by reading the tag of
		// the clicked view.
		li.setTag(action);
		li.setOnClickListener(listener);
		// -1 means no icon; the short overload passes it with a null color, so the img child keeps
		// whatever visibility the layout gave it.
		if(icon != -1){
			ImageView img = (ImageView) li.findViewById(R.id.img);
			img.setVisibility(View.VISIBLE);
			ImageLoaderHelper.setTintedResourceImage(img, icon, color);
		}
	}
}
