/*
 * Parses the HTTP body into JSON when the response is built, logging a failure and leaving the
 * root null. getProvider turns the "crs" array inside "data" into a list of Conversation.
 */
package com.zenvitor.chat.parse;

import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper.ListFactory;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.chat.conversation.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ListResponse extends HttpResponse{
	private JSONObject root;
	
	public ListResponse(int responseCode, byte[] body) {
		super(responseCode, body);
		try {
			root = parseJson(body);
		}catch (Exception ex) {
			AppLog.logError(ex);
		}
	}
	
	private JSONObject getSecondary(){
		return root.optJSONObject("data");
	}
	
	public List<Conversation> getProvider(){
		List<Conversation> items = new ArrayList<Conversation>();
		try
		{
			// A null root, a missing "data" object or a missing "crs" array is caught and logged,
			// and the empty list is returned. An element whose Conversation fails to build is
			// logged and turned into null by createMessage.
			items = JsonUtils.toList(getSecondary().getJSONArray("crs"), new ListFactory(){
				@Override
				public Object build(String key, JSONObject data) {
					return createMessage(key, data);
				}
				
				@Override
				public List<Conversation> create() {
					return new ArrayList<Conversation>();
				}

				public Conversation createMessage(String key, JSONObject data) {
					try
					{
						return new Conversation(data);
					}catch(Exception ex){
						AppLog.logError(ex);
						return null;
					}
				}
			}); 
		}catch(Exception ex){
			AppLog.logError(ex);
		}
		return items;
	}

}
