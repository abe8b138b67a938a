/*
 * Posts an account profile as JSON to the commit URL and returns the reply as an AuthResponse. The
 * body is the profile's copyJson(), taken in the constructor, and the headers are the inherited
 * set plus the HP connection header. Both reply hooks yield an AuthResponse: createResponse goes
 * through parseResponse for a reply, and createWithError goes through createErrorResponse for an
 * error. This is what lets fetchResponse cast the result of execute().
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.ContextBase;
import com.zenvitor.language.android.entities.profile.AccountProfile;
import com.zenvitor.language.android.rest.ExecutableRequest;
import com.zenvitor.language.android.rest.response.AuthResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AccountRequest extends JsonPostRequest implements ExecutableRequest {

    public AccountRequest(ContextBase ctx, AccountProfile oAccountProfile) {
        super(ctx, oAccountProfile.copyJson());
        // Runs on the profile after copyJson() has already produced the body.
        oAccountProfile.setVersionMarker(1);
    }

    @Override
    public String getUrl() {
        return getHPContext().getApiEndpoints().getCommitUrl();
    }

    @Override
    public List<NameValue> getHeaders() {
        List<NameValue> headers = super.getHeaders();
        // Added every time, not gated on local settings as it is in AbstractRestRequest.
        RequestHeaders.CommonHeaders.addHPConnection(headers);
        return headers;
    }

    @Override
    protected Object createResponse(int status, Map headers, byte[] response) throws UnsupportedEncodingException, JSONException {
        return parseResponse(status, headers, response);
    }

    @Override
    public AuthResponse fetchResponse() throws IOException, JSONException {
        return (AuthResponse) super.execute();
    }

    @Override
    protected Object createWithError(int status, String message) {
        return createErrorResponse(status, message);
    }

    //region Parse
    protected AuthResponse parseResponse(int status, Map<String, List<String>> headers, byte[] response) throws UnsupportedEncodingException, JSONException{
        return AuthResponse.create(status, headers, response);
    }

    protected AuthResponse createErrorResponse(int status, String message){
        return new AuthResponse(status, message);
    }

    //endregion
}
