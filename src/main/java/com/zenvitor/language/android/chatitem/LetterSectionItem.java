/*
 * Presents a language translation entry as a selectable row in a sectioned list, keyed by the
 * entry's code and sorted by the upper-cased first letter of its text.
 */
package com.zenvitor.language.android.chatitem;

import android.content.Context;
import android.text.TextUtils;

import com.zenvitor.language.android.adapters.multiselect.SelectableItem;
import com.zenvitor.language.android.adapters.multiselect.SelectableViewHolder;
import com.zenvitor.language.android.controllers.MultiSelectTextItem;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.servers.web.catalog.LanguageTranslation;
import com.zenvitor.language.android.ui.custom.SectionalListView;

public class LetterSectionItem implements SelectableItem, SectionalListView.SectionItem {

	private final DataRepository profileInfo;
	private final LanguageTranslation webItem;
	private String sectionLetter;
	
	public LetterSectionItem(DataRepository a_profileInfo, LanguageTranslation a_webItem) {
		profileInfo = a_profileInfo;
		webItem = a_webItem;
	}
	
	@Override
	public String getHeaderText() {
		return null;
	}

	@Override
	public String getSearchText() {
		return webItem.getText();
	}
	
	public String getWebText(){
		if (webItem == null)
			return "";
		// A null entry, or any exception from getCode, yields an empty key; the exception is
		// logged.
		try {	return webItem.getCode(); }
		catch(Exception ex){ AppLogger.logThrowable(ex); return ""; }
	}

	@Override
	public SelectableViewHolder createHolder(Context a_context) {
		return new MultiSelectTextItem(a_context);
	}

	@Override
	public String getKey() {
		return getWebText();
	}

	public LanguageTranslation getWebItem() {
		return webItem;
	}
	
	public String getFirstLetter() {
		String text = getSearchText();
		return 	!TextUtils.isEmpty(text) ? text.substring(0, 1) : "";
	}

	@Override
	public String getSortKey() {
		// Computed once and cached; for example, text "deutsch" gives "D", and empty text gives
		// "".
		if (sectionLetter == null)
			sectionLetter = getFirstLetter().toUpperCase();
		return sectionLetter;
	}

	@Override
	public boolean isSectionless() {
		// Only the lowest state bit matters: state 5 (binary 101) is sectionless, while state 4
		// (binary 100) is not.
		return (getWebItem().getState() & 1) == 1;
	}
}
