/*
 * Builds the JSON body for a sign-in or registration through chained setters, each of which stores
 * one field and returns this. getUrl reads the stored access token back to choose the endpoint.
 * getHeaders supplies a fixed set of common headers. Both a successful reply and an error become
 * an AuthResponse, so fetchResponse can cast the result of execute.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.android.common.servers.central.ServerFlag;
import com.zenvitor.language.android.core.ContextBase;
import com.zenvitor.language.android.help_classes.login.SignMethod;
import com.zenvitor.language.android.rest.ExecutableRequest;
import com.zenvitor.language.android.rest.response.AuthResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LoginRequest2 extends JsonPostRequest implements ExecutableRequest {

	public LoginRequest2(final ContextBase appContext, final ServerFlag flag) {
		super(appContext);
		// The account type comes from the server flag's flags and is set once, at construction.
		put("accountType", flag.getFlags());
	}

	/**
	 * Each setter returns this, so calls chain, e.g. new LoginRequest2(ctx,
	 * flag).setUserId(id).setAccessToken(token).
	 */
	public LoginRequest2 setUserId(String userId) {
		put("userId", userId);
		return this;
	}

	public LoginRequest2 setAccessToken(String token) {
		put("accessToken", token);
		return this;
	}
	
	public LoginRequest2 setLoginMethod(final SignMethod signMethod) {
		// The sign method goes into the JSON body under "method", not into a query parameter as in
		// the chat requests.
		put("method", signMethod.value);
		return this;
	}
	
	public LoginRequest2 setEmail(String email) {
		put("email", email);
		return this;
	}
	
	public LoginRequest2 setFirstName(String firstName) {
		put("firstName", firstName);
		return this;
	}
	
	public LoginRequest2 setPasswordHash(String passwordHash) {
		put("passwordHash", passwordHash);
		return this;
	}
	
	public LoginRequest2 setAppLanguage(String language) {
		put("appLangCur", language);
		return this;
	}

	@Override
	public List<NameValue> getHeaders() {
		// A new list is built on each call with exactly these six headers, in this order; the
		// content type comes from getContentType.
		List<NameValue> headers = new ArrayList<NameValue>();
		RequestHeaders.CommonHeaders.addContentType(headers, getContentType());		
		RequestHeaders.CommonHeaders.addBundleId(headers);
		RequestHeaders.CommonHeaders.addAppVersion(headers);		
		RequestHeaders.CommonHeaders.addHPConnection(headers);
		RequestHeaders.CommonHeaders.addDevice(headers);
		RequestHeaders.CommonHeaders.addDeviceId(headers);
		return headers;
	}
	
	public String getAccessToken() {
		// getUrl depends on this value, so setAccessToken must be called before the URL is read if
		// the request should go to signinexternal.
		return getString("accessToken");
	}

	public String getUserId() {
		return getString("userId");
	}

	/**
	 * A sign-in with a provider token (Google, Facebook, QQ, WeChat) goes to signinexternal; an
	 * e-mail registration (no token) goes to registeruser.
	 */
	@Override
	public String getUrl() {
		// TextUtils.isEmpty treats null and "" alike, so both a missing token and an empty one
		// route to registeruser.
		return android.text.TextUtils.isEmpty(getAccessToken())
				? getHPContext().getApiEndpoints().getRegisterUserUrl()
				: getHPContext().getApiEndpoints().getSignInExternalUrl();
	}

	@Override
	protected Object createResponse(int statusCode, Map headers, byte[] buffer) throws UnsupportedEncodingException, JSONException {
		return parseResponse(statusCode, headers, buffer);
	}

	protected AuthResponse parseResponse(int statusCode, Map<String, List<String>> headers, byte[] buffer) throws UnsupportedEncodingException, JSONException {
		return AuthResponse.create(statusCode, headers, buffer);
	}

	// error
	
	@Override
	protected Object createWithError(int statusCode, String errMsg) {
		// Failures are wrapped in the same response type as successes, carrying the status code
		// and message.
		return createError(statusCode, errMsg);
	}
	
	protected AuthResponse createError(int statusCode, String errMsg) {
		return new AuthResponse(statusCode, errMsg);
	}

	@Override
	public AuthResponse fetchResponse() throws IOException, JSONException {
		// The cast holds as long as execute returns what createResponse or createWithError built,
		// and both of those produce AuthResponse here.
		return (AuthResponse)super.execute();
	}
}
