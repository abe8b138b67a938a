/*
 * Builds a sign-in POST whose fields come from chained setters: email, password hash,
 * authorization, user id and phone info. It is sent to the sign-in URL with the common headers
 * plus an HP connection header. fetchResponse runs execute and casts the result to AuthResponse.
 * createResponse builds one through AuthResponse.create from status, headers and body, and
 * createWithError builds one from a status code and message. Both overrides therefore return
 * AuthResponse, which matches that cast.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.ContextBase;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneRequest;
import com.zenvitor.language.android.rest.ExecutableRequest;
import com.zenvitor.language.android.rest.response.AuthResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LoginRequest extends JsonPostRequest implements ExecutableRequest {

	public LoginRequest(ContextBase context) {
		super(context);
	}

	public LoginRequest setEmail(String value) {
		put("email", value);
		return this;
	}

	/**
	 * Unlike CredentialsRequest.setPasswordHash, there is no empty check, so the value is put
	 * exactly as given.
	 */
	public LoginRequest setPasswordHash(String value)
	{
		put("passwordHash", value);
		return this;
	}

	public LoginRequest setAuthorization(String value)
	{
		put("authorization", value);
		return this;
	}

	public LoginRequest setUserId(String value)
	{
		put("userId", value);
		return this;
	}

	public LoginRequest setPhoneInfo(PhoneRequest value)
	{
		// Stores the object returned by value.toJObject(); a null value throws
		// NullPointerException here.
		put("phoneInfo", value.toJObject());
		return this;
	}
	
	@Override
	public List<NameValue> getHeaders() {
		List<NameValue> headers = new ArrayList<NameValue>();
		RequestHeaders.CommonHeaders.addContentType(headers, getContentType());
		RequestHeaders.CommonHeaders.addBundleId(headers);
		RequestHeaders.CommonHeaders.addAppVersion(headers);
		// This HP connection header is the only one this request adds beyond the set
		// CredentialsRequest sends.
		RequestHeaders.CommonHeaders.addHPConnection(headers);
		RequestHeaders.CommonHeaders.addDevice(headers);
		RequestHeaders.CommonHeaders.addDeviceId(headers);
		return headers;
	}
	
	@Override
	public String getUrl() {
		return getHPContext().getApiEndpoints().getSignInUrl();
	}

	@Override
	public AuthResponse fetchResponse() throws IOException, JSONException {
		return  (AuthResponse)super.execute();
	}

	@Override
	protected Object createResponse(int returnCode, Map map, byte[] bytes) throws UnsupportedEncodingException, JSONException {
		return createLoginResponse(returnCode, map, bytes);
	}

	@Override
	protected Object createWithError(int returnCode, String errorMessage) {
		return createErrorResponse(returnCode, errorMessage);
	}

	protected AuthResponse createLoginResponse(int returnCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException
	{
		return AuthResponse.create(returnCode, headers, body);
	}

	protected AuthResponse createErrorResponse(int returnCode, String errorMessage)
	{
		return new AuthResponse(returnCode, errorMessage);
	}
}
