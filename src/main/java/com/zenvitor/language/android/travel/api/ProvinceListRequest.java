package com.zenvitor.language.android.travel.api;

import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * List of the cities of a province, sent with flag 4 and answered as a CityListResponse. The
 * areaId passed in goes out as "id".
 */
public class ProvinceListRequest extends TravelRequest<CityListResponse> {
    public ProvinceListRequest(final ProfileSession p, String localLanguage, String areaId) {
        super(p, localLanguage, 4);
        this.areaId = areaId;
    }

    @Override
    protected CityListResponse parseResponse(int statusCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new CityListResponse(getProfile(), statusCode, headers, body);
    }

    /**
     * Sent as "country" only when non-empty. Returns this for chaining.
     */
    public ProvinceListRequest setCountryId(String countryId) {
        this.countryId = countryId;
        return this;
    }

    public ProvinceListRequest setProvinceId(String provinceId) {
        this.provinceId = provinceId;
        return this;
    }
}
