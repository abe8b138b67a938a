/*
 * Wraps a server reply. The constructor takes the first value of the "serv" header, and create
 * parses the body into root. The getters read fields of the "data" object, which getData looks up
 * once and caches. The class is also the ListFactory that JsonUtils uses to turn "crs" into
 * Conversations, through create and build.
 */
package com.zenvitor.chat.response;

import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper.ListFactory;
import com.zenvitor.chat.conversation.Conversation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse extends HttpResponse implements ListFactory {
	private String server;
	private JSONObject root;
	private JSONObject dataCache;
	
	protected ServerResponse(int responseCode, Map<String, List<String>> headers, byte[] body) {
		super(responseCode, headers, body);
		// With null headers, or no "serv" value, the server stays null.
		if (headers != null){
			List<String> servTs = headers.get("serv");
			if (servTs != null && servTs.size() > 0)
				server = servTs.get(0);
			else
				server = null;
		}
	}
	
	public String getServer(){
		return server;
	}
	
	
	public String getContentType(){
		// These getters dereference the data object directly; only getTag and hasData handle a
		// reply without "data", so check hasData first when it may be missing.
		return getData().optString("ct");
	}
	
	public String getDeviceId(){
		return getData().optString("hpdevid");
	}
	
	public List<String> getRemovedIds() {
		return JsonUtils.toStringList(getData().optJSONArray("rm"));
	}

	public int getDeliveryTimeout() {
		// Defaults to 0 when "dto" is absent; SyncResponse uses -1 instead.
		return getData().optInt("dto", 0);
	}
	
	public List<Conversation> getChatItems(){
		return JsonUtils.toList(getData().optJSONArray("crs"), this); 
	}
	
	public String getTag(){
		JSONObject data = getData();
		return data != null ? data.optString("t") : null;
	}
	
	public boolean hasData(){
		return getData() != null;
	}
	
	public int getErrorCode(){
		// Needs the root that create sets; optInt gives 0 when "err" is absent.
		return root.optInt("err", 0);
	}
	
	@Override
	public List<Conversation> create() {
		return new ArrayList<Conversation>();
	}

	public Conversation createChatItem(String key, final JSONObject data) {
		return new Conversation(data);
	}
	
	private JSONObject getData(){
		// The lookup is cached once found. While "data" is missing, or the root is null, it is
		// retried on each call and null is returned.
		if (dataCache == null && root != null)
			dataCache = root.optJSONObject("data");
		return dataCache;
	}
	
	public static ServerResponse create(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException{
		ServerResponse res = new ServerResponse(responseCode, headers, body);
		res.root = parseJson(body);
		return res;
	}

	@Override
	public Object build(String key, JSONObject data) {
		return createChatItem(key, data);
	}
}
