package com.zenvitor.language.android.servers.chat.lesson;

/**
 * Lesson callback that also hears when the lesson has ended, that is when it is stopped, closed,
 * or gone (state 8: no lesson, as a declined invite leaves it).
 */
public abstract class LessonStateListener extends LessonCallback {

    public void onLessonEnded() {
    }

    @Override
    public void onLessonStopped() {
        super.onLessonStopped();
        onLessonEnded();
    }

    @Override
    public void onLessonClosed() {
        super.onLessonClosed();
        onLessonEnded();
    }

    @Override
    public void onLessonReset() {
        super.onLessonReset();
        onLessonEnded();
    }
}
