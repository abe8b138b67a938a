/*
 * Banner announcing new messages, optionally since a given date. It is shown by show and faded out
 * by hide, by its close button or by a tap on its body. A tap first calls update on the last shown
 * Timestamped and then hides the banner; the close button only fades it, using 200 ms instead of
 * hide's 500 ms. The text is picked from four strings by whether a date is given and whether the
 * count is exactly one, and the date is phrased relative to the current day.
 */
package com.zenvitor.language.android.chatitem;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class NewMessagesAlert {

    private final ProfileSession profile;
    private View alertView;
    private TextView textView;
    private Animation fadeAnimation;
    private boolean visible;
    private Timestamped newInfo;


    public NewMessagesAlert(Context context, ProfileSession profile, View view) {
        this.profile = profile;
        textView = (TextView) view.findViewById(R.id.chatAlertText);
        alertView = view.findViewById(R.id.chatAlert);
        // Starts hidden, so isVisible reports false until show runs.
        alertView.setVisibility(View.GONE);
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.line_fade_in);

        view.findViewById(R.id.chatAlertClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateHide(200);
            }
        });

        setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newInfo != null) {
                    newInfo.update();
                    hide();
                }
            }
        });
    }

    private void setClickListener(View.OnClickListener listener) {
        alertView.setOnClickListener(listener);
        textView.setOnClickListener(listener);
    }

    public void hide() {
        animateHide(500);
    }

    private void animateHide(int delay) {
        // The fade runs only while the banner is showing; visible is cleared either way, so later
        // hides do nothing more.
        if (visible) {
            fadeAnimation.setDuration(delay);
            alertView.startAnimation(fadeAnimation);
            alertView.setVisibility(View.GONE);
        }
        visible = false;
    }

    public void show(Timestamped incomingInfo) {
        // Null input leaves the text, tap target and visibility unchanged.
        if (incomingInfo == null)
            return;
        newInfo = incomingInfo;

        alertView.setVisibility(View.VISIBLE);
        Date since = incomingInfo.getDate();
        int count = incomingInfo.getPriority();
        String message;
        // With no date, the count-only strings are used: a count of 1 takes the singular form, and
        // any other count, zero included, takes the plural.
        if (since == null) {
            if (count == 1) {
                message = ProgramAccess.getStringById(R.string.alert_one_new_message);
            } else {
                message = String.format(ProgramAccess.getStringById(R.string.alert_new_messages), count);
            }
        } else {
            if (count == 1) {
                message = String.format(ProgramAccess.getStringById(R.string.alert_one_new_message_since), formatSince(since));
            } else {
                message = String.format(ProgramAccess.getStringById(R.string.alert_new_messages_since), count, formatSince(since));
            }
        }
        textView.setText(message);
        visible = true;
    }

    public boolean isVisible() {
        return visible;
    }

    private String formatSince(Date date) {
        if (date == null)
            return "";
        DateUtils2 inst = DateUtils2.getInstance();
        // Both calendars use UTC, so "today" and "yesterday" are decided by UTC calendar days, not
        // by the device's time zone.
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        Calendar currentTime = Calendar.getInstance(timeZone);
        Calendar messageTime = Calendar.getInstance(timeZone);
        messageTime.setTime(date);
        // The same UTC day gives only the time. The previous UTC day, found by stepping now back
        // one day, gives the prefix, the word for yesterday and the time. Anything older gives the
        // prefix with the weekday and long date in the profile language.
        if (DateUtils2.isSameDay(currentTime, messageTime)) {
            return inst.formatTime(date);
        }
        Calendar yesterdayTime = Calendar.getInstance(timeZone);
        yesterdayTime.add(Calendar.DAY_OF_YEAR, -1);
        if (DateUtils2.isSameDay(yesterdayTime, messageTime)) {
            return String.format("%s %s, %s", AppInfo.instance.getPrefix(), ProgramAccess.getStringById(R.string.date_yesterday), inst.formatTime(date));
        }
        String language = LanguageHelper.resolveLanguage((ProfileContext) profile);
        return String.format("%s%s, %s", AppInfo.instance.getPrefix(), inst.formatWeekday(date, language), inst.formatLongDate(date, language));
    }

}
