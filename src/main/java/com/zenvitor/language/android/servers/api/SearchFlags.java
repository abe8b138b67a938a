package com.zenvitor.language.android.servers.api;

/**
 * Pair of visibility flags. HIDDEN has both flags false and VISIBLE has both true.
 */
public class SearchFlags
{
	public static SearchFlags HIDDEN = new SearchFlags(false, false);
	public static SearchFlags VISIBLE = new SearchFlags(true, true);

	public SearchFlags(boolean isPrimary, boolean isSecondary) {
		primary = isPrimary;
		secondary = isSecondary;
	}

	private final boolean secondary;

	public boolean isSecondary() {
		return secondary;
	}

	private final boolean primary;

	public boolean isPrimary() {
		return primary;
	}

	/** The callers' name for the primary flag (the two flags are equal in HIDDEN and VISIBLE). */
	public boolean isVisible() {
		return primary;
	}
}
