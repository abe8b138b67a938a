package com.zenvitor.language.android.ui.view.tooltips;

import com.zenvitor.language.android.R;

/**
 * Sizes shared by every step of a scene. Width and gap are in dp and are scaled by the display
 * density when drawn; the arrow height is used in pixels as it is.
 */
public class TooltipStyle {
	private int width = 16;
	private int gap = 4;
	private int arrowHeight = 10;
	private int color = R.color.lrp_dark_transparency;

	/**
	 * Color resource of the dimmed layer drawn over the screen, in which the anchors are cut out.
	 */
	public int getColor() {
		return color;
	}

	/**
	 * Width of the arrow background drawn under each item, in dp.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Space between the step anchor and the arrow background, in dp.
	 */
	public int getGap() {
		return gap;
	}

	public int getArrowHeight() {
		return arrowHeight;
	}
}
