/*
 * Fixes the bound view type of ChatItemBase2 to TextSetter for chat messages, passing both
 * constructor forms through to it unchanged.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;

public abstract class ChatItemBase extends ChatItemBase2<TextSetter> implements ChatMessageBase {

	public ChatItemBase(boolean defaultTranslationMode, ProfileSession profile, ChatBaseHost helper) {
		super(defaultTranslationMode, profile, helper);
	}

	public ChatItemBase(ProfileSession profile) {
		super(profile);
	}

}
