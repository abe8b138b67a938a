/*
 * Events that LessonReminderReceiver raises while it classifies lesson chat entries, and that
 * LessonStateHandler turns into presenter updates; LessonStateHandler drops most of them when
 * their id is below the sequence of the next lesson's record.
 */
package com.zenvitor.language.android.servers.chat.lesson;

import com.zenvitor.chat.lesson.ChatRecord;
import com.zenvitor.chat.lesson.LessonEntry;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.language.android.chatitem.LessonInviteItem;
import com.zenvitor.language.android.servers.chat.ConversationItem;

interface LessonEventHandler {

    void onNoLesson(int messageId);

    void onCoolDown(LessonEntry item, int messageId);
    void onCoolDownEnd(int messageId);

    void onLessonEnd(int messageId);

    /**
     * LessonStateHandler reads isReply as the sender flag that picks the in-progress cache over
     * the next one, and passes isQuestion on to the cool-down check.
     */
    void onLessonMessage(int lessonId, int messageId, boolean isReply, boolean isQuestion);

    void onLessonWait(ChatRecord item);

    void onLessonItemActive(ChatRecord item);

    void onItemWait(LessonEntry item, int messageId);

    void onNewDay(ConversationItem item);

    void onNewMessage(LessonInviteItem message);

    void onItemActive(LessonEntry item, int messageId);

    void onItemSent(LessonEntry item);

    void onMessageActive(ChatMessage2 messaged, boolean fromAcceptMessage);

    void onMessageUpdated(ChatMessage2 messaged);
}
