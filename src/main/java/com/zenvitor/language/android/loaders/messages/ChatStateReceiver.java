/*
 * Listens for three broadcast actions and routes each to a ResultCallback2. The caller registers
 * the receiver with the filter from getFilter. Broadcasts without extras are dropped.
 */
package com.zenvitor.language.android.loaders.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zenvitor.chat.dispatch.ListItem;
import com.zenvitor.language.android.servers.chat.callbacks.ResultCallback2;

import java.util.ArrayList;

public class ChatStateReceiver extends BroadcastReceiver {

    private final IntentFilter filter = new IntentFilter();
    private final ResultCallback2 listener;

    public ChatStateReceiver(ResultCallback2 listener) {
        filter.addAction("ChatActivity");
        filter.addAction("ChatConnection");
        filter.addAction("ProcessorPiecesChatBadges");
        this.listener = listener;
    }

    public IntentFilter getFilter() {
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        if (data == null)
            return;

        if ("ChatConnection".equals(intent.getAction())) {
            listener.onChatStateChanged(data);
        } else if ("ProcessorPiecesChatBadges".equals(intent.getAction())) {
            listener.onChatRefresh(data);
        } else {
            // Any other action, here only "ChatActivity", carries a "Chats" id list with one
            // Bundle per id. Every chat with a Bundle gets onChatEventReady, and one whose "What"
            // value ListItem reports as having 8 first gets onChatMessage.
            ArrayList<String> idList = data.getStringArrayList("Chats");
            if (idList == null)
                return;

            for (String id : idList) {
                Bundle chatInfo = data.getBundle(id);
                if (chatInfo == null)
                    continue;

                ListItem item = new ListItem(chatInfo.getInt("What", 0));
                if (item.has(8)) {
                    listener.onChatMessage(id, chatInfo);
                }
                listener.onChatEventReady(id, chatInfo);
            }
        }
    }
}
