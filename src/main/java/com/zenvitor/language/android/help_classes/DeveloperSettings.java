/*
 * Keeps developer and diagnostic switches in one named preference store through PreferenceStore's
 * get and put helpers. Each switch has its own string key and a default that is returned when
 * nothing is stored. Later methods are second names over the same keys, so one stored flag drives
 * many displays: most follow developer mode and several follow advanced mode. A few getters read
 * LogConfig or AppConfig instead of this store, and developer mode alone is cached in the object.
 */
package com.zenvitor.language.android.help_classes;

import android.content.Context;

import com.zenvitor.android.common.help_classes.config.LogConfig;
import com.zenvitor.android.common.help_classes.config.PreferenceStore;
import com.zenvitor.language.android.help_classes.endpoints.ApiVersions;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

import java.util.Date;

public class DeveloperSettings extends PreferenceStore {
    /**
     * Null until isDeveloperMode first reads the store; after that it answers for this object and
     * is refreshed only by setDeveloperMode on the same object.
     */
    private Boolean developerModeCache;

    public DeveloperSettings(Context context) {
        // Every key below is read and written under this store name, so two methods using the same
        // key string see the same value.
        super(context, "settings.developer");
    }


    /**
     * Defaults to off; isLimitOverrideActive reports this same key.
     */
    public boolean isIcEnabled() {
        return getBoolean("ic", false);
    }

    public void setIcEnabled(boolean value, boolean async) {
        putBoolean("ic", value);
    }

    public boolean isRenderFormatting() {
        return getBoolean("renderFormatting", true);
    }

    public void setRenderFormatting(boolean value, boolean async) {
        putBoolean("renderFormatting", value);
    }

    /**
     * Defaults to on, as do renderFormatting and standardNotification; isGlobalRequestEnabled
     * reports this key.
     */
    public boolean isRequestCache() {
        return getBoolean("requestCache", true);
    }

    public void setRequestCache(boolean value, boolean async) {
        putBoolean("requestCache", value);
    }

    public int getLastTrans() {
        return getInt("lastTrans", 0);
    }

    public void setLastTrans(int value) {
        putInt("lastTrans", value);
    }

    /**
     * isAutoEndpointEnabled reads this key directly by its string, so renaming it means changing
     * both places; isEnabled and isSkipConnectionDelay report it too.
     */
    public boolean isAdvancedConnection() {
        return getBoolean("advancedConnection", false);
    }

    public void setAdvancedConnection(boolean value, boolean async) {
        putBoolean("advancedConnection", value);
    }

    /**
     * Also reported by isLocked.
     */
    public boolean isSeeAllChats() {
        return getBoolean("seeAllChats", false);
    }

    public void setSeeAllChats(boolean value, boolean async) {
        putBoolean("seeAllChats", value);
    }

    public boolean isDevChatServer() {
        return getBoolean("devChatServer", false);
    }

    public void setDevChatServer(boolean value, boolean async) {
        putBoolean("devChatServer", value);
    }

    public boolean isStandardNotification() {
        return getBoolean("standardNotification", true);
    }

    public void setStandardNotification(boolean value, boolean async) {
        putBoolean("standardNotification", value);
    }

    /**
     * Comes from the shared LogConfig instance, not this store, so no setter here changes it;
     * isLogEnabled returns the same value.
     */
    public boolean isLoggingEnabled() {
        return LogConfig.instance.isEnabled();
    }

    /**
     * isTranslationDisabled reports this flag.
     */
    public boolean isSimulateGoogleBroken() {
        return getBoolean("simulateGoogleBroken", false);
    }

    public void setSimulateGoogleBroken(boolean value) {
        putBoolean("simulateGoogleBroken", value);
    }

    /**
     * Also read and written as getFailedTranslations and setFailedTranslations.
     */
    public int getGec() {
        return getInt("gec", 0);
    }

    public void setGec(int value) {
        putInt("gec", value);
    }

    /**
     * The date is kept as ISO text under "gcds" and converted by DateUtils2 in both directions.
     */
    public Date getLastGcDate() {
        return DateUtils2.parseIsoDate(getString("gcds", ""));
    }

    /**
     * Null is stored as the empty string, which is also the read default, so a cleared date and a
     * never-set one give getLastGcDate the same input.
     */
    public void setLastGcDate(Date value) {
        putString("gcds", value == null ? "" : DateUtils2.formatIsoDate(value));
    }

    public String getAtEmail() {
        return getString("atEmail", "");
    }

    public void setAtEmail(String value) {
        putString("atEmail", value);
    }

    public int getAtIntensity() {
        return getInt("atIntensity", 0);
    }

    public void setAtIntensity(int value) {
        putInt("atIntensity", value);
    }

    /**
     * Drives isTranslatorToastEnabled, isDetailedStatus, showAllSteps, isUnlinkAllowed and
     * isTextSearchEnabled.
     */
    public boolean isAdvancedMode() {
        return getBoolean("advancedMode", false);
    }

    public void setAdvancedMode(boolean value, boolean async) {
        putBoolean("advancedMode", value);
    }

    public boolean isCallFriendOffline(){
        return getBoolean("callFriendOffline", false);
    }

    public void setCallFriendOffline(boolean value){
        putBoolean("callFriendOffline", value);
    }

    /**
     * The store is read once per object: the first call loads "developerMode" (default false), and
     * later calls return the cached Boolean.
     */
    public boolean isDeveloperMode() {
        if (developerModeCache == null)
            developerModeCache = getBoolean("developerMode", false);
        return developerModeCache;
    }

    /**
     * True only with auto mode on and advanced connection off. With both defaults (true, false)
     * the result is true; after setAdvancedConnection(true) it is false whatever autoEndpointMode
     * holds.
     */
    public boolean isAutoEndpointEnabled() {
        return getBoolean("autoEndpointMode", true) && !getBoolean("advancedConnection", false);
    }

    public boolean isDlcDownloaded() {
        return getBoolean("dlcdwn", false);
    }

    public void setLocalDev(boolean value) {
        putBoolean("ldev", value);
    }

    public boolean isLocalDev() {
        return getBoolean("ldev", false);
    }

    /**
     * Maps the local-dev flag to 1 or 0 as a boxed Integer.
     */
    public Integer getLocalDevFlag() {
        return isLocalDev() ? 1 : 0;
    }

    public void setDlcDownloaded(boolean value) {
        putBoolean("dlcdwn", value);
    }

    public void setDeveloperMode(boolean value, boolean async) {
        // The cache is set first, so isDeveloperMode on this object returns the new value without
        // rereading the store.
        developerModeCache = value;
        putBoolean("developerMode", value);
    }

    public void setAutoEndpointMode(boolean value, boolean async) {
        putBoolean("autoEndpointMode", value);
    }



    public boolean isRepeatAudioToVoiceCell() {
        return getBoolean("repeatAudioToVoiceCell", false);
    }

    public void setRepeatAudioToVoiceCell(boolean value) {
        putBoolean("repeatAudioToVoiceCell", value);
    }

    /**
     * The three "Unsup" flags are also reported as isForceUpgrade, isType1Disabled and
     * isType2Disabled.
     */
    public boolean isSimVerUnsupported() {
        return getBoolean("simVerUnsup", false);
    }

    public boolean isSimTransUnsupported() {
        return getBoolean("simTransUnsup", false);
    }

    public boolean isSimSndMedUnsupported() {
        return getBoolean("simSndMedUnsup", false);
    }

    public void setSimVerUnsupported(boolean value) {
        putBoolean("simVerUnsup", value);
    }

    public void setSimTransUnsupported(boolean value) {
        putBoolean("simTransUnsup", value);
    }

    public void setSimSndMedUnsupported(boolean value) {
        putBoolean("simSndMedUnsup", value);
    }

    /**
     * The stored number (default 0) is passed through ApiVersions.validateVersion, so the result
     * can differ from what setChatVer wrote; getApiVersion returns the same value.
     */
    public int getChatVer() {
        return ApiVersions.validateVersion(getInt("chat_ver", 0));

    }

    public void setChatVer(int value) {
        putInt("chat_ver", value);
    }


    /**
     * Also returned by getIndex.
     */
    public int getDevEndpoint() {
        return getInt("devEndpoint", -1);
    }

    public void setDevEndpoint(int value) {
        putInt("devEndpoint", value);
    }

    /**
     * Address (scheme, host and port, e.g. http://127.0.0.1:8080) that replaces the built-in
     * address of the center chosen in "devEndpoint". Empty keeps the built-in address.
     */
    public String getDevEndpointAddress() {
        return getString("devEndpointAddress", "");
    }

    public void setDevEndpointAddress(String value) {
        putString("devEndpointAddress", value);
    }

    // Other names the callers use for the settings above. The debug displays (ids, counts, codes,
    // banned users shown as they are) follow developer mode, as isDebugMode, isDevMode and getStLong do.

    /**
     * The center chosen in the programmer settings, -1 for none.
     */
    public int getIndex() {
        return getDevEndpoint();
    }

    public boolean isEnabled() {
        return isAdvancedConnection();
    }

    public boolean isDevServersEnabled() {
        return isDevChatServer();
    }

    public int getApiVersion() {
        return getChatVer();
    }

    public boolean isDebugMode() {
        return isDeveloperMode();
    }

    public boolean isDevMode() {
        return isDeveloperMode();
    }

    public boolean isLogEnabled() {
        return isLoggingEnabled();
    }

    public int getFailedTranslations() {
        return getGec();
    }

    public void setFailedTranslations(int value) {
        setGec(value);
    }

    public Date getTranslationBlockedSince() {
        return getLastGcDate();
    }

    public void setTranslationBlockedSince(Date value) {
        setLastGcDate(value);
    }

    /**
     * Enabled follows developer mode, while active (just below) follows the "ic" key; the two are
     * switched separately.
     */
    public boolean isLimitOverrideEnabled() {
        return isDeveloperMode();
    }

    public boolean isLimitOverrideActive() {
        return isIcEnabled();
    }

    public boolean isTranslationDisabled() {
        return isSimulateGoogleBroken();
    }

    public void setLastTranslatorType(int value) {
        setLastTrans(value);
    }

    public boolean isTranslatorToastEnabled() {
        return isAdvancedMode();
    }

    public boolean isForceUpgrade() {
        return isSimVerUnsupported();
    }

    public boolean isType1Disabled() {
        return isSimTransUnsupported();
    }

    public boolean isType2Disabled() {
        return isSimSndMedUnsupported();
    }

    public boolean isAvailable() {
        return isDeveloperMode();
    }

    public boolean showBannedUsers() {
        return isDeveloperMode();
    }

    public boolean isDebugInfoEnabled() {
        return isDeveloperMode();
    }

    public boolean isDetailedStatus() {
        return isAdvancedMode();
    }

    public boolean showAllSteps() {
        return isAdvancedMode();
    }

    public boolean showCode() {
        return isDeveloperMode();
    }

    public boolean isShowIds() {
        return isDeveloperMode();
    }

    public boolean isUserIdShown() {
        return isDeveloperMode();
    }

    public boolean isShowStats() {
        return isDeveloperMode();
    }

    public boolean isShowItemCount() {
        return isDeveloperMode();
    }

    public boolean showItemCount() {
        return isDeveloperMode();
    }

    public boolean isShowCategoryCount() {
        return isDeveloperMode();
    }

    public boolean isEditingAllowed() {
        return isDeveloperMode();
    }

    public boolean isUnlinkAllowed() {
        return isAdvancedMode();
    }

    public boolean isOpenedFromSettings() {
        return isDeveloperMode();
    }

    /**
     * Reports the seeAllChats key.
     */
    public boolean isLocked() {
        return isSeeAllChats();
    }

    public boolean isSkipConnectionDelay() {
        return isAdvancedConnection();
    }

    public boolean isGlobalRequestEnabled() {
        return isRequestCache();
    }

    /**
     * These three read the AppConfig singleton rather than this store, so nothing written here
     * changes them.
     */
    public int getInstallationProtocol() {
        return AppConfig.getInstance().getInstallationProtocol();
    }

    public boolean getStLong() {
        return isDeveloperMode();
    }

    public String getUserId() {
        return AppConfig.getInstance().getUserId();
    }

    public String getLanguage() {
        return AppConfig.getInstance().getLanguage("");
    }

    /**
     * This class writes neither this key nor the chatBridgeActive, chatBridgePaused, hpConnection,
     * sessionHeaders and sensor keys read below. Unless something else writes the store, the
     * defaults given here apply.
     */
    public boolean isLoggedIn() {
        return getBoolean("loggedIn", false);
    }

    /**
     * Active and paused are separate keys with defaults true and false, so both can be true at
     * once.
     */
    public boolean isActive() {
        return getBoolean("chatBridgeActive", true);
    }

    public boolean isPaused() {
        return getBoolean("chatBridgePaused", false);
    }

    public boolean isHpConnectionEnabled() {
        return getBoolean("hpConnection", true);
    }

    public boolean isSessionHeadersEnabled() {
        return getBoolean("sessionHeaders", true);
    }

    /**
     * Length in seconds of a lesson recording; 0 lets the recording decide.
     */
    public int getLessonDuration() {
        return getInt("lessonDuration", 0);
    }

    /**
     * Empty means the validator's own pattern.
     */
    public String getEmailPattern() {
        return getString("emailPattern", "");
    }

    /**
     * The check URL used when the session retries are spent and the handshake URL; both are the
     * session address of the chosen dev endpoint when one is set.
     */
    public String getEndpointUrl() {
        return getDevEndpointAddress();
    }

    public String getUrl() {
        return getDevEndpointAddress();
    }

    public boolean isStatusShown() {
        return isDeveloperMode();
    }

    public boolean isChatInfoEnabled() {
        return isDeveloperMode();
    }

    public boolean isFullNameShown() {
        return isDeveloperMode();
    }

    public boolean isDisplayIdEnabled() {
        return isDeveloperMode();
    }

    public boolean isTextSearchEnabled() {
        return isAdvancedMode();
    }

    /**
     * Same key as isHpConnectionEnabled; the two method names differ only in letter case.
     */
    public boolean isHPConnectionEnabled() {
        return isHpConnectionEnabled();
    }

    /**
     * Defaults to on.
     */
    public boolean isSensorEnabled() {
        return getBoolean("sensor", true);
    }
}
