/*
 * Read-only view of a user's online state parsed from JSON, exposing an activity status and a
 * last-seen string.
 */
package com.zenvitor.language.android.servers.central;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.help_classes.AppLogger;

import org.json.JSONObject;

public class OnlineStatus extends JsonWrapper {

	public static OnlineStatus EMPTY = new OnlineStatus();

	public OnlineStatus(JSONObject jsonObject) {
		super(jsonObject);
	}

	private OnlineStatus() {
	}

	public static OnlineStatus fromText(String text) {
		// Null, empty or unparsable text yields a fresh blank instance, with parse errors logged,
		// so this never returns null.
		if (!StringUtils.isEmpty((CharSequence) text)) {
			try {
				JSONObject jsonObject = new JSONObject(text);
				return new OnlineStatus(jsonObject);
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
		return new OnlineStatus();
	}

	/**
	 * Falls back to 0 when the key is missing. Only 1 counts as active.
	 */
	public int getActivityStatus() {
		return getIntOr("activityStatus", 0);
	}

	public boolean isActive() {
		return getActivityStatus() == 1;
	}

	public String getLastSeen() {
		return getStringOr("lastSeen", "");
	}

	/**
	 * True only for the EMPTY instance (not JsonWrapper.isBlank, which tests for an empty object).
	 */
	public boolean isEmpty() {
		return this.equals(EMPTY);
	}
}
