/*
 * Posts a create-chat-room call to the chat URL. The operation is chosen by the
 * method=createchatroom query parameter, while the setters put the room details into the JSON body
 * under short keys. The reply is parsed as an ErrorResponse, and the connect and read timeouts are
 * both raised to 180000 ms.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.chat.conversation.ChatSettings;
import com.zenvitor.chat.response.ErrorResponse;
import com.zenvitor.language.android.core.AppContext;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CreateChatRoomRequest extends JsonPostRequest<ErrorResponse, AppContext> {

    public CreateChatRoomRequest(AppContext context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return getHPContext().getEndpointConfig().getChatUrl();
    }

    @Override
    protected List<NameValue> getParameters() {
        List<NameValue> list = new ArrayList<NameValue>();
        addParameter(list, "method", "createchatroom");
        return list;
    }

    @Override
    protected ErrorResponse createResponse(int istatus, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return buildResponse(istatus, headers, body);
    }

    protected ErrorResponse buildResponse(int istatus, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return ErrorResponse.create(istatus, headers, body);
    }

    public void setContentType(String contentType) {
        put("ct", contentType);
    }

    public void setType(int eventType) {
        putInt("tp", eventType);
    }

    public void setSubType(String subType) {
        put("tp2", subType);
    }

    /**
     * Stores the user ids as a JSON array under "us"; an empty collection sends an empty array.
     */
    public void setUsers(Collection<String> users) {
        put("us", new JSONArray(users));
    }

    /**
     * toJObject is called directly, so a null data argument throws a NullPointerException instead
     * of being ignored.
     */
    public void setData(ChatSettings data) {
        put("data", data.toJObject());
    }

    /**
     * putInt overwrites any earlier "p" value, so only the last page set is sent.
     */
    public void setPage(int page) {
        putInt("p", page);
    }

    @Override
    protected int getConnectTimeout() {
        // 180000 ms is three minutes, far above EndStreamRequest's 10000 ms.
        return 180000;
    }

    @Override
    protected int getReadTimeout() {
        return 180000;
    }
}
