/*
 * Publishes session events as local broadcasts inside the app: version info, state changes and
 * maintenance notices. Each is an Intent with a fixed action and its extras in a Bundle. Instances
 * send through the LocalBroadcastManager of the program context. The static sendMaintenance lets
 * code without an instance, such as the service, send the same maintenance intent through a
 * context it passes in.
 */
package com.zenvitor.language.android.servers.session.connection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zenvitor.android.common.models.Maintenance;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class SessionBroadcaster {
    private final LocalBroadcastManager broadcastManager;

    public SessionBroadcaster(){
        broadcastManager = LocalBroadcastManager.getInstance(ProgramAccess.getContext());
    }

    void sendVersionInfo(String versionInfo) {
        // Null or empty version text sends nothing, so receivers never see a blank Tag.
        if (!TextUtils.isEmpty(versionInfo)) {
            Bundle bundle = new Bundle();
            bundle.putInt("What", 1);
            bundle.putString("Tag", versionInfo);
            Intent intent = new Intent()
                    .setAction("SessionVersionInfo")
                    .putExtras(bundle);
            broadcastManager.sendBroadcast(intent);
        }
    }

    void sendStateChanged(int sessionState){
        Bundle bundle = new Bundle();
        bundle.putInt("What", 1);
        bundle.putInt("State", sessionState);
        Intent intent = new Intent()
                .setAction("SessionStateChanged")
                .putExtras(bundle);
        broadcastManager.sendBroadcast(intent);
    }

    void sendMaintenance(final Maintenance item) {
        Bundle bundle = new Bundle();
        // The notice travels as its toString text, so receivers get a string rather than the
        // object.
        bundle.putString("Maintenance", item.toString());
        Intent intent = new Intent().setAction("ActionMaintenance").putExtras(bundle);
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendMaintenance(final Context context, final Maintenance item) {
        Bundle bundle = new Bundle();
        bundle.putString("Maintenance", item.toString());
        Intent intent = new Intent().setAction("ActionMaintenance").putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
