/*
 * Adds session-level headers on top of the user-auth ones for the requests built on it. It takes
 * the parent's header list, then appends the session token, the connection info and a connection
 * header that takes no arguments, all read from the shared context.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;

import java.util.List;

import org.json.JSONObject;

public abstract class AuthenticatedRequest<T> extends UserAuthRequest<T> {
	public AuthenticatedRequest(AppContext context) {
		super(context);
	}

	public AuthenticatedRequest(AppContext context, JSONObject json) {
		super(context, json);
	}

	@Override
	public List<NameValue> getHeaders() {
		// The parent's headers stay first in the list, and the three added below follow them.
		List<NameValue> headers = super.getHeaders();
		RequestHeaders.CommonHeaders.addSessionToken(headers, getHPContext().getSessionToken());
		RequestHeaders.CommonHeaders.addAdvancedConnection(headers, getHPContext().getConnectionInfo());
		RequestHeaders.CommonHeaders.addHPConnection(headers);
		return headers;
	}
}
