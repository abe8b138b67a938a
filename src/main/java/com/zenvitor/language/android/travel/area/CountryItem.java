/*
 * Top-level area entry for a country that adds nothing beyond the base fields. Its full name is
 * the localized search text, its short name is the English name, and its level is Country.
 */
package com.zenvitor.language.android.travel.area;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.custom.SectionalListView;

import org.json.JSONObject;

public class CountryItem extends AreaItem implements SectionalListView.SectionItem {

    public CountryItem(final ProfileSession p, JSONObject jsonObject) {
        super(p, jsonObject);
    }

    @Override
    public String getFullName() {
        return getSearchText();
    }

    @Override
    public String getShortName() {
        return getEnglishName();
    }

    @Override
    public AreaLevel getAreaLevel() {
        return AreaLevel.Country;
    }

    @Override
    public String getHeaderText() {
        return null;
    }
}
