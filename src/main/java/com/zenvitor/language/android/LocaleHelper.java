/*
 * Keeps the app's UI language in step with a stored setting. init records the application context
 * and config, then applies the stored language, with the device language passed to the lookup.
 * Applying a language builds a localized context, publishes it through ProgramAccess and creates
 * the SoundPlayer instance again. changeLanguage saves the code, returns a localized context for
 * the caller and also reapplies the language to the stored application context. init must run
 * before the other methods, because they read settings.
 */
package com.zenvitor.language.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SoundPlayer;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

import java.util.Locale;

public class LocaleHelper {
    private static Context appContext;
    private static AppConfig settings;

    public static void init(Context context, AppConfig appConfig) {
        appContext = context;
        settings = appConfig;
        applyLocale(context, getCurrentLanguage());
    }

    /**
     * SoundPlayer is recreated only after the localized context has been published, so it is made
     * after the switch.
     */
    private static void applyLocale(Context context, String languageCode) {
        Context localized = updateContext(context, languageCode);
        ProgramAccess.setContext(localized);
        SoundPlayer.createInstance();
    }

    private static String getCurrentLanguage() {
        return settings.getLanguage(LanguageHelper.getDeviceLanguage());
    }

    public static Context createContextForLanguage(Context context, String languageCode) {
        // A code matching the stored one only gets a localized context. Any other code goes
        // through changeLanguage, which also saves it and reapplies it app-wide. languageCode must
        // not be null, since equals is called on it.
        boolean isActiveLanguage = languageCode.equals(getCurrentLanguage());
        return isActiveLanguage ?
                updateContext(context, languageCode) :
                changeLanguage(context, languageCode);
    }

    public static Locale getProfileLocale(ProfileSession profile) {
        // The profile must also be a ProfileContext, or the cast throws ClassCastException.
        return toLocale(LanguageHelper.resolveLanguage((ProfileContext) profile));
    }

    public static Context wrapContextForProfile(Context context, ProfileSession profile) {
        return changeLanguage(context, LanguageHelper.resolveLanguage((ProfileContext) profile));
    }

    public static Context changeLanguage(Context context, String languageCode) {
        // Saved first, so a later getCurrentLanguage returns the new code.
        settings.setLanguage(languageCode);
        Context localized = updateContext(context, languageCode);
        // Reapplied to the context given to init rather than the caller's, so ProgramAccess
        // receives an application-wide localized context.
        applyLocale(appContext, languageCode);
        return localized;
    }

    private static Context updateContext(Context context, String languageCode) {
        Locale locale = toLocale(languageCode);
        // From API 24 a new configuration context is returned. Older versions change the resources
        // in place and return the same context.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                applyConfiguration(context, locale) :
                applyLegacyConfiguration(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context applyConfiguration(Context context, Locale locale) {
        // Locale.setDefault changes the JVM-wide default, which also affects formatting outside
        // this class.
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        return context.createConfigurationContext(config);
    }

    private static Context applyLegacyConfiguration(Context context, Locale locale) {
        // The legacy path likewise sets the JVM default before updating resources.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context;
    }

    /**
     * Examples: an empty code gives Locale.US, "zh-CN" gives SIMPLIFIED_CHINESE and "de" gives new
     * Locale("de"). compareTo is an exact, case-sensitive match, so "zh-cn" goes to new
     * Locale("zh-cn").
     */
    private static Locale toLocale(String languageCode) {
        if (StringUtils.isEmpty(languageCode))
            return Locale.US;
        if (languageCode.compareTo("zh-CN") == 0)
            return Locale.SIMPLIFIED_CHINESE;
        if (languageCode.compareTo("zh-TW") == 0)
            return Locale.TRADITIONAL_CHINESE;
        return new Locale(languageCode);
    }
}
