/*
 * Single-method callback that LessonController.addTickListener registers for update notices.
 */
package com.zenvitor.language.android.servers.chat.lesson;

public interface LessonListener {
    void onUpdate();
}
