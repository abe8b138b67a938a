/*
 * Callbacks through which LessonStateHandler drives a lesson presenter: it reads the next and
 * in-progress lesson caches and the current invite, and pushes shown items, numeric states,
 * overlays and refreshes back.
 */
package com.zenvitor.language.android.servers.chat.lesson;

import com.zenvitor.chat.lesson.ChatRecord;
import com.zenvitor.chat.lesson.LessonEntry;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.language.android.chatitem.LessonInviteItem;

interface LessonContext {
	LessonCache getNext();
    LessonCache getInProgress();
    LessonInviteItem getCurrentMessage();

    /**
     * LessonStateHandler refreshes the host only when this returns true.
     */
    boolean shouldCoolDown(boolean markAsDone, int messageId);
    void setMessage(LessonInviteItem message);
    void showItem(LessonEntry item, int messageId);
    void finish();
    void showNext();
    void showOverlay(ChatMessage2 message);
    void setEnabled(boolean value);
    void setState(int value);
    void refresh();
    void showLessonItem(ChatRecord lesson);
}
