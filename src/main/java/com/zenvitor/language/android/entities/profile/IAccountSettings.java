package com.zenvitor.language.android.entities.profile;

/**
 * The signed-in account as the chat notifier reads it: its user id, its numeric profile id and the
 * account flags (bit 0 selects minimal mode: the push notifications switch, so new messages are
 * notified). The per-user preferences (AppPreferences) give it from the account's own profile.
 */
public interface IAccountSettings {
    String getUserId();

    int getId();

    int getFlags();
}
