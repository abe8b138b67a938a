/*
 * Holds an image attachment's full and thumbnail URLs, their sizes and a hash. These are read from
 * and written to JSON under the keys imageFull, imageFullSize, imageThumbnail, imageThumbnailSize
 * and imageHash. fromJson and toJObject use the same keys, so a round trip keeps all five values.
 * EMPTY is a shared instance whose setters do nothing, so its fields stay null.
 */
package com.zenvitor.chat.message;

import com.zenvitor.android.common.json.JsonUtils.JsonConvertible;
import com.zenvitor.chat.api_client.ApiLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageAttachment implements JsonConvertible
{
    public static ImageAttachment fromJson(JSONObject aJObj){
        ImageAttachment result = new ImageAttachment();
        // A null object gives an attachment with every field null. Missing keys read as empty
        // strings.
        if (aJObj != null){
            result.setFullUrl(aJObj.optString("imageFull", ""));
            result.setFullSize(aJObj.optString("imageFullSize"));
            result.setThumbUrl(aJObj.optString("imageThumbnail", ""));
            result.setThumbSize(aJObj.optString("imageThumbnailSize"));
            result.setHash(aJObj.optString("imageHash"));
        }

        return result;
    }

    /**
     * All five setters are overridden to do nothing.
     */
    public static final ImageAttachment EMPTY = new ImageAttachment(){
        //NOP
        @Override
        public void setFullUrl(String fullUrl) {}
        @Override
        public void setFullSize(String fullSize) {}
        @Override
        public void setThumbUrl(String thumbImageUrl) {}
        @Override
        public void setThumbSize(String thumbSize) {}
        @Override
        public void setHash(String imageHash) {}
    };

    public ImageAttachment(){}

    private String fullUrl;
    private String fullSize;
    private String thumbUrl;
    private String thumbSize;
    private String hash;

    public String getFullUrl() {
        return fullUrl;
    }

    public void setFullUrl(String aFullUrl) {
        this.fullUrl = aFullUrl;
    }

    public String getFullSize() {
        return fullSize;
    }

    public void setFullSize(String aFullSize) {
        this.fullSize = aFullSize;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String aThumbUrl) {
        this.thumbUrl = aThumbUrl;
    }

    public String getThumbSize() {
        return thumbSize;
    }

    public void setThumbSize(String aThumbSize) {
        this.thumbSize = aThumbSize;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String aHash) {
        this.hash = aHash;
    }

    /**
     * Any exception from put is logged and the object built so far is returned, so the method does
     * not throw in practice. A null field is left out, since put with a null value removes the
     * key.
     */
    @Override
    public JSONObject toJObject() throws JSONException
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("imageFull",        getFullUrl());
            json.put("imageFullSize",    getFullSize());
            json.put("imageThumbnail",    getThumbUrl());
            json.put("imageThumbnailSize", getThumbSize());
            json.put("imageHash",    getHash());
        }catch(Exception ex){
            ApiLogger.logError(ex);
        }
        return json;
    }
}
