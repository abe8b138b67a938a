/*
 * Reads fields from a JSON server reply that JsonHttpResponse parses into the inherited json
 * field. The fields are the error code, a timestamp, the "mm" marker, "hpdevid" and a maintenance
 * notice. "pieces" becomes ChatEntry items and "commands" becomes JsonPacket objects, through
 * JsonUtils.toList factories that are rebuilt on every call. Only getErrorCode, getMaintenance,
 * withError and toString check json for null. getTime catches any failure, and the other getters
 * expect a parsed body.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.help_classes.DateUtils2;
import com.zenvitor.android.common.http.response.JsonHttpResponse;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.servers.packet.JsonPacket;
import com.zenvitor.language.android.entities.chat.ChatEntry;
import com.zenvitor.language.android.entities.chat.ChatEntryImpl;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse extends JsonHttpResponse {
	public static ServerResponse create(int statusCode, Map<String, List<String>> headers, byte[] data) throws UnsupportedEncodingException, JSONException {
		return new ServerResponse(statusCode, headers, data);
	}
	
	protected ServerResponse(int statusCode, Map<String, List<String>> headers, byte[] data) throws UnsupportedEncodingException, JSONException {
		super(statusCode, headers, data);
	}

	public ServerResponse(int statusCode, String data){
		super(statusCode, data);
	}
	
	/**
	 * Returns 0 when "err" is missing or not numeric, or when the body did not parse.
	 */
	public int getErrorCode(){
		return json != null ? json.optInt("err") : 0;
	}
	
	public long getTime(){
		try {
			// A missing "time" yields an empty string from optString. Any failure while parsing it
			// is logged and the method returns 0.
			return DateUtils2.parseTimestamp(json.optString("time"));
		} catch (Exception e) {
            AppLogger.logThrowable(e);
        }
		return 0;
	}
	
	public String getMaintenanceMessage(){
		// The null fallback lets callers tell a missing "mm" from an empty one.
		return json.optString("mm", null);
	}
	
	public String getHpDevId(){
		// Unlike "mm", a missing "hpdevid" gives the empty string, optString's default.
		return json.optString("hpdevid");
	}
	
	public List<ChatEntry> getPieces(){
		final JSONArray jarr = json.optJSONArray("pieces");
		// A new factory is built on each call, so each call parses the array again and returns a
		// new list.
		return JsonUtils.toList(jarr, new JsonWrapper.ListFactory() {

			@Override
			public Object build(String key, JSONObject value) {
				return createEntry(key, value);
			}

			@Override
			public List<ChatEntry> create() {
				return new ArrayList<ChatEntry>();
			}

			public ChatEntryImpl createEntry(String key, JSONObject jsonObject){
				// Every piece goes through ChatEntryImpl.fromJson with the same fixed second
				// argument; the key is not used.
				return ChatEntryImpl.fromJson(jsonObject, "Ls");
			}
		});
	}
	
	public List<JsonPacket> getCommands() {
		final JSONArray jarr = json.optJSONArray("commands");
		return JsonUtils.toList(jarr, new JsonWrapper.ListFactory() {

			@Override
			public Object build(String key, JSONObject value) {
				return createPacket(key, value);
			}

			@Override
			public List<JsonPacket> create() {
				return new ArrayList<JsonPacket>();
			}

			public JsonPacket createPacket(String key, JSONObject jsonObject){
				return new JsonPacket(jsonObject);
			}
		});
	}

    /**
     * The maintenance notice in the reply ("maintenance" object, as AuthResponse reads it), or null
     * when there is none or the body did not parse.
     */
    public com.zenvitor.android.common.models.Maintenance getMaintenance() {
        JSONObject notice = json != null ? json.optJSONObject("maintenance") : null;
        return notice != null ? new com.zenvitor.android.common.models.Maintenance(notice) : null;
    }

    public boolean withError() {
        // True for a status that isSuccessful rejects, or when the body did not parse. So a
        // success status with an unreadable body still counts as an error.
        return !isSuccessful() || json==null;
    }

    @Override
	public String toString() {
		// Gives an empty string, not "null", when there is no parsed body.
		return json != null ? json.toString() : "";
	}
}
