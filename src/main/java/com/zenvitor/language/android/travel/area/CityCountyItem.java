/*
 * Area entry at the finest level, below a city, carrying its parent city, province and country
 * names in both local and English forms. Localized parents follow the same rule as the item's own
 * name: English profiles get the "_en" field, and others get the local field with an English
 * fallback. The two name builders chain the item and its parents from most to least specific.
 */
package com.zenvitor.language.android.travel.area;

import android.text.TextUtils;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.custom.SectionalListView;

import org.json.JSONObject;

public class CityCountyItem extends AreaItem implements SectionalListView.SectionItem {
    private String country;
    private String province;
    private String city;
    private String countryEn;
    private String provinceEn;
    private String cityEn;

    public CityCountyItem(final ProfileSession p, JSONObject jsonObject) {
        super(p, jsonObject);
    }

    /**
     * Caches the localized country once non-null; getProvince and getCity make the same three-way
     * choice with their own keys.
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

    public String getCity() {
        if (city == null) {
            if (isEnglish())
                city = getCityEn();
            else {
                city = getString("city");
                if (TextUtils.isEmpty(city))
                    city = getCityEn();
            }
        }
        return city;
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

    public String getCityEn() {
        if (cityEn == null)
            cityEn = getString("city_en");
        return cityEn;
    }

    /**
     * Joins the localized name and parents with " / ", skipping empty parents. For example, name
     * "Xuhui", city "Shanghai", an empty province and country "China" give "Xuhui / Shanghai /
     * China".
     */
    @Override
    public String getFullName() {
        String name = getSearchText();
        String country = getCountry();
        String province = getProvince();
        String city = getCity();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(name);
        if (!TextUtils.isEmpty(city))
            stringBuilder.append(String.format(" / %s", city));
        if (!TextUtils.isEmpty(province))
            stringBuilder.append(String.format(" / %s", province));
        if (!TextUtils.isEmpty(country))
            stringBuilder.append(String.format(" / %s", country));
        return stringBuilder.toString();
    }

    /**
     * Builds the same chain from the English fields only, so the result does not depend on the
     * profile language.
     */
    @Override
    public String getShortName() {
        String name = getEnglishName();
        String country = getCountryEn();
        String province = getProvinceEn();
        String city = getCityEn();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(name);
        if (!TextUtils.isEmpty(city))
            stringBuilder.append(String.format(" / %s", city));
        if (!TextUtils.isEmpty(province))
            stringBuilder.append(String.format(" / %s", province));
        if (!TextUtils.isEmpty(country))
            stringBuilder.append(String.format(" / %s", country));
        return stringBuilder.toString();
    }

    @Override
    public AreaLevel getAreaLevel() {
        return AreaLevel.CityCounty;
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
