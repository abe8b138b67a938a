/*
 * JSON POST to the chat URL that reports a user. The caller fills the body through the setters,
 * with string values via put and numbers via putInt. The method name "reportuser" goes as a
 * request parameter rather than in the body. The reply is parsed into a SimpleResponse.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.rest.response.SimpleResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ReportUserRequest extends JsonPostRequest {

    public ReportUserRequest(AppContext ctx) {
        super(ctx);
    }

    @Override
    public String getUrl() {
        return ((AppContext) getHPContext()).getEndpointConfig().getChatUrl();
    }

    /**
     * Despite its name, this stores a value under the body key "ct"; it does not override
     * getContentType().
     */
    public void setContentType(String ct){
        put("ct", ct);
    }

    public void setUserId(String uid){
        put("uid", uid);
    }

    public void setVersion(int vr){
        putInt("vr", vr);
    }

    public void setReason(String rsn){
        put("rsn", rsn);
    }

    public void setMySex(int mysex){
        putInt("mysex", mysex);
    }

    public void setUserSex(int uidsex){
        putInt("uidsex", uidsex);
    }

    @Override
    protected List<NameValue> getParameters() {
        List<NameValue> params = new ArrayList<>();
        // Sent as a parameter, not through put, so it is not one of the body keys set by the
        // setters.
        addParameter(params, "method", "reportuser");
        return params;
    }

    protected SimpleResponse parseResponse(int status, Map<String, List<String>> headers, byte[] response) throws UnsupportedEncodingException, JSONException {
        return SimpleResponse.parse(status, headers, response);
    }

    @Override
    protected Object createResponse(int status, Map headers, byte[] response) throws UnsupportedEncodingException, JSONException {
        return parseResponse(status, headers, response);
    }
}
