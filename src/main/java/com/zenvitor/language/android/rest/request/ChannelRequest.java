/*
 * Builds an authenticated request whose body starts from the search filter's JSON and adds a
 * server timestamp, token, owner id and admin-channel field. The useSecure flag chosen at
 * construction decides whether it goes to the secure or the plain channel URL. The reply is parsed
 * into a FindUsersResponse, with connect and read timeouts of two minutes each.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.help_classes.UserSearchFilter;
import com.zenvitor.language.android.rest.response.FindUsersResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class ChannelRequest extends AuthenticatedRequest {
	private final boolean useSecure;
	
	public ChannelRequest(AppContext appContext, int timestampFromServer, String ownerId, int adminChannel, UserSearchFilter userSearchFilter, String token, boolean useSecure) {
		// The filter JSON is handed to the superclass first, so the puts below add to it; a null
		// userSearchFilter throws NullPointerException here.
		super(appContext, userSearchFilter.toJson());	
		this.useSecure = useSecure;
		putInt("myTS", timestampFromServer);
		put("token", token);
		put("ownerId", ownerId);
		// adminChannel is sent as a string, unlike myTS, which goes through putInt; for example, 1
		// becomes "1".
		put("adminChannel", String.valueOf(adminChannel));		
	}

	@Override
	public String getUrl() {
		String url;
		if (useSecure)
			url = ((AppContext) getHPContext()).getApiEndpoints().getSecureChannelUrl();
		else
			url = ((AppContext) getHPContext()).getApiEndpoints().getChannelUrl();
		return url;
	}

	@Override
	protected Object createResponse(int statusCode, Map headers, byte[] buffer) throws UnsupportedEncodingException, JSONException {
		return parseResponse(statusCode, headers, buffer);
	}

	protected FindUsersResponse parseResponse(int statusCode, Map<String, List<String>> headers, byte[] buffer) throws UnsupportedEncodingException, JSONException {
		return new FindUsersResponse(statusCode, headers, buffer);	
	}

	@Override
	protected int getConnectTimeout() {
		// Two minutes is 120000 ms, well within int range, so the cast loses nothing.
		return (int)TimeUnit.MINUTES.toMillis(2);
	}

	@Override
	protected int getReadTimeout() {
		return (int)TimeUnit.MINUTES.toMillis(2);
	}

}
