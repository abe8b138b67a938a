package com.zenvitor.language.android.chatitem;

import android.text.TextUtils;

import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.message.StickerInfo;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;

/**
 * Sticker row: picks the left or right sticker layout by isIncoming and reads the sticker code
 * from the conversation entry's detail.
 */
public class StickerItem extends ChatItemBase2<ChatBase> {

    private String stickerCode;

    public StickerItem(boolean recipient, ProfileSession profileSession, ChatBaseHost conversationHost) {
        super(recipient, profileSession, conversationHost);
    }

    @Override
    public int getType() {
        return Flags.FLAG_MESSAGE_IS_STICKER;
    }

    @Override
    public ChatCellLayout getCellLayout() {
        return isIncoming() ? ChatCellLayout.STICKER_LEFT : ChatCellLayout.STICKER_RIGHT;
    }

    /**
     * The code is read once and cached; missing sticker info or an empty code is cached as "", so
     * the lookup is not repeated. resetState in the base class does not clear this field, so the
     * cached code stays after setChatSession.
     */
    public String getStickerCode() {
        if (stickerCode == null) {
            StickerInfo info = getSession3().getDetail(false).getSticker();
            if (info == null || TextUtils.isEmpty(info.getCode()))
                stickerCode = "";
            else
                stickerCode = info.getCode();
        }
        return stickerCode;
    }
}
