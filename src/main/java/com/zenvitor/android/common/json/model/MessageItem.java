package com.zenvitor.android.common.json.model;

import com.zenvitor.android.common.models.Maintenance;

import org.json.JSONObject;

/**
 * A maintenance or availability notice: a code (0 none, 1 and 2 server maintenance or an obsolete
 * version, -10 no connection, -11 session service down), whether it blocks the app, the minimum
 * version and texts by language. Built from the server's JSON or locally from a code.
 */
public class MessageItem extends Maintenance {
	public static final MessageItem EMPTY = new MessageItem(0);

	public MessageItem(int code) {
		super();
		putInt("code", code);
	}

	public MessageItem(String json) {
		super(json);
	}

	public MessageItem(JSONObject json) {
		super(json);
	}

	public int getCode() {
		return getIntOr("code", 0);
	}

	/** Code 0: nothing is wrong. */
	public boolean isSuccess() {
		return getCode() == 0;
	}

	/** Whether the notice blocks the app. */
	public boolean isRequired() {
		return getBooleanOr("required", false);
	}

	public MessageItem setRequired(boolean required) {
		putBoolean("required", required);
		return this;
	}

	/** The app version the notice asks for. */
	public String getVersion() {
		return getStringOr("version", "");
	}

	public boolean hasVersion() {
		return has("version") && getVersion().length() > 0;
	}

	public MessageItem setVersion(String version) {
		putValue("version", version);
		return this;
	}

	/** How the app reacts to the notice. */
	public int getRule() {
		return getIntOr("rule", 0);
	}

	/** The app can be used while the notice is not blocking or nothing is wrong. */
	public boolean isAvailable() {
		return isSuccess() || !isRequired();
	}

	/** Nothing keeps the app from being used: isAvailable. */
	public boolean isOk() {
		return isAvailable();
	}

	/** The notice is in force: it blocks the app ("required"); others read as EMPTY. */
	public boolean isValid() {
		return isRequired();
	}

	/** Code 1: the server is in maintenance (the authorize flow retries). */
	public boolean isMaintenance() {
		return getCode() == 1;
	}

	/** The notice asks for the account to be reloaded: a rule is set. */
	public boolean needsRefresh() {
		return getRule() != 0;
	}

	/** The upgrade text in the language: the header, "" when there is none. */
	public String getUpgradeMessage(String language) {
		return getHeader(language);
	}

	/** Sets whether it blocks the app and returns this notice, ready to be broadcast. */
	public Maintenance build(boolean required) {
		setRequired(required);
		return this;
	}

	/** The header text in the language, "" when there is none. */
	public String getHeader(String language) {
		return localized("header", language);
	}

	/** The message text in the language, "" when there is none. */
	public String getMessage(String language) {
		return localized("message", language);
	}

	private String localized(String key, String language) {
		JSONObject texts = getJsonObject(key);
		if (texts == null)
			return getStringOr(key, "");
		String text = language != null ? texts.optString(language, "") : "";
		return text.length() > 0 ? text : texts.optString("en", "");
	}
}
