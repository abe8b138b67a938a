/*
 * Builds a sectioned list of interest entries for the profile language and renders each row
 * through an IconTextItem. The constructor reads the interests once, keeps only those whose
 * settings are not disabled, and hands them to the base sectional adapter, which getItemAt then
 * reads by position.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.chatitem.LetterSectionItem;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.servers.web.catalog.LanguageTranslation;
import com.zenvitor.language.android.ui.custom.SectionalListView;

import java.util.ArrayList;
import java.util.List;

public class AdapterInterestsSectional extends SectionalListView.SectionalListAdapter<LetterSectionItem> {
	private final Context context;
	private final DataRepository source;
	/**
	 * Captured once in the constructor, so a later change of profile language does not change this
	 * adapter's category key.
	 */
	private String locale;

    public AdapterInterestsSectional(DataRepository source, Context context) {
        this.context = context;
        this.source = source;
		this.locale = LanguageHelper.getProfileLanguage();
		List<LetterSectionItem> items = new ArrayList<>();
		// Source order is kept and disabled entries are dropped, so positions count only the
		// enabled interests.
		for (LanguageTranslation tags : source.getInterests(LanguageHelper.getProfileLanguage())) {
			if (!tags.getSettings().isDisabled())
				items.add(new LetterSectionItem(source, tags));
		}

		setItems(items);
    }

	@Override
	protected String getCategoryKey() {
		return locale;
	}

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id does not follow its item if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		LetterSectionItem model = getItemAt(position);
		final IconTextItem item =  convertView == null ? new IconTextItem(context) : (IconTextItem)convertView.getTag();
		item.bind(model);
		return item.getView();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LetterSectionItem model = getItemAt(position);
		// Drop-down rows always get a new IconTextItem and never reuse convertView.
		final IconTextItem item = new IconTextItem(context);
		item.bind(model);
		return item.getView();
    }

}
