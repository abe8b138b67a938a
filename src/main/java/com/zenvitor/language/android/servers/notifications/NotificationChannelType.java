/*
 * Lists notification channels, each pairing a channel id with a display title. NONE has an empty
 * title; QUESTIONS_EXERCISES and LOCAL_LESSONS share a title but differ in id.
 */
package com.zenvitor.language.android.servers.notifications;

public enum NotificationChannelType
{
    NONE("none",""),
    FREE_CHAT("lp_free_chat","Normal Chat"),
    GAME_CHAT("lp_game_chat", "Game Chat"),
    LESSONS_CHAT("lp_lesson_chat", "Lesson Chat"),
    RAW_TEXT("lp_raw_text","Common"),
    QUESTIONS_EXERCISES("lp_questions_exercises","Questions/Exercises"),
    LOCAL_LESSONS("lp_lesson_local","Questions/Exercises");

    public final String title;
    public final String channelId;

    NotificationChannelType(String channelId,String title){
        this.channelId = channelId;
        this.title = title;
    }
}
