/*
 * Enumerates the actions that listeners such as ChatActionListener and ChatMenuListener receive
 * through onAction. It covers supervisor, moment, one-to-one chat, wallet, favorite, profile,
 * photo-source and call actions, plus NONE.
 */
package com.zenvitor.language.android.controllers;

public enum ActionType {
    NONE,
    SUPERVISOR_VERIFY,
    SUPERVISOR_REPORT,
    SUPERVISOR_DELETE,
    SUPERVISOR_BAN,
    MOMENT_DELETE,
    MOMENT_REPLY,
    MOMENT_PROFILE_DETAILS,
    MOMENT_PROFILE_REPORT,

    //1vs1
    CHAT_ACTION_ARCHIVE,
    CHAT_ACTION_IGNORE,
    CHAT_ACTION_IGNORE_ALL_MESSAGES,
    CHAT_ACTION_PREFERENCES,

    //wallet
    CHAT_ACTION_OPEN_WALLET_HOME,
    CHAT_ACTION_OPEN_WALLET_TUTORIAL,
    CHAT_ACTION_OPEN_RED_PACKET,
    CHAT_ACTION_WALLET_ACCEPT,

    //favorite
    FAVORITE_ACTION_REMOVE,

    //profile
    PROFILE_DETAILS_REPORT,
    TAKE_FROM_CAMERA,
    TAKE_FROM_GALLERY,

    //messaging
    AGORA_CALL,
    AGORA_VIDEO_CALL
}
