/*
 * Requests the areas under one country with GetArea flag 2 and reads the reply as a
 * ProvinceListResponse.
 */
package com.zenvitor.language.android.travel.api;

import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class RegionListRequest extends TravelRequest<ProvinceListResponse> {
    public RegionListRequest(final ProfileSession p, String localLanguage, String countryId) {
        super(p, localLanguage, 2);
        // The country id passed to the constructor is stored as areaId, so it goes out as "id".
        // setCountryId separately fills the "country" parameter.
        this.areaId = countryId;
    }

    @Override
    protected ProvinceListResponse parseResponse(int statusCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new ProvinceListResponse(getProfile(), statusCode, headers, body);
    }

    public RegionListRequest setCountryId(String countryId) {
        this.countryId = countryId;
        return this;
    }
}
