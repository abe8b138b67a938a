/*
 * Supplies a title and a ChatEnums.ContentSource layout; Settings2 extends it.
 */
package com.zenvitor.language.android.entities.preferences;

import com.zenvitor.language.android.entities.ChatEnums;

public interface SettingsHolder {
	ChatEnums.ContentSource getLayout();
	String getTitle();
}
