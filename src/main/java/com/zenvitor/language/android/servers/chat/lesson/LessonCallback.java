package com.zenvitor.language.android.servers.chat.lesson;

/**
 * Lesson state callbacks. ChatLessonPresenter calls the hook for the lesson's new state and then
 * onStateChanged; every hook is an empty default, so a listener overrides only the states it
 * shows.
 */
public abstract class LessonCallback {

    /**
     * State 2.
     */
    public void onLessonStarted() {
    }

    /**
     * State 3.
     */
    public void onLessonUpdated() {
    }

    /**
     * State 4.
     */
    public void onLessonWaiting() {
    }

    /**
     * State 5.
     */
    public void onLessonReview() {
    }

    /**
     * State 6.
     */
    public void onLessonStopped() {
    }

    /**
     * State 7, the final one.
     */
    public void onLessonClosed() {
    }

    /**
     * State 8.
     */
    public void onLessonReset() {
    }

    /**
     * After every state, including those without their own hook.
     */
    public void onStateChanged() {
    }
}
