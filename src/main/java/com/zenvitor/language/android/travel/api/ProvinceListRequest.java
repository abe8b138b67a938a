package com.zenvitor.language.android.travel.api;

import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Province list request, sent with flag 4. The areaId passed in goes out as "id".
 */
public class ProvinceListRequest extends TravelRequest<ProvinceListResponse> {
    public ProvinceListRequest(final ProfileSession p, String localLanguage, String areaId) {
        super(p, localLanguage, 4);
        this.areaId = areaId;
    }

    @Override
    protected ProvinceListResponse parseResponse(int statusCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new ProvinceListResponse(getProfile(), statusCode, headers, body);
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
