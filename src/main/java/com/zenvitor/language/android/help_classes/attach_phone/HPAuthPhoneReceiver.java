package com.zenvitor.language.android.help_classes.attach_phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives the "authPhone.sessionChanged" broadcast that PhoneAttachBase sends on the local
 * broadcast manager whenever the phone verification session changes.
 */
public abstract class HPAuthPhoneReceiver extends BroadcastReceiver {
    static final String ACTION_SESSION_CHANGED = "authPhone.sessionChanged";

    public IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_SESSION_CHANGED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_SESSION_CHANGED.equals(intent.getAction()))
            onPhoneStateChanged();
    }

    public abstract void onPhoneStateChanged();
}
