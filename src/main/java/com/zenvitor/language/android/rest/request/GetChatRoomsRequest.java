/*
 * Builds a POST to the chat URL from the app's endpoint config and selects the getChatRooms method
 * through a query parameter. Callers set a content type under ct and a room list under crs. The
 * reply body becomes a ListResponse, and the headers are discarded.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.chat.parse.ListResponse;
import com.zenvitor.language.android.core.AppContext;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GetChatRoomsRequest extends JsonPostRequest {

	public GetChatRoomsRequest(AppContext context) {
		super(context);
	}

	public void setContentType(String value) {
		put("ct", value);
	}

	public void setChatRooms(List<String> rooms)
	{
		// The list is wrapped in a JSONArray, so each room string becomes one array element, e.g.
		// two rooms give a two-element array.
		put("crs", new JSONArray(rooms));
	}

	@Override
	protected List<NameValue> getParameters() {
		List<NameValue> params = new ArrayList<NameValue>();
		addParameter(params, "method", "getChatRooms");
		return params;
	}

	@Override
	protected Object createResponse(int returnCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return createChatRoomsResponse(returnCode, headers, body);
	}

	protected ListResponse createChatRoomsResponse(int returnCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return new ListResponse(returnCode, body);
	}

	@Override
	public String getUrl() {
		// The cast relies on the context passed to the constructor, which is typed AppContext.
		return ((AppContext) getHPContext()).getEndpointConfig().getChatUrl();
	}
}
