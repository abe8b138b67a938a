package com.zenvitor.android.common.help_classes;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Language codes and locales the app's language helper builds on. Codes are ISO 639 language
 * codes, with "zh-CN" and "zh-TW" for the two Chinese scripts.
 */
public class BaseLanguageHelper {

	/** How far a language is supported. */
	public enum Level {
		NONE
	}

	private static final String DEFAULT_LANGUAGE = "en";

	/** Device locales written in simplified Chinese, with and without the script tag. */
	protected static final Set<Locale> simplifiedChineseLocales = Collections.unmodifiableSet(new HashSet<Locale>(Arrays.asList(
			new Locale("zh", "CN"),
			new Locale("zh", "SG"),
			new Locale.Builder().setLanguage("zh").setScript("Hans").build(),
			new Locale.Builder().setLanguage("zh").setRegion("CN").setScript("Hans").build(),
			new Locale.Builder().setLanguage("zh").setRegion("SG").setScript("Hans").build())));

	/** Device locales written in traditional Chinese, with and without the script tag. */
	protected static final Set<Locale> traditionalChineseLocales = Collections.unmodifiableSet(new HashSet<Locale>(Arrays.asList(
			new Locale("zh", "TW"),
			new Locale("zh", "HK"),
			new Locale("zh", "MO"),
			new Locale.Builder().setLanguage("zh").setScript("Hant").build(),
			new Locale.Builder().setLanguage("zh").setRegion("TW").setScript("Hant").build(),
			new Locale.Builder().setLanguage("zh").setRegion("HK").setScript("Hant").build(),
			new Locale.Builder().setLanguage("zh").setRegion("MO").setScript("Hant").build())));

	/** Language codes for which Russian stands in when the language itself is not offered. */
	protected static final Set<String> russianLanguages = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			"ru", "uk", "be", "kk")));

	/** The language used when no other applies: English. */
	public static String getDefaultLanguage() {
		return DEFAULT_LANGUAGE;
	}

	/** The name of the default language, in that language. */
	protected static String getFallbackName() {
		Locale locale = new Locale(DEFAULT_LANGUAGE);
		return locale.getDisplayLanguage(locale);
	}

	/** The locale for a code: "zh-CN" gives zh_CN, "en" gives en. */
	protected static Locale toLocale(String code) {
		if (code == null)
			return new Locale(DEFAULT_LANGUAGE);
		String[] parts = code.split("[-_]", 2);
		return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
	}
}
