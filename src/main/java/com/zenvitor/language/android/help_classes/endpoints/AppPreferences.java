/*
 * Keeps one person's settings in the preference store opened for the given person key and exposes
 * them as typed getters and setters, many of which are alternate names forwarding to the same
 * keys. Most values go straight to the store on each call. A few values are held in memory
 * instead: the GUID set and the payload map are loaded lazily and written back by addOtfGuid and
 * savePayloads, and the financial status lives only as long as the object. Authentication values
 * are written under the object's lock through one editor, so they are committed together. It also
 * answers IAccountSettings from a ProfileContext bound with setAccount.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import android.content.SharedPreferences;

import com.zenvitor.android.common.help_classes.config.PreferenceStore;
import com.zenvitor.chat.api_client.ApiHeaders;
import com.zenvitor.chat.callbacks.ChatSettings;
import com.zenvitor.language.android.core.AccountConfig;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.payload.PayloadMap;
import com.zenvitor.language.android.rest.response.status.FinStatusResponse;
import com.zenvitor.language.android.rest.response.status.FinStatusSource;
import com.zenvitor.language.android.servers.web.notify.PreferenceDispatcher;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;

/**
 * Implements both ChatSettings and IAccountSettings, so chat code and account code read the same
 * store through different method names.
 */
public class AppPreferences  extends PreferenceStore implements ChatSettings, com.zenvitor.language.android.entities.profile.IAccountSettings {

    /**
     * Lazily loaded copy of the "otfGUIDs" array, kept in insertion order. Null means it has not
     * been read yet, and clearOtfGuids sets it back to null so the next read reloads from the
     * store.
     */
    private Set<String> cachedGuids;
    /**
     * Last sticker tab read or written. setStickerTab compares against it to skip redundant
     * writes, so it holds 0 until getStickerTab loads the stored value.
     */
    private int stickerTab;
    /**
     * Payload map parsed once from "payloads". Changes made to it in memory reach the store only
     * through savePayloads.
     */
    private PayloadMap payloadsCache;
    /**
     * Last financial status passed to setFinStatus. It is kept in memory only, so a new instance
     * starts with null.
     */
    private FinStatusSource accountState;

    @Override
    public Collection getTags() {
         return getOtfGuidSet();
    }

    public AppPreferences(String personKey) {
        // Opens the store for the given person key and registers the shared PreferenceDispatcher
        // as its listener.
        super(ProgramAccess.getContext(), personKey);
        registerListener(PreferenceDispatcher.getInstance());
    }

    public synchronized void setAdminMode(int mode){
        SharedPreferences.Editor editor = edit();
        editor.putInt("adminMode", mode);
        editor.apply();
    }

    public synchronized boolean isAdminMode(){
        // Any positive stored value counts as admin mode; 0, a negative value or an unset key does
        // not.
        return getInt("adminMode", 0) > 0;
    }

    public synchronized StatusInfo getAuthInfo(){
        // Bundles the token, registration and token state, using "", 0 and 0 for any key that is
        // unset.
        return new StatusInfo(getString("authToken", ""),
                getInt("registration", 0),
                getInt("tokenState", 0));
    }

    public synchronized void setRegistration(ProfileInfo profileInfo){
        SharedPreferences.Editor editor = edit();
        editor.putInt("registration", profileInfo.getRegistration());
        editor.apply();
    }

    /**
     * Writes all four values through one editor and a single apply, so they are committed
     * together. profileInfo must be non-null because its registration is read.
     */
    public synchronized void saveAuth(String authToken, int rev, ProfileInfo profileInfo, int tokenState){
        SharedPreferences.Editor editor = edit();
        editor.putString("authToken", authToken);
        editor.putInt("rev", rev);
        editor.putInt("registration", profileInfo.getRegistration());
        editor.putInt("tokenState", tokenState);
        editor.apply();
    }

    public synchronized void setAuthToken(String value){
        SharedPreferences.Editor editor = edit();
        editor.putString("authToken", value);
        editor.apply();
    }

    public synchronized void setTokenState(int value){
        SharedPreferences.Editor editor = edit();
        editor.putInt("tokenState", value);
        editor.apply();
    }

    /**
     * Read side of setToken, which stores under the same "vs_time" key.
     */
    public String getVsTime() {
        return getString("vs_time", "");
    }

    @Override
    public void setToken(String token) {
        putString("vs_time", token);
    }

    public String getChatText(String personId) {
        // The key is suffixed with the person id, so personId "42" reads "chatText_42"; an unset
        // draft gives "".
        return getString(String.format("%s_%s", "chatText", personId), "");
    }

    public void setChatText(String personId, String text) {
        putString(String.format("%s_%s", "chatText", personId), text);
    }

    public boolean isChatsLoaded() {
        return getBoolean("isChatsLoaded", false);
    }

    @Override
    public String getLocale() {
        // Reads "cs_name", the key that setUser and setLanguage write.
        return getString("cs_name", "");
    }

    @Override
    public void setUser(String name) {
        putString("cs_name", name);
    }

    public void setChatsLoaded(boolean isLoaded) {
        putBoolean("isChatsLoaded", isLoaded);
    }

    public int getExpandCategory() {
        return getInt("expandCategory", 0);
    }

    public void incrementExpandCategory() {
        // A plain read followed by a write, with no lock, so two concurrent calls can both store
        // the same next value.
        setExpandCategory(getExpandCategory() + 1);
    }

    public void setExpandCategory(int value) {
        putInt("expandCategory", value);
    }

    @Override
    public void setMode(int mode) {
        // Stored under "dto"; no getter in this class reads it back.
        putInt("dto", mode);
    }

    public int getRev() {
        return getInt("rev", 0);
    }

    public String getEnvironment() {
        return getString("environment", "");
    }

    public void setEnvironment(String name) {
        putString("environment", name);
    }

    public long getLastCommand() {
        long lastCommand;
        try {
            // Reads the key as a long first and, on ClassCastException, rereads it as an int, so a
            // value stored with either putInt or putLong is returned.
            lastCommand = getLong("lastCommand", 0);
        } catch (ClassCastException err) {
            // the value may have been stored as an int
            lastCommand = getInt("lastCommand", 0);
        }
        return lastCommand;
    }

    public void clearOtfGuids() {
        // Resets the stored array and drops the cache, so the next getOtfGuidSet rebuilds an empty
        // set from "[]".
        putString("otfGUIDs", "[]");
        cachedGuids = null;
    }

    public JSONArray loadOtfGuids() {
        JSONArray loaded;
        try {
            // An unset key defaults to "[]", and text that does not parse is logged and yields an
            // empty array, so callers never get null.
            loaded = new JSONArray(getString("otfGUIDs", "[]"));
        }catch (Exception ex){
            loaded = new JSONArray();
            AppLogger.logThrowable(ex);
        }
        return loaded;
    }

    public Set<String> getOtfGuidSet(){
        // Built only on first use. An element that getString rejects is logged and skipped, and
        // later calls return this same set without rereading the store.
        if(cachedGuids == null){
            cachedGuids = new LinkedHashSet<>();
            JSONArray loaded = loadOtfGuids();
            for(int i = 0; i < loaded.length(); ++i){
                try {
                    cachedGuids.add(loaded.getString(i));
                } catch (Exception err){
                    AppLogger.logThrowable(err);
                }
            }
        }

        return cachedGuids;
    }

    // Keeps at most 10 GUIDs, dropping the oldest ones first.
    public Set<String> addOtfGuid(String guid) {
        Set<String> set = getOtfGuidSet();
        // add returns false for a GUID that is already present, and in that case neither the set
        // nor the store changes.
        if (set.add(guid)){
            if(set.size() > 10){
                // A LinkedHashSet iterates oldest first. With 10 stored GUIDs, adding an eleventh
                // gives size 11, the loop removes the single first-inserted entry, and the new
                // GUID stays last.
                Iterator<String> it = set.iterator();
                while (set.size() > 10 && it.hasNext()) {
                    it.next();
                    it.remove();
                }
            }

            // The whole trimmed set is written back as a JSON array, replacing the previous text.
            putString("otfGUIDs", new JSONArray(set).toString());
        }

        return set;
    }

    public void setLastCommand(long value) {
        // Only moves forward: with 500 stored, a value of 400 or 500 is ignored and 600 is
        // written.
        if (getLastCommand() < value)
            putLong("lastCommand", value);
    }

    public PayloadMap getPayloads() {
        // Parsed once from "payloads", with empty text when the key is unset; later calls return
        // the cached map.
        if (payloadsCache == null)
            payloadsCache = PayloadMap.parse(getString("payloads", ""));

        return payloadsCache;
    }

    public void savePayloads() {
        // Serialises the cached map, loading it first if needed, and replaces the stored text.
        putString("payloads", getPayloads().toJson().toString());
    }

    public void setStickerTab(int value) {
        // Skips the write when the value matches the field, which holds 0 until getStickerTab has
        // run.
        if (stickerTab != value) {
            stickerTab = value;
            putInt("stkrstab", value);
        }
    }

    public int getStickerTab() {
        // Defaults to 1 when unset, and refreshes the field that setStickerTab compares against.
        stickerTab = getInt("stkrstab", 1);
        return stickerTab;
    }

    public boolean isPhotosRequestHidden(){
        return getBoolean("doNotShowPhotosRequest", false);
    }

    public void setPhotosRequestHidden(boolean value){
        putBoolean("doNotShowPhotosRequest", value);
    }

    public void setNrgsm(int value) {
        putInt("nrgsm", value);
    }

    public int getNrgsm(){
        return getInt("nrgsm", 0);
    }

    public boolean isReportUserDontShowAgain() {
        return getBoolean("reportUserDontShowAgain", false);
    }

    public void dismissReportUser(){
        putBoolean("reportUserDontShowAgain", true);
    }

    @Override
    public ApiHeaders getApiSettings() {
        // Parses the text under "chatToken", given "" when unset; setApiSettings writes the
        // headers' toString form back under that key.
        return ApiHeaders.parse(getString("chatToken",""));
    }

    @Override
    public void setApiSettings(ApiHeaders headers) {
        putString("chatToken", headers.toString());
    }

    public ApiHeaders getSessionToken(){
        // Same round trip as the chat headers, but under "sessionToken".
        return ApiHeaders.parse(getString("sessionToken",""));
    }

    public void setSessionToken(ApiHeaders value){
        putString("sessionToken", value.toString());
    }

    public void setStickerSuggestion(int suggestionType){
        putInt("stkrsggstn", suggestionType);
    }

    public int getStickerSuggestion(){
        return getInt("stkrsggstn", 1);
    }

    public boolean isStickerSuggestionOn(){
        // True only for exactly 1. Because the default is 1, an unset value counts as on.
        return getStickerSuggestion() == 1;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public void setString(String key, String value) {
        SharedPreferences.Editor editor = edit();
        editor.putString(key, value);
        editor.apply();
    }

    public int getTtMomentSmilesCount() {
        return getInt("ttMomentSmilesCount", 0);
    }

    public void setTtMomentSmilesCount(int value) {
        putInt("ttMomentSmilesCount", value);
    }

    /**
     * The connection level RetryPolicy times its requests by (1 = slow network); 0 when unset.
     */
    public int getConnectionLevel() {
        return getInt("connectionLevel", 0);
    }

    public void setConnectionLevel(int level) {
        putInt("connectionLevel", level);
    }

    /**
     * The earliest date (ms) a pending "based on phone" email may carry to be shown on the trust
     * screens; 0 when unset, so any date counts.
     */
    public long getLimit() {
        // Stored under "minDateTime"; getMinDateTime returns the same value.
        return getLong("minDateTime", 0);
    }

    public long getMinDateTime() {
        return getLimit();
    }

    /**
     * How many moments a moments page holds; 10 (PagedTask's page) when unset.
     */
    public int getMomentCount() {
        return getInt("momentCount", 10);
    }

    public void setDebugFinAccount(boolean value) {
        putBoolean("debugFinAccount", value);
    }

    public boolean isDebugFinAccount() {
        return getBoolean("debugFinAccount", false);
    }

    public boolean isFinAccountRequired() {
        // Before setFinStatus has been called, only the forced flag counts. Afterwards, a status
        // whose fin is 0 also makes the account required.
        return (accountState != null && accountState.getFin() == 0) || isForceFinAccount();
    }

    public void setFinStatus(FinStatusResponse resp) {
        // Keeps the response in memory only; nothing is written to the store.
        accountState = resp;
    }

    /**
     * The wallet URLs of the last session start, kept as their JSON text under "finacc".
     */
    public AccountConfig getAccountConfig() {
        // Built from the text under "finacc", with empty text when unset; setAccountConfig stores
        // the config's toString form.
        return new AccountConfig(getString("finacc", ""));
    }

    public void setAccountConfig(AccountConfig config) {
        putString("finacc", config.toString());
    }

    public void setForceFinAccount(boolean value) {
        putBoolean("forceFinAccount", value);
    }

    public boolean isForceFinAccount() {
        return getBoolean("forceFinAccount", false);
    }

    // Other names the callers use: the A/B switch of the user settings screen is the forced
    // account flag; the photo and report "don't show again" choices.
    public boolean isAllowABFinAccount() {
        return isForceFinAccount();
    }

    public void setAllowABFinAccount(boolean value) {
        setForceFinAccount(value);
    }

    public boolean isPhotosDisabled() {
        return isPhotosRequestHidden();
    }

    public void setPhotosDisabled(boolean value) {
        setPhotosRequestHidden(value);
    }

    public boolean isReportInfoDisabled() {
        return isReportUserDontShowAgain();
    }

    public void disableReportInfo() {
        dismissReportUser();
    }

    // Other names the session code uses for the values above.
    public StatusInfo getAuth() {
        return getAuthInfo();
    }

    /**
     * The stored auth token.
     */
    public String getSessionKey() {
        // Reads the token through getAuthInfo, so it is "" when unset.
        return getAuthInfo().getText();
    }

    public void setConfigUrl(String value) {
        // Writes "authToken" through setAuthToken; setConfigState likewise writes "tokenState".
        setAuthToken(value);
    }

    public void setConfigState(int value) {
        setTokenState(value);
    }

    public int getServerVersion() {
        // Returns the "rev" value written by saveAuth or saveLogin, or 0 when unset.
        return getRev();
    }

    public void saveLogin(String authToken, int rev, ProfileInfo profileInfo, int tokenState) {
        saveAuth(authToken, rev, profileInfo, tokenState);
    }

    public ApiHeaders getApiHeaders() {
        return getApiSettings();
    }

    public void setHeaders(ApiHeaders headers) {
        setApiSettings(headers);
    }

    public String getValue(String key) {
        return getString(key);
    }

    public void putValue(String key, String value) {
        setString(key, value);
    }

    public void saveToken(String token) {
        setToken(token);
    }

    public void setLanguage(String language) {
        setUser(language);
    }

    /**
     * Applies values the server sent for this person (a JSON object): each entry is stored under
     * its name, as a boolean, int, long, float or string; a null entry removes it. Malformed text throws JSONException.
     */
    public synchronized void apply(String values) throws org.json.JSONException {
        // Parsing happens before any editor is opened, so malformed text throws with nothing
        // changed.
        org.json.JSONObject json = new org.json.JSONObject(values);
        SharedPreferences.Editor editor = edit();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            // The checks run in order, Integer before Long before other Numbers. So {"a":5} is
            // stored with putInt, {"a":3000000000} with putLong and {"a":1.5} as the float 1.5,
            // while nested objects and arrays fall through to their JSON text.
            if (value == org.json.JSONObject.NULL)
                editor.remove(key);
            else if (value instanceof Boolean)
                editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer)
                editor.putInt(key, (Integer) value);
            else if (value instanceof Long)
                editor.putLong(key, (Long) value);
            else if (value instanceof Number)
                editor.putFloat(key, ((Number) value).floatValue());
            else
                editor.putString(key, value.toString());
        }
        // All entries are committed together by the one apply after the loop.
        editor.apply();
    }

    public boolean isStickerSuggestionEnabled() {
        return isStickerSuggestionOn();
    }

    public void setStickerSuggestionEnabled(int suggestionType) {
        setStickerSuggestion(suggestionType);
    }

    // The account these preferences belong to (IAccountSettings): its own profile gives the user
    // id, the numeric profile id and the account flags. Bound by the session or context that owns
    // these preferences; unbound preferences give null, 0 and 0.
    private volatile com.zenvitor.language.android.entities.profile.ProfileContext account;

    public AppPreferences setAccount(com.zenvitor.language.android.entities.profile.ProfileContext account) {
        // Returns this so the binding can be chained onto construction.
        this.account = account;
        return this;
    }

    private ProfileInfo getAccountProfile() {
        com.zenvitor.language.android.entities.profile.ProfileContext owner = account;
        return owner == null ? null : owner.getProfileInfo();
    }

    @Override
    public String getUserId() {
        com.zenvitor.language.android.entities.profile.ProfileContext owner = account;
        // Null when no account is bound.
        return owner == null ? null : owner.getUserId();
    }

    @Override
    public int getId() {
        ProfileInfo info = getAccountProfile();
        // 0 when no account or no profile is available.
        return info == null ? 0 : info.getId();
    }

    /**
     * The account's notification flags, as the chat notifier reads them: bit 0 is the profile's
     * push notifications switch (notifyChatPush), which the notifications screen shows.
     */
    @Override
    public int getFlags() {
        ProfileInfo info = getAccountProfile();
        // Masks the value to bit 0: a notifyChatPush of 3 gives 1, and 2 gives 0.
        return info == null ? 0 : info.getNotifyChatPush() & 1;
    }

    /**
     * The "reqwork" value of the last text push for this user (0 when the push had none).
     */
    public void setRequestWork(int value) {
        // Stored under "reqwork"; this class has no getter for it.
        putInt("reqwork", value);
    }
}
