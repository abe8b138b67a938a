/*
 * Parses the reply body in the constructor, so a body that fails to parse throws from
 * construction. getUserProfile returns the "userProfile" object, or null when that key is absent.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.http.response.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileResponse extends HttpResponse {

    private final JSONObject data;

    public UserProfileResponse(int statusCode, Map<String, List<String>> headers, byte[] data)
            throws UnsupportedEncodingException, JSONException {
        super(statusCode, headers, data);
        // The constructor parses getBody() rather than the byte array it was given.
        this.data = parseJson(getBody());
    }

    public JSONObject getUserProfile(){
        return data.optJSONObject("userProfile");
    }
}
