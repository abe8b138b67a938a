package com.zenvitor.language.android.servers.translation;

import android.util.Pair;

import com.zenvitor.language.android.chatitem.MessageText;

/**
 * A chat item whose text can be translated and shown with its translation (TextItem2).
 *
 * Written from its only implementer: these are the translation methods TextItem2 marks as
 * overrides and that none of its other supertypes declares. findTranslation answers, for a
 * language key, whether a stored translation exists and its text (the same shape as
 * TranslationProvider.checkText).
 */
public interface TranslatableItem {

	void setTranslation(MessageText translation);

	boolean hasTranslation();

	boolean isTranslatable();

	boolean isTranslationNeeded();

	Pair<Boolean, String> findTranslation(String key);

	String getSourceText();

	String getOriginalText();

	String getPlainTranslation();
}
