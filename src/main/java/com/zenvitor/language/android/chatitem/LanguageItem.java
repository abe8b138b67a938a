/*
 * Wraps a catalog language entry as a selectable, sectioned list row with a flag, a display name
 * and an alphabetical sort key. Builder-style setters can override the locale code, flag resource,
 * first letter, native-name header and enabled state. The display name, first letter and sort key
 * are computed lazily and cached on first use, so setters that feed them should be called before
 * the row is first shown. The subtitle drives both the list key and the special zh-TW naming and
 * flag rules.
 */
package com.zenvitor.language.android.chatitem;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.multiselect.SelectableItem;
import com.zenvitor.language.android.adapters.multiselect.SelectableViewHolder;
import com.zenvitor.language.android.controllers.CheckableItemView;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.ui.custom.SectionalListView;
import com.zenvitor.language.android.ui.view.registration.LanguageLabel;

public class LanguageItem extends FlagItem implements SelectableItem, SectionalListView.SectionItem, LanguageLabel {

	private String localeCode;
	private Integer flagResource;
	private String displayNameCache;
	private String firstLetterCache;
	private String upperLetter;
	private String nativeName;
	private Boolean enabled;
	private boolean showRegional;
	private String rawName;

	@Override
	public Labeled getItem(){
		return getWebEntity();
	}

	private LanguageItem(LanguageInfo a_labledEntity, boolean a_partner, String rawName)	{
		super(a_labledEntity);
		showRegional = a_partner;
		this.rawName = rawName;
	}

	/**
	 * Returns null instead of an item when no catalog entry is given; the raw-name-only overload
	 * below builds an item with a null entry instead.
	 */
	public static LanguageItem create(LanguageInfo a_labledEntity, boolean a_partner, String a_rawName) {
		if (a_labledEntity == null)
			return null;
		return new LanguageItem(a_labledEntity, a_partner, a_rawName);
	}

	public static LanguageItem create(String a_rawName) {
		return new LanguageItem(null, false, a_rawName);
	}

	public String getRawName() {
		return rawName;
	}

	public LanguageItem setLocaleCode(String a_sCode) {
		localeCode = a_sCode;
		return this;
	}

	public LanguageItem setFlagResource(Integer a_res) {
		flagResource = a_res;
		return this;
	}

	@Override
	public String getSearchText() {
		// Cached after the first call, so a later setLocaleCode does not change a name that has
		// already been computed.
		if (displayNameCache != null)
			return displayNameCache;

		String displayName;
		String rawName = getRawName();

		// For a zh-TW subtitle whose raw name is both a Chinese and a simplified-Chinese code, one
		// of two fixed labels is picked by showRegional; every other case goes to
		// LanguageHelper.formatTitle.
		if (getSubtitle().equals("zh-TW")) {
			if (LanguageHelper.isSimplifiedChineseCode(rawName) && LanguageHelper.isChineseCode(rawName)) {
				displayName = showRegional ? "\u4e2d\u6587\uff08\u534e\u8bed\uff09" : "\u4e2d\u6587\uff08\u7e41\u4f53\uff09";
			} else {
				displayName = LanguageHelper.formatTitle(getWebEntity(), rawName, showRegional);
			}
		} else {
			displayName = LanguageHelper.formatTitle(getWebEntity(), rawName, showRegional);
		}
		displayNameCache = displayName;
		return displayNameCache;
	}

	public LanguageItem setEnabled(Boolean a_enabled) {
		enabled = a_enabled;
		return this;
	}

	@Override
	public String getSubtitle() {
		if(localeCode != null)
			return localeCode;					
		
		// Any exception while reading the entry's code is logged and becomes an empty string, so
		// getKey and the zh-TW checks get "" instead of throwing.
		try	{
			return getWebEntity().getCode();
		}
		catch(Exception e){
			AppLogger.logThrowable(e);
			return "";
		}
	}

	@Override
	public String getHeaderText() {
		return nativeName;
	}

	public LanguageItem setNativeName(String a_nativeName){
		nativeName = a_nativeName;
		return this;
	}

	public LanguageItem setFirstLetter(String a_firstLetter){
		firstLetterCache = a_firstLetter;
		return this;
	}

	@Override
	public void loadFlag(ImageView a_imageView) {
		if (flagResource != null)
			a_imageView.setImageResource(flagResource);
		else {
			// Without a flag resource, a zh-TW subtitle with a simplified-Chinese raw name first
			// receives the Taiwan drawable; attachFlagView is then called in every no-resource
			// case.
			if(getSubtitle().equals("zh-TW") && LanguageHelper.isSimplifiedChineseCode(getRawName()))
				a_imageView.setImageResource(R.drawable.ic_flag_taiwan);
			attachFlagView(a_imageView);
		}
	}
	
	public LanguageInfo getWebEntity() {
		return (LanguageInfo)super.getItem();
	}

	@Override
	public SelectableViewHolder createHolder(Context a_context) {
		return new CheckableItemView(a_context);
	}

	@Override
	public String getKey() {
		return getSubtitle();
	}

	private String getFirstLetterValue() {
		// A value from setFirstLetter wins; otherwise the first character of the search text is
		// taken, or "" when that text is empty.
		if (firstLetterCache == null) {
			String text = getSearchText();
			firstLetterCache = !TextUtils.isEmpty(text) ? text.substring(0, 1) : "";
		}
			
		return firstLetterCache;
	}
	
	
	@Override
	public String getSortKey() {
		// Cached upper-cased first letter; for example, a search text of "english" gives "E".
		if (upperLetter == null)
			upperLetter = getFirstLetterValue().toUpperCase();
		return upperLetter;
	}

	@Override
	public boolean isSectionless() {
		// An explicit enabled value wins; otherwise ranks below 1000 are sectionless, so rank 999
		// gives true and rank 1000 gives false.
		if (enabled != null)
			return enabled;
		else
			return getWebEntity().getRank() < 1000;
	}
}
