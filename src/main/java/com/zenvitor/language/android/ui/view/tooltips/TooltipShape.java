/*
 * Shape of the transparent hole cut over each step's anchor.
 */
package com.zenvitor.language.android.ui.view.tooltips;

public enum TooltipShape {
	CIRCLE,
	RECTANGLE,
	OVAL
}
