/*
 * Carries a sticker's id, read from and written to the JSON key "stk_id". getStkId, getCode and
 * getUrl all return that same id.
 */
package com.zenvitor.chat.message;

import com.zenvitor.android.common.json.JsonUtils.JsonConvertible;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerInfo implements JsonConvertible
{
    public static StickerInfo fromJson(JSONObject aJObj){
        StickerInfo result = new StickerInfo();
        // A null object leaves the id null, while a missing key gives the empty string.
        if (aJObj != null){
            result.setStkId(aJObj.optString("stk_id", ""));
        }
        return result;
    }

    private String stkId;

    public String getStkId() {
        return stkId;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public StickerInfo setStkId(String stkId) {
        this.stkId = stkId;
        return this;
    }

    @Override
    public JSONObject toJObject() throws JSONException {
        JSONObject json = new JSONObject();
        // A null id leaves the key out, since put with null removes it.
        json.put("stk_id", getStkId());
        return json;
    }

    /** The sticker's code, its id. */
    public String getCode() {
        return getStkId();
    }

    /** What the sticker loader is given (StickersManager.loadSticker): the sticker's code. */
    public String getUrl() {
        return getStkId();
    }
}
