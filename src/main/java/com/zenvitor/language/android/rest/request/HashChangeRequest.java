/*
 * Sends an authenticated JSON POST to the change-password endpoint with the old and new password
 * hashes, both set in the constructor. The reply is parsed through ObjectResponse.parse. The
 * headers are built from scratch instead of going through UserAuthRequest's chain.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.rest.request.RequestHeaders.CommonHeaders;
import com.zenvitor.language.android.rest.response.ObjectResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class HashChangeRequest extends UserAuthRequest<ObjectResponse> {

    public HashChangeRequest(AppContext context, String oldHash, String newHash) {
        super(context);
        // Both keys are fixed at construction. Under org.json rules, a null hash removes its key
        // from the body.
        put("oldHash", oldHash);
        put("newHash", newHash);
    }

    @Override
    public String getUrl() {
        return getHPContext().getApiEndpoints().getChangePasswordUrl();
    }

    @Override
    public List<NameValue> getHeaders() {
        // UserId is added before Authorization here, unlike in the sibling requests; the values
        // are the same and only the order differs.
        List<NameValue> list = new ArrayList<NameValue>();
        CommonHeaders.addContentType(list, getContentType());
        CommonHeaders.addUserId(list, getHPContext().getUserId());
        CommonHeaders.addAuthorization(list, getHPContext().getAuthToken());
        CommonHeaders.addBundleId(list);
        CommonHeaders.addAppVersion(list);
        CommonHeaders.addDevice(list);
        CommonHeaders.addDeviceId(list);
        return list;
    }

    @Override
    protected ObjectResponse createResponse(int istatus, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return buildResponse(istatus, headers, body);
    }

    protected ObjectResponse buildResponse(int istatus, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return ObjectResponse.parse(istatus, headers, body);
    }

}
