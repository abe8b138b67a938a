/*
 * Pairs a user's locale record with a language item; isNew is true when there is no record. The
 * label methods read from the language when it is present and otherwise fall back to the record's
 * locale or to null.
 */
package com.zenvitor.language.android.ui.view.registration;

import android.widget.ImageView;

import com.zenvitor.language.android.help_classes.LocaleRecord;

public class LanguageItemImpl implements LanguageItem {
	public static LanguageItemImpl create(LocaleRecord userLang, com.zenvitor.language.android.chatitem.LanguageItem language) {
		return new LanguageItemImpl(userLang, language);
	}

	private LocaleRecord userLanguage;
	private com.zenvitor.language.android.chatitem.LanguageItem language;

	private LanguageItemImpl(LocaleRecord userLang, com.zenvitor.language.android.chatitem.LanguageItem language) {
		this.userLanguage = userLang;
		this.language = language;
	}

	@Override
	public LocaleRecord getUserLanguage() {
		return userLanguage;
	}

	@Override
	public boolean isNew() {
		return userLanguage == null;
	}

	@Override
	public com.zenvitor.language.android.chatitem.LanguageItem getLanguage() {
		return language;
	}

	@Override
	public String getSearchText() {
		// Without a language, the record's locale string is used as the search text, which is also
		// the text a slot shows.
		if(getLanguage() == null)
			return getUserLanguage().getLocale();
		else
			return getLanguage().getSearchText();
	}

	@Override
	public String getSubtitle() {
		com.zenvitor.language.android.chatitem.LanguageItem lang = getLanguage();
		return lang != null ? lang.getSubtitle() : null;
	}

	@Override
	public void loadFlag(ImageView view) {
		com.zenvitor.language.android.chatitem.LanguageItem lang = getLanguage();
		if(lang != null)
			lang.loadFlag(view);
	}

	@Override
	public int getRating() {
		// Rating and level both come from the locale record; the level is the record's sort value.
		return getUserLanguage().getRating();
	}

	@Override
	public int getLevel() {
		return getUserLanguage().getSort();
	}
}
