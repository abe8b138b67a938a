/*
 * Typed accessors over an Android Bundle under the keys "User", "ErrorResponse", "What" and
 * "Title". It wraps either a new bundle or one passed in, so the values can be read from a bundle
 * filled elsewhere.
 */
package com.zenvitor.language.android.entities.profile;

import android.os.Bundle;

public class ResultBundle {
    private final Bundle bundle;

    public ResultBundle() {
        this(new Bundle());
    }

    public ResultBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getUser() {
        return bundle.getString("User");
    }

    public void setUser(String user) {
        this.bundle.putString("User", user);
    }

    public void setErrorResponse(int code) {
        this.bundle.putInt("ErrorResponse", code);
    }

    /**
     * Returns -1 when no error code was stored.
     */
    public int getErrorResponse() {
        return this.bundle.getInt("ErrorResponse", -1);
    }

    public String getWhat() {
        return this.bundle.getString("What");
    }

    public void setWhat(String what) {
        this.bundle.putString("What", what);
    }

    /**
     * No setter is shown here for "Title", so the value is only read.
     */
    public String getTitle() {
        return this.bundle.getString("Title");
    }
}
