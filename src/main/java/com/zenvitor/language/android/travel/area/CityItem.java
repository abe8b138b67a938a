/*
 * Area entry at city level, holding its parent province and country names in local and English
 * forms. Localized parents are chosen like the item's own search text and cached on the first
 * non-null result. The two name builders append the parents after the city name.
 */
package com.zenvitor.language.android.travel.area;

import android.text.TextUtils;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.custom.SectionalListView;

import org.json.JSONObject;

public class CityItem extends AreaItem implements SectionalListView.SectionItem {
    private String country;
    private String province;
    private String countryEn;
    private String provinceEn;

    public CityItem(final ProfileSession p, JSONObject jsonObject) {
        super(p, jsonObject);
    }

    /**
     * English profiles take "country_en" directly; others take "country" and fall back to
     * "country_en" when it is empty. getProvince works the same way with the province keys.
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

    public String getProvince() {
        if (province == null) {
            if (isEnglish())
                province = getProvinceEn();
            else {
                province = getString("province");
                if (TextUtils.isEmpty(province))
                    province = getProvinceEn();
            }
        }
        return province;
    }

    public String getCountryEn() {
        if (countryEn == null)
            countryEn = getString("country_en");
        return countryEn;
    }

    public String getProvinceEn() {
        if (provinceEn == null)
            provinceEn = getString("province_en");
        return provinceEn;
    }

    /**
     * Gives the localized chain city / province / country, with empty parents skipped; for
     * example, "Lyon" with an empty province and country "France" gives "Lyon / France".
     */
    @Override
    public String getFullName() {
        String name = getSearchText();
        String country = getCountry();
        String province = getProvince();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(name);
        if (!TextUtils.isEmpty(province))
            stringBuilder.append(String.format(" / %s", province));
        if (!TextUtils.isEmpty(country))
            stringBuilder.append(String.format(" / %s", country));
        return stringBuilder.toString();
    }

    /**
     * English-only counterpart, built from name_en, province_en and country_en regardless of the
     * profile language.
     */
    @Override
    public String getShortName() {
        String name = getEnglishName();
        String country = getCountryEn();
        String province = getProvinceEn();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(name);
        if (!TextUtils.isEmpty(province))
            stringBuilder.append(String.format(" / %s", province));
        if (!TextUtils.isEmpty(country))
            stringBuilder.append(String.format(" / %s", country));
        return stringBuilder.toString();
    }

    @Override
    public AreaLevel getAreaLevel() {
        return AreaLevel.City;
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
