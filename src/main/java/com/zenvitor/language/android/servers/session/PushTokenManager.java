/*
 * Keeps one process-wide push token, prefixed "G:" for a Firebase token or "J:" for a JPush
 * registration id. getToken computes it lazily through fetchToken and caches it in _sync until
 * reset() clears it or applyToken replaces it. fetchToken tries Firebase only when the local
 * logged-in flag differs from ServerRegistry's. On success it stops JPush and marks registered.
 * Otherwise it falls back to JPush, resuming it if it was stopped. Tokens pushed in through
 * updateToken are stored only while no Firebase token is registered.
 */
package com.zenvitor.language.android.servers.session;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.servers.ServerRegistry;

import java.util.concurrent.atomic.AtomicReference;

public class PushTokenManager {

    private static final PushTokenManager instance = new PushTokenManager();

    public static PushTokenManager getInstance() {
        return instance;
    }

    private final String LOG_TAG = "PUSH_TOKEN";

    /**
     * Cached token; while it is null or empty, the next getToken fetches again.
     */
    private final AtomicReference<String> _sync = new AtomicReference<>(null);
    /**
     * Set only after fetchToken obtains a Firebase token; while it is true, applyToken leaves the
     * cache alone.
     */
    private boolean registered;

    /**
     * Synchronized so that concurrent first calls do only one fetch. An empty cached value,
     * including "" stored by applyToken or a null fetch result, is fetched again on the next call.
     */
    public synchronized String getToken() {
        String syncToken = this._sync.get();
        if (StringUtils.isEmpty(syncToken)) {
            String currentSession = fetchToken();
            this._sync.set(currentSession);
            syncToken = currentSession;
        }

        return syncToken;
    }

    public static void updateToken(String value) {
        PushTokenManager.getInstance().applyToken(value);
    }

    /**
     * Joins the parts with ':', so ("J", "abc") gives "J:abc"; a null array gives "".
     */
    private static String joinToken(String... params) {
        return params == null
                ? ""
                : TextUtils.join(":", params);
    }


    private PushTokenManager(){
    }

    private String fetchToken() {
        String token = null;
        try {
            boolean hasToken = AppConfig.getInstance().getLocalSettings().isLoggedIn();
            // Firebase is tried only when the two logged-in flags disagree. When they agree,
            // registered is cleared and the JPush fallback below is used.
            if (hasToken != ServerRegistry.isLoggedIn()) {

                String fcmToken = FirebaseInstanceId.getInstance().getToken();
                if (!TextUtils.isEmpty(fcmToken)) {
                    token = joinToken("G", fcmToken);
                    registered = true;
                    AppLogger.logInfoMessage(String.format("%s: successfully received GCM token!", LOG_TAG));
                    // JPush is stopped here; fetchJPushToken resumes it if a later fetch ends up
                    // on the JPush path.
                    stopPush();
                }
            } else {
                registered = false;
            }
        } catch (Exception ex) {
            // Any Firebase failure clears registered and falls through to JPush.
            registered = false;
            AppLogger.logInfoMessage(String.format("%s: GCM registration: %s", LOG_TAG, ex.getMessage()));
        }
        if (token == null) {
            token = fetchJPushToken();
        }
        return token;
    }

    /**
     * Makes the next getToken fetch again and lets applyToken write to the cache again.
     */
    public void reset(){
        _sync.set(null);
        registered = false;
    }

    private static String fetchJPushToken(){
        Context context = ProgramAccess.getContext();
        // Resumes a JPush service stopped by an earlier Firebase success before asking for its id.
        if (JPushInterface.isPushStopped(context))
            JPushInterface.resumePush(context);
        String result = null;
        try {
            String registrationID = JPushInterface.getRegistrationID(context);
            if (!TextUtils.isEmpty(registrationID))
                result = joinToken("J", registrationID);
        } catch (Exception ex){
            AppLogger.logThrowable(ex);
        }
        // Null when the id is empty or the lookup throws, so getToken may cache null and retry on
        // its next call.
        return result;
    }

    private static void stopPush(){
        Context context = ProgramAccess.getContext();
        JPushInterface.stopPush(context);
    }

    /**
     * Reached through updateToken with a raw JPush id. Stores "J:"+id, or "" for empty input, but
     * only while registered is false, so a cached Firebase token is kept.
     */
    private void applyToken(String token){
        String result = "";
        if (!TextUtils.isEmpty(token)) {
            AppLogger.logInfoMessage(String.format("%s: successfully connected to JPUSH! - %s", LOG_TAG, token));
            result = joinToken("J", token);
        } else {
            AppLogger.logInfoMessage(String.format("%s: JPUSH start error", LOG_TAG));
        }
        if (!registered)
            _sync.set(result);
    }

    public boolean isRegistered() {
        return registered;
    }
}
