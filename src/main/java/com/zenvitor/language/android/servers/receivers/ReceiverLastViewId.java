/*
 * Empty abstract BroadcastReceiver; subclasses supply all receiving behaviour.
 */
package com.zenvitor.language.android.servers.receivers;

import android.content.BroadcastReceiver;

public abstract class ReceiverLastViewId extends BroadcastReceiver {
}
