/*
 * The minimum a pickable language needs: a way to load its flag, the text to show and search on,
 * and a subtitle.
 */
package com.zenvitor.language.android.ui.view.registration;

import android.widget.ImageView;

public  interface LanguageLabel {
	void loadFlag(ImageView view);
	String getSearchText();
	String getSubtitle();
}
