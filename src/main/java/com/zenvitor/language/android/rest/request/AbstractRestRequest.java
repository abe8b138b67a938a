/*
 * Base for JSON POST requests whose reply becomes an AuthResponse; subclasses supply only
 * getUrl(). Callers can add phone fields to the body through getAttachHelper() and then call
 * fetchResponse(), which runs the inherited execute() and casts its result. createResponse passes
 * the raw reply to parseResponse, so overriding parseResponse changes the parsing while keeping
 * the AuthResponse type that the cast depends on.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.ContextBase;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneRequest;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.rest.ExecutableRequest;
import com.zenvitor.language.android.rest.response.AuthResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public abstract class AbstractRestRequest extends JsonPostRequest implements ExecutableRequest {

    /**
     * Writes the phone fields straight into this request's JSON body (top level, plus "ver": 1).
     * Field initializers run after super(ctx) returns, so the body already exists here.
     */
    private PhoneRequest attachHelper = new PhoneRequest(body);

    public AbstractRestRequest(ContextBase ctx) {
        super(ctx);
    }

    public PhoneRequest getAttachHelper() {
        return attachHelper;
    }

    @Override
    public List<NameValue> getHeaders() {
        // A new list is built here instead of extending super.getHeaders(), so it holds only these
        // headers. The HP connection header is added only when the local settings enable it.
        List<NameValue> headers = new ArrayList<>();
        RequestHeaders.CommonHeaders.addContentType(headers, getContentType());
        RequestHeaders.CommonHeaders.addBundleId(headers);
        if (AppConfig.getInstance().getLocalSettings().isHpConnectionEnabled())
            RequestHeaders.CommonHeaders.addHPConnection(headers);
        RequestHeaders.CommonHeaders.addAppVersion(headers);
        RequestHeaders.CommonHeaders.addDevice(headers);
        RequestHeaders.CommonHeaders.addDeviceId(headers);
        return headers;
    }

    @Override
    protected Object createResponse(int status, Map headers, byte[] response) throws UnsupportedEncodingException, JSONException {
        return parseResponse(status, headers, response);
    }

    @Override
    public AuthResponse fetchResponse() throws IOException, JSONException {
        // The cast holds when execute() returns the object built by createResponse, which is an
        // AuthResponse.
        return (AuthResponse) super.execute();
    }

    //region Parse response
    protected AuthResponse parseResponse(int status, Map<String, List<String>> headers, byte[] response) throws UnsupportedEncodingException, JSONException {
        return AuthResponse.create(status, headers, response);
    }

    //endregion


}
