package com.zenvitor.language.android.servers.chat.lesson;

import java.util.List;

/**
 * Gives the lessons of a chat, in order.
 */
public interface LessonSource {

    List<LessonProgress> getLessons();
}
