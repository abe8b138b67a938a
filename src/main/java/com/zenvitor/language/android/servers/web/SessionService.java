/*
 * Android service behind the session controller. It owns the ProfileManager that the controller
 * methods delegate to, follows system time changes with a registered TimeListener, and asks
 * AlarmManager to restart itself when its task is removed. sendRequest turns an authentication
 * response into a logged-in profile or an error with code 8. setProfile tears down the current
 * profile state and opens the profile in the given ResultBundle. The static loginInProgress flag
 * allows one setProfile at a time until stop clears it.
 */
package com.zenvitor.language.android.servers.web;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.android.common.help_classes.permissions.PermissionType;
import com.zenvitor.android.common.servers.central.download.FlaggedDownloadItem;
import com.zenvitor.android.common.http.response.ApiError;
import com.zenvitor.android.common.session.FileStore;
import com.zenvitor.android.common.session.Session;
import com.zenvitor.language.android.ProgramController;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.data_access_layer.phrases.ResourceLoader;
import com.zenvitor.language.android.entities.profile.ProfileHelper2;
import com.zenvitor.language.android.entities.profile.ProfileHolder;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileManager;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.ResultBundle;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.cache.DataScopeLookup;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;
import com.zenvitor.language.android.rest.ExecutableRequest;
import com.zenvitor.language.android.rest.response.AuthResponse;
import com.zenvitor.language.android.servers.TimeListener;
import com.zenvitor.language.android.servers.session.SessionController;
import com.zenvitor.language.android.servers.session.connection.SessionBroadcaster;
import com.zenvitor.language.android.ui.activities.ActivityAutomatedTests;
import com.zenvitor.language.android.ui.activities.ActivityProgress;
import com.zenvitor.language.android.ui.grp_login.ActivityLogin;

import java.util.concurrent.atomic.AtomicInteger;

public class SessionService extends Service implements SessionController {
    private ProfileManager profileManager;
    private TimeListener timeListener;
    /**
     * Static, so the guard is shared by every service instance. 0 means free, 1 means a setProfile
     * is running, and only stop sets it back to 0.
     */
    private static final AtomicInteger loginInProgress = new AtomicInteger(0);

    public class LocalBinder extends Binder{

    }

    @Override
    public void onCreate() {
        super.onCreate();
        profileManager = new ProfileManager();
        timeListener = new TimeListener();
        // Time set, minute tick and timezone changes all reach the same receiver, which is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(timeListener, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(timeListener);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The restart is scheduled 10 * 1000 ms (ten seconds) after removal, and FLAG_ONE_SHOT
        // makes the PendingIntent usable once.
        long scheduleMs = System.currentTimeMillis() + 10 * 1000;
        Intent restartServiceIntent = new Intent(this, SessionService.class);
        PendingIntent pi = PendingIntent.getService(this, 0, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);

        // The alarm call depends on API level: plain set below 19, setExact for 19 to 22, and
        // setExactAndAllowWhileIdle for 23 and above. Each call is wrapped so that a failure is
        // only logged.
        if (Build.VERSION.SDK_INT < 19) {
            try {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, scheduleMs, pi);
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }

        try{
            if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 23)
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, scheduleMs, pi);
            else if(Build.VERSION.SDK_INT >= 23)
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, scheduleMs, pi);
        }
        catch (Exception e){
            AppLogger.logThrowable(e);
        }
    }

    private LocalBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return  binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null intents, as delivered on a sticky restart, and null actions are ignored; every path
        // returns START_STICKY.
        if (intent == null)
            return Service.START_STICKY;

        String action = intent.getAction();

        if (action == null)
            return Service.START_STICKY;

        if (action.equals("DeleteChatNotification")){
            int id = intent.getIntExtra("Id", -1);
            int tag = intent.getIntExtra("Tag", -1);
            String userId = intent.getStringExtra("User");
            // Both id and tag must be positive, since -1 is the default for a missing extra. The
            // notification is cancelled only for a profile already cached.
            if (userId != null && id > 0 && tag > 0)
                try{
                    ProfileHolder profile = profileManager.getCached(userId);
                    if (profile != null) {
                        profile.getProfileSession().getServices().getNotificationManager().cancel(tag, id);
                    }
                } catch (Exception e){
                    AppLogger.logThrowable(e);
                }
        }
        return Service.START_STICKY;
    }

    @Override
    public ProfileHolder findProfile(String userId) {
        return profileManager.loadProfile(userId);
    }

    @Override
    public void setCurrent(ProfileUpdate profile) {
        profileManager.submitProfileUpdate(profile);
    }

    @Override
    public boolean isValid(ProfileUpdate profile) {
        return profileManager.updateLocalProfile(profile);
    }

    @Override
    public boolean isActive(ProfileUpdate profile) {
        return profileManager.updateProfile(profile);
    }

    @Override
    public void clear() {
        profileManager.refreshCurrent();
    }

    @Override
    public void stop() {
        // Frees the guard so the next setProfile can run.
        loginInProgress.set(0);
    }

    @Override
    public AuthResponse sendRequest(ExecutableRequest request) {
        AuthResponse response = null;
        try {
            response = request.fetchResponse();

            // Only a successful response whose error is ok goes through login and returns from
            // inside. A successful response with a non-ok error skips login and is returned
            // unchanged. An unsuccessful one broadcasts its maintenance notice if it has one, and
            // otherwise gets error code 8.
            if (response != null && response.isSuccessful()) {
                if (response.getError().isOk()){
                    // Handle server request
                    ProfileHolder authData = null;
                    try{
                        authData = profileManager.login(response);
                        if (authData != null) {
                            ProfileInfo profileInfo = authData.getProfile();
                            if (profileInfo != null) {
                                // Levels 1 and 2 mark the response pending and fetch the avatar.
                                // Level 0 with a stored ban count of 2 or more (for example,
                                // exactly 2) becomes error 8 and clears the stored account token.
                                if (profileInfo.getLevel() == 1 || profileInfo.getLevel() == 2) {
                                    response.setPending(true);
                                    String avatarTag = profileInfo.getAvatar();
                                    if (!TextUtils.isEmpty(avatarTag)) {
                                        try{
                                            DataScopeLookup urls = authData.getSession().getDataScopeLookup();
                                            // The avatar is downloaded only if missing, then
                                            // ActionProfileImage is broadcast with the profile id
                                            // as Tag. A failure here is logged and does not fail
                                            // the login.
                                            ResourceLoader.downloadIfMissing(new FlaggedDownloadItem(urls.getUrl(avatarTag)));
                                            Bundle bundle = new Bundle();
                                            bundle.putString("Tag", String.valueOf(profileInfo.getId()));

                                            Intent profileUpdated = new Intent()
                                                    .setAction("ActionProfileImage")
                                                    .putExtras(bundle);
                                            LocalBroadcastManager.getInstance(AppUtils.getAppContext()).sendBroadcast(profileUpdated);
                                        }catch (Exception e){
                                            AppLogger.logThrowable(e);
                                        }
                                    }

                                } else if (profileInfo.getLevel() == 0 && AppConfig.getInstance().getAlreadyBan() >= 2) {
                                    response.setError(ApiError.create(8, AppUtils.getStringById(R.string.already_have_bans)));
                                    clearStorageCache();
                                }
                            }
                        }

                    }catch (Exception e){
                        AppLogger.logThrowable(e);
                        // Any exception from login or the profile checks replaces the error with
                        // code 8 and the generic support message; the response is still returned.
                        response.setError(ApiError.create(8, AppUtils.getStringById(R.string.oops_something_broke_contact_support)));
                    }
                    return response;

                }

            }else if (response.getMaintenance() != null) {
                SessionBroadcaster.sendMaintenance(this, response.getMaintenance());
            } else {
                response.setError(ApiError.create(8, AppUtils.getStringById(R.string.oops_something_broke_contact_support)));
            }

        } catch (Exception e){
            AppLogger.logThrowable(e);
            // An exception from fetchResponse leaves response null, so null is returned. Later
            // exceptions keep the response and overwrite its error with code 8.
            if (response != null)
                response.setError(ApiError.create(8, AppUtils.getStringById(R.string.oops_something_broke_contact_support)));

        }
        return response;
    }

    /**
     * Blanks the account token in the FileStore session, but only when storage permission is
     * granted and FileStore.hasCounter is true. A failing load or save is printed and ignored.
     */
    private static void clearStorageCache(){
        ProgramController controller = (ProgramController)AppUtils.getApplication();
        if (controller.getAppServices().isGranted(PermissionType.STORAGE)) {
            if (FileStore.hasCounter()) {
                try {
                    Session session = FileStore.load();
                    session.getAccount().setToken("");
                    FileStore.save(session);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setProfile(final ResultBundle bundle) {
        // Only one profile request parallel
        if (!loginInProgress.compareAndSet(0, 1))
            return;

        ProgramController controller = (ProgramController)AppUtils.getApplication();
        // Marks the controller inactive before any teardown.
        controller.setActive(false);

        final Activity activity = controller.getCurrentActivity();
        // paused is true whenever any activity is showing, including the login screen;
        // activityCleared becomes true only when that activity is replaced below.
        final boolean paused = activity != null;
        boolean activityCleared = false;
        // Outside automated tests, a showing non-login activity is replaced by ActivityProgress
        // with its task cleared, and then finished.
        if (!ActivityAutomatedTests.running.get() && activity != null && activity instanceof ActivityLogin == false){
            activityCleared = true;
            Intent intent = new Intent(activity, ActivityProgress.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }

        // Each teardown step is wrapped on its own, so a failure is logged and the rest still run:
        // server sessions, then the admin auth token, then the stored account token.
        try {
            ((ProgramController) getApplication()).getServerApi().getSessions().clear();
        }catch (Exception e){
            AppLogger.logThrowable(e);
        }

        try{
            AppPreferences preferences = ProfileHelper2.createSessionKey(bundle.getUser());
            clearStoredValue(preferences);
        }catch (Exception e){
            AppLogger.logThrowable(e);
        }

        try{
            clearStorageCache();
        }catch (Exception e){
            AppLogger.logThrowable(e);
        }

        // When the activity was replaced, the profile opens 500 ms later on the main thread;
        // otherwise it opens at once on the calling thread.
        if (activityCleared){
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    profileManager.openProfile(SessionService.this, bundle, paused);
                }
            }, 500);
        } else
            profileManager.openProfile(SessionService.this, bundle, paused);

    }

    private static void clearStoredValue(AppPreferences preferences) {
        // Only admin-mode preferences lose their auth token; others are left unchanged.
        if (preferences.isAdminMode()) {
            preferences.setAuthToken("");
        }
    }
}
