/*
 * Actions a feed entry or button can request through FeedActionListener.onAction.
 */
package com.zenvitor.language.android.controllers.feed;

public enum FeedAction {
    NONE,
    CREATE_QUESTION,
    CREATE_EXERCISE,
    OPEN_EXERCISES_POPULAR,
    OPEN_QUESTIONS_POPULAR,
    OPEN_EXERCISES_ALL,
    OPEN_QUESTIONS_ALL,
    OPEN_EXERCISES_ME,
    OPEN_QUESTIONS_ME,
    INVITE_FRIENDS,
    OPEN_CHATS
}
