/*
 * Sends an authenticated JSON POST to the attach-phone endpoint and parses the reply as an
 * AttachPhoneResponse. The request body is the JSONObject inherited from JsonPostRequest. The
 * PhoneRequest helper is handed that same body reference when it is constructed, and callers reach
 * the helper through getAttachPhoneManager before the request is sent.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneRequest;
import com.zenvitor.language.android.rest.request.RequestHeaders.CommonHeaders;
import com.zenvitor.language.android.rest.response.AttachPhoneResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AttachPhoneRequest extends UserAuthRequest<AttachPhoneResponse> {

    /**
     * Receives the inherited body reference in the constructor, so it is tied to this request's
     * own JSON object.
     */
    private PhoneRequest attachPhoneManager;

    public AttachPhoneRequest(AppContext context) {
        super(context);
        // body is already set at this point because super(context) has run the JsonPostRequest
        // constructor that creates it.
        attachPhoneManager = new PhoneRequest(body);
    }

    public PhoneRequest getAttachPhoneManager() {
        return attachPhoneManager;
    }

    @Override
    public String getUrl() {
        return getHPContext().getApiEndpoints().getAttachPhoneUrl();
    }

    @Override
    public List<NameValue> getHeaders() {
        // Starts from an empty list instead of super.getHeaders(), so the UserAuthRequest and
        // GetRequest header chain is not used. A header whose value is null, such as a missing
        // auth token, is skipped by RequestHeaders.addParameter.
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
    protected AttachPhoneResponse createResponse(int istatus, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        // Delegates to buildResponse, a protected hook, so a subclass can change how the reply is
        // parsed without touching createResponse.
        return buildResponse(istatus, headers, body);
    }

    protected AttachPhoneResponse buildResponse(int istatus, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return AttachPhoneResponse.create(istatus, headers, body);
    }
}
