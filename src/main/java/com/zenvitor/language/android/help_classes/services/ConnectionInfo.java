package com.zenvitor.language.android.help_classes.services;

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
}
