/*
 * Positioned item holding a LanguageItem; withSettings changes this holder in place, while
 * copyWithSettings builds a new holder with the same code.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.text.PositionedItem;

public class SettingsHolder extends PositionedItem {

	private LanguageItem settings;
	
	public SettingsHolder(int position) {
		super(position);
	}

	public SettingsHolder withSettings(LanguageItem item) {
		settings = item;
		return this;
	}

	public LanguageItem getSettings() {
		return settings;
	}

	public SettingsHolder copyWithSettings(LanguageItem settings) {
		return new SettingsHolder(getCode()).withSettings(settings);
	}
}
