/*
 * Holds the app's persistent settings in the "App.config" preference store and hands out one
 * shared instance, which init creates and getInstance returns (null until init runs). Most members
 * read or write one preference key with a fixed default. A few lazily create and cache settings
 * objects or a file-backed Session, and changing the user id drops the per-user caches so they are
 * rebuilt for the new user. The ban counter uses the Session's stored users when storage
 * permission is granted and a preference counter otherwise.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenvitor.android.common.session.Country;
import com.zenvitor.android.common.session.FileStore;
import com.zenvitor.android.common.session.Session;
import com.zenvitor.android.common.help_classes.config.PreferenceStore;
import com.zenvitor.android.common.help_classes.permissions.PermissionType;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DeveloperSettings;
import com.zenvitor.language.android.help_classes.DeviceUuid;
import com.zenvitor.language.android.help_classes.PermissionSettings;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.UserSettings;
import com.zenvitor.language.android.help_classes.smiles.RecentSmiles;

public class AppConfig extends PreferenceStore {

    /**
     * Replaced on each init call, and everything cached on the old instance goes with it.
     */
    private static AppConfig instance = null;
    /**
     * Memo of the "verMarker" preference, filled by getVersionMarker.
     */
    private String versionMarker;
    private UserSettings userSettings;
    private DeveloperSettings localSettings;
    private PermissionSettings accountSettings;
    /**
     * Session loaded lazily from FileStore. It stays null while loading fails, so each later call
     * tries again.
     */
    private Session phoneUtil;

    /**
     * Must run before any getInstance caller, including the static setup of ApiEndpoints.
     */
    public static void init(Context context) {
        instance = new AppConfig(context, "App.config");
    }

    public static AppConfig getInstance(){
        return instance;
    }

    public String getLanguage(String defValue) {
        return getString("Locale.Application.Language", defValue);
    }

    public void setLanguage(String value) {
        putString("Locale.Application.Language", value);
    }

    public synchronized UserSettings getUserSettings() {
        // Built for the user id current at first access. setUserId clears it, so the next call
        // builds it for the new id.
        if (userSettings == null)
            userSettings = new UserSettings(getContext(), getInstance().getUserId());
        return userSettings;
    }

    public synchronized DeveloperSettings getLocalSettings() {
        if (localSettings == null)
            localSettings = new DeveloperSettings(getContext());
        return localSettings;
    }

    /**
     * Not cleared by resetCachedSettings, so the same PermissionSettings survives user changes.
     */
    public synchronized PermissionSettings getAccountSettings() {
        if (accountSettings == null)
            accountSettings = new PermissionSettings(getContext());
        return accountSettings;
    }

    /**
     * Updates the memo and the preference together so this instance never holds a marker different
     * from the stored one.
     */
    private void setVersionMarker(String value) {
        versionMarker = value;
        putString("verMarker", value);
    }

    //  constructor
    private AppConfig(Context context, String sharedPreferenceKey) {
        super(context, sharedPreferenceKey);
    }

    public String getUserId() {
        return getString("userId", "");
    }

    /**
     * The caches are cleared after the write, so the rebuilt UserSettings reads the new id.
     */
    public void setUserId(String value) {
        putString("userId", value);
        resetCachedSettings();
    }

    public void setWasCrash(boolean value) {
        putBoolean("was_crash", value);
    }

    public boolean isWasCrash() {
        return getBoolean("was_crash", false);
    }

    /**
     * Works on the static instance rather than on this, and also empties the shared RecentSmiles
     * list.
     */
    private synchronized void resetCachedSettings() {
        instance.userSettings = null;
        instance.localSettings = null;
        RecentSmiles.INSTANCE.clear();
    }

    public void setFlags(int value) {
        putInt("flags", value);
    }

    public int getFlags() {
        return getInt("flags", 0);
    }

    public boolean isGetStartedComplete() {
        // Defaults to true when never stored.
        return getBoolean("getStartedComplete", true);
    }

    public void setGetStartedComplete(boolean value) {
        putBoolean("getStartedComplete", value);
    }

    public boolean isSecureConnection() {
        // Defaults to true. EndpointConfig and the ApiEndpoints defaults read it to choose https
        // or http.
        return getBoolean("secureConnection", true);
    }

    public void setSecureConnection(boolean value) {
        putBoolean("secureConnection", value);
    }

    public Country getPriorityPhone() {
        // A missing or empty key gives null, and so does a string the Country constructor rejects.
        // setPriorityPhone stores the Country's toString form, which this parses back.
        String strPhone = getString("priorityPhone", "");
        if (!TextUtils.isEmpty(strPhone)) {
            try {
                return new Country(strPhone);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public void setPriorityPhone(Country value) {
        // null removes the key, so getPriorityPhone then returns null.
        if (value == null)
            remove("priorityPhone");
        else
            putString("priorityPhone", value.toString());
    }

    public String getPriorityEmail() {
        return getString("priorityEmail", "");
    }

    public void setPriorityEmail(String email) {
        putString("priorityEmail", email);
    }

    private Session loadSession() {
        // On failure the error is logged and null is returned. Callers use it inside try blocks,
        // so a null session ends as a caught exception.
        if (phoneUtil == null) {
            try {
                phoneUtil = FileStore.load();
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
        return phoneUtil;
    }

    public void applyPhoneUtil() {
        try {
            // Saves whatever loadSession yields, loading it first if needed; save errors are only
            // logged.
            FileStore.save(getInstance().loadSession());
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    /**
     * With storage permission the number is added to the Session account; a failure there is
     * logged and the preference counter is still raised. Without permission the counter simply
     * goes up by one, for example from 0 to 1.
     */
    public void recordBan(String phoneNumber) {
        try {
            if (ProgramAccess.getProgramController().getAppServices().isGranted(PermissionType.STORAGE))
                loadSession().getAccount().addUser(phoneNumber);
        } catch (Exception e) {
            AppLogger.logErrorOf(e);
        }
        putInt("alreadyBan", getAlreadyBan() + 1);
    }

    public int getAlreadyBan() {
        // Uses the Session's user count when storage permission is granted. When permission is
        // missing, or reading the count throws, the stored counter (default 0) is returned.
        try {
            if (ProgramAccess.getProgramController().getAppServices().isGranted(PermissionType.STORAGE))
                return loadSession().getAccount().getUserCount();
        } catch (Exception e) {
            AppLogger.logErrorOf(e);
        }
        return getInt("alreadyBan", 0);
    }

    /**
     * Returns false when the session cannot be loaded or clearing throws. It does not check
     * storage permission and does not reset the "alreadyBan" counter.
     */
    public boolean clearStorage() {
        try {
            loadSession().getAccount().clearUsers();
            return true;
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return false;
    }

    public String getLastUserId() {
        return getString("lastUserId", "");
    }

    public void setLastUserId(String value) {
        putString("lastUserId", value);
    }

    public String getStLong() {
        return getString("stLong", "");
    }

    public void setStLong(String value) {
        putString("stLong", value);
    }

    public synchronized String getVersionMarker() {
        // Read from preferences on the first call. An empty value is replaced by a device UUID
        // that is also persisted, so later calls and later launches return the same marker.
        if (versionMarker == null) {
            versionMarker = getString("verMarker", "");
            if (TextUtils.isEmpty(versionMarker))
                setVersionMarker(DeviceUuid.getDeviceUuid());
        }
        return versionMarker;
    }

    /**
     * Keeps the storage address of a central server under its name ("server_<name>").
     */
    public void saveServer(String name, String address) {
        // For example, name "Asia" is stored under "server_Asia".
        putString(String.format("%s_%s", "server", name), address);
    }

    public String getCentralEndpoint() {
        return getString("centralEndpoint", "");
    }

    public void setCentralEndpoint(String value) {
        saveCentralEndpoint(value);
    }

    private void saveCentralEndpoint(String value) {
        // A null value is ignored and the old endpoint kept; any other value is written with a
        // synchronous commit.
        SharedPreferences.Editor editor = edit();
        if (value != null) {
            editor.putString("centralEndpoint", value);
            editor.commit();
        }
    }

    public String getMaintenance() {
        // null when no maintenance message is stored.
        return getString("maintenance", null);
    }

    public void setMaintenance(String value) {
        putString("maintenance", value);
    }

    public int getInstallationProtocol() {
        return getInt("installation_protocol", 0);
    }

    public void setInstallationProtocol(int value) {
        putInt("installation_protocol", value);
    }

    public void setCdnRevisions(int revCat, int revPhr, int revPhrf, int revInt, int revCurrencies) {
        // Writes only the revisions that differ from the current values, all in one commit; unset
        // keys read as 6, 7, 7, 6 and 1. For example, with nothing stored, revCat 6 writes nothing
        // for "cdnrevcat", while revCat 8 stores 8.
        SharedPreferences.Editor editor = edit();
        if (getCdnRevCat() != revCat)
            editor.putInt("cdnrevcat", revCat);
        if (getCdnRevPhr() != revPhr)
            editor.putInt("cdnrevphr", revPhr);
        if (getCdnRevPhrF() != revPhrf)
            editor.putInt("cdnrevphrf", revPhrf);
        if (getCdnRevInt() != revInt)
            editor.putInt("cdnrevint", revInt);
        if (getCdnRevCurrencies() != revCurrencies)
            editor.putInt("cdnrevcurrencies", revCurrencies);
        editor.commit();
    }

    public int getCdnRevInt() {
        return getInt("cdnrevint", 6);
    }

    public int getCdnRevCurrencies() {
        return getInt("cdnrevcurrencies", 1);
    }

    public int getCdnRevCat() {
        return getInt("cdnrevcat", 6);
    }

    public int getCdnRevPhr() {
        return getInt("cdnrevphr", 7);
    }

    public int getCdnRevPhrF() {
        return getInt("cdnrevphrf", 7);
    }

    public String getPushToken() {
        return getString("push_token", "");
    }

    public String getLastVer() {
        return getString("lastver", "");
    }

    public void setLastVer(String value) {
        putString("lastver", value);
    }

    public long getLastVerShw() {
        return getLong("lastvershw", 0L);
    }

    public void setLastVerShw(long value) {
        putLong("lastvershw", value);
    }

    public boolean isLastVerOff() {
        return getBoolean("lastveroff", false);
    }

    public void setLastVerOff(boolean value) {
        putBoolean("lastveroff", value);
    }

    public boolean isDisTranscCh() {
        return getBoolean("distranscch", false);
    }

    public void setDisTranscCh(boolean value) {
        putBoolean("distranscch", value);
    }

    public boolean isTpGuideLessPeriod() {
        return getBoolean("tpGuideLessPriod", false);
    }

    public void setTpGuideLessPeriod(boolean value) {
        putBoolean("tpGuideLessPriod", value);
    }

    public void setPushToken(String value) {
        putString("push_token", value);
    }

    public void setFirstTime(boolean is) {
        putBoolean("first_time", is);
    }

    public boolean isFirstTime() {
        return getBoolean("first_time", false);
    }

    public void setHasPracticeBot(boolean value) {
        putBoolean("has_practice_bot", value);
    }

    public boolean hasPracticeBot() {
        return getBoolean("has_practice_bot", false);
    }

    public void setRegUrl(String url) {
        putString("regUrl", url);
    }

    public String getRegUrl() {
        return getString("regUrl", "");
    }

    public void setRateDontShowAgain(boolean value) {
        putBoolean("rate_dont_show_again", value);
    }

    public int getSchemaVersion() {
        // A constant, not read from preferences.
        return 1;
    }

    // Other names the callers use for the members above.
    public String getCurrentUserId() {
        return getUserId();
    }

    public void setCurrentUserId(String value) {
        setUserId(value);
    }

    public void setFirstLogin(boolean value) {
        setFirstTime(value);
    }

    /**
     * All four aliases here return the same cached DeveloperSettings.
     */
    public DeveloperSettings getDebugSettings() {
        return getLocalSettings();
    }

    public DeveloperSettings getNetworkSettings() {
        return getLocalSettings();
    }

    public DeveloperSettings getSearchSettings() {
        return getLocalSettings();
    }

    public DeveloperSettings getSettings() {
        return getLocalSettings();
    }

    /**
     * Both aliases return the cached UserSettings.
     */
    public UserSettings getPreferences() {
        return getUserSettings();
    }

    public UserSettings getGameSettings() {
        return getUserSettings();
    }

    public PermissionSettings getCacheSettings() {
        return getAccountSettings();
    }
}
