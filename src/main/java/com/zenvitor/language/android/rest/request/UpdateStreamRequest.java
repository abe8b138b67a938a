/*
 * Builds the JSON POST that updates a chat stream on the chat URL, with method=updatestream. The
 * body holds an optional request id under "t" plus fields from setters: date, content type, child
 * info, push token, messages and user settings. The reply is parsed into a SyncResponse, and
 * connect and read timeouts are five minutes each.
 */
package com.zenvitor.language.android.rest.request;

import android.text.TextUtils;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.chat.conversation.Message2;
import com.zenvitor.chat.dispatch.ChatSettings;
import com.zenvitor.chat.response.SyncResponse;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.core.AppContext;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateStreamRequest extends JsonPostRequest {

	public UpdateStreamRequest(AppContext appContext, String requestId) {
		super(appContext);
		// A null or empty requestId leaves "t" out of the body.
		if (!TextUtils.isEmpty(requestId))
			put("t", requestId);
	}
	
	@Override
	protected List<NameValue> getParameters() {
		List<NameValue> parameters = new ArrayList<NameValue>();
		addParameter(parameters, "method", "updatestream");
		return parameters;
	}

	@Override
	public String getUrl() {
		return ((AppContext) getHPContext()).getEndpointConfig().getChatUrl();
	}

	@Override
	protected Object createResponse(int statusCode, Map headers, byte[] buffer) throws UnsupportedEncodingException, JSONException {
		return parseResponse(statusCode, headers, buffer);
	}

	protected SyncResponse parseResponse(final int statusCode, final Map<String, List<String>> headers, final byte[] buffer) throws UnsupportedEncodingException, JSONException {
		return SyncResponse.create(statusCode, headers, buffer);
	}
	
	public void setContentType(String value) {
		// This writes the "ct" field into the JSON body and does not change the value
		// getContentType reports for the HTTP header.
		put("ct", value);
	}
	
	public void setDate(String value) {
		put("dt", value);
	}
	
	public void setChildInfo(JSONObject value) {
		put("chi", value);
	}
	
	public void setPushToken(String token) {
		put("pt", token);
	}
	
	public void setMessages(Collection<Message2> messages) {
		// Messages are serialized in the collection's iteration order; a null collection throws
		// NullPointerException.
		JSONArray jmessages = new JSONArray();
		for(Message2 msg : messages) {
			jmessages.put(msg.toJObject());
		}
		put("msgs", jmessages);
	}

	public void setUserData(ChatSettings value) {
		// A null settings object leaves "wud" out, while setMessages has no such guard.
		if (value!=null)
			put("wud", value.toJObject());
	}
	
	public void setDateNow() {
		// setDate and setDateNow both target "dt"; this one stamps the time of the call, not the
		// time of sending.
		put("dt", DateUtils2.nowStamp());
	}

	@Override
	protected int getConnectTimeout() {
		// Five minutes is 300000 ms, the longest timeout among these requests.
		return (int)TimeUnit.MINUTES.toMillis(5);
	}

	@Override
	protected int getReadTimeout() {
		return (int)TimeUnit.MINUTES.toMillis(5);
	}

}
