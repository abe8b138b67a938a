/*
 * Builds a POST to the same chat URL as GetChatRoomsRequest and selects the geturls method through
 * a query parameter. It sends type, ref and lng fields, all set once in the constructor. The
 * response body goes to UrlResponse.create, and the headers are not used.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.rest.response.UrlResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GetUrlsRequest extends JsonPostRequest {

	public GetUrlsRequest(AppContext context, String ref, int type, String lng) throws JSONException {
		super(context);
		// type is stored as an int, while ref and lng are stored as strings.
		putInt("type", type);
		put("ref", ref);
		put("lng", lng);
	}

	@Override
	public String getUrl() {
		return ((AppContext) getHPContext()).getEndpointConfig().getChatUrl();
	}

	@Override
	protected List<NameValue> getParameters() {
		List<NameValue> params = new ArrayList<>();
		addParameter(params, "method", "geturls");
		return params;
	}

	@Override
	protected Object createResponse(int returnCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return createUrlsResponse(returnCode, headers, body);
	}

	protected UrlResponse createUrlsResponse(int returnCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return UrlResponse.create(returnCode, body);
	}

}
