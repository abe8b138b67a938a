/*
 * Holds a status text, a code and a state, and decides whether the text can be used.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import android.text.TextUtils;

public class StatusInfo {
    /**
     * Empty text with state 2, so isUsable is false for it.
     */
    public static StatusInfo EMPTY = new StatusInfo("", 0, 2);

    private final int code;
    private final String text;
    private int state;

    public StatusInfo(String text, int code, int state) {
        this.text = text;
        this.code = code;
        this.state = state;
    }

    public String getText() {
        return text;
    }

    /**
     * The text is the auth token (AppPreferences.getAuthInfo).
     */
    public String getAccessToken() {
        return getText();
    }

    public int getCode() {
        return code;
    }

    /**
     * Requires non-empty text, code 1 or 2, and state 0. For example, ("abc", 2, 0) passes and
     * ("abc", 2, 1) fails.
     */
    public boolean isUsable() {
        return !isTextEmpty() && (getCode() == 2 || getCode() == 1) && getState() == 0;
    }

    public int getState() {
        return state;
    }

    public boolean isTextEmpty() {
        return TextUtils.isEmpty(getText());
    }
}
