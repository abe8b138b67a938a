/*
 * Base for game chat cells: each subclass supplies its display text through getSessionData() and
 * its bubble drawable through getBubbleResource().
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;

public abstract class GameChatItemBase extends ChatItemBase2<TextSetter> implements ChatMessageBase {
	public GameChatItemBase(boolean canReply, ProfileSession session, ChatBaseHost host) {
		super(canReply, session, host);
	}
	
	public abstract CharSequence getSessionData();
	
	public abstract int getBubbleResource();

}
