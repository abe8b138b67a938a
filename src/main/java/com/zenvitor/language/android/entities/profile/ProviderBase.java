/*
 * JSON-backed provider record: the provider id is read from "provider" with -1 when missing, while
 * "state" is read through getInt without a default.
 */
package com.zenvitor.language.android.entities.profile;

import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonWrapper;

public class ProviderBase extends JsonWrapper implements LevelEntry {

    ProviderBase(JSONObject joProviderBase) {
        super(joProviderBase);
    }

    @Override
    public int getProviderId() {
        return getIntOr("provider", -1);
    }

    @Override
    public int getState() {
        return getInt("state");
    }
}
