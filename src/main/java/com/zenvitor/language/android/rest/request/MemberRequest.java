/*
 * Fetches proxy profiles for a set of user ids from the users-proxy URL. The JSON body carries a
 * "type" int and a "users" array. It sends the session headers added by AuthenticatedRequest and
 * parses replies as ProfileProxiesResponse.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.rest.response.ProfileProxiesResponse;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MemberRequest extends AuthenticatedRequest {
	public MemberRequest(AppContext context) {
		super(context);
	}

	@Override
	protected Object createResponse(int code, Map headers, byte[] data) throws UnsupportedEncodingException, JSONException {
		return parseResponse(code, headers, data);
	}

	/**
	 * Returns this so that setType and setUsers can chain before the request is sent.
	 */
	public MemberRequest setType(int type) {
		putInt("type", type);
		return this;
	}

	public MemberRequest setUsers(Collection<String> ids) {
		put("users", new JSONArray(ids));
		return this;
	}

	@Override
	public String getUrl() {
		return ((AppContext) getHPContext()).getApiEndpoints().getUsersProxyGetUrl();
	}

	protected ProfileProxiesResponse parseResponse(int code, Map<String, List<String>> headers, byte[] data)
			throws UnsupportedEncodingException, JSONException {
		return new ProfileProxiesResponse(code, headers, data);
	}
}
