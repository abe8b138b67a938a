/*
 * A server that FirstResponseExecutor queries: URL, login data, timeout, cached-only flag, and a
 * callback run on a successful response.
 */
package com.zenvitor.language.android.tasks.config;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.rest.response.ServerConfigResponse;

import java.util.List;

public interface EndpointSource {
	String getUrl();
	List<NameValue> getLoginData();
	void showLoginState(ServerConfigResponse response);
	int getTimeoutMillis();
	boolean isCachedOnly();
}
