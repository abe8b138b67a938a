/*
 * Wraps one country entry of a JSON catalog and reads each field lazily, caching it on first
 * access. getLabel builds an icon URL. For a logged-in user it first tries the iconChina keys
 * inside a nested "iconData" JSON string, and otherwise uses the iconUrl keys of the entry itself.
 * pickLocalized chooses between the 1x and 2x key of a pair. getData and getTranslation turn
 * nested JSON into Country and Payload objects and fall back to empty ones, so callers never
 * receive null from them.
 */
package com.zenvitor.language.android.servers.web.catalog;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.servers.language.Country;
import com.zenvitor.android.common.servers.language.Payload;
import com.zenvitor.language.android.chatitem.Labeled;
import com.zenvitor.language.android.servers.ServerRegistry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryInfo extends JsonWrapper implements Labeled {
	private String shortName;
	private String name;
	private String icon;
	private Country data;
	private Payload translation;
	/**
	 * -1 marks "not read yet"; a missing "sortKey" is cached as 0.
	 */
	private int sortKey = -1;

	public CountryInfo(JSONObject js) {
		super(js);
	}

	public CountryInfo() {}
	
	public String getShortName() {
		if (shortName == null)
			shortName = getStringOr("shortName", "");
		return shortName;
	}
	
	public String getName() {
		if (name == null)
			name = getStringOr("name", "");
		return name;
	}

	@Override
	public String getLabel() {
		// The result is computed once, so the login state at the first call decides the icon for
		// the life of this object; an empty string result is cached too.
		if (icon == null) {
			boolean isLoggedIn = false;
			try {
				// Any failure of the login check is treated as logged out.
				isLoggedIn = ServerRegistry.isLoggedIn();
			} catch (Exception ignored) {
			}

			if (isLoggedIn) {
				// "iconData" holds JSON as a string, so it is parsed here; malformed text is
				// ignored and the top-level iconUrl keys are used instead.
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

	public Country getData() {
		if (data == null) {
			try {
				// The "data" field is a JSON string; missing it yields "" and a parse failure,
				// which falls back to an empty Country.
				data = new Country(getStringOr("data", ""));
			} catch (JSONException e) {
				data = new Country(new JSONObject());
			}
		}
		return data;
	}

	private static String pickLocalized(String primary, String primary2x,
			JSONObject node) {
		// On a high-density device the 2x key is tried first and the 1x key is the fallback;
		// elsewhere the order is reversed. If both keys are absent the result is "".
		boolean isPrc = AppInfo.DeviceInfo.isHighDensity();
		String requested = isPrc ? primary2x : primary;
		String fallback = isPrc ? primary : primary2x;
		String value = node.optString(requested, null);
		return value != null ? value : node.optString(fallback, "");
	}
	
	public Payload getTranslation() {
		if (translation == null) {
			// Only the first element of "countryTranslations" is used; a missing or empty array,
			// or a failed conversion, leaves an empty Payload.
			JSONArray array = getJsonArray("countryTranslations");
			if (array != null && array.length() > 0) {
				try {
					translation = new Payload(array.getJSONObject(0));
				} catch (Exception ignored) {
				}
			}
			if (translation == null)
				translation = new Payload();
		}
		return translation;
	}
	
	public int getSortKey() {
		if (sortKey < 0)
			sortKey = getIntOr("sortKey", 0);
		return sortKey;
	}
}
