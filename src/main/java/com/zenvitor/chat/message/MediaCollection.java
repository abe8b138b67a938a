/*
 * Holds MediaInfo entries by key from a JSON object, with "def" as the current key; when it is
 * missing, getOrDefault returns MediaInfo.EMPTY, whose setters do nothing, so writes to that
 * fallback are dropped.
 */
package com.zenvitor.chat.message;

import org.json.JSONObject;

public class MediaCollection extends JsonMapCollection<MediaInfo> {
    public MediaCollection() {
        super();
    }

    public MediaCollection(JSONObject json) {
        super(json);
    }

    @Override
    protected MediaInfo parseItem(final JSONObject json) {
        return toMediaInfo(json);
    }

    protected MediaInfo toMediaInfo(final JSONObject json) {
        return MediaInfo.fromJson(json);
    }

    @Override
    protected MediaInfo createDefault() {
        return getEmpty();
    }

    protected MediaInfo getEmpty() {
        return MediaInfo.EMPTY;
    }

    @Override
    protected String getKey() {
        return "def";
    }
}
