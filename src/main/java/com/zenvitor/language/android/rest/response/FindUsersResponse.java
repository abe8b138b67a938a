/*
 * Reads a user-search reply from the JSON object that JsonHttpResponse parses. Three lazy getters
 * read its error, its meta block and its user list, and each caches its result on the first call.
 * None of them returns null: missing parts become ApiError.EMPTY, ResponseMeta.EMPTY or an empty
 * list.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.http.response.ApiError;
import com.zenvitor.android.common.http.response.JsonHttpResponse;
import com.zenvitor.android.common.net.response.ResponseMeta;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.servers.central.ProfileParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FindUsersResponse extends JsonHttpResponse {

    private ApiError error;
    private ResponseMeta meta;
    private List<ProfileDetails> users;

    public FindUsersResponse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        super(code, headers, body);
    }

    /**
     * Caches ApiError.EMPTY when "err" is missing, so later calls neither check the JSON again nor
     * return null.
     */
    public ApiError getError() {
        if (error == null) {
            if (json.has("err"))
                error = new ApiError(json.optJSONObject("err"));
            else
                error = ApiError.EMPTY;
        }
        return error;
    }

    /**
     * Any exception while building the list, such as a bad entry, is swallowed and gives an empty
     * list. That list is cached, so the failure is not retried.
     */
    public List<ProfileDetails> getUsers() {
        if (users == null) {
            try {
                users = JsonUtils.toList(json.optJSONArray("users"), new ProfileParser());
            } catch (Exception e) {
                users = new ArrayList<>();
            }
        }
        return users;
    }

    /**
     * Uses ResponseMeta.EMPTY when the reply has no "meta" key.
     */
    public ResponseMeta getMeta() {
        if (meta == null) {
            if (json.has("meta"))
                meta = new ResponseMeta(json.optJSONObject("meta"));
            else
                meta = ResponseMeta.EMPTY;
        }
        return meta;
    }

}
