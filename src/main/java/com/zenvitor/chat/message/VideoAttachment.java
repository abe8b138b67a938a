/*
 * Describes a video attachment through twelve fields, each stored under its own short JSON key.
 * Alongside the URL and hash are thumbnail and video sizes, a date, a type and flags. The rest are
 * a source id, duration, byte count, angle and bitrate. fromJson reads every key with opt
 * defaults, and toJObject writes most fields only when they are non-zero or non-empty. EMPTY
 * ignores setThumbnailSize, while its setHash and setVideoUrl overrides pass through to the normal
 * setters.
 */
package com.zenvitor.chat.message;

import android.text.TextUtils;

import com.zenvitor.android.common.json.JsonUtils.JsonConvertible;
import com.zenvitor.chat.api_client.ApiLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAttachment implements JsonConvertible
{
    public static VideoAttachment fromJson(JSONObject aJObj){
        VideoAttachment result = new VideoAttachment();
        // A null object leaves numbers at 0 and strings null. Otherwise missing numeric keys read
        // as 0 and missing string keys as "".
        if (aJObj != null){
            result.setFlags(aJObj.optInt("flags"));
            result.setThumbnailSize(aJObj.optString("thSize"));
            result.setVideoUrl(aJObj.optString("v"));
            result.setHash(aJObj.optString("vHash"));
            result.setDate(aJObj.optString("vDate"));
            result.setSourceId(aJObj.optInt("src"));
            result.setSize(aJObj.optString("vSize"));
            result.setDuration(aJObj.optInt("dur"));
            result.setBytes(aJObj.optInt("vBytes"));
            result.setAngle(aJObj.optInt("angle"));
            result.setBitrate(aJObj.optInt("bitrate"));
            result.setType(aJObj.optString("vt"));
        }
        return result;
    }

    /**
     * A single shared instance, so a hash or URL set on it is seen by every user of EMPTY.
     */
    public static final VideoAttachment EMPTY = new VideoAttachment(){
        @Override
        public void setHash(String aHash) {
            super.setHash(aHash);
        }
        @Override
        public void setThumbnailSize(String thumbnailSoze) {}
        @Override
        public void setVideoUrl(String videoUrl) {
            super.setVideoUrl(videoUrl);
        }
    };

    private String thumbnailSize;
    private String videoUrl;
    private String hash;
    private String date;
    private String type;
    private int flags;
    private int sourceId;
    private String size;
    private int duration;
    private int bytes;
    private int angle;
    private int bitrate;

    public String getThumbnailSize() {
        return thumbnailSize;
    }

    public void setThumbnailSize(String aThumbnailSize){
        this.thumbnailSize = aThumbnailSize;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String aVideoUrl){
        this.videoUrl = aVideoUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String aType){
        this.type = aType;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String aHash) {
        this.hash = aHash;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int aFlags)
    {
        this.flags = aFlags;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String aDate) {
        this.date = aDate;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int aId) {
        this.sourceId = aId;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String aSize) {
        this.size = aSize;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int aDuration) {
        this.duration = aDuration;
    }

    public int getBytes() {
        return bytes;
    }

    public void setBytes(int aBytes) {
        this.bytes = aBytes;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int aAngle) {
        this.angle = aAngle;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int aBitrate) {
        this.bitrate = aBitrate;
    }

    @Override
    public JSONObject toJObject() throws JSONException
    {
        JSONObject json = new JSONObject();
        try
        {
            // Flags, src, angle and bitrate are written only when non-zero, and thSize, vt, vDate
            // and vSize only when non-empty. For example, a flags value of 0 writes no key,
            // fromJson then reads it back as 0, and the round trip keeps the value.
            int flags = getFlags();
            if(flags != 0)
                json.put("flags", flags);

            String thSize = getThumbnailSize();
            if(!TextUtils.isEmpty(thSize))
                json.put("thSize", thSize);

            String vt = getType();
            if(!TextUtils.isEmpty(vt))
                json.put("vt", vt);

            // v and vHash are always put, but a null value removes the key, so each is absent when
            // null.
            json.put("v", getVideoUrl());
            json.put("vHash", getHash());

            String vDate = getDate();
            if(!TextUtils.isEmpty(vDate))
                json.put("vDate", vDate);

            int src = getSourceId();
            if(src != 0)
                json.put("src", src);

            String vSize = getSize();
            if(!TextUtils.isEmpty(vSize))
                json.put("vSize", vSize);

            // dur and vBytes are written even when 0.
            json.put("dur", getDuration());
            json.put("vBytes", getBytes());


            int angle = getAngle();
            if(angle != 0)
                json.put("angle", angle);

            int bitrate = getBitrate();
            if(bitrate != 0)
                json.put("bitrate", bitrate);

        }catch(Exception ex){
            // Exceptions are logged and the object built so far is returned.
            ApiLogger.logError(ex);
        }
        return json;
    }
}
