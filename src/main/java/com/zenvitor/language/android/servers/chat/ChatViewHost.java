package com.zenvitor.language.android.servers.chat;

import com.zenvitor.android.common.list.Product;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.phrase.PhraseNode;
import com.zenvitor.language.android.help_classes.messages.TextMessage;
import com.zenvitor.language.android.servers.chat.ongoing.ChatHost;
import com.zenvitor.language.android.servers.chat.ongoing.ChatSessionController;

/**
 * Chat screen host whose isGroup returns the game's ChatHost. LessonChatHost's getLessonController
 * and ChatGroupHost's isGroup return that host's own controller.
 */
public interface ChatViewHost extends ChatBaseHost {

    ChatHost isGroup();

    void selectPhrase(int i_nAction, Product i_Item, PhraseNode i_NodePhrase);

    void finishGame(ChatEnums.GameFinishReason i_Reason);

    void sendMessage(TextMessage i_Message);

    void sendStep(ChatSessionController.ChatStepRequest i_Message);

    /** The game room's settings (its state: enabled, shown); null without a room or settings. */
    default com.zenvitor.chat.conversation.ChatSettings getGroupInfo() {
        com.zenvitor.chat.conversation.ChatRoom room = getChatInfo();
        return room == null ? null : room.getChatSettings();
    }
}
