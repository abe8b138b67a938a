/*
 * Callback that receives a lesson id with its ChatMessage, plus a no-argument done notice.
 */
package com.zenvitor.language.android.servers.chat.lesson;

import com.zenvitor.chat.message.ChatMessage;

public interface LessonMessageListener {
    void onLessonMessage(int lessonId, ChatMessage message);
    void onLessonDone();
}
