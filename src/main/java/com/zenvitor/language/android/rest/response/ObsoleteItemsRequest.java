/*
 * Builds a JSON POST that sends an "obsolete" array to the server URL of the given profile
 * session. getHeaders adds the bundle ID, the context's authorization, and the session token,
 * endpoint ID and user ID read from that session. createResponse hands every reply to
 * parseResponse, which wraps it as a HeadersJsonResponse.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.rest.request.JsonPostRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ObsoleteItemsRequest extends JsonPostRequest {
    @Override
    protected Object createResponse(final int statusCode, final Map map, final byte[] data) throws UnsupportedEncodingException, JSONException {
        return parseResponse(statusCode, map, data);
    }

    private ProfileSession user;

    public ObsoleteItemsRequest(ProfileSession profileSession, AppContext ctx) {
        super(ctx);
        user = profileSession;
    }

    private ProfileSession getUser() {
        return user;
    }

    @Override
    public String getUrl() {
        // The URL is read from the session's context at call time, so a server change on the
        // session applies to later requests.
        return getUser().getContext().getServer().getUrl();
    }

    @Override
    public List<NameValue> getHeaders() {
        List<NameValue> list = super.getHeaders();
        addBundleID(list);
        // The cast needs getHPContext to return an AppContext.
        addAuthorization(list, ((AppContext) getHPContext()).getAuthorization());
        // Each header value is read from the session when the headers are built, not when the
        // request is created.
        addSessionToken(list, getUser().getPreferences().getSessionToken().getToken());
        addEndpointID(list, getUser().getBasics().getEndpointId());
        addUserID(list, getUser().getUserId());
        return list;
    }

    public void addObsolete(JSONArray lps) {
        // Puts the array into the JSON body under "obsolete".
        put("obsolete", lps);
    }

    /**
     * Protected, so a subclass can wrap the reply in a different response type.
     */
    protected HeadersJsonResponse parseResponse(
            int statusCode, final Map<String, List<String>> headers, byte[] data)
            throws UnsupportedEncodingException, JSONException {
        return new HeadersJsonResponse(statusCode, headers, data);
    }
}
