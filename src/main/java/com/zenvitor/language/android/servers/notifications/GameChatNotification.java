/*
 * Chat notification on the GAME_CHAT channel. It uses notification id 3 and sends 7 as the delete
 * intent's Tag.
 */
package com.zenvitor.language.android.servers.notifications;

import android.content.Context;

import com.zenvitor.language.android.servers.ServerHub;

public class GameChatNotification extends BaseChatNotification {

    GameChatNotification(Context context, ServerHub server) {
        super(context, server, NotificationChannelType.GAME_CHAT);
    }

    @Override
    int getDefaultSoundUri() {
        return 7;
    }

    @Override
    protected int getNotificationId() {
        return 3;
    }
}
