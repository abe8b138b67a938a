/*
 * Holds the result of resolving API endpoints from a central server config, and derives a title, a
 * readable description and a cache policy from it. Every successful result passed to setResult is
 * folded into two location-keyed maps of platform flags, so flags from earlier results stay
 * available. getCachePolicy looks up the current result's location in the secondary map first,
 * then in the primary one, and falls back to an empty flag set.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.help_classes.config.LoginPlatformFlags;
import com.zenvitor.android.common.help_classes.config.ServerConfig;
import com.zenvitor.android.common.json.model.MessageItem;
import com.zenvitor.language.android.help_classes.LiveLabels;
import com.zenvitor.language.android.help_classes.endpoints.ApiEndpoints;

import java.util.HashMap;
import java.util.Map;

public class CentralPronunciation {
	private ApiEndpoints result;
	private MessageItem client;
	/**
	 * Keyed by server location; an existing entry is replaced only when a new config carries
	 * nonzero compatibilities.
	 */
	private Map<Integer, LoginPlatformFlags> primaryCache = new HashMap<Integer, LoginPlatformFlags>();
	/**
	 * Keyed by each endpoint id minus one, so endpoint id 1 lands under key 0.
	 */
	private Map<Integer, LoginPlatformFlags> secondaryCache = new HashMap<Integer, LoginPlatformFlags>();

	public String getTitle() {
		return LiveLabels.getLabel(1);
	}

	public void updateFrom(ServerConfig config) {
		setResult(ApiEndpoints.fromCenter(config));
	}

	public boolean isValid() {
		return result != null && result.isSuccessful();
	}

	public CentralPronunciation setClient(MessageItem client) {
		this.client = client;
		return this;
	}

	public MessageItem getClient() {
		return client;
	}

	public ApiEndpoints getResult() {
		return result;
	}

	/**
	 * A failed or null result is still stored but leaves both caches untouched.
	 */
	public void setResult(ApiEndpoints value) {
		result = value;
		if (result != null && result.isSuccessful())
			cacheResponse(result.getConfig());
	}

	private void cacheResponse(ServerConfig config) {
		LoginPlatformFlags cache = primaryCache.get(config.getLocation());
		// Example: if location 3 is already cached, a new config with compatibilities 0 keeps the
		// old flags; a first config for location 7 is stored even with 0.
		if (cache == null || config.getCompatibilities() != 0)
			primaryCache.put(config.getLocation(), new LoginPlatformFlags(config.getCompatibilities()));
		if (config.getEndpoints() != null) {
			for (ServerConfig.Endpoint en : config.getEndpoints())
				secondaryCache.put(en.getId() - 1, en.getCompatibility());
		}
	}

	public String describe() {
		StringBuilder desc = new StringBuilder(getTitle());
		desc.append(" : ");
		desc.append("Central - ");
		if (result != null && result.isSuccessful()) {
			ServerConfig center = result.getConfig();
			// Automatic configs show their label, others their name.
			desc.append(center.isAutomatic() ? center.getLabel() : center.getName());
		} else
			desc.append("Error");
		return desc.toString();
	}

	public LoginPlatformFlags getCachePolicy() {
		if (result == null || !result.isSuccessful())
			return LoginPlatformFlags.EMPTY;
		LoginPlatformFlags flags = secondaryCache.get(result.getConfig().getLocation());
		if (flags == null) {
			flags = primaryCache.get(result.getConfig().getLocation());
			if (flags == null)
				flags = LoginPlatformFlags.EMPTY;
		}
		return flags;
	}

	public boolean hasData() {
		return result != null && result.hasData();
	}

	public boolean hasExtra() {
		return result != null && result.hasExtra();
	}
}
