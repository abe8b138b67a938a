/*
 * Sends an authenticated JSON POST that changes the account's email and password hashes, and
 * parses the reply as a UserResponse. Each of the three fluent setters writes one key into the
 * inherited JSON body and returns this, so calls can be chained before sending. The URL is the API
 * endpoints' attach-email address.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.rest.request.RequestHeaders.CommonHeaders;
import com.zenvitor.language.android.rest.response.UserResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ChangeCredentialsRequest extends UserAuthRequest<UserResponse> {

    public ChangeCredentialsRequest(AppContext context) {
        super(context);
    }

    /**
     * Goes through JsonPostRequest.put, which swallows JSON errors. With org.json, a null value
     * removes the key rather than sending null.
     */
    public ChangeCredentialsRequest setEmail(String email) {
        put("email", email);
        return this;
    }

    public ChangeCredentialsRequest setPasswordHash(String passwordHash) {
        put("passwordHash", passwordHash);
        return this;
    }

    public ChangeCredentialsRequest setCurPasswordHash(String curPasswordHash) {
        put("curPasswordHash", curPasswordHash);
        return this;
    }

    /**
     * Uses the same fixed header set as AttachPhoneRequest, built from scratch rather than from
     * super.getHeaders(). A null token or user id makes that header be left out.
     */
    @Override
    public List<NameValue> getHeaders() {
        List<NameValue> list = new ArrayList<NameValue>();
        CommonHeaders.addContentType(list, getContentType());
        CommonHeaders.addAuthorization(list, getHPContext().getAuthToken());
        CommonHeaders.addUserId(list, getHPContext().getUserId());
        CommonHeaders.addBundleId(list);
        CommonHeaders.addAppVersion(list);
        CommonHeaders.addDevice(list);
        CommonHeaders.addDeviceId(list);
        return list;
    }

    @Override
    public String getUrl() {
        return getHPContext().getApiEndpoints().getAttachEmailUrl();
    }

    @Override
    protected UserResponse createResponse(int istatus, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return buildResponse(istatus, headers, body);
    }

    protected UserResponse buildResponse(int istatus, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return UserResponse.create(istatus, headers, body);
    }
}
