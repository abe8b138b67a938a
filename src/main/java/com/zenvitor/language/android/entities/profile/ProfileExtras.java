/*
 * Wraps a profile JSON section without binding any typed properties of its own.
 */
package com.zenvitor.language.android.entities.profile;

import org.json.JSONObject;

public class ProfileExtras extends ProfileBase {

    public ProfileExtras(JSONObject json) {
        super(json);
    }
}
