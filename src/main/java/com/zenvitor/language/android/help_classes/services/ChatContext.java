/*
 * Accessors that a chat's context provides. getService is generic, so the type the caller expects
 * decides the returned host subtype without a check.
 */
package com.zenvitor.language.android.help_classes.services;

import com.zenvitor.language.android.servers.api.SearchSettings;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;

public interface ChatContext {
	public String getLabel();
	public SearchSettings getServer();
	public boolean isReady();
	public <T extends ChatBaseHost> T getService();
	public int getMode();
	public ConnectionInfo getSettings();
}
