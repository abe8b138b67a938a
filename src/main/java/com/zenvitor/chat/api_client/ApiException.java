/*
 * Carries an integer code for a failed API call: the named factories give fixed negative codes,
 * from -1 for generic to -6 for not found, while create passes any other code through unchanged. A
 * text can be attached afterwards with withMessage and read back with getErrorMessage.
 */
package com.zenvitor.chat.api_client;

public class ApiException extends Exception {
    private int code;

    private String message;

    public static ApiException createGeneric() {
        return new ApiException(-1);
    }

    public static ApiException createNoNetwork() {
        return new ApiException(-2);
    }

    public static ApiException createAuthError() {
        return new ApiException(-3);
    }

    public static ApiException createServerError() {
        return new ApiException(-4);
    }

    public static ApiException createCanceled() {
        return new ApiException(-5);
    }

    public static ApiException create(int resCode) {
        return new ApiException(resCode);
    }

    public static ApiException createNotFound() {
        return new ApiException(-6);
    }

    /**
     * No detail message reaches Exception, so getMessage stays null; the text lives only in the
     * message field.
     */
    private ApiException(int _code) {
        code = _code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Changes this instance and returns it, so it can be chained onto a factory call.
     */
    public ApiException withMessage(String message) {
        this.message = message;
        return this;
    }

    public String getErrorMessage() {
        return message == null ? "" : message;
    }
}
