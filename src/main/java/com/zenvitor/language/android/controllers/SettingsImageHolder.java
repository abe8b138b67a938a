/*
 * Drives a generic settings row with a header label, an optional header image, a value panel that
 * can host any single view, and a trailing arrow panel. Setting a click listener builds the arrow
 * image once and reveals its panel, and setNextClick can hide that panel again. Divider handling
 * is passed to the base class, and the header controllers are created on first use.
 */
package com.zenvitor.language.android.controllers;

import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;

public class SettingsImageHolder extends ItemViewHolder {
	public SettingsImageHolder(View root) {
		super(root);
		// The panels are found here, before any setter runs, because setValueView and
		// setOnClickListener use them directly.
		findPanels();
	}

	private LinearLayout valuePanel;
	private FrameLayout nextImagePanel;
	private ImageView arrowImage;
	private TextHeaderController textWidget;
	private ImageHeaderController imageWidget;
	
	private ImageHeaderController getImageWidget() {
		if (imageWidget == null)
			imageWidget = new ImageHeaderController(itemView);
		return imageWidget;
	}

	public TextHeaderController getTextWidget() {
		if (textWidget == null)
			textWidget = new TextHeaderController(itemView);
		return textWidget;
	}
	
	private void findPanels() {
		valuePanel = (LinearLayout)itemView.findViewById(R.id.pnlValue);
		nextImagePanel = (FrameLayout)itemView.findViewById(R.id.pnlImgNext);
	}
	
	public void setText(String value) {
		getTextWidget().setText(value);
	}

	public void setTitle(String value) {
		// Same as setText; both set the header label.
		setText(value);
	}

	/** The value shown at the row's end: the badge (FragmentSettingsAccountManagement2's name). */
	public void setValueText(String value, boolean isVisible) {
		setBadge(value, isVisible);
	}

	/** A row with a value panel or at a group's top shows no divider. */
	public void showValuePanel() {
		// Hides the divider, the same as applyFirstItemStyle.
		hideDivider();
	}

	public void applyFirstItemStyle() {
		hideDivider();
	}

	public void setImage(Bitmap value) {
		getImageWidget().setImage(value);
	}
	
	public void setNextTag(int key, Object value) {
		View root = getItemView();
		// The value becomes the root view's tag and replaces any tag set earlier.
		root.setTag(value);
	}
	
	public void setNextClick(OnClickListener onClick, boolean invisibleImage) {
		// Goes through the override below, so the arrow is built before this line sets its panel's
		// visibility; passing true hides the panel even though the arrow was just added.
		setOnClickListener(onClick);
		nextImagePanel.setVisibility(invisibleImage ? View.GONE : View.VISIBLE);
	}
	
	public void setValueView(View v) {
		// Earlier value views are removed first, so the panel holds at most one; passing null
		// hides the panel.
		valuePanel.removeAllViews();
		if (v != null) {
			valuePanel.addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			valuePanel.setVisibility(View.VISIBLE);
		} else 
			valuePanel.setVisibility(View.GONE);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		super.setOnClickListener(listener);		
		// The arrow is built only on the first listener set, and later calls only replace the
		// listener. Its size is the dimension resource truncated to whole pixels, so 16.5 px
		// becomes 16.
		if (arrowImage == null) {
			int size = (int) valuePanel.getContext().getResources().getDimension(R.dimen.settings_image_size_16);
			arrowImage = new ImageView(valuePanel.getContext());
			arrowImage.setScaleType(ScaleType.FIT_CENTER);
			ImageLoaderHelper.setResourceImage(arrowImage, R.drawable.ic_settings_arrow);
			nextImagePanel.addView(arrowImage, new FrameLayout.LayoutParams(size, size));
			nextImagePanel.setVisibility(View.VISIBLE);
		}
	}
}
