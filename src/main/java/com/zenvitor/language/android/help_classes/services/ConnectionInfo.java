package com.zenvitor.language.android.help_classes.services;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.VerificationStatus;
import com.zenvitor.language.android.servers.chat.ChatProfileProvider;

import java.util.Map;

/**
 * Adds a token, headers, an endpoint and a route to what ChatProfileProvider supplies.
 */
public interface ConnectionInfo extends ChatProfileProvider {
	public String getToken();
	
	public Map<String, String> getHeaders();
	
	public String getEndpoint();
	
	public VerificationStatus getRoute();

	/**
	 * The chat's profile session (the same object as getProfileSession).
	 */
	public ProfileSession getProfile();

	// The chat's profile session under the names the message list and its cells use.
	default ProfileSession getAccount() {
		return getProfile();
	}

	default ProfileSession getChatItem() {
		return getProfile();
	}

	// getToken gives the language translations go into (the first translatable language of the
	// user, see FragmentChat); the panels ask for it by these names.
	default String getLanguage() {
		return getToken();
	}

	default String getLanguageCode() {
		return getToken();
	}

	default String getSourceLanguage() {
		return getToken();
	}
}
