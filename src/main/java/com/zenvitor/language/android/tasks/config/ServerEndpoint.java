package com.zenvitor.language.android.tasks.config;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.rest.response.ServerConfigResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed public endpoints used only for a reachability check: no login data, nothing done on a
 * response, an 8000 ms timeout, and never cached-only.
 */
public class ServerEndpoint implements EndpointSource {
	public static final ServerEndpoint GOOGLE = new ServerEndpoint("https://www.google.com");
	public static final ServerEndpoint BAIDU = new ServerEndpoint("http://baidu.com");
	private final String url;
	
	public ServerEndpoint(String url) {
		this.url = url;
	}
	
	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public List<NameValue> getLoginData() {
		return new ArrayList<NameValue>();
	}

	@Override
	public void showLoginState(ServerConfigResponse response) {
		
	}

	@Override
	public int getTimeoutMillis() {
		return 8000;
	}

	@Override
	public boolean isCachedOnly() {
		return false;
	}
	
}
