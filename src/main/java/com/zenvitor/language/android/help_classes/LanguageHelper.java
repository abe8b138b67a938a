/*
 * Picks the language code the app works in and turns catalog languages into display text. A code
 * comes from the profile's stored app language or the device locale, mapped onto the codes in the
 * static table and replaced by the default language when not among them. Display names and labels
 * come from the session's language catalog through fallback chains: the requested code, then the
 * device language, then the default language, then the catalog's own name or label. Many public
 * methods are other names for these lookups.
 */
package com.zenvitor.language.android.help_classes;

import android.text.TextUtils;
import android.util.Pair;

import com.zenvitor.android.common.help_classes.BaseLanguageHelper;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LanguageHelper extends BaseLanguageHelper {

    /**
     * Appends the profile language, lowercased, as a query parameter; an empty url or language
     * returns url unchanged. Example: "/help" with zh-CN gives "/help?lang=zh-cn".
     */
    public static String withLangParam(String url) {
        String deviceLang = LanguageHelper.getProfileLanguage();
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(deviceLang))
            return url;
        return url + "?lang=" + deviceLang.toLowerCase();
    }

    public static Set<String> getSupportedLanguages() {
        // Built once from the table and cached. Only entries of level NONE are added, which with
        // the current table is all sixteen codes, including those whose enabled flag is false.
        if (supportedLanguages == null) {
            supportedLanguages = new HashSet<>();

            for (LanguageInfo languageInfo : languages.values()) {
                switch (languageInfo.getLevel()) {
                    case NONE:
                        supportedLanguages.add(languageInfo.getCode());
                        break;
                }
            }
        }
        return supportedLanguages;
    }

    public static LanguageInfo getLanguageInfo(String languageCode) {
        // Null for a code not in the table.
        return languages.get(languageCode);
    }

    public static String getProfileLanguage() {
        return resolveLanguage((ProfileContext) SessionManager.currentProfile());
    }

    public static String resolveLanguage(ProfileContext appContext) {
        String deviceLanguage;
        try {
            // A null context means the device language; any failure reading the profile is logged
            // and also ends in the device language.
            deviceLanguage = appContext != null ? getAppLanguage(appContext.getProfileInfo()) : getDeviceLanguage();
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
            deviceLanguage = getDeviceLanguage();
        }
        return deviceLanguage;
    }

    /**
     * The app language the profile keeps ("appLangCur"); the device language while it has none.
     */
    private static String getAppLanguage(com.zenvitor.language.android.entities.profile.ProfileInfo info) {
        String language = info.getAppLangCur();
        return TextUtils.isEmpty(language) ? getDeviceLanguage() : language;
    }

    /**
     * The code of simplified Chinese, as getDeviceLanguage gives it.
     */
    public static String getChineseLanguage() {
        return "zh-CN";
    }

    public static String getDeviceLanguage() {
        Locale currentLocale = Locale.getDefault();
        String language;
        // The Chinese sets are matched on the whole Locale, so region and script count;
        // Russian-group languages collapse to "ru"; others keep only the language part. Example: a
        // pt_BR locale yields "pt", which is in the table and returned; a language missing from
        // the table yields the default language.
        if (simplifiedChineseLocales.contains(currentLocale)) {
            language = "zh-CN";
        } else if (traditionalChineseLocales.contains(currentLocale)) {
            language = "zh-TW";
        } else if (russianLanguages.contains(currentLocale.getLanguage())) {
            language = "ru";
        } else {
            language = currentLocale.getLanguage();
        }

        if (getSupportedLanguages().contains(language)) {
            return language;
        } else {
            return getDefaultLanguage();
        }
    }

    public static String resolveProfileLanguage(ProfileSession session) {
        return resolveLanguageFor(LanguageHelper.resolveLanguage((ProfileContext) session), session);
    }

    public static String resolveLanguageFor(String code, ProfileSession session) {
        // The code is turned back into a Locale so resolveLocaleName can test it against the same
        // locale sets as getDeviceLanguage.
        Locale deviceLocale = toLocale(code);
        return resolveLocaleName(deviceLocale, session);
    }

    private static String resolveLocaleName(Locale deviceLocale, ProfileSession session) {
        // A catalog entry counts only when it exists, is enabled and is an interface language; its
        // label is returned. Each Chinese variant falls back to the other, a Russian-group
        // language falls back to "ru", and other languages have no second choice. With nothing
        // usable the fallback name is returned. Example: a simplified-Chinese locale with zh-CN
        // disabled but zh-TW usable gives the zh-TW label.
        String sLanguagePhrase;
        if (simplifiedChineseLocales.contains(deviceLocale)) {
            com.zenvitor.language.android.servers.web.catalog.LanguageInfo languageInfo = session.getLanguages().find("zh-CN");
            if (languageInfo != null && languageInfo.getFeatures().isEnabled() && languageInfo.getFeatures().isInterfaceLanguage())
                sLanguagePhrase = languageInfo.getLabel();
            else {
                languageInfo = session.getLanguages().find("zh-TW");
                if (languageInfo != null && languageInfo.getFeatures().isEnabled() && languageInfo.getFeatures().isInterfaceLanguage())
                    sLanguagePhrase = languageInfo.getLabel();
                else
                    sLanguagePhrase = getFallbackName();
            }
        } else if (traditionalChineseLocales.contains(deviceLocale)) {
            com.zenvitor.language.android.servers.web.catalog.LanguageInfo languageInfo = session.getLanguages().find("zh-TW");
            if (languageInfo != null && languageInfo.getFeatures().isEnabled() && languageInfo.getFeatures().isInterfaceLanguage())
                sLanguagePhrase = languageInfo.getLabel();
            else {
                languageInfo = session.getLanguages().find("zh-CN");
                if (languageInfo != null && languageInfo.getFeatures().isEnabled() && languageInfo.getFeatures().isInterfaceLanguage())
                    sLanguagePhrase = languageInfo.getLabel();
                else
                    sLanguagePhrase = getFallbackName();
            }
        } else if (russianLanguages.contains(deviceLocale.getLanguage())) {
            com.zenvitor.language.android.servers.web.catalog.LanguageInfo languageInfo = session.getLanguages().find(deviceLocale.getLanguage());
            if (languageInfo != null && languageInfo.getFeatures().isEnabled() && languageInfo.getFeatures().isInterfaceLanguage())
                sLanguagePhrase = languageInfo.getLabel();
            else {
                languageInfo = session.getLanguages().find("ru");
                if (languageInfo != null && languageInfo.getFeatures().isEnabled() && languageInfo.getFeatures().isInterfaceLanguage())
                    sLanguagePhrase = languageInfo.getLabel();
                else
                    sLanguagePhrase = getFallbackName();
            }
        } else {
            com.zenvitor.language.android.servers.web.catalog.LanguageInfo languageInfo = session.getLanguages().find(deviceLocale.getLanguage());
            if (languageInfo != null && languageInfo.getFeatures().isEnabled() && languageInfo.getFeatures().isInterfaceLanguage())
                sLanguagePhrase = languageInfo.getLabel();
            else
                sLanguagePhrase = getFallbackName();
        }
        return sLanguagePhrase;
    }

    public static String formatTitle(com.zenvitor.language.android.servers.web.catalog.LanguageInfo languageInfo, String languageCode, boolean shortName) {
        Pair<String, String> item = null;
        try {
            // Name and region of the translation in languageCode; the tries below run only while
            // the name is empty.
            item = extractNames(languageInfo.getTranslations(), languageCode, shortName);

            String languageFromCode = null;
            if (TextUtils.isEmpty(item.first)) {
                languageFromCode = getDeviceLanguage();
                // Second try is the device language, skipped when it equals languageCode or has no
                // translation.
                if (languageFromCode.compareTo(languageCode) != 0 && languageInfo.getTranslations().containsKey(languageFromCode))
                    item = extractNames(languageInfo.getTranslations(), languageFromCode, shortName);
            }

            // Third try is the default language, skipped when it was already tried as the device
            // language.
            if (TextUtils.isEmpty(item.first) && (languageFromCode == null || languageFromCode.compareTo(getDefaultLanguage()) != 0) && languageInfo.getTranslations().containsKey(getDefaultLanguage()))
                item = extractNames(languageInfo.getTranslations(), getDefaultLanguage(), shortName);

            // Last resort is the catalog's own name, with no region.
            if (TextUtils.isEmpty(item.first))
                item = new Pair<>(languageInfo.getName(), null);
        } catch (Exception ex) {
            // Any failure is logged. item keeps the last pair assigned, and stays null only when
            // the first lookup threw, which makes the result null.
            AppLogger.logThrowable(ex);
        }

        // In debug mode a non-empty region is appended in brackets, so name N and region R give "N
        // [R]"; otherwise only the name is returned.
        return item == null ? null : AppConfig.getInstance().getLocalSettings().isDebugMode() && !TextUtils.isEmpty(item.second) ? String.format("%s [%s]", item.first, item.second) : item.first;
    }

    /**
     * Returns (name, region), both null when language has no translation; shortName prefers the
     * spoken title and falls back to the full title.
     */
    private static Pair<String, String> extractNames(Map<String, com.zenvitor.android.common.servers.language.Language> stringPalLanguageMap, String language, boolean shortName) {
        String name = null;
        String region = null;
        boolean hasCode = stringPalLanguageMap.containsKey(language);
        if (hasCode) {
            com.zenvitor.android.common.servers.language.Language palLanguage = stringPalLanguageMap.get(language);
            region = palLanguage.getOrdering().getOrderName();
            if (shortName) {
                name = palLanguage.getSpokenTitle();
                if (TextUtils.isEmpty(name))
                    name = palLanguage.getTitle();
            } else
                name = palLanguage.getTitle();
        }
        return new Pair<>(name, region);
    }

    public static String resolveEntityName(ProfileSession session, com.zenvitor.language.android.servers.web.catalog.LanguageInfo entity) {
        String deviceLanguage = resolveLanguage((ProfileContext) session);
        return resolveEntryText(entity, deviceLanguage);
    }

    public static String resolveEntryText(com.zenvitor.language.android.servers.web.catalog.LanguageInfo entity, String code) {
        // Uses short titles, trying the requested code, then the device language, then the default
        // language, then the entity's label.
        String name = entity.getTranslations().containsKey(code) ? entity.getTranslations().get(code).getShortTitle() : null;

        String deviceLanguage = getDeviceLanguage();
        if (deviceLanguage.compareTo(code) != 0 && TextUtils.isEmpty(name) && entity.getTranslations().containsKey(deviceLanguage))
            name = entity.getTranslations().get(deviceLanguage).getShortTitle();

        String defaultLanguageCode = getDefaultLanguage();
        // Skipped when the device language is the default, since an earlier step then already
        // tried that code.
        if (deviceLanguage.compareTo(defaultLanguageCode) != 0 && TextUtils.isEmpty(name) && entity.getTranslations().containsKey(defaultLanguageCode))
            name = entity.getTranslations().get(defaultLanguageCode).getShortTitle();

        return TextUtils.isEmpty(name) ? entity.getLabel() : name;
    }

    static List<LocaleRecord> extractCodes(final List<LocaleRecord> supported) {
        // Returns copies made by LocaleRecord.copy in the same order, so callers can change them
        // without touching the input records.
        List<LocaleRecord> items = new ArrayList<>(supported.size());
        for (LocaleRecord localeRecord : supported) {
            items.add(localeRecord.copy());
        }
        return items;
    }

    public static boolean isEnabledFor(String code, ProfileSession session) {
        com.zenvitor.language.android.servers.web.catalog.LanguageInfo info = session.getLanguages().find(code);
        // Needs the catalog entry to be enabled and learnable, unlike resolveLocaleName, which
        // asks for an interface language.
        return info != null && info.getFeatures().isEnabled() && info.getFeatures().isLearnable();
    }

    public static List<LocaleRecord> removeDuplicates(List<LocaleRecord> items) {
        // Null or empty input comes back as the same object; otherwise a new list is built.
        if (items == null || items.isEmpty()) return items;

        List<LocaleRecord> languages = new ArrayList<>();

        Set<Object> set = new HashSet<>();
        for (LocaleRecord i : items) {
            // The first record for each getLocale value is kept and order is preserved; equality
            // is that value's equals and hashCode.
            if (set.add(i.getLocale())) {
                languages.add(i);
            }
        }
        return languages;
    }

    public static List<LocaleRecord> sortItems(final List<LocaleRecord> languages) {
        // Sorts a copy, leaving the caller's list in its order.
        List<LocaleRecord> items = new ArrayList<>(languages);
        Collections.sort(items, LocaleRecord.SORT_COMPARATOR);
        return items;
    }

    public static boolean isChineseLanguage() {
        return isChineseCode(getProfileLanguage());
    }

    public static boolean isChineseCode(String code) {
        // code must be non-null; only the two exact codes match.
        return code.equals("zh-CN") || code.equals("zh-TW");
    }

    public static boolean isSimplifiedChinese() {
        return isSimplifiedChineseCode(getProfileLanguage());
    }

    public static boolean isSimplifiedChineseCode(String code) {
        // Also true whenever the device language is zh-CN, whatever code is passed.
        return code.equals("zh-CN") || getDeviceLanguage().equals("zh-CN");
    }

    // Other names the callers use for the lookups above.
    public static Set<String> getAppLanguages() {
        return getSupportedLanguages();
    }

    public static boolean isLanguageSupported(String code, ProfileSession session) {
        return isEnabledFor(code, session);
    }

    public static String getSystemLanguage() {
        return getDeviceLanguage();
    }

    public static String getDeviceLocale() {
        return getDeviceLanguage();
    }

    /**
     * The language the interface shows when no language is chosen: the device language.
     */
    public static String getUiLanguage() {
        return getDeviceLanguage();
    }

    public static String getInterfaceLocale(ProfileContext appContext) {
        return resolveLanguage(appContext);
    }

    public static String getChatDefaultLanguage() {
        return getDefaultLanguage();
    }

    /***
     * ****************************** ATTRIBUTES ******************************
     ***/
    private static final Map<String, LanguageInfo> languages = new LinkedHashMap<>();
    static {
        // The LinkedHashMap keeps insertion order and the key is the entry's code. Every entry has
        // level NONE, so getSupportedLanguages takes them all.
        languages.put("en", new LanguageInfo("en", Level.NONE, true));
        languages.put("de", new LanguageInfo("de", Level.NONE, true));
        languages.put("es", new LanguageInfo("es", Level.NONE, true));
        languages.put("fr", new LanguageInfo("fr", Level.NONE, true));
        languages.put("hi", new LanguageInfo("hi", Level.NONE, true));
        languages.put("it", new LanguageInfo("it", Level.NONE, true));
        languages.put("ja", new LanguageInfo("ja", Level.NONE, true));
        languages.put("ko", new LanguageInfo("ko", Level.NONE, false));
        languages.put("nl", new LanguageInfo("nl", Level.NONE, true));
        languages.put("pt", new LanguageInfo("pt", Level.NONE, true));
        languages.put("ru", new LanguageInfo("ru", Level.NONE, true));
        languages.put("th", new LanguageInfo("th", Level.NONE, true));
        languages.put("tr", new LanguageInfo("tr", Level.NONE, true));
        languages.put("vi", new LanguageInfo("vi", Level.NONE, true));
        languages.put("zh-CN", new LanguageInfo("zh-CN", Level.NONE, false));
        languages.put("zh-TW", new LanguageInfo("zh-TW", Level.NONE, false));
    }

    /**
     * Filled lazily by getSupportedLanguages and never rebuilt.
     */
    private static Set<String> supportedLanguages;

    /***
     * ****************************** ENTITY ******************************
     ***/
    public static class LanguageInfo {
        /**
         * Entries of the static code table; this is not the catalog LanguageInfo from the session,
         * which the other methods name by full package.
         */
        private final String code;
        private final Level level;
        private final boolean enabled;

        public LanguageInfo(String code, Level level, boolean enabled) {
            this.code = code;
            this.level = level;
            this.enabled = enabled;
        }

        public String getCode() {
            return code;
        }

        public Level getLevel() {
            return level;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isSameCode(LanguageInfo other) {
            // other must be non-null.
            return getCode().equals(other.getCode());
        }
    }
}
