/*
 * Builds a POST carrying a version, a contact-method code and a contact identifier, and optionally
 * a password hash. It is sent to the URL that the context's API endpoints return from
 * getPasswordByEmailUrl. The constructor sets the fixed fields, and setPasswordHash may add one
 * more. createResponse wraps the reply's status, headers and body in a LoginResponse.
 */
package com.zenvitor.language.android.rest.request;

import android.text.TextUtils;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.ContextBase;
import com.zenvitor.language.android.rest.response.LoginResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CredentialsRequest extends JsonPostRequest {

	// code is sent as the "method" value
	public enum ContactType {
		Email(1),
		Phone(4);

		private final int code;

		ContactType(int code)
		{
			this.code = code;
		}
	}

	public CredentialsRequest(ContextBase context, ContactType type, final String contact) {
		super(context);
		putInt("ver", 1);
		putInt("method", type.code);
		put("id", contact);
	}

	/**
	 * The field is skipped when the value is null or empty (TextUtils.isEmpty), so no blank hash
	 * is sent. Returns this for chaining.
	 */
	public CredentialsRequest setPasswordHash(String value)
	{
		if (!TextUtils.isEmpty(value))
			put("passwordHash", value);
		return this;
	}

	@Override
	public String getUrl() {
		return getHPContext().getApiEndpoints().getPasswordByEmailUrl();
	}

	/**
	 * Adds content type, bundle id, app version, device and device id headers. Unlike
	 * LoginRequest, it adds no HP connection header.
	 */
	@Override
	public List<NameValue> getHeaders() {
		List<NameValue> headers = new ArrayList<NameValue>();
		RequestHeaders.CommonHeaders.addContentType(headers, getContentType());
		RequestHeaders.CommonHeaders.addBundleId(headers);
		RequestHeaders.CommonHeaders.addAppVersion(headers);
		RequestHeaders.CommonHeaders.addDevice(headers);
		RequestHeaders.CommonHeaders.addDeviceId(headers);
		return headers;
	}

	@Override
	protected Object createResponse(int returnCode, Map map, byte[] bytes) throws UnsupportedEncodingException, JSONException {
		return createAccountResponse(returnCode, map, bytes);
	}

	/**
	 * createResponse delegates here, so overriding this method changes the response object this
	 * request produces.
	 */
	protected LoginResponse createAccountResponse(int returnCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException
	{
		return new LoginResponse(returnCode, headers, body);
	}
}
