/*
 * Chat notification on the FREE_CHAT channel. It uses notification id 2 and sends 1 as the delete
 * intent's Tag.
 */
package com.zenvitor.language.android.servers.notifications;

import android.content.Context;

import com.zenvitor.language.android.servers.ServerHub;

public class FreeChatNotification extends BaseChatNotification {

    FreeChatNotification(Context context, ServerHub server) {
        super(context, server, NotificationChannelType.FREE_CHAT);
    }

    @Override
    int getDefaultSoundUri() {
        return 1;
    }

    @Override
    protected int getNotificationId() {
        return 2;
    }
}
