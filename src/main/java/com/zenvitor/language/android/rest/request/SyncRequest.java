/*
 * Posts session-update JSON to the update-session path of the session endpoints. Setters add
 * short-keyed fields, chat pieces and commands turned into arrays by JsonUtils, and the obsolete
 * ids as a plain JSON array. Parsed replies and code-plus-message failures both become
 * ServerResponse.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.servers.packet.JsonPacket;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.entities.chat.ChatEntry;
import com.zenvitor.language.android.rest.response.ServerResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SyncRequest extends JsonPostRequest {

    @Override
    protected Object createResponse(int code, Map headers, byte[] data) throws UnsupportedEncodingException, JSONException {
        return parseResponse(code, headers, data);
    }

    public SyncRequest(AppContext context) {
        super(context);
    }

    /**
     * A failure that has only a code and a message still produces a ServerResponse, the same type
     * as a parsed reply.
     */
    @Override
    protected Object createWithError(int responseCode, String message) {
        return createErrorResponse(responseCode, message);
    }

    @Override
    public String getUrl() {
        return ((AppContext) getHPContext()).getEndpointConfig().getSessionEndpoints().getUpdateSessionPath();
    }

    protected ServerResponse parseResponse(int code, Map<String,
            List<String>> headers, byte[] data)
            throws UnsupportedEncodingException, JSONException {
        return ServerResponse.create(code, headers, data);
    }

    protected ServerResponse createErrorResponse(int responseCode, String message) {
        return new ServerResponse(responseCode, message);
    }

    public void setOrigin(String val) {
        put("o", val);
    }

    public void setMm(String val) {
        put("mm", val);
    }

    public void setToken(String val) {
        put("token", val);
    }

    public void setOs(int val) {
        putInt("os", val);
    }

    /**
     * Each ChatEntry goes through JsonUtils.toJsonArray, and the resulting array is stored under
     * "pieces".
     */
    public void setPieces(List<ChatEntry> val) {
        put("pieces", JsonUtils.toJsonArray(val));
    }

    /**
     * The ids are put in as given, in list order.
     */
    public void setObsolete(List<Long> val) {
        put("obsolete", new JSONArray(val));
    }

    /**
     * Commands are serialized the same way as pieces, using JsonUtils.toJsonArray.
     */
    public void setCommands(List<JsonPacket> val) {
        put("commands", JsonUtils.toJsonArray(val));
    }

    public void setPlatform(String val) {
        put("pt", val);
    }

    public void setAppLanguage(String val) {
        put("applng", val);
    }

}
