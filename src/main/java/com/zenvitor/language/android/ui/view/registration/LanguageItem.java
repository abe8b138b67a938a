/*
 * Extends a language label with the user's locale record, a rating and level, the underlying
 * language, and whether the item is new.
 */
package com.zenvitor.language.android.ui.view.registration;

import com.zenvitor.language.android.help_classes.LocaleRecord;

public interface LanguageItem extends LanguageLabel {
	int getRating();
	int getLevel();
	com.zenvitor.language.android.chatitem.LanguageItem getLanguage();
	LocaleRecord getUserLanguage();
	boolean isNew();
}
