/*
 * Empty abstract BroadcastReceiver; subclasses define onReceive.
 */
package com.zenvitor.language.android.servers.session;

import android.content.BroadcastReceiver;

public abstract class SessionStateReceiver extends BroadcastReceiver {
}
