/*
 * Abstract broadcast receiver with no members of its own; subclasses supply onReceive.
 */
package com.zenvitor.language.android.help_classes.login;

import android.content.BroadcastReceiver;

public abstract class HPLoginReceiver extends BroadcastReceiver {
}
