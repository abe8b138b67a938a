/*
 * Holds the inputs for one phone request: a RequestType fixed when the builder is made, plus
 * optional phone, country and verification values. Each setter stores one field and returns the
 * same builder, so calls can be chained. Getters read the values back, and null means a field was
 * never set.
 */
package com.zenvitor.language.android.help_classes.attach_phone;

public class PhoneRequestBuilder {
    /**
     * Each constant carries a fixed int code (Register 0, ResetPassword 1), which fromInt maps
     * back to the constant.
     */
    public static enum RequestType {
        Register(0),
        ResetPassword(1);

        /**
         * Scans the constants in declaration order and returns the first one whose code matches.
         * For example, fromInt(1) gives ResetPassword, while fromInt(2) throws
         * IllegalArgumentException because no constant has code 2.
         */
        public static RequestType fromInt(int value) {
            for(RequestType requestType : values())
                if (requestType.code == value)
                    return requestType;
            throw new IllegalArgumentException("ERequestType - fromInt");
        }

        public final int code;
        RequestType(int val){
            code = val;
        }
    }

    /**
     * Final and set only by the constructor, so one builder always describes a single kind of
     * request.
     */
    private final RequestType requestType;
    private String phone;
    private String locTime;
    /**
     * These are Integer rather than int, so an unset countryCode, step or desiredError stays null
     * instead of reading as 0.
     */
    private Integer countryCode;
    private String code2;
    private Integer step;
    private String marker;
    private String verifyCode;
    private String verifyToken;
    private Integer desiredError;
    private String passwordHash;

    public PhoneRequestBuilder(RequestType requestType){
        this.requestType = requestType;
    }

    public String getPhone() {
        return phone;
    }

    public PhoneRequestBuilder setPhone(String phone) {
        this.phone = phone;
        return this;
    }
    public String getLocTime() {
        return locTime;
    }

    public PhoneRequestBuilder setLocTime(String locTime) {
        this.locTime = locTime;
        return this;
    }

    public Integer getCountryCode() {
        return countryCode;
    }

    public PhoneRequestBuilder setCountryCode(Integer countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    public String getCode2() {
        return code2;
    }

    public PhoneRequestBuilder setCode2(String code) {
        this.code2 = code;
        return this;
    }

    public Integer getStep() {
        return step;
    }

    public PhoneRequestBuilder setStep(Integer step) {
        this.step = step;
        return this;
    }

    public String getVerifyToken() {
        return verifyToken;
    }

    public PhoneRequestBuilder setVerifyToken(String verifyToken) {
        this.verifyToken = verifyToken;
        return this;
    }

    public String getMarker() {
        return marker;
    }

    public PhoneRequestBuilder setMarker(String marker){
        this.marker = marker;
        return this;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public PhoneRequestBuilder setVerifyCode(String code) {
        this.verifyCode = code;
        return this;
    }

    public PhoneRequestBuilder setPasswordHash(String hash){
        this.passwordHash = hash;
        return this;
    }
    public Integer getDesiredError() {
        return desiredError;
    }

    public String getPasswordHash(){
        return this.passwordHash;
    }

    public RequestType getRequestType() {
        return requestType;
    }
}
