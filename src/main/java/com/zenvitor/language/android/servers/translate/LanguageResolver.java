/*
 * Picks the profile's language code. An enabled locale record wins, then the stored fallback
 * locale if it is enabled, then the helper's default language, and "en" when there are no details
 * at all. getLanguage also saves the resolved language back to the profile as a new locale record.
 */
package com.zenvitor.language.android.servers.translate;

import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LocaleRecord;

public class LanguageResolver {

    public static String getLanguage(ProfileSession profile) {
        ProfileDetails profileDetails = profile.getProfileDetails();
        if (profileDetails != null) {
            LocaleRecord localeRecord = profileDetails.getLocaleRecord();
            if (localeRecord != null && LanguageHelper.isEnabledFor(localeRecord.getLocale(), profile))
                return localeRecord.getLocale();
            // Reached when the record is missing or not enabled; resolveLanguage checks the record
            // again and then falls back.
            String language = resolveLanguage(profileDetails, profile);
            localeRecord = new LocaleRecord();
            localeRecord.setLocale(language);
            localeRecord.setType(4);
            ProfileUpdate profileUpdate = SessionManager.createSession(profile.getProfileDetails());
            // The new record is saved only when createSession returns an update, but the language
            // is returned either way.
            if (profileUpdate != null) {
                profileUpdate.setLocaleRecord(localeRecord);
                SessionManager.saveSession(profileUpdate);
            }
            return language;
        }
        return "en";
    }

    public static String resolveLanguage(ProfileDetails details, ProfileSession profile) {
        LocaleRecord localeRecord = details.getLocaleRecord();
        if (localeRecord != null && LanguageHelper.isEnabledFor(localeRecord.getLocale(), profile))
            return localeRecord.getLocale();
        String language = getStoredLanguage(details);
        // For example, a stored fallback that is not enabled for the profile is replaced by the
        // default, so the result is always either a value that passed the check or the default.
        if (!LanguageHelper.isEnabledFor(language, profile))
            language = LanguageHelper.getDefaultLanguage();
        return language;
    }

    public static String getLanguageCode(ProfileSession profile) {
        return getStoredLanguage(profile.getProfileDetails());
    }

    /**
     * Returns the same stored code as getLanguageCode, not a display name.
     */
    public static String getLanguageName(ProfileSession profile) {
        return getStoredLanguage(profile.getProfileDetails());
    }

    public static String getStoredLanguage(ProfileDetails details) {
        // No enabled check is made here, so the fallback locale comes back as stored.
        if (details != null) {
            LocaleRecord exportLocale = details.getFallbackLocale();
            if (exportLocale != null)
                return exportLocale.getLocale();
        }
        return "en";
    }

}
