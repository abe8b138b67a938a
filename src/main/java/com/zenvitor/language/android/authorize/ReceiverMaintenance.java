/*
 * Handles local broadcasts with the action ActionMaintenance: it parses the string extra
 * Maintenance into a MessageItem and passes it to the subclass's onMaintenanceChanged.
 * createIntentFilter supplies the matching filter for registration. A missing or empty extra gives
 * no callback, and so does one that throws while parsing, which is logged.
 */
package com.zenvitor.language.android.authorize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zenvitor.android.common.json.model.MessageItem;
import com.zenvitor.language.android.help_classes.AppLogger;

public abstract class ReceiverMaintenance extends BroadcastReceiver {

    public static IntentFilter createIntentFilter(){
        return new IntentFilter("ActionMaintenance");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action returns before parsing, so the callback never sees it.
        if (!"ActionMaintenance".equals(intent.getAction()))
            return;

        MessageItem msg = parseMaintenance(intent);
        if (msg != null)
            onMaintenanceChanged(msg);
    }

    /**
     * Returns null for a missing or empty extra or a parse failure, and onReceive skips the
     * callback in those cases.
     */
    private static MessageItem parseMaintenance(Intent intent){
        MessageItem msg = null;
        try {
            String item = intent.getStringExtra("Maintenance");
            if (!TextUtils.isEmpty(item))
                msg = new MessageItem(item);
        }catch (Exception ignore){
            AppLogger.logThrowable(ignore);
        }
        return msg;
    }

    public abstract void onMaintenanceChanged(MessageItem msg);
}
