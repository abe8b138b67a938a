/*
 * Abstract receiver for the "ProductInstallation" action, registered with createFilter(); it hands
 * the "Id" string extra to onProductInstalled.
 */
package com.zenvitor.language.android.servers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

public abstract class ReceiverProduct extends BroadcastReceiver {

    public static IntentFilter createFilter() {
        return new IntentFilter("ProductInstallation");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // If the extras bundle is null, or the Id is missing or empty, the callback is skipped.
        String productId = extras != null ? extras.getString("Id") : null;
        if (!TextUtils.isEmpty(productId)) {
            onProductInstalled(productId);
        }
    }

    public abstract void onProductInstalled(String installedProductId);

}
