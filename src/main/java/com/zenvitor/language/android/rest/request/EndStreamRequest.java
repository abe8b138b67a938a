/*
 * Posts an end-stream call to the chat URL, chosen by the method=endstream query parameter. An
 * optional content type goes into the JSON body under "ct". The reply is parsed as an AckResponse,
 * and both timeouts are set to 10000 ms.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.chat.response.AckResponse;
import com.zenvitor.language.android.core.AppContext;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class EndStreamRequest extends JsonPostRequest<AckResponse, AppContext> {

    public EndStreamRequest(AppContext context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return getHPContext().getEndpointConfig().getChatUrl();
    }

    @Override
    protected AckResponse createResponse(int istatus, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return buildResponse(istatus, headers, body);
    }

    protected AckResponse buildResponse(int istatus, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return AckResponse.create(istatus, headers, body);
    }

    /**
     * If this is never called, the body is sent as an empty JSON object, "{}".
     */
    public void setContentType(String contentType) {
        put("ct", contentType);
    }

    @Override
    protected List<NameValue> getParameters() {
        List<NameValue> list = new ArrayList<NameValue>();
        addParameter(list, "method", "endstream");
        return list;
    }

    @Override
    protected int getConnectTimeout() {
        // 10000 ms means a stalled connect or read gives up after ten seconds.
        return 10000;
    }

    @Override
    protected int getReadTimeout() {
        return 10000;
    }
}
