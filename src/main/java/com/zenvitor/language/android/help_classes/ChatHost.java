/*
 * Contract through which chat code reaches its host: the host reports online and active state, can
 * be paused and resumed, hands out shared player, sync, sending and display services, maps text to
 * an action handler and receives chat events.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.android.common.audio.Player;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.entities.phrase.PhraseSyncManager;
import com.zenvitor.language.android.help_classes.services.ServiceApi;
import com.zenvitor.language.android.help_classes.services.ViewBinder;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;

public interface ChatHost {

	void onChatEvent(ChatBaseHost o);

	boolean isOnline();

	Player getPlayer();

	ViewBinder getSettings();

	PhraseSyncManager getPhraseSync();

	ChatActionHandler getAction(String text);

	ServiceApi getSender();

	void pause();

	void resume();

	boolean isActive();
	
	public HudRootView getHudView();
}
