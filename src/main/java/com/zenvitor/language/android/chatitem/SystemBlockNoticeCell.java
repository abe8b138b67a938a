/*
 * Supplies a system-layout chat notice about blocking. getNoticeText returns the localized "no
 * longer ignored" string when the sender and receiver block states both equal 2, and an empty
 * string otherwise. Both this answer and the ignored-sender check are computed on first request
 * and cached in fields.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ConversationItem;

public class SystemBlockNoticeCell extends ChatItemBase2 {

	SystemBlockNoticeCell(boolean isOpenedFromSettings, ProfileSession session, ChatBaseHost chatInfo) {
		super(isOpenedFromSettings, session, chatInfo);
	}
	
	@Override
	public int getType() {
		return Flags.SYSTEM;
	}

	@Override
	public ChatCellLayout getCellLayout() {
		return ChatCellLayout.MESSAGE_SYSTEM;
	}

	private boolean isNoLongerIgnored() {
		// This is computed once, so later changes to either block state are not seen by
		// getNoticeText.
		if (blockedState == null)
			blockedState = getSession3().getSenderBlockState() == 2 && getSession3().getReceiverBlockState() == 2;
		return blockedState;
	}

	public String getNoticeText() {
		if (message == null) {
			if (isNoLongerIgnored())
				message = ProgramAccess.getString(R.string.unblock_feature_user_no_longer_ignored);
			else message = "";
		}
		return message;
	}

	public boolean isIgnoredSender() {
		if (!hasSession())
			return false;
		// Only a missing or false answer is recomputed; once true, it is kept. Without a last
		// item, the answer is false.
		if (ignoredSender == null || !ignoredSender) {
			ConversationItem cc = getSession().getLastItem();
			ignoredSender = cc != null ? getSession3().isFrom(cc) : false;
		}
		return ignoredSender;
	}

	// region: properties
	private String message;
	private Boolean blockedState;
	private Boolean ignoredSender;
	// endregion
}
