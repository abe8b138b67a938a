/*
 * Wraps one JSON object as an entry in the travel area picker, exposed as a sectioned, sortable
 * list item. Each getter reads its JSON key on first use and caches the result. The displayed name
 * follows the profile language, English names come from "name_en", and items group by the
 * upper-cased first character of the displayed name. Subclasses supply the level and the full and
 * short names, and the flag icon is looked up from the item's country code.
 */
package com.zenvitor.language.android.travel.area;

import android.text.TextUtils;
import android.widget.ImageView;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.chatitem.CountryFlagItem;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.servers.web.catalog.CountryInfo;
import com.zenvitor.language.android.ui.custom.SectionalListView;

import org.json.JSONObject;

public abstract class AreaItem extends JsonWrapper implements SectionalListView.SectionItem {
    public enum AreaLevel {Country, Province, City, CityCounty}

    private String areaId;
    private String code;
    private String localName;
    private String englishName;
    private String initial;
    protected String sectionKey;
    private String bottomFlag;
    private String level;
    private CountryFlagItem icon;
    private boolean iconLoaded;

    protected final ProfileSession profile;

    public AreaItem(final ProfileSession p, JSONObject json) {
        super(json);
        this.profile = p;
    }

    /**
     * Like the other cached getters, the value is kept once it is non-null; a null result is read
     * again on the next call.
     */
    public String getAreaId() {
        if (areaId == null)
            areaId = getString("id");
        return areaId;
    }

    public String getCode() {
        if (code == null)
            code = getString("code");
        return code;
    }

    public abstract String getFullName();

    public abstract String getShortName();

    @Override
    public String getSearchText() {
        // Profiles whose language resolves to "en" get "name_en". Others get "name", falling back
        // to the English name when it is empty. The result is cached once non-null, so a language
        // change after that is not reflected.
        if (localName == null) {
            if (isEnglish())
                localName = getEnglishName();
            else {
                localName = getString("name");
                if (TextUtils.isEmpty(localName))
                    localName = getEnglishName();
            }
        }
        return localName;
    }

    @Override
    public boolean isSectionless() {
        return false;
    }

    public String getEnglishName() {
        if (englishName == null)
            englishName = getString("name_en");
        return englishName;
    }

    /**
     * Takes the first character of the search text, or "" when it is empty. For example, "paris"
     * gives "p", which getSortKey turns into "P".
     */
    public String getInitial() {
        if (initial == null) {
            String searchText = getSearchText();
            if (!TextUtils.isEmpty(searchText))
                initial = searchText.substring(0, 1);
            else
                initial = "";
        }
        return initial;
    }

    @Override
    public String getSortKey() {
        if (sectionKey == null)
            sectionKey = getInitial().toUpperCase();
        return sectionKey;
    }

    public String getBottomFlag() {
        if (bottomFlag == null)
            bottomFlag = getString("isbottom");
        return bottomFlag;
    }

    public boolean isBottom() {
        // Only the exact string "1" counts as a bottom entry.
        return getBottomFlag().compareTo("1") == 0;
    }

    public String getLevel() {
        if (level == null)
            level = getString("level");
        return level;
    }

    public abstract AreaLevel getAreaLevel();

    // Looks up the country flag only once, even when none is found
    private CountryFlagItem loadIcon(final ProfileSession p) {
        if (!iconLoaded && icon == null) {
            CountryInfo countryInfo = p.getCountries().getCountryByCode(getCode());
            if (countryInfo != null)
                icon = CountryFlagItem.create(countryInfo);
            iconLoaded = true;
        }
        return icon;
    }

    /**
     * Both display methods share the lazily loaded icon; when no country matches the code, they
     * leave the ImageView untouched.
     */
    public void showIcon(ImageView imageView) {
        CountryFlagItem icon = loadIcon(profile);
        if (icon != null)
            icon.clearFlagView(imageView);
    }

    public void showFlag(ImageView imageView) {
        CountryFlagItem icon = loadIcon(profile);
        if (icon != null)
            icon.loadFlag(imageView);
    }

    boolean isEnglish() {
        String lang = LanguageHelper.resolveLanguage((ProfileContext) profile);
        return lang.compareTo("en") == 0;
    }

    /**
     * optString returns an empty string when "level" is absent, so callers get "" rather than
     * null.
     */
    public static String levelOrEmpty(JSONObject o) {
        return o.optString("level");
    }
}
