/*
 * Holds a media link, hash and duration; fromJson reads them from JSON and toJObject writes them
 * back under the same three keys.
 */
package com.zenvitor.chat.message;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.chat.api_client.ApiLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfo implements JsonUtils.JsonConvertible {
    private String link;
    private String hash;
    private int duration;

    public static MediaInfo fromJson(final JSONObject json) {
        MediaInfo mediaInfo = new MediaInfo();
        // A null object yields an instance with null link and hash and duration 0; otherwise
        // absent fields become "" and 0.
        if (json != null) {
            mediaInfo.setLink(json.optString("link", ""));
            mediaInfo.setDuration(json.optInt("duration"));
            mediaInfo.setHash(json.optString("hash"));
        }
        return mediaInfo;
    }

    public String getLink() {
        return link;
    }

    public void setLink(final String link) {
        this.link = link;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(final String hash) {
        this.hash = hash;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    // Shared default instance; its setters ignore all changes
    public static final MediaInfo EMPTY = new MediaInfo() {
        @Override
        public void setDuration(int duration) {
        }

        @Override
        public void setLink(final String link) {
        }

        @Override
        public void setHash(final String hash) {
        }
    };

    @Override
    public JSONObject toJObject() throws JSONException {
        JSONObject json = new JSONObject();
        try {
            json.put("link", this.getLink());
            json.put("duration", this.getDuration());
            json.put("hash", this.getHash());
        } catch (Exception e) {
            ApiLogger.logError(e);
        }
        return json;
    }

    public String getUrl() {
        // Same value as getLink.
        return getLink();
    }
}
