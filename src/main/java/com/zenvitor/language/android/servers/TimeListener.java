/*
 * Turns system time broadcasts into app-local broadcasts and refreshes DateUtils2 when the date
 * may have changed.
 */
package com.zenvitor.language.android.servers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.chat.util.DateUtils2;

import java.util.Date;

public class TimeListener extends BroadcastReceiver {
    private Date lastTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (lastTime== null)
            lastTime = new Date();
        // Each minute tick sends TIME_TICK_ACTION. When the day differs from lastTime, for example
        // last seen at 23:59 and now 00:00 the next day, lastTime moves forward, DateUtils2 is
        // re-initialised and TIME_ACTION goes out before the tick.
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            Date time = new java.util.Date();
            if (DateUtils2.isSameDay(lastTime, time)) {
                broadcast(context, "TIME_TICK_ACTION");
            } else {
                lastTime = time;
                DateUtils2.init();
                broadcast(context, "TIME_ACTION");
                broadcast(context, "TIME_TICK_ACTION");
            }
        } else {
            // Any other action always re-initialises DateUtils2 and sends TIME_ACTION without a
            // tick.
            DateUtils2.init();
            broadcast(context, "TIME_ACTION");
        }
    }

    private void broadcast(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}
