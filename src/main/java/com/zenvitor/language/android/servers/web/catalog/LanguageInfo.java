/*
 * Wraps one language entry of a JSON catalog and reads its fields lazily, caching each on first
 * access. getLabel follows the same icon choice as the country entry. For a logged-in user it
 * first tries the iconChina pair inside the "iconData" JSON string, then the iconUrl pair of the
 * entry, and pickLocalized orders each pair by screen density. getTranslations builds a
 * locale-keyed map from "languageTranslations" once. getData parses the "data" string into
 * Features. getCode, getRank, getIcon, getIcon2x and getFeatures are aliases that return what
 * another getter returns.
 */
package com.zenvitor.language.android.servers.web.catalog;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.servers.language.Features;
import com.zenvitor.android.common.servers.language.Language;
import com.zenvitor.language.android.chatitem.Labeled;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.ServerRegistry;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageInfo extends JsonWrapper implements Labeled {
	private String shortName;
	private String name;
	private String icon;
	private Map<String, Language> translations;
	private Features data;
	private int sortKey = -1;
	private String iconUrl;
	private String iconUrl2x;

	public LanguageInfo(JSONObject js) {
		super(js);
	}
	
	public LanguageInfo() {}

	/**
	 * Presets name, short name and icon, so their getters and getLabel return these values without
	 * reading JSON; a null argument still falls back to JSON lookup.
	 */
	public LanguageInfo(String name, String shortName, String icon) {
		this.name = name;
		this.shortName = shortName;
		this.icon = icon;
	}

	public String getShortName() {
		if (shortName == null)
			shortName = getStringOr("shortName", "");
		return shortName;
	}

	public String getCode() {
		return getShortName();
	}

	public String getName() {
		if (name == null)
			name = getStringOr("name", "");
		return name;
	}

	@Override
	public String getLabel() {
		// Computed once: the login state at the first call decides the icon, and an empty result
		// is cached as well.
		if (icon == null) {
			boolean isLoggedIn = false;
			try {
				// A failing login check counts as logged out.
				isLoggedIn = ServerRegistry.isLoggedIn();
			} catch (Exception ignored) {
			}

			if (isLoggedIn) {
				// "iconData" is a JSON string; when it cannot be parsed, the top-level iconUrl
				// keys are used.
				String iconData = getString("iconData");
				if (iconData != null) {
					try {
						icon = pickLocalized("iconChina", "iconChina2x",
								new JSONObject(iconData));
					} catch (JSONException ignored) {
					}
				}
			}

			if (StringUtils.isEmpty(icon))
				icon = pickLocalized("iconUrl", "iconUrl2x", toJObject());
		}
		return icon;
	}

	public String getIconUrl() {
		if (iconUrl == null)
			iconUrl = getStringOr("iconUrl", "");
		return iconUrl;
	}

	public String getIconUrl2x() {
		if (iconUrl2x == null)
			iconUrl2x = getStringOr("iconUrl2x", "");
		return iconUrl2x;
	}

	public String getIcon() {
		return getIconUrl();
	}

	public String getIcon2x() {
		return getIconUrl2x();
	}

	private static String pickLocalized(String primary, String primary2x,
			JSONObject node) {
		// High-density devices try the 2x key first and fall back to the 1x key; other devices try
		// 1x first; "" when neither exists.
		boolean isPrc = AppInfo.DeviceInfo.isHighDensity();
		String requested = isPrc ? primary2x : primary;
		String fallback = isPrc ? primary : primary2x;
		String value = node.optString(requested, null);
		return value != null ? value : node.optString(fallback, "");
	}

	public int getSortKey() {
		// -1 means unread; a missing key is cached as 0.
		if (sortKey < 0)
			sortKey = getIntOr("sortKey", 0);
		return sortKey;
	}

	public int getRank() {
		return getSortKey();
	}

	public Map<String, Language> getTranslations() {
		// The map is built on the first call and then reused; a missing array leaves it empty.
		if (translations == null) {
			translations = new HashMap<String, Language>();
			JSONArray array = getJsonArray("languageTranslations");
			if (array != null) {
				for (int i = 0; i < array.length(); ++i) {
					try {
						// Entries with an empty locale are skipped, a later entry with the same
						// locale replaces an earlier one, and an element that fails to convert is
						// logged and skipped.
						Language lang = new Language(array.getJSONObject(i));
						if (!TextUtils.isEmpty(lang.getLocale()))
							translations.put(lang.getLocale(), lang);
					} catch (Exception e) {
						AppLogger.logThrowable(e);
					}
				}
			}
		}
		return translations;
	}

	public Features getData() {
		if (data == null) {
			try {
				// A missing or malformed "data" string yields an empty Features object instead of
				// an exception.
				data = new Features(getStringOr("data", ""));
			} catch (JSONException e) {
				data = new Features(new JSONObject());
			}
		}
		return data;
	}

	public Features getFeatures() {
		return getData();
	}
}
