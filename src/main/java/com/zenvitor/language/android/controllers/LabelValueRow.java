/*
 * Wraps a settings-style row that holds a label icon, label text, value text and an arrow icon,
 * and restyles them for enabled and disabled states. The icon bitmap is loaded from the stored
 * resource index and tinted with a gray that depends on root.isEnabled(), so setEnabledState runs
 * setColor again after toggling. setArrowRotation animates the arrow's turn through a transition
 * on the root.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.transitionseverywhere.Rotate;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.zenvitor.android.common.help_classes.BitmapUtils;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class LabelValueRow {
	
	private final View root;
	private final ImageView labelIcon;
	private final TextView labelText;
	private final TextView valueText;
	private final ImageView arrowIcon;
	/**
	 * Resource passed to loadResourceBitmap. It is kept so the icon can be tinted again when the
	 * enabled state changes.
	 */
	private int colorIndex;

	public LabelValueRow(View view) {
		root = view;
		labelIcon = (ImageView)root.findViewById(R.id.imgLabel);
		labelText = (TextView)root.findViewById(R.id.txtLabel);
		valueText = (TextView)root.findViewById(R.id.txtValue);
		arrowIcon = (ImageView)root.findViewById(R.id.imgArrow);
	}
	
	/**
	 * Reloads and tints the icon on every call. The tint reads the current enabled state, so a
	 * disabled row gets lrp_gray30 and an enabled one lrp_gray19.
	 */
	public void setColor(int color) {
		colorIndex = color;
		labelIcon.setImageBitmap(BitmapUtils.tint(
				ProgramAccess.getColor(getStateColor()),
				255,
				 ImageLoaderHelper.loadResourceBitmap(colorIndex)));
	}
	
	private int getStateColor() {
		return  root.isEnabled() ? R.color.lrp_gray19 : R.color.lrp_gray30;
	}

	/**
	 * Does nothing when the state is unchanged. When enabled, the texts turn gray19 and purple2
	 * and the arrow shows. When disabled, both texts turn gray30 and the arrow is removed from the
	 * layout. root.setEnabled must come before setColor, which reads that state.
	 */
	public void setEnabledState(boolean isEnabled) {
		if (root.isEnabled() == isEnabled)
			return;
		root.setEnabled(isEnabled);
		if (isEnabled) {
			labelText.setTextColor(ProgramAccess.getColor(R.color.lrp_gray19));
			valueText.setTextColor(ProgramAccess.getColor(R.color.lrp_purple2));
			arrowIcon.setVisibility(View.VISIBLE);
		} else {
			labelText.setTextColor(ProgramAccess.getColor(R.color.lrp_gray30));
			valueText.setTextColor(ProgramAccess.getColor(R.color.lrp_gray30));
			arrowIcon.setVisibility(View.GONE);
		}
		setColor(colorIndex);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		root.setOnClickListener(onClickListener);
	}
	
	public View getView() {
		return root;
	}

	public int getId() {
		return root.getId();
	}

	public void setLabel(String text) {
		labelText.setText(text);
	}

	public void setValue(String text) {
		valueText.setText(text);
	}
	
	// Animates the next layout change of the row over 200 ms
	private void animateChange() {
		TransitionSet transition = new TransitionSet();
		transition.addTransition(new Rotate());
		transition.setDuration(200L);
		TransitionManager.beginDelayedTransition((ViewGroup)root, transition);
	}

	/**
	 * The transition starts before the rotation is applied, so it captures the old angle and
	 * animates to the new one. The root must be a ViewGroup, or the cast in animateChange throws.
	 */
	public void setArrowRotation(int rotation) {
		animateChange();
		arrowIcon.setRotation(rotation);
	}
}
