/*
 * Posts the ClearTravelProfileExternal action to the travel interface path for the current user
 * and parses the reply as a StatusResponse. The constructor reads the path, auth token and user id
 * from the AppContext once and signs them, so the request carries the session values from the
 * moment it was built. getParameters then sends those same stored values.
 */
package com.zenvitor.language.android.travel.api;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.help_classes.Md5Hasher;
import com.zenvitor.language.android.rest.request.JsonPostRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ClearTravelProfileRequest extends JsonPostRequest {
    private final String url;
    private final String authToken;
    private final String userId;
    private final String signature;

    public ClearTravelProfileRequest(AppContext context) throws Exception {
        super(context);
        url = ((AppContext) getHPContext()).getEndpointConfig().getTravelInfo().getInterfacePath();
        authToken = ((AppContext) getHPContext()).getAuthToken();
        userId = ((AppContext) getHPContext()).getUserId();
        // The hash input is the path, the action name, the token and the user id joined in that
        // order, so the action string here must match the "action" parameter sent below.
        signature = new Md5Hasher().hash(url + "ClearTravelProfileExternal" + authToken + userId);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    protected Object createResponse(int statusCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return parseResponse(statusCode, headers, body);
    }

    protected StatusResponse parseResponse(int statusCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return StatusResponse.parse(statusCode, headers, body);
    }

    @Override
    protected List<NameValue> getParameters() {
        ArrayList<NameValue> params = new ArrayList<>();
        addParameter(params, "action", "ClearTravelProfileExternal");
        addParameter(params, "signature", signature);
        addParameter(params, "AuthToken", authToken);
        addParameter(params, "UserId", userId);
        return params;
    }
}
