/*
 * Typed getters and setters over a PreferenceStore for one user's app state: tooltip progress,
 * reconnect counters, per-locale chat choices, one-time flags, phone verification strings and
 * stored lists. Most values sit under a fixed string key, or under a key plus locale or chat id
 * built by formatKey, and the scalar getters pass their own default for a missing key. The second
 * half adds alias methods that reach the same keys under the names callers use, so both names read
 * and write one value. resetSettings rewinds only the tooltip state and the guidelines counter.
 */
package com.zenvitor.language.android.help_classes;

import android.content.Context;

import com.zenvitor.android.common.help_classes.Mapper;
import com.zenvitor.android.common.help_classes.config.PreferenceStore;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserSettings extends PreferenceStore {

    public UserSettings(Context context, String tag) {
        // Each tag gets its own preference file, e.g. tag "42" gives "settings.user42"; the tag is
        // appended with no separator.
        super(context, "settings.user" + tag);
    }

    //Tooltips
    public void setToolTipRecordChats(String chats) {
        // Tooltip state comes in pairs, a chats string and a count per tooltip; only setters exist
        // for them here, and resetSettings sets every pair back to "" and 0.
        putString("toolTipRecordChats", chats);
    }

    public int getChatReconnectingAttempt() {
        // Defaults to 0; getReconnectAttempts and setReconnectAttempts below reach this same key.
        return getInt("ChatReconnectingAttempt", 0);
    }

    public void setChatReconnectingAttempt(int value) {
        putInt("ChatReconnectingAttempt", value);
    }

    public int getCommunityGuidelines() {
        // 0 until set; resetSettings writes 0 back.
        return getInt("CommunityGuidelines", 0);
    }

    public void setCommunityGuidelines(int value) {
        putInt("CommunityGuidelines", value);
    }


    public void setToolTipRecordCount(int count) {
        putInt("toolTipRecordCount", count);
    }

    public void setToolTipRecordTranslateChats(String chats) {
        putString("toolTipRecordTranslateChats", chats);
    }

    public void setToolTipRecordTranslateCount(int count) {
        putInt("toolTipRecordTranslateCount", count);
    }

    public void setToolTipPhrasebookChats(String chats) {
        putString("toolTipPhrasebookChats", chats);
    }

    public void setTtPbLang(String chats) {
        putString("ttPbLang", chats);
    }

    public void setTtPbLangCount(int count) {
        putInt("ttPbLangCount", count);
    }

    public void setTtSwitchToGame(String chats) {
        putString("ttSwitchToGame", chats);
    }

    public void setTtSwitchToGameCount(int count) {
        putInt("ttSwitchToGameCount", count);
    }

    public void setTtGameInvite(String chats) {
        putString("ttGameInvite", chats);
    }

    public void setTtGameInviteCount(int count) {
        putInt("ttGameInviteCount", count);
    }

    public void setTtEndGameCtxt(String chats) {
        putString("ttEndGameCtxt", chats);
    }

    public void setTtEndGameCtxtCount(int count) {
        putInt("ttEndGameCtxtCount", count);
    }

    public void setTtStartGame(String chats) {
        putString("ttStartGame", chats);
    }

    public void setTtStartGameCount(int count) {
        putInt("ttStartGameCount", count);
    }

    public long getChatStartAutoReconnectingTime() {
        // 0L means no reconnect start time has been stored; the alias getReconnectErrorTime reads
        // this key.
        return getLong("ChatStartAutoReconnectingTime", 0L);
    }


    public void setChatStartAutoReconnectingTime(long value) {
        putLong("ChatStartAutoReconnectingTime", value);
    }

    public void setToolTipPhrasebookCount(int count) {
        putInt("toolTipPhrasebookCount", count);
    }

    public void setToolTipTextChats(String chats) {
        putString("toolTipTextChats", chats);
    }

    public void setToolTipTextCount(int count) {
        putInt("toolTipTextCount", count);
    }

    public void setToolTipMainChats(String chats) {
        putString("toolTipMainChats", chats);
    }

    public void setToolTipMainCount(int count) {
        putInt("toolTipMainCount", count);
    }

    public void setShowRegistrationComplete(boolean yes) {
        // Not touched by resetSettings, unlike the tooltip pairs around it.
        putBoolean("isShowRegistrationComplete", yes);
    }
    //End Tooltips


    private String formatKey(String key, String param) {
        // Builds per-parameter keys: ("phraseBookId", "en") gives "phraseBookId-en", so each
        // locale or chat id keeps its own value.
        return String.format("%s-%s", key, param);
    }

    public String getTranslateLocale(String locale) {
        // Gives null, not "", when no target language was saved for this locale.
        return getString(formatKey("translateLocaleTo", locale), null);
    }

    public void setTranslateLocale(String locale, String value) {
        putString(formatKey("translateLocaleTo", locale), value);
    }

    public boolean isChatInputControlUnset(String locale) {
        // -100 is the sentinel for no stored mode; any stored mode reads as set.
        return getInt(formatKey("chatInputControl", locale), -100) == -100;
    }

    public ChatEnums.InputMode getChatInputControl(String locale) {
        int value = getInt(formatKey("chatInputControl", locale), -100);
        // The first read of an unset locale stores PHRASE_BOOK, so afterwards
        // isChatInputControlUnset gives false for it; call that check before this getter if the
        // difference matters.
        if (value == -100) {
            setChatInputControl(locale, ChatEnums.InputMode.PHRASE_BOOK);
            return ChatEnums.InputMode.PHRASE_BOOK;
        } else
            return ChatEnums.InputMode.fromValue(value);
    }

    public void setChatInputControl(String locale, ChatEnums.InputMode value) {
        // Stores the enum's int value, the form fromValue reads back.
        putInt(formatKey("chatInputControl", locale), value.value);
    }

    public int getPhraseBookId(String locale) {
        // -1 means no phrasebook saved for this locale; the lesson and game ids below use the same
        // default.
        return getInt(formatKey("phraseBookId", locale), -1);
    }

    public void setPhraseBookId(int value, String locale) {
        putInt(formatKey("phraseBookId", locale), value);
    }

    public int getPbIdLesson(String locale) {
        return getInt(formatKey("pbIdLesson", locale), -1);
    }

    public void setPbIdLesson(int value, String locale) {
        putInt(formatKey("pbIdLesson", locale), value);
    }

    public int getPhraseBookIdGame(String locale) {
        return getInt(formatKey("phraseBookIdGame", locale), -1);
    }

    public void setPhraseBookIdGame(int value, String locale) {
        putInt(formatKey("phraseBookIdGame", locale), value);
    }

    public boolean isPbSearchOnce() {
        // All the ...Once flags below default to false until something writes true.
        return getBoolean("isPBSearchOnce", false);
    }

    public void setPbSearchOnce(boolean value) {
        putBoolean("isPBSearchOnce", value);
    }

    public boolean isShowTutorialOnce() {
        return getBoolean("isShowTutorialOnce", false);
    }

    public void setShowTutorialOnce(boolean value) {
        putBoolean("isShowTutorialOnce", value);
    }

    public boolean isShowVocabListOnce() {
        return getBoolean("isShowVocabListOnce", false);
    }

    public void setShowVocabListOnce(boolean value) {
        putBoolean("isShowVocabListOnce", value);
    }

    public boolean isSendMirrorMessageOnce() {
        return getBoolean("isSendMirrorMessageOnce", false);
    }

    public void setSendMirrorMessageOnce(boolean value) {
        putBoolean("isSendMirrorMessageOnce", value);
    }

    public boolean isPbCategoryOnce() {
        return getBoolean("isPBCategoryOnce", false);
    }

    public void setPbCategoryOnce(boolean value) {
        putBoolean("isPBCategoryOnce", value);
    }

    public boolean isFeedbackOnce() {
        return getBoolean("isFeedbackOnce", false);
    }

    public void setFeedbackOnce(boolean value) {
        putBoolean("isFeedbackOnce", value);
    }

    public boolean isTranslateOnce() {
        return getBoolean("isTranslateOnce", false);
    }

    public void setTranslateOnce(boolean value) {
        putBoolean("isTranslateOnce", value);
    }

    public boolean isTranslateAudioOnce() {
        return getBoolean("isTranslateAudioOnce", false);
    }

    public void setTranslateAudioOnce(boolean value) {
        putBoolean("isTranslateAudioOnce", value);
    }

    public String getRecentSmiles() {
        // Empty string when nothing is saved; getRecentSmilesJson and saveRecentSmilesJson reach
        // this key.
        return getString("RecentSmiles", "");
    }

    public void setRecentSmiles(String value) {
        putString("RecentSmiles", value);
    }

    public String getFindPalSettings() {
        return getString("FindPalSettings", "");
    }

    public void setFindPalSettings(String value) {
        putString("FindPalSettings", value);
    }

    public void setTpData(String value) {
        putString("TPData", value);
    }

    public String getTpData() {
        return getString("TPData", "");
    }

    public void setTpdlStep(int value){
        putInt("TPDLStep", value);
    }

    public int getTpdlStep(){
        // TPDL step and launch count both read 0 until written.
        return getInt("TPDLStep", 0);
    }

    public int getTpdlLaunchCount() {
        return getInt("TPDLLaunchCount", 0);
    }

    public void setTpdlLaunchCount(int value) {
        putInt("TPDLLaunchCount", value);
    }

    public int getChatSearchTab() {
        return getInt("ChatSearchTab", 0);
    }

    public void setChatSearchTab(int value) {
        putInt("ChatSearchTab", value);
    }

    public void setVerPhnMbr(String number) {
        putString("VerPhnMbr", number);
    }

    public String getVerPhnMbr() {
        // Empty string until set; getVerifyJson reads this key.
        return getString("VerPhnMbr", "");
    }

    public void setVerPhnLock(String number) {
        putString("VerPhnLock", number);
    }

    public String getVerPhnLock() {
        // Empty string until set; getUserJson and saveLimiterJson reach this key.
        return getString("VerPhnLock", "");
    }

    public void setDafValue(String value) {
        putString("daf_v", value);
    }

    public String getDaeqfValue() {
        // Empty string until set; setCachedValue also writes here.
        return getString("daeqf_v", "");
    }

    public void setDaeqfValue(String value) {
        putString("daeqf_v", value);
    }

    public void setPmeqTimestamps(List<Long> list) {
        // getPmeqTimestamps parses the stored entries back through longConverter.
        putStringList("pmeqts", list);
    }

    public List<Long> getPmeqTimestamps() {
        return getList("pmeqts", longConverter);
    }

    // Parses stored strings back to longs; unparsable entries map to null
    private Mapper<String, Long> longConverter = new Mapper<String, Long>() {
        @Override
        public Long map(String value) {
            try {
                // A value past the long range throws too and takes the null path.
                return Long.valueOf(value);
            }catch (Exception e){
                return null;
            }
        }
    };


    public Set<String> getStringSet(){
        // Identity mapper over the "li" list; copying into a HashSet drops duplicates and order.
        return new HashSet<>(getList("li", new Mapper<String, String>() {
            @Override
            public String map(String value) {
                return value;
            }
        }));
    }

    public void setStringSet(Set<String> set){
            // Written under "li", the key getStringSet and getInvitedUserIds read.
            putStringList("li", set);
    }

    public void setTooltipSet(Set<String> set){
        putStringList("ttli", set);
    }

    public void setFirstTooltipShown(boolean value){
        putBoolean("fsttli", value);
    }

    /**
     * Rewinds tooltip state and the guidelines counter only; per-locale choices, one-time flags,
     * reconnect values and verification strings stay as they are.
     */
    public void resetSettings(){
        //Tooltips
        setToolTipTextChats("");
        setToolTipTextCount(0);
        setToolTipPhrasebookChats("");
        setToolTipPhrasebookCount(0);
        setToolTipMainChats("");
        setToolTipMainCount(0);
        setToolTipRecordChats("");
        setToolTipRecordCount(0);
        setToolTipRecordTranslateChats("");
        setToolTipRecordTranslateCount(0);

        setTtPbLang("");
        setTtPbLangCount(0);
        setTtStartGame("");
        setTtStartGameCount(0);
        setTtGameInvite("");
        setTtGameInviteCount(0);
        setTtEndGameCtxt("");
        setTtEndGameCtxtCount(0);
        setTtSwitchToGame("");
        setTtSwitchToGameCount(0);
        // An empty set clears the tooltip list stored under "ttli".
        setTooltipSet(new HashSet<String>());
        // Writes true, not false, so after a reset the first tooltip counts as shown.
        setFirstTooltipShown(true);
        setCommunityGuidelines(0);
    }

    // Other names the callers use for the settings above.
    public ChatEnums.InputMode getInputMode(String locale) {
        // Same key as getChatInputControl, so this also stores PHRASE_BOOK on the first read of an
        // unset locale.
        return getChatInputControl(locale);
    }

    public void setInputMode(String locale, ChatEnums.InputMode value) {
        setChatInputControl(locale, value);
    }

    public int getReconnectAttempts() {
        return getChatReconnectingAttempt();
    }

    public void setReconnectAttempts(int value) {
        setChatReconnectingAttempt(value);
    }

    public long getReconnectErrorTime() {
        return getChatStartAutoReconnectingTime();
    }

    public void setReconnectErrorTime(long value) {
        setChatStartAutoReconnectingTime(value);
    }

    public String getTranslateLanguage(String locale) {
        // Returns null for a locale with no saved target language, as getTranslateLocale does.
        return getTranslateLocale(locale);
    }

    public void setTranslateLanguage(String locale, String value) {
        setTranslateLocale(locale, value);
    }

    public int getLastPhrasebook(String locale) {
        // -1 when nothing is saved for the locale.
        return getPhraseBookId(locale);
    }

    public void setLastPhrasebook(int value, String locale) {
        setPhraseBookId(value, locale);
    }

    public int getLastCategory(String locale) {
        // The last category is kept under the phraseBookIdGame key.
        return getPhraseBookIdGame(locale);
    }

    public void setLastCategory(int value, String locale) {
        setPhraseBookIdGame(value, locale);
    }

    public int getLastProduct(String locale) {
        // The last product is kept under the pbIdLesson key.
        return getPbIdLesson(locale);
    }

    public void saveLastProduct(int value, String locale) {
        setPbIdLesson(value, locale);
    }

    public boolean isSearchTracked() {
        return isPbSearchOnce();
    }

    public void setSearchTracked(boolean value) {
        setPbSearchOnce(value);
    }

    public boolean isCategoryTracked() {
        // isCategoryTracked and isCategoryHintShown share isPBCategoryOnce, so setting either one
        // sets both.
        return isPbCategoryOnce();
    }

    public void setCategoryTracked(boolean value) {
        setPbCategoryOnce(value);
    }

    public boolean isCategoryHintShown() {
        return isPbCategoryOnce();
    }

    public void setCategoryHintShown(boolean value) {
        setPbCategoryOnce(value);
    }

    public boolean isVocabHintShown() {
        // The vocab hint and vocab list share isShowVocabListOnce; one write changes both.
        return isShowVocabListOnce();
    }

    public void setVocabHintShown(boolean value) {
        setShowVocabListOnce(value);
    }

    public boolean isVocabListShown() {
        return isShowVocabListOnce();
    }

    public void setVocabListShown(boolean value) {
        setShowVocabListOnce(value);
    }

    public boolean isTranslateTextShown() {
        return isTranslateOnce();
    }

    public void setTranslateTextShown(boolean value) {
        setTranslateOnce(value);
    }

    public boolean isGetStartedComplete() {
        // isGetStartedComplete and setFirstTime both use isFeedbackOnce.
        return isFeedbackOnce();
    }

    public void setFirstTime(boolean value) {
        setFeedbackOnce(value);
    }

    public boolean isSendOnceLogged() {
        return isSendMirrorMessageOnce();
    }

    public void setSendOnceLogged(boolean value) {
        setSendMirrorMessageOnce(value);
    }

    public List<Long> getSessionToken() {
        // Returns the pmeqts list, the same one setPostTimestamps writes.
        return getPmeqTimestamps();
    }

    public void setPostTimestamps(List<Long> list) {
        setPmeqTimestamps(list);
    }

    public Set<String> getInvitedUserIds() {
        // A new HashSet copy on each call, so adding to it stores nothing; use setStringSet to
        // save.
        return getStringSet();
    }

    public String getRecentSmilesJson() {
        return getRecentSmiles();
    }

    public void saveRecentSmilesJson(String value) {
        setRecentSmiles(value);
    }

    /**
     * The phone verification storage (number, country, date) as JSON.
     */
    public String getVerifyJson() {
        return getVerPhnMbr();
    }

    public void setUserJson(String value) {
        setVerPhnMbr(value);
    }

    /**
     * The verification attempt limiter as JSON.
     */
    public String getUserJson() {
        return getVerPhnLock();
    }

    public void saveLimiterJson(String value) {
        setVerPhnLock(value);
    }

    public String getSessionVersionMarker() {
        // Empty string until a marker is saved.
        return getString("sessionVersionMarker", "");
    }

    public void setSessionVersionMarker(String value) {
        putString("sessionVersionMarker", value);
    }

    public void setSessionMarker(String value) {
        putString("sessionMarker", value);
    }

    public boolean hasPendingNotice(String chatId) {
        // The key is "lessonNotice-" plus the chat id; false when that key was never written.
        return getBoolean(formatKey("lessonNotice", chatId), false);
    }

    public String getString(String key) {
        // Unlike the typed getters, a missing key gives null.
        return getString(key, null);
    }

    @Override
    public void putString(String key, String value) {
        // Delegates unchanged to PreferenceStore.putString; every string setter in this class goes
        // through it.
        super.putString(key, value);
    }

    /**
     * Drops the cached find-pal settings of this user.
     */
    public void clearCache() {
        // Writes "", which is also the default of getFindPalSettings, so a cleared value reads the
        // same as one never set.
        setFindPalSettings("");
    }

    public void setCachedValue(String value) {
        // Writes daeqf_v, read back by getDaeqfValue.
        setDaeqfValue(value);
    }

    public boolean isShowUserIds() {
        // Comes from AppConfig's local settings, not from this user's store.
        return AppConfig.getInstance().getLocalSettings().isUserIdShown();
    }

    public boolean isTranslateAudioHintShown() {
        // Shares the isTranslateAudioOnce key, default false.
        return isTranslateAudioOnce();
    }

    public void setTranslateAudioHintShown(boolean value) {
        setTranslateAudioOnce(value);
    }

    /**
     * True the first time it is asked for a pal; the pal is remembered, so later calls give false.
     */
    public boolean isFirstGameWith(String palId) {
        // The gamePals list is read fresh on each call; with "a" stored, "b" gives true and saves
        // ["a","b"], then "a" or "b" again gives false.
        List<String> pals = getList("gamePals", new Mapper<String, String>() {
            @Override
            public String map(String value) {
                return value;
            }
        });
        // The match uses String equals, so ids that differ only in case count as different pals.
        if (pals.contains(palId))
            return false;
        pals.add(palId);
        // Writing the grown list back is what makes the next call for this pal return false; the
        // list has no size cap.
        putStringList("gamePals", pals);
        return true;
    }
}
