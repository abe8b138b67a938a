/*
 * Builds the GetArea query sent with flag 8 and answered as a CountyListResponse. The area id
 * passed in goes out as "id". The setters fill the optional country, province and city filters and
 * return the same request, so calls can be chained.
 */
package com.zenvitor.language.android.travel.api;

import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CityListRequest extends TravelRequest<CountyListResponse> {
    public CityListRequest(final ProfileSession p, String localLanguage, String areaId) {
        super(p, localLanguage, 8);
        this.areaId = areaId;
    }

    @Override
    protected CountyListResponse parseResponse(int statusCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new CountyListResponse(getProfile(), statusCode, headers, body);
    }

    /**
     * These setters only fill fields that TravelRequest.getParameters reads, so they must run
     * before the parameters are built; a null or empty value is left out of the query.
     */
    public CityListRequest setCountryId(String countryId) {
        this.countryId = countryId;
        return this;
    }

    public CityListRequest setProvinceId(String provinceId) {
        this.provinceId = provinceId;
        return this;
    }

    public CityListRequest setCityId(String cityId) {
        this.cityId = cityId;
        return this;
    }
}
