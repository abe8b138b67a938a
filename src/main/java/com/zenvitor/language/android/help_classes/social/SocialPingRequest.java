/*
 * Describes a ping request to the account server: its URL is the configured address plus a fixed
 * path, and its only parameter is the app type. showLoginState writes the response's
 * compatibilities and endpoints into the ServerConfig and keeps its flags and links marker. The
 * request reports cached-only and a 30-second timeout.
 */
package com.zenvitor.language.android.help_classes.social;

import com.zenvitor.android.common.help_classes.config.ServerConfig;
import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.android.common.http.StringNameValue;
import com.zenvitor.language.android.tasks.config.EndpointSource;
import com.zenvitor.language.android.rest.response.ServerConfigResponse;

import java.util.ArrayList;
import java.util.List;

public class SocialPingRequest implements EndpointSource{

	public SocialPingRequest(ServerConfig accountApi, String userAgent, int appType) {
		m_userAgent = userAgent;
		m_appType = appType;
		// The ServerConfig passed in is stored itself, so getUrl and showLoginState act on the
		// caller's config.
		m_accountApi = accountApi;
	}
	
	private String m_pingMessage;
	private int m_pingCount;
	private final int m_appType;
	private final String m_userAgent;
	private final ServerConfig m_accountApi;
	
	@Override
	public String getUrl() {
		return m_accountApi.getAddress() + "/account/social/v4/ping";
	}

	@Override
	public List<NameValue> getLoginData() {
		List<NameValue> nameValueData = new ArrayList<NameValue>();
		// Sent as a decimal string, so app type 3 gives apptype=3.
		nameValueData.add(new StringNameValue("apptype", String.valueOf(m_appType)));
		return nameValueData;
	}

	@Override
	public void showLoginState(ServerConfigResponse response) {
		// The writes go into the shared config, so getAccountApi reflects them after this call.
		m_accountApi.setCompatibilities(response.getCompatibilities());
		m_accountApi.setEndpoints(response.getEndpoints());
		// The response's flags value is stored as the ping count.
		m_pingCount = response.getFlags();
		m_pingMessage = response.getLinksMarker();
	}

	/**
	 * Returns null until showLoginState has run.
	 */
	public String getPingMessage() {
		return m_pingMessage;
	}

	/**
	 * Returns 0 until showLoginState has run.
	 */
	public int getPingCount() {
		return m_pingCount;
	}

	public ServerConfig getAccountApi() {
		return m_accountApi;
	}

	@Override
	public boolean isCachedOnly() {
		return true;
	}
	
	@Override
	public int getTimeoutMillis(){
		return 30000;
	}

}
