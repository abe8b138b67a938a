/*
 * List entry for a country that wraps a CountryInfo so it can be shown with its flag, selected in
 * a multi-select list and placed in a sectioned list. The display text from getSearchText drives
 * the section initial from getSortKey. Both, along with the Taiwan-flag check, are computed on
 * first use and then cached for the item's life, so a later change of app language or settings is
 * not reflected; refreshCache fills these caches up front. The rank decides whether the item sits
 * outside the letter sections.
 */
package com.zenvitor.language.android.chatitem;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.multiselect.SelectableItem;
import com.zenvitor.language.android.adapters.multiselect.SelectableViewHolder;
import com.zenvitor.language.android.controllers.CheckableValueViewHolder;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.servers.web.catalog.CountryInfo;
import com.zenvitor.language.android.ui.custom.SectionalListView;
import com.zenvitor.language.android.ui.view.registration.LanguageLabel;

import java.util.HashSet;
import java.util.Set;

public class CountryFlagItem extends FlagItem implements SelectableItem, SectionalListView.SectionItem, LanguageLabel {
    /**
     * Short region codes that get fixed Chinese display names when the app language is simplified
     * Chinese.
     */
    private final static Set<String> specialRegionCodes;
    private String name;
    private String initial;
    private String displayName;
    private Integer rankOverride;
    private Boolean taiwanFlag;

    static
    {
        specialRegionCodes = new HashSet<String>();
        specialRegionCodes.add("HKG");
        specialRegionCodes.add("MAC");
        specialRegionCodes.add("TWN");
    }

    @Override
    public Labeled getItem(){
        return getSource();
    }

    public static CountryFlagItem create(CountryInfo source){
        return create(source, null);
    }

    public static CountryFlagItem create(CountryInfo source, Integer rankOverride){
        // A null source gives null rather than an item with an empty flag loader.
        if (source == null)
            return null;
        return new CountryFlagItem(source, rankOverride);
    }

    private CountryFlagItem(CountryInfo source) {
        this(source, null);
    }

    private CountryFlagItem(CountryInfo source, Integer rankOverride) {
        super(source);
        this.rankOverride = rankOverride;
    }

    public void refreshCache() {
        this.getSearchText();
        this.isTaiwan();
    }

    public String getName() {
        return name;
    }

    public CountryFlagItem setName(String name) {
        this.name = name;
        return this;
    }

    private boolean isTaiwan() {
        // getSubtitle returns "" instead of null, so this comparison cannot throw. The Taiwan flag
        // resource is used only for "TWN" under simplified Chinese.
        if (this.taiwanFlag == null)
            this.taiwanFlag = this.getSubtitle().equals("TWN") && LanguageHelper.isSimplifiedChinese();
        return this.taiwanFlag;
    }

    @Override
    public void loadFlag(ImageView imageView) {
        if (isTaiwan()) {
            imageView.setImageResource(R.drawable.ic_flag_taiwan);
        } else {
            this.attachFlagView(imageView);
        }
    }

    @Override
    public String getSearchText() {
        if (displayName != null)
            return displayName;
        // Order of choice: first a cached name; then a fixed Chinese name for HKG, MAC or TWN when
        // both language checks pass; otherwise the source name. The ordering name is added in
        // brackets when the show-code setting is on and that name is non-empty, so a name N with
        // ordering name O reads "N [O]".
        String subtitle = getSubtitle();
        if (specialRegionCodes.contains(subtitle) && LanguageHelper.isSimplifiedChinese() && LanguageHelper.isChineseLanguage()){
            if (subtitle.equals("HKG")) {
                displayName = "中国香港";
            } else if (subtitle.equals("MAC")) {
                displayName = "中国澳门";
            } else if (subtitle.equals("TWN")) {
                displayName = "中国台湾";
            }
        }
        if (displayName == null) {
            try {
                CountryInfo source = getSource();
                if (AppConfig.getInstance().getLocalSettings().showCode() && !TextUtils.isEmpty(source.getTranslation().getOrdering().getOrderName())) {
                    displayName = String.format("%s [%s]", source.getName(), source.getTranslation().getOrdering().getOrderName());
                } else {
                    displayName = source.getName();
                }
            } catch (Exception ex) {
                // Any failure while reading the source is logged and "" is cached, so later calls
                // return "" without retrying.
                AppLogger.logThrowable(ex);
                displayName = "";
            }
        }
        return displayName;
    }

    @Override
    public String getSubtitle() {
        CountryInfo source = getSource();
		// A missing source and any exception from getShortName both yield "" instead of failing.
		if (source == null)
			return "";
        try {
            return source.getShortName();
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
            return "";
        }
    }

    @Override
    public SelectableViewHolder createHolder(Context context) {
        return new CheckableValueViewHolder(context);
    }

    @Override
    public String getKey() {
        return getSubtitle();
    }

    public CountryInfo getSource() {
        return (CountryInfo)super.getItem();
    }

    @Override
    public String getHeaderText() {
        return null;
    }

    private String firstLetter() {
        String text = getSearchText();
        // Empty display text gives "" as the initial, so all such items share one empty sort key.
        return !TextUtils.isEmpty(text) ? text.substring(0,1) : "";
    }

    @Override
    public String getSortKey() {
        if(initial == null)
            initial = firstLetter().toUpperCase();
        return initial;
    }

    @Override
    public boolean isSectionless() {
        // Ranks below 1000 stay outside the letter sections. For example, an override of 5 makes
        // the item sectionless, while a source sort key of 1200 with no override places it under
        // its initial.
        return getRank() < 1000;
    }

    public int getRank(){
        // A non-null rankOverride from create wins over the source's own sort key.
        return rankOverride != null ? rankOverride : getSource().getSortKey();
    }

    public String getSourceLabel() {
        return getSource().getData().getIso2();
    }
}
