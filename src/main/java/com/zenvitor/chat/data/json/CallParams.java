/*
 * Holds a call's type, device id, rest, duration, missed-call count, caller id and error as a
 * chainable bean, and converts it to and from a JSON object. Numeric fields start at -1 and string
 * fields at null, and toJObject leaves out any field still at that unset value. PhraseBookItem
 * stores the result under "params" through setCallParams and reads it back with getCallParams.
 */
package com.zenvitor.chat.data.json;

import android.text.TextUtils;

import com.zenvitor.android.common.json.JsonUtils.JsonConvertible;

import org.json.JSONException;
import org.json.JSONObject;

public class CallParams implements JsonConvertible {

    /**
     * -1 means unset; every numeric field here uses it, and toJObject checks for it before
     * writing.
     */
    private int callType = -1;
    public int getCallType() {
        return callType;
    }
    public CallParams setCallType(int callType) {
        this.callType = callType;
        return this;
    }

    private long duration = -1;
    public long getDuration() {
        return duration;
    }
    public CallParams setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    private String devId;
    public String getDevId() {
        return devId;
    }
    public CallParams setDevId(String devId) {
        this.devId = devId;
        return this;
    }

    private int rest = -1;
    public int getRest() {
        return rest;
    }
    public CallParams setRest(int rest) {
        this.rest = rest;
        return this;
    }

    private int missedCalls = -1;
    public CallParams setMissedCalls(int missedCalls) {
        this.missedCalls = missedCalls;
        return this;
    }
    public int getMissedCalls() {
        return missedCalls;
    }

    private String callerId;
    public CallParams setCallerId(String callerId) {
        this.callerId = callerId;
        return this;
    }
    public String getCallerId() {
        return callerId;
    }

    private int errCode = -1;
    public CallParams setErrCode(int errCode) {
        this.errCode = errCode;
        return this;
    }
    public int getErrCode() {
        return errCode;
    }

    private String errMsg;
    public CallParams setErrMsg(String errMsg) {
        this.errMsg = errMsg;
        return this;
    }
    public String getErrMsg() {
        return errMsg;
    }

    @Override
    public JSONObject toJObject() throws JSONException {
        JSONObject json = new JSONObject();
        // The type goes out under both "callType" and "type"; fromJson reads "callType" first and
        // only then falls back to "type".
        if (getCallType() != -1) {
            json.put("callType", this.getCallType());
            json.put("type", this.getCallType());
        }
        // TextUtils.isEmpty is true for null and for "", so both leave the key out.
        if (!TextUtils.isEmpty(this.getDevId()))
            json.put("dev_id", this.getDevId());
        if (this.getRest() != -1)
            json.put("rest", this.getRest());
        if (this.getDuration() != -1)
            json.put("duration", this.getDuration());
        if (this.getMissedCalls() != -1)
            json.put("missed_calls", this.getMissedCalls());
        if (!TextUtils.isEmpty(this.getCallerId()))
            json.put("caller_id", this.getCallerId());
        if (this.getErrCode() != -1)
            json.put("errCode", this.getErrCode());
        if (!TextUtils.isEmpty(this.getErrMsg()))
            json.put("errMsg", this.getErrMsg());
        return json;
    }

    public static CallParams fromJson(JSONObject json) {
        // A null json yields an object with every field at its unset default.
        CallParams callParams = new CallParams();
        if (json != null) {
            // For example, {"type": 3} gives optInt("callType", 3) = 3; with neither key present
            // the result is 0, not -1.
            callParams.setCallType(json.optInt("callType", json.optInt("type")));
            // Absent keys come back as 0 or "" through the opt readers, so a parsed object no
            // longer holds -1. Its toJObject then writes "rest": 0 and the like, while the empty
            // strings stay left out.
            callParams.setDevId(json.optString("dev_id"));
            callParams.setRest(json.optInt("rest"));
            callParams.setDuration(json.optLong("duration"));
            callParams.setCallerId(json.optString("caller_id"));
            callParams.setMissedCalls(json.optInt("missed_calls"));
            callParams.setErrCode(json.optInt("errCode"));
            callParams.setErrMsg(json.optString("errMsg"));
        }
        return callParams;
    }
}
