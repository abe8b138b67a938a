package com.zenvitor.language.android.tasks.config;

import android.text.TextUtils;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.help_classes.DeveloperSettings;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.rest.response.ServerConfigResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Endpoints used only for a reachability check (the public ones below, or the local server, see
 * getCheckEndpoints): no login data, nothing done on a response, an 8000 ms timeout, and never
 * cached-only.
 */
public class ServerEndpoint implements EndpointSource {
	public static final ServerEndpoint GOOGLE = new ServerEndpoint("https://www.google.com");
	public static final ServerEndpoint BAIDU = new ServerEndpoint("http://baidu.com");
	private final String url;

	/**
	 * The endpoints the reachability check asks. Under the local-server setting (a center chosen in
	 * "devEndpoint" with an address in "devEndpointAddress") that address is the only one, so the
	 * check asks this machine's server and no outside host; otherwise GOOGLE and BAIDU.
	 */
	public static ServerEndpoint[] getCheckEndpoints() {
		DeveloperSettings settings = AppConfig.getInstance().getLocalSettings();
		String address = settings.getDevEndpointAddress();
		if (settings.getDevEndpoint() != -1 && !TextUtils.isEmpty(address))
			return new ServerEndpoint[]{new ServerEndpoint(address)};
		return new ServerEndpoint[]{GOOGLE, BAIDU};
	}
	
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
