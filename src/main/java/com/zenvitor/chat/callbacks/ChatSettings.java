/*
 * Mutable settings contract that holds API headers, a mode, and token and user values, with
 * read-only access to tags and locale.
 */
package com.zenvitor.chat.callbacks;

import com.zenvitor.chat.api_client.ApiHeaders;

import java.util.Collection;

public interface ChatSettings {

	ApiHeaders getApiSettings();

	void setApiSettings(ApiHeaders apiSettings);

	void setMode(int position);

	void setToken(String token);

	void setUser(String token);

	Collection<String> getTags();

	String getLocale();
}
