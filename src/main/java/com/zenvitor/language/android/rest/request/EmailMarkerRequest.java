/*
 * Sends a GET to the verify-email URL, with the email and marker given at construction as the
 * "email" and "marker" parameters, and parses the reply into a DialogErrorResponse. Headers are
 * built from scratch. createResponse only forwards to parseResponse, so the typed result can be
 * changed by overriding that one method.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.ContextBase;
import com.zenvitor.language.android.rest.response.DialogErrorResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class EmailMarkerRequest extends GetRequest {

    private final String email;
    private final String marker;

    public EmailMarkerRequest(ContextBase ctx, String email, String marker) {
        super(ctx);
        this.email = email;
        this.marker = marker;
    }

    @Override
    public String getUrl() {
        return getHPContext().getApiEndpoints().getVerifyEmailUrl();
    }

    @Override
    public List<NameValue> getHeaders() {
        // Only bundle id, app version, device and device id are sent. Unlike the JSON POST
        // requests, there is no content type and no HP connection header.
        List<NameValue> headers = new ArrayList<>();
        RequestHeaders.CommonHeaders.addBundleId(headers);
        RequestHeaders.CommonHeaders.addAppVersion(headers);
        RequestHeaders.CommonHeaders.addDevice(headers);
        RequestHeaders.CommonHeaders.addDeviceId(headers);
        return headers;
    }

    @Override
    protected List<NameValue> getParameters() {
        List<NameValue> params = new ArrayList<>();
        // The order is fixed: email first, then marker.
        RequestHeaders.addParameter(params, "email", email);
        RequestHeaders.addParameter(params, "marker", marker);
        return params;
    }

    @Override
    protected Object createResponse(int status, Map headers, byte[] response) throws UnsupportedEncodingException, JSONException {
        return parseResponse(status, headers, response);
    }

    protected DialogErrorResponse parseResponse(int status, Map<String, List<String>> headers, byte[] response) throws UnsupportedEncodingException, JSONException {
        return DialogErrorResponse.create(status, headers, response);
    }
}
