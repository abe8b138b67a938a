/*
 * Turns a settings row into a link/unlink toggle. The constructor stretches the value panel to
 * full height and inflates a text button into it. setStyle switches the button's label and
 * background, and switches the header image between the stored bitmap and a grayscale copy.
 * setStyle uses whichever bitmap setImage last stored, and clicks on the button, not the row, go
 * to the listener given to setOnClickListener.
 */
package com.zenvitor.language.android.controllers;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.BitmapUtils;
import com.zenvitor.language.android.R;

public class ButtonHolder extends ItemViewHolder {
	public enum ButtonStyle {LINK, UNLINK}
	
	private TextHeaderController textHeader;
	private ImageHeaderController imageHeader;
	private LinearLayout valuePanel;
	private TextView buttonView;
	private ButtonStyle buttonStyle;
	private Bitmap sourceBitmap;
	private Bitmap processedBitmap;

	/**
	 * The grayscale copy is computed once per source bitmap and cached. setImage resets it to
	 * null, so the next LINK style grays the new image.
	 */
	private Bitmap getProcessedBitmap() {
		if (processedBitmap == null) {
			processedBitmap = BitmapUtils.toGrayscale(sourceBitmap);
		}
		return processedBitmap;
	}

	public ImageHeaderController getImageHeader() {
		if(imageHeader == null){
			imageHeader = new ImageHeaderController(itemView);
		}
		return imageHeader;
	}
		
	public TextHeaderController getTextHeader() {
		if(textHeader == null){
			textHeader = new TextHeaderController(itemView);
		}
		return textHeader;
	}
	
	public ButtonHolder(View itemRootView) {
		super(itemRootView);
		initViews();
	}

	/**
	 * The button gets a minimum width from one dimension resource and equal top and bottom margins
	 * from another. It is added with wrap-content width and full height, so it fills the row
	 * vertically.
	 */
	private void initViews() {
		valuePanel = (LinearLayout) itemView.findViewById(R.id.pnlValue);
		ViewGroup.LayoutParams layoutParams = valuePanel.getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		valuePanel.setLayoutParams(layoutParams);

		int indent = (int) valuePanel.getContext().getResources().getDimension(R.dimen.settings_btn_indent_8);
		buttonView = (TextView) LayoutInflater.from(valuePanel.getContext()).inflate(R.layout.control_settings_txtbutton, null);
		buttonView.setMinimumWidth((int) valuePanel.getContext().getResources().getDimension(R.dimen.settings_btn_min_width_90));

		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setMargins(0, indent, 0, indent);
		valuePanel.addView(buttonView, layout);
		valuePanel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * LINK shows the grayed header image with a green button and the link string. UNLINK shows the
	 * image in its original colours with a red button and the unlink string.
	 */
	public void setStyle(ButtonStyle value){
		buttonStyle = value;
		switch (buttonStyle) {
		case LINK:
			getImageHeader().setImage(getProcessedBitmap());
			buttonView.setText(buttonView.getContext().getResources().getText(R.string.link));
			buttonView.setBackgroundResource(R.drawable.skin_btn_green);
			break;
		case UNLINK:
			getImageHeader().setImage(sourceBitmap);
			buttonView.setText(buttonView.getContext().getResources().getText(R.string.unlink));
			buttonView.setBackgroundResource(R.drawable.skin_btn_red);
			break;
		}
	}
	
	public void setHeaderText(String text) {
		getTextHeader().setText(text);
	}
	
	/**
	 * The new image is shown at once in its original colours, whatever the current style, until
	 * setStyle is called again.
	 */
	public void setImage(Bitmap image){
		sourceBitmap = image;
		processedBitmap = null;
		getImageHeader().setImage(image);
	}
	
	/**
	 * Routes the listener to the inner button, so only taps on the button are reported.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		buttonView.setOnClickListener(listener);
	}
}
