/*
 * Wraps one list row holding a summary image or text, a value field, and provide, context-menu and
 * summary-details buttons, and forwards each button's click to one ActionListener together with
 * the row's root view. The constructor looks up the button views and registers this holder as
 * their click listener. The header and summary controllers are created only on first use by their
 * getters, and the setters change text, images, colours and visibility.
 */
package com.zenvitor.language.android.controllers;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvitor.language.android.R;

public class ActionItemHolder extends ItemViewHolder implements View.OnClickListener {
	private ImageHeaderController summaryView;
	private TextViewController summaryStub;
	private TextHeaderController valueField;
	private LinearLayout valuePanel;
	private View provideButton;
	private ImageView verifyStateImage;
	private View contextMenuButton;
	private View summaryDetailsButton;

	/**
	 * Null until setActionListener is called; clicks that arrive before then are dropped in
	 * onClick.
	 */
	private ActionListener actionListener;

	public ActionItemHolder(View itemRootView) {
		super(itemRootView);
		initViews();
	}
	
	public void setActionListener(ActionListener value){
		actionListener = value;
	}
	
	/**
	 * Built on the first call and reused after that, so every setter that goes through this getter
	 * works on the same controller instance.
	 */
	public ImageHeaderController getSummaryView() {
		if(summaryView == null){
			summaryView = new ImageHeaderController(itemView);
		}
		return summaryView;
	}
	
	public TextViewController getSummaryStub() {
		if(summaryStub == null){
			summaryStub = new TextViewController(itemView, R.id.viewStubSummary);
		}
		return summaryStub;
	}
	
	public TextHeaderController getValueField() {
		if(valueField == null){
			valueField = new TextHeaderController(itemView);
		}
		return valueField;
	}

	/**
	 * Runs from the constructor. The layout must contain all these ids, because the three buttons
	 * are dereferenced at once to attach this holder as their listener.
	 */
	private void initViews() {
		valuePanel = (LinearLayout)itemView.findViewById(R.id.pnlValue);
		summaryDetailsButton = itemView.findViewById(R.id.btnSummaryDetails);
		provideButton = itemView.findViewById(R.id.btnProvide);
		verifyStateImage = (ImageView)itemView.findViewById(R.id.imgVerifyState); 
		contextMenuButton = itemView.findViewById(R.id.btnContextMenu);
		
		provideButton.setOnClickListener(this);
		contextMenuButton.setOnClickListener(this);
		summaryDetailsButton.setOnClickListener(this);
	}
	
	/** Clears the stored tag and the shown value text, as ValueItemHolder.reset does. */
	public void reset() { setTag(null); setValueText(""); }

	public void resetState() { reset(); }

	public void setValueText(String text){
		getValueField().setText(text);
	}
	
	public void setSummaryImage(Bitmap image){
		getSummaryView().setImage(image);
	}
	
	/**
	 * The summary is hidden when the text is null or empty, so clearing the text also collapses
	 * the stub: "" makes it invisible, while "Ok" shows it.
	 */
	public void setSummaryText(String text){
		TextViewController summary = getSummaryStub();
		summary.setText(text);
		summary.setVisible(!TextUtils.isEmpty(text));
	}
	
	/**
	 * The int is passed to the value field's setTextColor, so it is applied as a colour value.
	 */
	public void setValueTextResource(int id) {
		getValueField().setTextColor(id);
	}
	
	public void setSummaryTypeface(Typeface typeface, int color){
		TextViewController summary = getSummaryStub();
		summary.setTextColor(color);
		summary.setTypeface(typeface);
	}
	
	/**
	 * GONE rather than INVISIBLE, so a hidden control gives up its space in the row.
	 */
	public void setProvideVisible(boolean value){
		provideButton.setVisibility(value ? View.VISIBLE : View.GONE);
	}
	
	public void setSummaryDetailsVisible(boolean value){
		summaryDetailsButton.setVisibility(value ? View.VISIBLE : View.GONE);
	}
	
	public void setVerifyStateVisible(boolean value){
		verifyStateImage.setVisibility(value ? View.VISIBLE : View.GONE);
	}
	
	public void setContextMenuVisible(boolean value){
		contextMenuButton.setVisibility(value ? View.VISIBLE : View.GONE);
	}
	
	public void setVerifyStateBitmap(Bitmap image){
		verifyStateImage.setImageBitmap(image);
	}

	/**
	 * Matches the clicked view by id against each button, and does nothing when no listener is
	 * set. The context-menu callback also receives the button itself as the anchor view.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == provideButton.getId()) {
			if(actionListener != null)
				actionListener.onProvideClick(getItemView());
		} else if(v.getId() == contextMenuButton.getId()) {
			if(actionListener != null)
				actionListener.onContextMenuClick(getItemView(), contextMenuButton);
		} else if(v.getId() == summaryDetailsButton.getId()) {
			if(actionListener != null)
				actionListener.onSummaryDetailsClick(getItemView());
		} 
	}
	
	/**
	 * Each callback receives the row's root view, so one listener shared by many rows can tell
	 * which row was tapped.
	 */
	public interface ActionListener {
		public void onProvideClick(View itemView);
		public void onContextMenuClick(View itemView, View anchor);
		public void onSummaryDetailsClick(View itemView);
	}

}
