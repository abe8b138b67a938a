/*
 * Requests the dashboard for a profile session from the URL the server endpoints supply.
 * createResponse forwards to parseResponse, which wraps the status code and body in a
 * MomentResponse tagged with the "dashboard" endpoint name. The headers map is never read.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.rest.request.moment.AbstractMomentRequest;
import com.zenvitor.moment.d.a.callback.MomentRequestCallback;
import com.zenvitor.moment.response.MomentResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class DashboardRequest extends AbstractMomentRequest implements MomentRequestCallback {

	public DashboardRequest(ProfileSession myProfileSession) {
		// The superclass's second argument is given as null.
		super(myProfileSession, null);
	}

	@Override
	public String getUrl() {
		return getContext().getServerEndpoints().getDashboardUrl();
	}

	@Override
	public MomentResponse parseResponse(int statusCode, Map<String, List<String>> eventsMap, byte[] responseBody) throws UnsupportedEncodingException, JSONException {
		return new MomentResponse(statusCode, responseBody, getEndpoint());
	}

	@Override
	public String getEndpoint() {
		return "dashboard";
	}

	/**
	 * The count is stored under the key md with putInt, so the int stays an int rather than text.
	 */
	@Override
	public void setCount(int value) {
		putInt("md", value);
	}

	@Override
	public Object createResponse(int returnCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return parseResponse(returnCode, headers, body);
	}


}
