/*
 * Holds a row with two header/value pairs: a primary header and value, and a secondary header
 * (txtHeader2) and value (txtValue2). The headers are TextHeaderControllers created on first use.
 * The value TextViews are found in the constructor and receive text, colour, gravity, enabled
 * state and click listeners directly. Each side also carries its own tag object, kept apart from
 * the holder's tag.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.widget.TextView;

import com.zenvitor.language.android.R;

public class DualTextHolder extends ItemViewHolder  {
	private TextHeaderController primaryValueView;
	private TextHeaderController headerView;
	private TextView primaryText;
	private TextView secondaryText;
	private Object primaryTag;
	private Object secondaryTag;
	
	/**
	 * This getter stores its controller in primaryValueView, while getHeaderViewSecondary uses the
	 * headerView field.
	 */
	public TextHeaderController getHeaderView() {
		if(primaryValueView == null){
			primaryValueView = new TextHeaderController(itemView);
		}
		return primaryValueView;
	}
	
	public TextHeaderController getHeaderViewSecondary() {
		if(headerView == null){
			headerView = new TextHeaderController(itemView, R.id.txtHeader2);
		}
		return headerView;
	}
	
	public DualTextHolder(View itemRootView) {
		super(itemRootView);
		initTextViews();
	}
	
	private void initTextViews(){
		primaryText = (TextView)itemView.findViewById(R.id.txtValue);
		secondaryText = (TextView)itemView.findViewById(R.id.txtValue2);
	}
	
	public void setHeaderText(String text){
		getHeaderView().setText(text);
	}
	
	/**
	 * The int goes straight to setTextColor, so it is applied as a colour value.
	 */
	public void setPrimaryColor(int loc_id) {
		primaryText.setTextColor(loc_id);
	}
	
	public void setPrimaryText(String text){
		primaryText.setText(text);
	}
	
	public void setSecondaryHeaderText(String text){
		getHeaderViewSecondary().setText(text);
	}
		
	public void setSecondaryColor(int loc_id) {
		secondaryText.setTextColor(loc_id);
	}
	
	public void setSecondaryText(String text){
		secondaryText.setText(text);
	}
	
	public void setPrimaryClickListener(View.OnClickListener listener){
		primaryText.setOnClickListener(listener);
	}

	public void setSecondaryClickListener(View.OnClickListener listener){
		secondaryText.setOnClickListener(listener);
	}
	
	/**
	 * The enabled state also reaches both value views, so their own click listeners follow the
	 * row's state.
	 */
	@Override
	public void setEnabled(boolean value) {
		super.setEnabled(value);
		primaryText.setEnabled(value);
		secondaryText.setEnabled(value);
	}
	
	/**
	 * Both tags are plain fields, not view tags; they start null and change only through their
	 * setters.
	 */
	public Object getPrimaryTag(){
		return primaryTag;
	}

	public void setPrimaryTag(Object value){
		primaryTag = value;
	}
	
	public Object getSecondaryTag(){
		return secondaryTag;
	}

	public void setSecondaryTag(Object value){
		secondaryTag = value;
	}
	
	public void setPrimaryGravity(int value){
		primaryText.setGravity(value);
	}
	
	public void setSecondaryGravity(int value){
		secondaryText.setGravity(value);
	}
}
