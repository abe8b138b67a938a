/*
 * Inflates a TextView from the ViewStub with the given id at construction and forwards text,
 * colour, typeface, gravity and visibility to it; setVisible hides only that text view, using
 * GONE.
 */
package com.zenvitor.language.android.controllers;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

public class TextViewController extends ItemViewHolder{
	
	private TextView textView;
	
	public TextViewController(View view, int textViewStub) {
		super(view);
		// A stub leaves the hierarchy once inflated, so it must still be present at this point.
		ViewStub stub = (ViewStub)itemView.findViewById(textViewStub);
		textView = (TextView)stub.inflate();
	}
	
	public void setText(String value) {
		textView.setText(value);
	}
	
	@Override
	public void setVisible(boolean value) {
		textView.setVisibility(value ? View.VISIBLE : View.GONE);
	}
	
	public void setTextColor(int color) {
		textView.setTextColor(color);
	}
	
	public void setTypeface(Typeface type){
		textView.setTypeface(type);
	}
	
	public void setGravity(int gravity) {
		textView.setGravity(gravity);
	}
}
