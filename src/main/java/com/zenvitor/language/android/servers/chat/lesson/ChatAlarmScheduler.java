/*
 * Schedules an exact wakeup alarm for a chat reminder and records the reminder locally.
 * scheduleChatAlarm fixes the firing time, enables receiverClass as a component, and registers two
 * broadcasts for that same time. One is an action-only intent under request code 1001; the other
 * is an explicit intent to receiverClass under 1000 that also carries "time". It then saves a
 * TLocalReminder, and setAlarm picks the AlarmManager call by API level.
 */
package com.zenvitor.language.android.servers.chat.lesson;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.zenvitor.language.android.data_access_layer.data.models.TLocalReminder;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.util.CollectionUtils;

import java.util.Calendar;
import java.util.Date;

class ChatAlarmScheduler {

    static void scheduleChatAlarm(Class<?> receiverClass, Date date, String userId, String chatId, int messageId, String languageId, Bundle args) {
        Context context = ProgramAccess.getContext();
        Calendar calendar = Calendar.getInstance();
        Calendar firingCal = Calendar.getInstance();
        // This date is compared against now below. A date at 08:00 seen at 09:30 fires at 08:00
        // the next day, while a date two days back stays in the past after the single one-day add.
        firingCal.setTime(date);
        // move the alarm to the next day if its time has already passed
        if (firingCal.before(calendar))
            firingCal.add(Calendar.DATE, 1);
        ComponentName receiver = new ComponentName(context, receiverClass);
        PackageManager pm = context.getPackageManager();
        // The receiver is switched to enabled so the alarm broadcast can reach it; DONT_KILL_APP
        // keeps the running process alive during the change.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        long time = firingCal.getTimeInMillis();
        Intent intent = new Intent("ChatActivity");
        intent.putExtras(args);
        // FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent under code 1001, so only
        // the latest extras stay scheduled.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 1001, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        setAlarm(time, context, alarmIntent);

        Intent notificationIntent = new Intent(context, receiverClass);
        notificationIntent.putExtras(args);
        notificationIntent.setAction("ChatActivity");
        notificationIntent.putExtra("time", time);
        // Arguments map by position, so chatId becomes userTo and messageId becomes iconResourceId
        // in saveNotification.
        saveNotification(time, userId, chatId, messageId, languageId);

        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent for code 1000 and replaces
        // its extras with these.
        alarmIntent = PendingIntent.getBroadcast(context, 1000, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setAlarm(time, context, alarmIntent);
    }

    private static void setAlarm(long timeAlarm, Context context, PendingIntent alarmIntent){
        // schedule the alarm!
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            try {
                // Below KitKat neither branch runs, so no alarm is set; from M on,
                // setExactAndAllowWhileIdle fires even while the device is idle.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // In KitKat+, setExact() is available and is guaranteed to fire the alarm very close to the requested time.
                    am.setExact(AlarmManager.RTC_WAKEUP, timeAlarm, alarmIntent);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeAlarm, alarmIntent);
                }
            } catch (Exception e) {
                // Failures from AlarmManager are logged and swallowed, so the caller gets no
                // signal that scheduling failed.
                AppLogger.logThrowable(e);
            }
        }
    }

    private static void saveNotification(long time, String userFrom, String userTo, int iconResourceId, String languageFrom) {
        TLocalReminder reminder = new TLocalReminder(userTo, 1, userFrom, time, iconResourceId, languageFrom);
        ProgramAccess.getProgramController().getDataAccess().saveReminders(CollectionUtils.singletonList(reminder));
    }
}
