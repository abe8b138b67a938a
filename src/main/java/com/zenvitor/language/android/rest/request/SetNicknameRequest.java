/*
 * Sends a JSON POST with the new nickname to the attach-nickname endpoint and wraps the reply in
 * an AccountInfoResponse. It extends JsonPostRequest directly rather than UserAuthRequest, so it
 * starts from the inherited GetRequest headers. It then adds the user id, endpoint id,
 * Authorization, app version and device type itself.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.rest.response.AccountInfoResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SetNicknameRequest extends JsonPostRequest<AccountInfoResponse, AppContext> {

    public SetNicknameRequest(AppContext context, String newNickname) {
        super(context);
        // A null nickname leaves the key out of the body under org.json rules.
        put("nickname", newNickname);
    }

    @Override
    public List<NameValue> getHeaders() {
        List<NameValue> headers = super.getHeaders();
        addUserID(headers, getHPContext().getUserId());
        // The endpoint id is an int, so this header is always present, unlike the nullable string
        // headers.
        RequestHeaders.CommonHeaders.addEndpoint(headers, getHPContext().getEndpointId());
        RequestHeaders.CommonHeaders.addAuthorization(headers, getHPContext().getAuthToken());
        RequestHeaders.CommonHeaders.addAppVersion(headers);
        RequestHeaders.CommonHeaders.addDevice(headers);
        return headers;
    }

    @Override
    protected AccountInfoResponse createResponse(int istatus, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return buildResponse(istatus, headers, body);
    }

    protected AccountInfoResponse buildResponse(int istatus, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new AccountInfoResponse(istatus, headers, body);
    }

    @Override
    public String getUrl() {
        return getHPContext().getApiEndpoints().getAttachNicknameUrl();
    }
}
