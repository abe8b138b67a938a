/*
 * Sends a prebuilt JSON profile body to the commit URL under user authentication and parses the
 * reply into a UserProfileResponse. The class is typed on that response, so createResponse returns
 * it without a cast.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.rest.response.UserProfileResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InitRequest extends UserAuthRequest<UserProfileResponse> {

    @Override
    protected UserProfileResponse createResponse(int code, Map<String, List<String>> headers, byte[] data) throws UnsupportedEncodingException, JSONException {
        return parseResponse(code, headers, data);
    }

    /**
     * The JSON passed in becomes the body through the parent. This class adds no body fields of
     * its own.
     */
    public InitRequest(AppContext context, JSONObject json) {
        super(context, json);
    }

    @Override
    public String getUrl() {
        // The profile commit: the changed sections go up, the whole profile comes back.
        return getHPContext().getApiEndpoints().getCommitUrl();
    }

    @Override
    public List<NameValue> getHeaders() {
        // This builds its own list instead of calling the parent's, so the content type has to be
        // added explicitly. The only headers sent are the seven added here.
        List<NameValue> headers = new ArrayList<NameValue>();
        RequestHeaders.CommonHeaders.addContentType(headers, getContentType());
        RequestHeaders.CommonHeaders.addAuthorization(headers, getHPContext().getAuthorization());
        RequestHeaders.CommonHeaders.addUserId(headers, getHPContext().getUserId());
        RequestHeaders.CommonHeaders.addBundleId(headers);
        RequestHeaders.CommonHeaders.addAppVersion(headers);
        RequestHeaders.CommonHeaders.addDevice(headers);
        RequestHeaders.CommonHeaders.addDeviceId(headers);
        return headers;
    }

    protected UserProfileResponse parseResponse(int code,
                                                Map<String, List<String>> headers, byte[] data)
            throws UnsupportedEncodingException, JSONException {
        return new UserProfileResponse(code, headers, data);
    }
}
