/*
 * Holds a device's id, rest, limit and call type as a chainable bean, and maps it to and from a
 * JSON object with the keys "dev_id", "rest", "limit" and "callType". PhraseBookItem keeps it
 * under "params", the same key CallParams uses.
 */
package com.zenvitor.chat.data.json;

import com.zenvitor.android.common.json.JsonUtils.JsonConvertible;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceParams implements JsonConvertible {

    /**
     * There is no unset marker: numbers start at 0 and toJObject writes all four keys every time.
     */
    private String devId;
    private int rest;
    private int limit;
    private int callType;

    public int getCallType() {
        return callType;
    }
    public DeviceParams setCallType(int callType) {
        this.callType = callType;
        return this;
    }

    public int getRest() {
        return rest;
    }
    public DeviceParams setRest(int rest) {
        this.rest = rest;
        return this;
    }

    public DeviceParams setLimit(int limit) {
        this.limit = limit;
        return this;
    }
    public int getLimit() {
        return limit;
    }

    public String getDevId() {
        return devId;
    }
    public DeviceParams setDevId(String devId) {
        this.devId = devId;
        return this;
    }

    @Override
    public JSONObject toJObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("callType", this.getCallType());
        // A null devId leaves "dev_id" out, since JSONObject.put with a null value removes the
        // key.
        json.put("dev_id", this.getDevId());
        json.put("rest", this.getRest());
        json.put("limit", this.getLimit());
        return json;
    }

    public static DeviceParams fromJson(JSONObject json) {
        // A null json returns the defaults, and absent keys read as 0 or "".
        DeviceParams devParams = new DeviceParams();
        if (json != null) {
            devParams.setCallType(json.optInt("callType"));
            devParams.setDevId(json.optString("dev_id"));
            devParams.setRest(json.optInt("rest"));
            devParams.setLimit(json.optInt("limit"));
        }
        return devParams;
    }

}
