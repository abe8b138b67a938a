/*
 * Adapts a sectioned list of LanguageItem entries for lists and spinners, matching a language code
 * against an item's subtitle. Its category key is the profile language, read once at construction.
 * Three optional overrides can replace the base class's sticky-header, header and section-divider
 * behavior. findPosition records a selected code and a flag that getView uses to tint the matching
 * row, so it must run before the rows are drawn for the highlight to show. Besides recycled rows,
 * the adapter builds standalone views for a code or a position, and new spinner drop-down rows.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.IconTextItemView;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.ui.custom.SectionalListView;

import java.util.List;

public class AdapterLanguage extends  SectionalListView.SectionalListAdapter<LanguageItem> {

	private final DataRepository languageRepository;
	private final LayoutInflater inflater;
	/**
	 * Captured once in the constructor; later profile changes aren't picked up.
	 */
	private String defaultCode;
	private int layoutResource;
	/**
	 * Set only by findPosition. getView highlights a row only when this is true and the row's
	 * subtitle equals selectedCode.
	 */
	private boolean hasSelection;
	private String selectedCode;
	
	/**
	 * Null means the base class decides; a non-null value takes precedence.
	 */
	private Boolean showHeaderOverride;
	private Boolean showFooterOverride;
	private Boolean showDividerOverride;
	
    public AdapterLanguage(Context context, DataRepository languageRepository, int layoutResource, List<LanguageItem> languages) {
        this.languageRepository = languageRepository;
		this.inflater = LayoutInflater.from(context);
		this.layoutResource = layoutResource;
		this.defaultCode = LanguageHelper.getProfileLanguage();
		setItems(languages);
    }

	/**
	 * hideItemHeader feeds isStickyEnabled, hideHeader feeds isHeaderVisible and hideDivider feeds
	 * isSectionsHidden. Each value is returned as is, and null keeps the base behavior. Returns
	 * this for chaining.
	 */
	public AdapterLanguage setOverrides(Boolean hideItemHeader, Boolean hideHeader,
                                        Boolean hideDivider)
	{
		this.showHeaderOverride = hideItemHeader;
		this.showDividerOverride = hideDivider;
		this.showFooterOverride = hideHeader;
		return this;
	}

	@Override
	public String getCategoryKey() {
		return defaultCode;
	}

	@Override
	protected boolean isStickyEnabled() {
		return showHeaderOverride != null ? showHeaderOverride : super.isStickyEnabled();
	}

	@Override
	protected boolean isHeaderVisible() {
		return showFooterOverride != null ? showFooterOverride : super.isHeaderVisible();
	}

	@Override
	protected boolean isSectionsHidden() {
		return showDividerOverride != null ? showDividerOverride : super.isSectionsHidden();
	}

	@Override
    public long getItemId(int position) {
		// The position is used as the id.
		return position;
	}

	/**
	 * Uses the adapter's own inflater and row layout.
	 */
	public View createViewForCode(String code, boolean findSuggested) {
		return createViewForCode(code, inflater, layoutResource, findSuggested);
	}

	public View createViewForCode(String code, LayoutInflater inflater, int layoutResource, boolean findSuggested) {
		LanguageItem language = findLanguage(code, findSuggested);
		IconTextItemView holder = IconTextItemView.createWithItem(inflater.getContext(), layoutResource, language);
		return holder.getView();
	}

	private LanguageItem findLanguage(String code, boolean findSuggested) {
		// The repository is asked first. Only when it has no entry does the search fall back to
		// the visible items whose subtitle equals the code. If neither finds one, the item is
		// still built from the repository result.
		LanguageInfo language = languageRepository.getLanguage(code);
		if (language == null) {
			for(LanguageItem suggestedLang : getVisibleItems()) {
				if (suggestedLang.getSubtitle().compareTo(code) == 0) {
					return suggestedLang;
				}
			}
		}
		return LanguageItem.create(language, findSuggested, getCategoryKey());
	}

	/**
	 * Always resets the selection first, so a code that isn't found clears any earlier highlight.
	 * Returns the index within the visible items, or 0 when the code is empty or absent;
	 * hasSelection tells those cases apart.
	 */
	public int findPosition(String selectedCode) {
		hasSelection = false;
		this.selectedCode = selectedCode;
		if (!TextUtils.isEmpty(this.selectedCode)) {
			List<LanguageItem> languages = getVisibleItems();
			for (int i = 0; i < languages.size(); ++i) {
				LanguageItem language = languages.get(i);
				if (language.getSubtitle().compareTo(this.selectedCode) == 0) {
					hasSelection = true;
					return i;
				}
			}
		}
		return 0;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		LanguageItem language = getItemAt(position);
		// A recycled view's tag must hold its IconTextItemView; otherwise a new holder is created.
		IconTextItemView holder = convertView == null ?
				IconTextItemView.create(inflater.getContext(), layoutResource) :
				(IconTextItemView)convertView.getTag();
		// The background is set in both branches because a recycled row may still carry the
		// highlight from another position.
		if (hasSelection && language.getSubtitle().equals(selectedCode)) {
			holder.getView().setBackgroundResource(R.color.lrp_gray7_transparency);
		} else {
			holder.getView().setBackgroundResource(R.color.lrp_white);
		}
		holder.setItem(language);
        return holder.getView();
    }

	/**
	 * Builds an unrecycled view with a layout the caller chooses, independent of layoutResource.
	 */
	public View createViewAt(int layoutResource, int position) {
		LanguageItem language = getItemAt(position);
		IconTextItemView holder = IconTextItemView.create(inflater.getContext(), layoutResource);
		holder.setItem(language);
		return holder.getView();
	}
	
	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LanguageItem language = getItemAt(position);
		// Drop-down rows are always newly inflated from the spinner layout; convertView is
		// ignored.
		IconTextItemView holder = IconTextItemView.create(inflater.getContext(), R.layout.control_icontext_spinner);
		holder.setItem(language);
        return holder.getView();
    }
	
	/**
	 * Returns -1 for an empty code or no match. Unlike findPosition, it leaves the selection state
	 * untouched and skips items with an empty subtitle.
	 */
	public int indexOfCode(String code) {
		if (TextUtils.isEmpty(code))
			return -1;
		
		List<LanguageItem> languages = getVisibleItems();
        for (int i = 0; i < languages.size(); ++i) {
        	LanguageItem language = languages.get(i);
            if (!TextUtils.isEmpty(language.getSubtitle()) ) {
                if (language.getSubtitle().compareTo(code) == 0 ) {
                	return i;
                }
            }
        }
        return -1;
	}
}
