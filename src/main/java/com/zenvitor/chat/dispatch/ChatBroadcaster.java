/*
 * Packs chat state changes into Bundles and sends each kind as an in-process broadcast through
 * LocalBroadcastManager, under its own action string. The keys inside the bundles come from
 * getSecondary(), which is inherited from ChatHolder along with the session passed to the
 * constructor. The class also exposes the given Handler so callers can schedule delayed work.
 */
package com.zenvitor.chat.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.chat.ChatHolder;
import com.zenvitor.chat.callbacks.ChatHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatBroadcaster extends ChatHolder {

    //######################################################
    //############# V A R I A B L E S ######################

    private final Context context;
    private final Handler handler;

    //######################################################
    //############# C O N S T R U C T O R ##################

    public ChatBroadcaster(Context context, Handler handler, ChatHost session) {
        super(session);

        this.context = context;
        this.handler = handler;
    }

    //######################################################
    //############# L O G I C ##############################

    private void sendBroadcast(String messageID, Bundle extras) {
        // The Intent names no component, so only receivers registered with LocalBroadcastManager
        // for this action get it, and putExtras copies the bundle's entries into the intent.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction(messageID).putExtras(extras));
    }

    private void sendChatBroadcast(Bundle bundle) {
        sendBroadcast("ChatActivity", bundle);
    }

    private void sendConnectionBroadcast(Bundle bundle) {
        sendBroadcast("ChatConnection", bundle);
    }

    public void sendApproveState(ArrayList<String> persons, int code) {
        Bundle data = new Bundle();
        // This writes a fixed 16 under the first key. sendOtfState writes 32 under the same key
        // but on a different action.
        data.putInt(getSecondary().getFirst(), 16);
        data.putInt(getSecondary().getThird(), code);
        data.putStringArrayList(getSecondary().getFourth(), persons);
        sendBroadcast("ChatApproveState", data);
    }

    public void sendItemUpdate(String user, ChatUpdate update) {
        // Wrapping the single change in a one-entry map lets both update paths share the
        // bundle-building code in sendItemUpdates.
        Map<String, ChatUpdate> changes = new HashMap<String, ChatUpdate>();
        changes.put(user, update);
        sendItemUpdates(changes);
    }

    public void sendItemUpdates(Map<String, ChatUpdate> changes) {
        // A null or empty map sends no broadcast at all.
        if (changes == null || changes.isEmpty())
            return;
        Bundle data = new Bundle();
        ArrayList<String> items = new ArrayList<String>(changes.size());
        for (Map.Entry<String, ChatUpdate> update : changes.entrySet()) {
            String user = update.getKey();
            items.add(user);
            // Each user string is also the key of that user's nested bundle. The list stored under
            // the second key is what lets a receiver find those nested bundles.
            data.putBundle(user, update.getValue().toBundle());
        }
        data.putStringArrayList(getSecondary().getSecond(), items);
        sendChatBroadcast(data);
    }

    public void sendConnectionStatus(int state) {
        Bundle bundle = new Bundle();
        // The connection state uses the same third key as the approve code, but it goes out on the
        // ChatConnection action instead.
        bundle.putInt(getSecondary().getThird(), state);
        sendConnectionBroadcast(bundle);
    }

    public void sendOtfState() {
        Bundle data = new Bundle();
        data.putInt(getSecondary().getFirst(), 32);
        sendBroadcast("ChatOtf", data);
    }

    public void postDelayed(Runnable runnable, int delayMillis) {
        // The runnable runs on the handler's thread after the delay. No handle is kept here, so
        // this class cannot cancel it.
        handler.postDelayed(runnable, delayMillis);
    }
}
