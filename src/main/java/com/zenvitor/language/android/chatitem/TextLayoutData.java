package com.zenvitor.language.android.chatitem;

import android.view.Gravity;

/**
 * One get-started page: a title, a text under it and the drawable shown behind them. The texts are
 * laid out with the gravity given to setGravity, START when none is given.
 */
public class TextLayoutData {
	private final String title;
	private final String text;
	private final int drawableRes;
	private int gravity = Gravity.START;

	public TextLayoutData(String title, String text, int drawableRes) {
		this.title = title;
		this.text = text;
		this.drawableRes = drawableRes;
	}

	public TextLayoutData setGravity(int gravity) {
		this.gravity = gravity;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public int getDrawableRes() {
		return drawableRes;
	}

	public int getGravity() {
		return gravity;
	}
}
