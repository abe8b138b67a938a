/*
 * Builds the JSON POST that starts a chat stream on the chat URL, with method=startstream. The
 * constructor stamps the current time, device UUID, app type, bundle ID, version code and, if
 * given, the OS version. Setters then add more fields under short keys. The reply is parsed into a
 * ServerResponse, and connect and read timeouts are three minutes each.
 */
package com.zenvitor.language.android.rest.request;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.chat.conversation.Conversation;
import com.zenvitor.chat.response.ServerResponse;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.ProgramController;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.help_classes.DeviceUuid;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class StartStreamRequest extends JsonPostRequest {

	public StartStreamRequest(AppContext appContext, String osVersion) {
		super(appContext);
		// The timestamp is taken when the request is built, not when it is sent, so any delay
		// before execution shows in "dt".
		put("dt", DateUtils2.nowStamp());
		put("hpdevid", DeviceUuid.getUuid());
		putInt("typeApp", 0);
		put("bid", AppInfo.ActivityHelper.getBundleId());
		putInt("nsvc", ProgramController.getVersionCode());
		// A null or empty osVersion leaves "t" out of the body entirely.
		if (!TextUtils.isEmpty(osVersion))
			put("t", osVersion);
	}

	@Override
	protected List<NameValue> getParameters() {
		List<NameValue> parameters = new ArrayList<NameValue>();
		addParameter(parameters, "method", "startstream");
		return parameters;
	}

	@Override
	public String getUrl() {
		return ((AppContext) getHPContext()).getEndpointConfig().getChatUrl();
	}
	
	public void setDeviceId(String value) {
		// Each setter maps to one short body key; for example, setDeviceType(2) stores "dtp" as
		// the integer 2 through putInt.
		put("did", value);
	}
	
	public void setDeviceType(int value) {
		putInt("dtp", value);
	}
	
	public void setDeviceName(String value) {
		put("dn", value);
	}
	
	public void setOs(int value) {
		putInt("dos", value);
	}
	
	public void setAppId(int value) {
		putInt("app", value);
	}

	public void setDeviceVersion(String value) {
		put("dver", value);
	}
	
	public void setUserId(String value) {
		put("uid", value);
	}
	
	public void setAccessToken(String value) {
		put("at", value);
	}
	
	public void setOrigin(String value) {
		put("o", value);
	}
	
	public void setLanguage(String value) {
		put("lng", value);
	}
	
	public void setVersion(String value) {
		put("ver", value);
	}
	
	public void setCrs(Collection<Conversation> conversations) {
		// Conversations are serialized through toJObject in the collection's iteration order; an
		// empty collection gives an empty array, and a null one throws NullPointerException.
		JSONArray crs = new JSONArray();
		for (Conversation conv : conversations)
			crs.put(conv.toJObject());
		put("crs", crs);
	}

	public void setFileType(int value) {
		putInt("ft", value);
	}

	public void setOtherFlags(Collection<String> otherFlags) {
		// The JSONArray constructor copies the strings present at call time; later changes to the
		// collection do not reach the body.
		put("otfg",new JSONArray(otherFlags));		
	}

	public void setTimeZone(int value) {
		putInt("tz", value);		
	}

	public void setMode(int value) {
		putInt("mod", value);		
	}

	public void setEventId(int value) {
		putInt("eid", value);				
	}

	@Override
	protected Object createResponse(int statusCode, Map headers, byte[] buffer) throws UnsupportedEncodingException, JSONException {
		return parseResponse(statusCode, headers, buffer);
	}

	protected ServerResponse parseResponse(final int statusCode, final Map<String, List<String>> headers, final byte[] buffer) throws UnsupportedEncodingException, JSONException {
		return ServerResponse.create(statusCode, headers, buffer);
	}

	@Override
	protected int getConnectTimeout() {
		// Three minutes is 180000 ms.
		return (int)TimeUnit.MINUTES.toMillis(3);
	}

	@Override
	protected int getReadTimeout() {
		return (int)TimeUnit.MINUTES.toMillis(3);
	}

	/**
	 * "dev" is a separate key from "did" (setDeviceId) and "dtp" (setDeviceType).
	 */
	public void setDevice(int value) {
		putInt("dev", value);
	}

	public void setPayloadType(String value) {
		put("pt", value);
	}	

}
