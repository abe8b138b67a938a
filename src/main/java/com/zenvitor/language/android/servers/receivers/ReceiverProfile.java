/*
 * Abstract receiver for the "ActionProfilesUpdated" action, registered with createFilter(), that
 * passes the "Users" string list extra to onProfilesUpdated.
 */
package com.zenvitor.language.android.servers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public abstract class ReceiverProfile extends BroadcastReceiver {

    public static IntentFilter createFilter() {
        return new IntentFilter("ActionProfilesUpdated");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<String> items = intent.getStringArrayListExtra("Users");
        // A missing extra skips the callback, but an empty list is still delivered.
        if (items != null) {
            onProfilesUpdated(items);
        }
    }

    public abstract void onProfilesUpdated(List<String> profiles);

}
