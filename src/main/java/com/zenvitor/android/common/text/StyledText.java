/*
 * Positioned text item with display settings: emphasis, a gravity that defaults to centered, and a
 * font that defaults to ROBOTO_REGULAR. Setters return this so they chain. Text can be set only
 * through withText, which builds a fresh item.
 */
package com.zenvitor.android.common.text;

import android.view.Gravity;

import com.zenvitor.android.common.help_classes.FontFamily;

public class StyledText extends PositionedItem { 
	
	private String text;
	private boolean emphasized;
	private int gravity;
	private FontFamily.FontType font;
	
	public StyledText(int code) {
		super(code);
		this.gravity = Gravity.CENTER;
		this.font = FontFamily.FontType.ROBOTO_REGULAR;
	}
	
	private StyledText setText(String value) {
		text = value;
		return this;
	}
	
	public String getText(){
		return text;
	}
	
	public StyledText withText(String value) {
		// The new item keeps only this item's code, so emphasis, gravity and font return to their
		// defaults; this item is left unchanged.
		return new StyledText(getCode()).setText(value);
	}
	
	/** A new item of this code with the given text: withText. */
	public StyledText create(String value) {
		return withText(value);
	}
	
	public StyledText setEmphasized(boolean emphasized) {
		this.emphasized = emphasized;
		return this;
	}
	
	public boolean isEmphasized() {
		return emphasized;
	}
	
	public StyledText setGravity(int gravity) {
		this.gravity = gravity;
		return this;
	}
	
	public int getGravity() {
		return gravity;
	}
	
	public StyledText setFont(FontFamily.FontType font) {
		this.font = font;
		return this;
	}
	
	public FontFamily.FontType getFont() {
		return font;
	}
}
