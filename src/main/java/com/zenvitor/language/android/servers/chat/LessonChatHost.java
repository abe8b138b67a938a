package com.zenvitor.language.android.servers.chat;

import com.zenvitor.language.android.chatitem.LessonInviteItem;
import com.zenvitor.language.android.servers.chat.lesson.LessonController;

public interface LessonChatHost extends ChatBaseHost, ChatController {

    /**
     * Here isGroup returns a LessonController.
     */
    LessonController isGroup();

    void onLessonAction(int i_nAction, LessonInviteItem i_Invite);

    void setState(int i_nState);

    void onLessonItem(ConversationItem i_LessonItem);

}
