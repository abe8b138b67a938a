/*
 * Posts the CommitTravelProfileExternal action with the user's chosen travel destination, home
 * place and services text. The constructor reads the interface path, token and user id from the
 * AppContext and signs them. It then flattens the selected entries of TravelPreferences into
 * per-level string fields, which getParameters later turns into form values. The selections must
 * already be made when the request is built, because later changes to the preferences do not reach
 * the copied fields.
 */
package com.zenvitor.language.android.travel.api;

import android.text.TextUtils;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.help_classes.Md5Hasher;
import com.zenvitor.language.android.rest.request.JsonPostRequest;
import com.zenvitor.language.android.travel.TravelPreferences;
import com.zenvitor.language.android.travel.area.AreaItem;
import com.zenvitor.language.android.travel.area.CityCountyItem;
import com.zenvitor.language.android.travel.area.CityItem;
import com.zenvitor.language.android.travel.area.CountryItem;
import com.zenvitor.language.android.travel.area.ProvinceItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CommitTravelProfileRequest extends JsonPostRequest {
    private final String url;
    private final String authToken;
    private final String userId;
    private final String signature;
    /**
     * Destination fields, filled by the constructor from the travel selection. The finer levels
     * stay null when the selected entry is coarser; for example, a Country selection sets only
     * areaId and countryTo.
     */
    private String areaId;
    private String countryTo;
    private String provinceTo;
    private String cityTo;
    private String countyTo;
    private final String hostService;
    /**
     * Home-place fields, filled the same way from the home selection; hostAreaId and hostCountry
     * are set for every level.
     */
    private String hostCountry;
    private String hostAreaId;
    private String hostProvince;
    private String hostCity;
    private String hostCounty;

    public CommitTravelProfileRequest(AppContext context, TravelPreferences travelPreferences) throws Exception {
        super(context);
        url = ((AppContext) getHPContext()).getEndpointConfig().getTravelInfo().getInterfacePath();
        authToken = ((AppContext) getHPContext()).getAuthToken();
        userId = ((AppContext) getHPContext()).getUserId();
        // Same signing scheme as the clear request and TravelRequest: the path, action name, token
        // and user id are hashed as one concatenated string.
        signature = new Md5Hasher().hash(url + "CommitTravelProfileExternal" + authToken + userId);

        // Each case casts to the subclass that matches the reported level. The cast holds because
        // CountryItem, ProvinceItem, CityItem and CityCountyItem each return their own level from
        // getAreaLevel. The switch covers all four AreaLevel values, so every selection fills at
        // least areaId and countryTo.
        AreaItem areaItem = travelPreferences.getTravelPlace().getSelectedEntry();
        switch (areaItem.getAreaLevel()) {
            case Country: {
                CountryItem countryItem = (CountryItem) areaItem;
                areaId = countryItem.getAreaId();
                countryTo = countryItem.getCode();
                break;
            }
            case Province: {
                ProvinceItem provinceItem = (ProvinceItem) areaItem;
                areaId = provinceItem.getAreaId();
                // countryTo always takes the selected item's own "code" value, whatever its level.
                // The province, city and county values come from the English fields, never from
                // the localized ones.
                countryTo = provinceItem.getCode();
                provinceTo = provinceItem.getEnglishName();
                break;
            }
            case City: {
                CityItem cityItem = (CityItem) areaItem;
                areaId = cityItem.getAreaId();
                countryTo = cityItem.getCode();
                provinceTo = cityItem.getProvinceEn();
                cityTo = cityItem.getEnglishName();
                break;
            }
            case CityCounty: {
                CityCountyItem cityCountyItem = (CityCountyItem) areaItem;
                areaId = cityCountyItem.getAreaId();
                countryTo = cityCountyItem.getCode();
                provinceTo = cityCountyItem.getProvinceEn();
                cityTo = cityCountyItem.getCityEn();
                countyTo = cityCountyItem.getEnglishName();
                break;
            }
        }

        // The home place goes through the same four-way mapping into the host fields, reusing the
        // local areaItem variable.
        areaItem = travelPreferences.getHomePlace().getSelectedEntry();
        switch (areaItem.getAreaLevel()) {
            case Country: {
                CountryItem countryItem = (CountryItem) areaItem;
                hostAreaId = countryItem.getAreaId();
                hostCountry = countryItem.getCode();
                break;
            }
            case Province: {
                ProvinceItem provinceItem = (ProvinceItem) areaItem;
                hostAreaId = provinceItem.getAreaId();
                hostCountry = provinceItem.getCode();
                hostProvince = provinceItem.getEnglishName();
                break;
            }
            case City: {
                CityItem cityItem = (CityItem) areaItem;
                hostAreaId = cityItem.getAreaId();
                hostCountry = cityItem.getCode();
                hostProvince = cityItem.getProvinceEn();
                hostCity = cityItem.getEnglishName();
                break;
            }
            case CityCounty: {
                CityCountyItem cityCountyItem = (CityCountyItem) areaItem;
                hostAreaId = cityCountyItem.getAreaId();
                hostCountry = cityCountyItem.getCode();
                hostProvince = cityCountyItem.getProvinceEn();
                hostCity = cityCountyItem.getCityEn();
                hostCounty = cityCountyItem.getEnglishName();
                break;
            }
        }
        // Taken as is; unlike the name fields, it is passed to addParameter with no emptiness
        // check.
        hostService = travelPreferences.getServicesText();
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    protected Object createResponse(int statusCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return parseResponse(statusCode, headers, body);
    }

    protected ResultResponse parseResponse(int statusCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return ResultResponse.parse(statusCode, headers, body);
    }

    @Override
    protected List<NameValue> getParameters() {
        // Builds the form in a fixed order: action, signature, token and user id, then the
        // destination, then the home place, then services. Each place always passes its country
        // and area id; province, city and county are passed only when non-empty. A City
        // destination with an English province name yields countryTravelTo, AreaIdTravelTo,
        // provinceTravelTo and cityTravelTo, with no countyTravelTo.
        ArrayList<NameValue> params = new ArrayList<>();
        addParameter(params, "action", "CommitTravelProfileExternal");
        addParameter(params, "signature", signature);
        addParameter(params, "AuthToken", authToken);
        addParameter(params, "UserId", userId);

        addParameter(params, "countryTravelTo", countryTo);
        addParameter(params, "AreaIdTravelTo", areaId);
        if (!TextUtils.isEmpty(provinceTo))
            addParameter(params, "provinceTravelTo", provinceTo);
        if (!TextUtils.isEmpty(cityTo))
            addParameter(params, "cityTravelTo", cityTo);
        if (!TextUtils.isEmpty(countyTo))
            addParameter(params, "countyTravelTo", countyTo);
        addParameter(params, "hostCountry", hostCountry);
        addParameter(params, "hostAreaId", hostAreaId);
        if (!TextUtils.isEmpty(hostProvince))
            addParameter(params, "hostProvince", hostProvince);
        if (!TextUtils.isEmpty(hostCity))
            addParameter(params, "hostCity", hostCity);
        if (!TextUtils.isEmpty(hostCounty))
            addParameter(params, "hostCounty", hostCounty);
        addParameter(params, "hostService", hostService);
        return params;
    }
}
