/*
 * A single static instance wraps the Flurry analytics agent for the whole app. Building that
 * instance starts the agent with logging and uncaught-exception capture, using one of two API keys
 * chosen by whether a sysmod intent can be launched, and tries to create an orientation listener.
 * init opens a Flurry session, records it in the session tracker with the current orientation when
 * one is available, then flushes queued events; endSession marks the tracker paused before closing
 * the Flurry session. The other static methods pass profile data and events straight to
 * FlurryAgent.
 */
package com.zenvitor.language.android.analytics2;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.zenvitor.android.common.help_classes.ActivityUtils;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileHolder;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.OrientationListener;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.RequestParams;
import com.zenvitor.language.android.help_classes.SessionTracker;
import com.zenvitor.language.android.intents.SysmodEnabledIntent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Analytics {
    /**
     * Created during class initialization, so the first use of any static member builds the Flurry
     * agent. Instance field initializers, flurryKey among them, run before the constructor body,
     * so the key is set when build is called.
     */
    private static final Analytics instance = new Analytics();
    private List<RequestParams> pendingEvents = new ArrayList<>();
    private SessionTracker sessionTracker = new SessionTracker();
    // the key depends on whether the tracking intent can be launched
    private final String flurryKey = isTrackingEnabled(ProgramAccess.getContext())
            ? "YOUR_FLURRY_API_KEY_1" : "YOUR_FLURRY_API_KEY_2";
    private OrientationListener monitor;

    /**
     * If parsing fails, birth stays null and is still passed on; any exception from computing or
     * setting the age is printed and skipped, so gender and user ID are still sent. A null profile
     * does nothing.
     */
    public static void setUserProfile(ProfileInfo profile) {
        if (profile != null) {
            if (!TextUtils.isEmpty(profile.getBirthday())) {
                Date birth = null;

                try {
                    birth = DateUtils2.parseStamp(profile.getBirthday());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                try {
                    FlurryAgent.setAge(com.zenvitor.language.android.help_classes.DateUtils2.getYearsBetween(birth, Calendar.getInstance().getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            FlurryAgent.setGender(toFlurryGender(profile.getGender()));
            FlurryAgent.setUserId(profile.getUserId());
        }
    }

    public static void init(ProfileHolder profile, Context context) {
        instance.initSession(profile, context);
    }

    private void initSession(ProfileHolder profile, Context context) {
        FlurryAgent.onStartSession(context);

        // The orientation is null when the listener could not be created in the constructor.
        sessionTracker.trackSession(profile, monitor != null ? monitor.getOrientation() : null);
        sendPendingEvents();
    }

    private static boolean isTrackingEnabled(Context contex) {
        SysmodEnabledIntent coreIntent = new SysmodEnabledIntent(contex);
        return ActivityUtils.isLaunchable(contex, coreIntent.getIntent());
    }

    /**
     * A failure creating the orientation listener is logged and leaves monitor null, which
     * initSession, enableMonitor and disableMonitor each check for.
     */
    public Analytics() {
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .build(ProgramAccess.getContext(), flurryKey);
        try {
            monitor = new OrientationListener(ProgramAccess.getContext(), 3);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    /**
     * Maps the app gender to Flurry's byte code: MALE gives 1, FEMALE gives 0, anything else gives
     * -1. If fromValue throws, or returns null so the switch throws NullPointerException, the
     * error is logged and -1 is returned.
     */
    public static byte toFlurryGender(int gender) {
        int r = -1;

        try {
            switch (ChatEnums.Gender.fromValue(gender)) {
                case MALE:
                    r = 1;
                    break;

                case FEMALE:
                    r = 0;
                    break;
                default:
                    break;

            }
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }

        return (byte) r;
    }

    private void sendPendingEvents() {
        // Locks the singleton so sending and the clear at the end happen as one step; an event
        // whose headers are null is logged by body alone.
        synchronized (instance) {
            if (pendingEvents.size() > 0) {
                for (RequestParams request : pendingEvents) {
                    Map<String, String> headers = request.getHeaders();
                    if (headers == null)
                        FlurryAgent.logEvent(request.getBody());
                    else
                        FlurryAgent.logEvent(request.getBody(), headers);

                }

                pendingEvents.clear();
            }
        }
    }

    public static void endSession(Context context) {
        instance.endSessionInternal(context);
    }

    private void endSessionInternal(Context context) {
        sessionTracker.markPaused();
        FlurryAgent.onEndSession(context);
    }

    /**
     * The stack trace is rendered to text and sent as the Cause parameter of an Exception event;
     * any Exception along the way, such as one from a null cause, is swallowed.
     */
    public static void logException(String message, Throwable cause)
    {
        try
        {
            Map<String, String> params = new HashMap<>();
            params.put("Message", message);

            final StringWriter result = new StringWriter();
            cause.printStackTrace(new PrintWriter(result));
            params.put("Cause", result.toString());

            logEventWithParams("Exception", params);
        }
        catch(Exception ignore)
        {
            // ignored
        }
    }

    public static void enableSessionMonitor() {
        try {
            instance.enableMonitor();
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    public static void disableSessionMonitor() {
        instance.disableMonitor();
    }

    private void enableMonitor() {
        try {
            if (monitor != null)
                monitor.enable();
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    private void disableMonitor() {
        try {
            if (monitor != null)
                monitor.disable();
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    public static void stopTracking() {
        FlurryAgent.a();
    }

    public static void logEvent(String event) {
        FlurryAgent.logEvent(event);
    }

    public static void logTimedEvent(String event, boolean timed) {
        FlurryAgent.logEvent(event, timed);
    }

    public static void logTimedEventWithParams(String event,
                                               Map<String, String> params,
                                               boolean timed) {
        FlurryAgent.logEvent(event, params, timed);
    }

    public static void endTimedEvent(String event) {
        FlurryAgent.endTimedEvent(event);
    }

    public static void logEventWithParams(String event, Map<String, String> params) {
        FlurryAgent.logEvent(event, params);
    }
}
