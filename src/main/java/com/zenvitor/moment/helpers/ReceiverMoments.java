/*
 * An abstract Android BroadcastReceiver base that declares no members of its own.
 */
package com.zenvitor.moment.helpers;

import android.content.BroadcastReceiver;

public abstract class ReceiverMoments extends BroadcastReceiver {
}
