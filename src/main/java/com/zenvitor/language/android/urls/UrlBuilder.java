/*
 * Appends the lower-cased language as an lng query parameter to the link.
 */
package com.zenvitor.language.android.urls;

public class UrlBuilder {

	public static String buildUrl(String lang, String link) {
		return link + "?lng=" + lang.toLowerCase();
	}
}
