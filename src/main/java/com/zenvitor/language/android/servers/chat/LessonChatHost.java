/*
 * A chat host with lesson support: it returns its LessonController and takes lesson actions, state
 * changes and lesson items. It lists ChatController again, although ChatBaseHost already extends
 * it.
 */
package com.zenvitor.language.android.servers.chat;

import com.zenvitor.language.android.chatitem.LessonInviteItem;
import com.zenvitor.language.android.servers.chat.lesson.LessonController;

public interface LessonChatHost extends ChatBaseHost, ChatController {

    /**
     * getLessonController returns this chat's LessonController.
     */
    LessonController getLessonController();

    void onLessonAction(int i_nAction, LessonInviteItem i_Invite);

    void setState(int i_nState);

    void onLessonItem(ConversationItem i_LessonItem);

}
