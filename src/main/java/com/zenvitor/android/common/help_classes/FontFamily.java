package com.zenvitor.android.common.help_classes;

import android.graphics.Typeface;

/**
 * The Roboto faces the controls use, taken from the system sans-serif families.
 */
public class FontFamily {

	public enum FontType {
		ROBOTO_REGULAR("sans-serif"),
		ROBOTO_MEDIUM("sans-serif-medium"),
		ROBOTO_LIGHT("sans-serif-light");

		private final String family;
		private Typeface typeface;

		FontType(String family) {
			this.family = family;
		}
	}

	/**
	 * Matches the enum name, case and '-' against '_' ignored; an unknown or empty name gives
	 * defaultType.
	 */
	public static FontType fromName(String name, FontType defaultType) {
		if (StringUtils.isEmpty(name))
			return defaultType;
		String key = name.trim().replace('-', '_');
		for (FontType type : FontType.values()) {
			if (type.name().equalsIgnoreCase(key))
				return type;
		}
		return defaultType;
	}

	/** The typeface is created once per type and kept. */
	public static synchronized Typeface typeface(FontType type) {
		if (type == null)
			return Typeface.DEFAULT;
		if (type.typeface == null)
			type.typeface = Typeface.create(type.family, Typeface.NORMAL);
		return type.typeface;
	}
}
