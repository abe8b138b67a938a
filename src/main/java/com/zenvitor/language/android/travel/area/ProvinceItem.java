/*
 * Area entry at province level with one parent, its country. The localized country follows the
 * profile language with an English fallback, and both name builders append that country after the
 * province name.
 */
package com.zenvitor.language.android.travel.area;

import android.text.TextUtils;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.custom.SectionalListView;

import org.json.JSONObject;

public class ProvinceItem extends AreaItem implements SectionalListView.SectionItem {
    private String country;
    private String countryEn;

    public ProvinceItem(final ProfileSession p, JSONObject jsonObject) {
        super(p, jsonObject);
    }

    /**
     * English profiles use "country_en"; others use "country", or "country_en" if that is empty.
     * The result is cached once non-null.
     */
    public String getCountry() {
        if (country == null) {
            if (isEnglish())
                country = getCountryEn();
            else {
                country = getString("country");
                if (TextUtils.isEmpty(country))
                    country = getCountryEn();
            }
        }
        return country;
    }

    private String getCountryEn() {
        if (countryEn == null)
            countryEn = getString("country_en");
        return countryEn;
    }

    /**
     * Gives "name / country" from the localized values, or just the name when the country is
     * empty; for example, "Bavaria" and "Germany" give "Bavaria / Germany".
     */
    @Override
    public String getFullName() {
        String name = getSearchText();
        String country = getCountry();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(name);
        if (!TextUtils.isEmpty(country))
            stringBuilder.append(String.format(" / %s", country));
        return stringBuilder.toString();
    }

    /**
     * Same shape built from name_en and country_en only, regardless of the profile language.
     */
    @Override
    public String getShortName() {
        String name = getEnglishName();
        String country = getCountryEn();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(name);
        if (!TextUtils.isEmpty(country))
            stringBuilder.append(String.format(" / %s", country));
        return stringBuilder.toString();
    }

    @Override
    public AreaLevel getAreaLevel() {
        return AreaLevel.Province;
    }

    @Override
    public String getHeaderText() {
        return null;
    }

    @Override
    public boolean isSectionless() {
        return false;
    }
}
