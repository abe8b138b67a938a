/*
 * Attaches an email address to the user account through the attach-email URL as a
 * device-authenticated request. The address is sent as a request parameter, not in a JSON body.
 * The server's reply is parsed into an ErrorCodeResponse.
 */
package com.zenvitor.language.android.rest.request;

import android.text.TextUtils;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.rest.response.ErrorCodeResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class EmailRequest extends DeviceAuthRequest {


	/**
	 * The address is fixed at construction and read only when getParameters builds the parameter
	 * list.
	 */
	private String email;

	public EmailRequest(AppContext context, String email){
		super(context);
		this.email = email;
	}

	@Override
	protected Object createResponse(int responseCode, Map headers, byte[] data) throws UnsupportedEncodingException, JSONException {
		return parseResponse(responseCode, headers, data);
	}

	@Override
	public String getUrl() {
		return ((AppContext) getHPContext()).getApiEndpoints().getAttachEmailUrl();
	}

	@Override
	public List<NameValue> getHeaders() {
		// This builds a fresh list instead of extending the parent's, so only the user id,
		// authorization, bundle, app version, device and device id headers listed here are sent.
		List<NameValue> headers = new ArrayList<NameValue>();
		RequestHeaders.CommonHeaders.addUserId(headers, ((AppContext) getHPContext()).getUserId());
		RequestHeaders.CommonHeaders.addAuthorization(headers, ((AppContext) getHPContext()).getAuthorization());
		RequestHeaders.CommonHeaders.addBundleId(headers);
		RequestHeaders.CommonHeaders.addAppVersion(headers);
		RequestHeaders.CommonHeaders.addDevice(headers);
		RequestHeaders.CommonHeaders.addDeviceId(headers);
		return headers;
	}

	@Override
	protected List<NameValue> getParameters() {
		List<NameValue> parameters = new ArrayList<NameValue>();
		// A null or empty address adds nothing and leaves the parameter list empty. The request
		// then carries no email.
		if (!TextUtils.isEmpty(email)) RequestHeaders.addParameter(parameters, "email", this.email);
		return parameters;
	}

	protected ErrorCodeResponse parseResponse(int code, Map<String,
			List<String>> headers, byte[] data) throws UnsupportedEncodingException, JSONException {
		return ErrorCodeResponse.create(code, headers, data);
	}

}
