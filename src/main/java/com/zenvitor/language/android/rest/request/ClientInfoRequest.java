/*
 * Posts the client's session-start description as JSON to the start-session path of the session
 * endpoints. Each setter writes one short key (such as "at", "uid" or "did") into the body. Both
 * parsed replies and code-plus-message failures come back as SessionResponse, so callers deal with
 * one result type. Extra headers go out only when the local settings enable session headers.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.rest.response.SessionResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ClientInfoRequest extends JsonPostRequest {

	@Override
	protected Object createResponse(int code, Map headers, byte[] data) throws UnsupportedEncodingException, JSONException {
		return parseResponse(code, headers, data);
	}

	public ClientInfoRequest(AppContext context) {
		super(context);
	}

	/**
	 * A failure that has only a status code and a message still yields a SessionResponse.
	 */
	@Override
	protected Object createWithError(int responseCode, String message) {
		return createErrorResponse(responseCode, message);
	}

	@Override
	public String getUrl() {
		return ((AppContext) getHPContext()).getEndpointConfig().getSessionEndpoints().getStartSessionPath();
	}

	@Override
	public List<NameValue> getHeaders() {
		List<NameValue> headers = super.getHeaders();
		// When the setting is off, only the headers from JsonPostRequest are sent. When it is on,
		// the device token is what goes out under the session-token header.
		if (AppConfig.getInstance().getLocalSettings().isSessionHeadersEnabled()) {
			RequestHeaders.CommonHeaders.addHPConnection(headers);
			RequestHeaders.CommonHeaders.addSessionToken(headers, ((AppContext) getHPContext()).getDeviceToken());
		}

		return headers;
	}

	protected SessionResponse parseResponse(int code,
											Map<String, List<String>> headers, byte[] data)
			throws UnsupportedEncodingException, JSONException {
		// Successful replies are parsed with SessionResponse.create2, while errors use the plain
		// constructor in createErrorResponse.
		return SessionResponse.create2(code, headers, data);
	}

	protected SessionResponse createErrorResponse(int responseCode, String message) {
		return new SessionResponse(responseCode, message);
	}

	public void setAccessToken(String val) {
		put("at", val);
	}

	public void setUserId(String val) {
		put("uid", val);
	}

	public void setDeviceId(String val) {
		put("did", val);
	}

	public void setDeviceType(int val) {
		putInt("dtp", val);
	}

	public void setOs(int val) {
		putInt("os", val);
	}

	public void setOsVersion(String val) {
		put("osv", val);
	}

	public void setOrigin(String val) {
		put("o", val);
	}

	public void setScreenFactor(int val) {
		putInt("sf", val);
	}

	public void setPlatform(String val) {
		put("pt", val);
	}

	public void setNumServices(int val) {
		putInt("nsvc", val);
	}

	public void setAppVersion(String val) {
		put("appver", val);
	}

	public void setMail(String val) {
		put("mail", val);
	}

	/**
	 * This is the only field written with putLong. The other numeric fields use putInt.
	 */
	public void setLastCommand(long val) {
		putLong("lastcmd", val);
	}

	public void setProtocol(String val) {
		put("protocol", val);
	}

	public void setAppLanguage(String val) {
		put("applng", val);
	}

	public void setTimeZone(int val) {
		putInt("tz", val);
	}

	public void setRevision(int val) {
		putInt("rev", val);
	}

	public void setHpDeviceId(String val) {
		put("hpdevid", val);
	}

	public void setMm(String val) {
		put("mm", val);
	}

	/**
	 * "token" is the same key that SyncRequest and TokenRequest use for their token.
	 */
	public void setToken(String val) {
		put("token", val);
	}

}
