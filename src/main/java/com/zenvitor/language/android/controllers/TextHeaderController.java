/*
 * Wraps one TextView inside an item view, found by R.id.txtHeader or by a given id, and forwards
 * text, typeface and colour changes to it.
 */
package com.zenvitor.language.android.controllers;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class TextHeaderController extends ItemViewHolder{
	
	private TextView textView;
	public TextHeaderController(View view) {
		super(view);
		textView = (TextView)itemView.findViewById(R.id.txtHeader);
	}
	
	public TextHeaderController(View view, int textViewResId) {
		super(view);
		textView = (TextView)itemView.findViewById(textViewResId);
	}
	
	public TextView getTextView() {
		return textView;
	}
	
	public void setText(CharSequence value) {
		textView.setText(value);
	}
	
	public void setTypeface(Typeface tf){
		textView.setTypeface(tf);
	}
	
	@Override
	public void setBackgroundColor(int value) {
		// Unlike setTextColor, which takes a colour value, this treats its argument as a colour
		// resource and resolves it through ProgramAccess.getColor.
		textView.setBackgroundColor(ProgramAccess.getColor(value));
	}
	
	public void setTextColor(int value) {
		textView.setTextColor(value);
	}
	
	public void setTypefaceDirect(Typeface tf){
		textView.setTypeface(tf);
	}
}
