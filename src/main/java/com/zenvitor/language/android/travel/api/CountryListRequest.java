/*
 * Requests the country list with a GetArea call using flag 1. It sets no area id or filters, so
 * only the base parameters are sent, and the reply becomes a CountryListResponse built with the
 * request's profile session.
 */
package com.zenvitor.language.android.travel.api;

import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CountryListRequest extends TravelRequest<CountryListResponse> {
    public CountryListRequest(final ProfileSession p, String localLanguage) {
        super(p, localLanguage, 1);
    }

    @Override
    protected CountryListResponse parseResponse(int statusCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new CountryListResponse(getProfile(), statusCode, headers, body);
    }
}
