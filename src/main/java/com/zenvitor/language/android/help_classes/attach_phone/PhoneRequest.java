/*
 * Builds the JSON body of a phone request. It is a JsonWrapper that gets "ver" 1 when it is
 * constructed. Each setter writes one named key and returns the same object, so calls can be
 * chained.
 */
package com.zenvitor.language.android.help_classes.attach_phone;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

public class PhoneRequest extends JsonWrapper {
    public PhoneRequest(){
        // Starts from an empty JSON object, so the request holds only "ver" until setters add
        // keys.
        this(new JSONObject());
    }

    public PhoneRequest(JSONObject json) {
        super(json);
        // This runs after super(json), so every request carries "ver" 1 before any setter runs,
        // including one wrapped around existing JSON.
        putInt("ver", 1);
    }

    /**
     * Each setter stores its argument under the key spelled exactly as the server JSON uses it
     * (for example "code2", "locTime"). Callers must match these spellings when reading the JSON
     * back.
     */
    public PhoneRequest setPhone(String phone){
        putValue("phone", phone);
        return this;
    }

    public PhoneRequest setLocTime(String locTime) {
        putValue("locTime", locTime);
        return this;
    }

    /**
     * Numeric fields go through putInt and text fields through putValue, so the two kinds keep
     * separate JSON types.
     */
    public PhoneRequest setCountryCode(int countryCode) {
        putInt("countryCode", countryCode);
        return this;
    }

    public PhoneRequest setCode2(String code) {
        putValue("code2", code);
        return this;
    }

    public PhoneRequest setStep(int step) {
        putInt("step", step);
        return this;
    }

    public PhoneRequest setMarker(String marker) {
        putValue("marker", marker);
        return this;
    }

    public PhoneRequest setVerifyCode(String code) {
        putValue("verifyCode", code);
        return this;
    }

    public PhoneRequest setVerifyToken(String token) {
        putValue("verifyToken", token);
        return this;
    }

    public PhoneRequest setDesiredError(int desiredError) {
        putInt("desiredError", desiredError);
        return this;
    }

    public PhoneRequest setLng(String lng){
        putValue("lng", lng);
        return this;
    }

    public PhoneRequest setPasswordHash(String hash){
        putValue("passwordHash", hash);
        return this;
    }

    public PhoneRequest setFirstName(String firstName){
        putValue("firstName", firstName);
        return this;
    }
}
