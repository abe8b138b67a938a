/*
 * Holds the fields of one media request in a single Bundle under fixed string keys, and reads them
 * back with matching getters. Each setter except setApiType returns this, so calls can be chained.
 */
package com.zenvitor.language.android.servers.central.media;

import android.os.Bundle;

public class MediaRequest {
    private final Bundle _bundle;

    public MediaRequest() {
        _bundle = new Bundle();
    }

    public MediaRequest setFullUrl(String value) {
        _bundle.putString("fullUrl", value);
        return this;
    }

    public MediaRequest setThumbUrl(String value) {
        _bundle.putString("thumbUrl", value);
        return this;
    }

    /**
     * The Integer is unboxed for putInt, so passing null throws a NullPointerException instead of
     * clearing the key.
     */
    public MediaRequest setDuration(Integer value) {
        _bundle.putInt("duration", value);
        return this;
    }

    public MediaRequest setName(String value) {
        _bundle.putString("name", value);
        return this;
    }

    public MediaRequest setFileType(Integer value) {
        _bundle.putInt("fileType", value);
        return this;
    }

    /**
     * Unlike the other setters this returns nothing, so it has to be called on its own rather than
     * in a chain.
     */
    public void setApiType(int value) {
        _bundle.putInt("apiType", value);
    }

    /**
     * Bundle.getInt gives 0 when setFileType was never called, so 0 cannot be told apart from an
     * unset value.
     */
    public int getFileType() {
        return _bundle.getInt("fileType");
    }

    public String getFullUrl() {
        // Null when the URL was never set, which is Bundle.getString's result for a missing key.
        return _bundle.getString("fullUrl");
    }

    public String getThumbUrl() {
        return _bundle.getString("thumbUrl");
    }

    public String getName() {
        return _bundle.getString("name");
    }

    public int getApiType() { return _bundle.getInt("apiType"); }
}
