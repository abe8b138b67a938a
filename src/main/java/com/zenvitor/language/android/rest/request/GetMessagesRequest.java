/*
 * Posts a get-messages call to the chat URL, selected by the method=getmessages query parameter,
 * with the conversations to sync serialized into the JSON body. The reply is parsed as a
 * SyncResponse. The setters write into the inherited body, so they must run before the request is
 * sent.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.chat.conversation.Conversation;
import com.zenvitor.chat.response.SyncResponse;
import com.zenvitor.language.android.core.AppContext;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GetMessagesRequest extends JsonPostRequest<SyncResponse, AppContext> {

    public GetMessagesRequest(AppContext context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return getHPContext().getEndpointConfig().getChatUrl();
    }

    @Override
    protected SyncResponse createResponse(int istatus, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return buildResponse(istatus, headers, body);
    }

    protected SyncResponse buildResponse(int istatus, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return SyncResponse.create(istatus, headers, body);
    }

    public void setContentType(String contentType) {
        put("ct", contentType);
    }

    /**
     * Each conversation adds its toJObject() result in iteration order, and an empty collection
     * sends "crs": []. A null element throws a NullPointerException, and calling the method again
     * replaces the earlier array.
     */
    public void setChatRooms(Collection<Conversation> conversations) {
        JSONArray jsonArray = new JSONArray();
        for (Conversation conversation : conversations) {
            jsonArray.put(conversation.toJObject());
        }
        put("crs", jsonArray);
    }

    @Override
    protected List<NameValue> getParameters() {
        List<NameValue> list = new ArrayList<NameValue>();
        addParameter(list, "method", "getmessages");
        return list;
    }

}
