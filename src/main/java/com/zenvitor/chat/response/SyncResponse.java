/*
 * Wraps a sync reply whose body is parsed by create. The getters read the lazily cached "data"
 * object. Messages ("msgs") are built as Message2 by a shared static MessageParser, chat items
 * ("crs") as Conversation by a ChatItemParser. The list, badge and flag getters return null when
 * "data" is missing. The getters for "lp", "dto", "imrc" and "rm" dereference it directly.
 * getErrorCode is the one reader that tolerates a null root.
 */
package com.zenvitor.chat.response;

import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper.ListFactory;
import com.zenvitor.chat.conversation.Conversation;
import com.zenvitor.chat.conversation.Message2;
import com.zenvitor.chat.conversation.SettingsMap;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncResponse extends HttpResponse {
	/**
	 * Both parsers hold no state, so one static instance of each is shared by every response.
	 */
	private static final MessageParser messageParser = new MessageParser(); 
	private static final ChatItemParser chatItemParser = new ChatItemParser();
	private JSONObject root;
	private JSONObject dataCache;
	
	protected SyncResponse(int responseCode, Map<String, List<String>> headers, byte[] body) {
		super(responseCode, headers, body);
	}
	
	public static SyncResponse create(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException{
		SyncResponse res = new SyncResponse(responseCode, headers, body);
		res.root = parseJson(body);
		return res;
	}
	
	private JSONObject getData(){
		// Unlike ServerResponse, there is no null check on root here, so this requires a response
		// made by create.
		if (dataCache == null)
			dataCache = root.optJSONObject("data");
		return dataCache;
	}
	
	public String getTag(){
		JSONObject data = getData();
		return data != null ? data.optString("t") : null;
	}
	
	public List<Message2> getMessages(){
		JSONObject data = getData();
		// Returns null, not an empty list, when there is no data object.
		return data != null ? JsonUtils.toList(data.optJSONArray("msgs"), messageParser) : null;
	}
	
	public SettingsMap getBadgeInfo(){
		JSONObject data = getData();
		if (data == null)
			return null;
		JSONObject cbg = data.optJSONObject("cbg");
		// Null when either "data" or its "cbg" object is missing.
		return cbg != null ? new SettingsMap(cbg) : null;
	}
	
	public List<Conversation> getChatItems(){
		JSONObject data = getData();
		return data != null ? JsonUtils.toList(data.optJSONArray("crs"), chatItemParser) : null;
	}
	
	public JSONArray getOtherFlags(){
		JSONObject data = getData();
		return data != null ?  data.optJSONArray("otfs") : null;
	}
	
	public int getLastPosition(){
		return getData().optInt("lp", 0);
	}

	public int getDeliveryTimeout() {
		// Defaults to -1 when "dto" is absent.
		return getData().optInt("dto", -1);
	}

	public int getImRecordCount() {
		return getData().optInt("imrc", 0);
	}

	public List<String> getRemovedIds() {
		return JsonUtils.toStringList(getData().optJSONArray("rm"));
	}
	
	public int getErrorCode(){
		// Returns -8 when no root was parsed; otherwise "err", or 0 when that field is absent.
		return root == null ? -8 : root.optInt("err");
	}
		
	/**
	 * Lets JsonUtils build a Conversation from each "crs" element, using create for the list and
	 * build for each element.
	 */
	private static class ChatItemParser implements ListFactory{

		@Override
		public Object build(String key, JSONObject data) {
			return createChatItem(key, data);
		}

		@Override
		public List<Conversation> create() {
			return new ArrayList<Conversation>();
		}

		public Conversation createChatItem(String key, JSONObject data) {
			return new Conversation(data);
		}
		
	}
	
	/**
	 * Builds a Message2 from each "msgs" element, the same way ChatItemParser builds
	 * Conversations.
	 */
	private static class MessageParser implements ListFactory{

		@Override
		public Object build(String key, JSONObject data) {
			return createMessage(key, data);
		}

		@Override
		public List<Message2> create() {
			return new ArrayList<Message2>();
		}

		public Message2 createMessage(String key, JSONObject data) {
			return new Message2(data);
		}
		
	}
}
