/*
 * Carries one failure passed to VerificationListener.onStageFailure, pairing a numeric code with
 * an ErrorType so either can be read. The two constructors keep them consistent: one derives the
 * type from the code through ErrorType.fromCode, the other takes the code from the type. The
 * static factories fill the fields they are not given with 0 or null. toJson and toString render
 * every field for logging.
 */
package com.prirovel.mobile.verification;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Failure info passed to a stage failure listener, e.g. error code and error type.
 */
public class VerificationResult {

    /**
     * Error code.
     * Either a code from the server or the code of the error type (see ErrorType).
     */
    public final int errorCode;

    /**
     * Error type.
     */
    public final ErrorType errorType;

    /**
     * HTTP error code.
     * 0 if none was given.
     */
    public final int httpStatusCode;

    /**
     * Error message.
     * Description of the error, or null.
     */
    public final String errorMessage;

    /**
     * The throwable, if any.
     */
    public final Throwable throwable;

    /**
     * For errors known only by type.
     */
    static VerificationResult fromType(ErrorType errorType) {
        return new VerificationResult(errorType, 0, null, null);
    }

    /**
     * For errors given as an error code and an HTTP status code.
     */
    static VerificationResult fromCodes(int errorCode, int httpStatusCode) {
        return new VerificationResult(errorCode, httpStatusCode, null, null);
    }

    static VerificationResult withMessage(ErrorType errorType, String errorMessage) {
        return new VerificationResult(errorType, 0, errorMessage, null);
    }

    /**
     * The code argument is stored as httpStatusCode, while errorCode still comes from errorType.
     */
    static VerificationResult withCodeAndMessage(ErrorType errorType, int code, String errorMessage){
        return new VerificationResult(errorType,code,errorMessage,null);
    }

    static VerificationResult withMessageAndCause(ErrorType errorType, String errorMessage, Throwable throwable) {
        return new VerificationResult(errorType, 0, errorMessage, throwable);
    }

    static VerificationResult withCause(ErrorType errorType, Throwable throwable) {
        return new VerificationResult(errorType, 0, null, throwable);
    }

    /**
     * Builds a result from an error code, mapping it to its error type.
     */
    public VerificationResult(int errorCode, int httpStatusCode, String errorMessage, Throwable throwable) {
        this.errorCode = errorCode;
        // A server code with no matching constant keeps its number: 99 gives errorCode 99 with
        // type Unknown, whose own code is 0.
        this.errorType = ErrorType.fromCode(this.errorCode);
        this.httpStatusCode = httpStatusCode;
        this.errorMessage = errorMessage;
        this.throwable = throwable;
    }

    public VerificationResult(ErrorType errorType, int httpStatusCode, String errorMessage, Throwable throwable) {
        this.errorCode = errorType.code;
        this.errorType = errorType;
        this.httpStatusCode = httpStatusCode;
        this.errorMessage = errorMessage;
        this.throwable = throwable;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("errorCode", this.errorCode);
        // The enum is stored as an object and serialised by its name, for example "StageTimeout".
        jsonObject.put("errorType", this.errorType);
        jsonObject.put("httpStatusCode", this.httpStatusCode);
        jsonObject.put("errorMessage", this.errorMessage);
        if (this.throwable != null) {
            jsonObject.put("throwable", this.throwable.toString());
        } else {
            // In org.json, put with a null value removes the key, so a missing cause or a null
            // errorMessage leaves that key out instead of writing null.
            jsonObject.put("throwable", null);
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            // Swallows the checked exception so toString can be used in log lines without a try
            // block.
            return "";
        }
    }

    /**
     * Each code must stay unique, because codesByValue keys on it; a duplicate would make fromCode
     * return the constant that comes later in values().
     */
    public enum ErrorType {
        Unknown(0),

        JWTServerConnectionFailed(1),
        MVServerConnectionFailed(2),
        HashCashGenerationFailed(3),
        MVServerBadResponse(4),
        JWTServerBadResponse(5),
        MissingRequiredPermission(6),

        UnsupportedAndroidVersion(7),

        MissingRequiredParameter(-1),
        InvalidRequiredParameter(-2),
        JWTInvalidSignature(-3),
        JWTInvalidTimeRange(-4),
        JWTInvalidISS(-5),
        InvalidHashCash(-6),
        StageTimeout(-7),
        VerificationMethodNotSupported(-8),

        RateLimitExceeded(-9),
        PhoneNumberBlockedByPrirovel(-10),
        PhoneNumberBlockedByCustomer(-11),
        AuthenticationFailed(-12),
        InvalidPhoneNumber(-13),
        InvalidVerificationCode(-14),

        IPNotAllowed(-20),
        MonthlyHardCapExceeded(-21);

        private static final HashMap<Integer, ErrorType> codesByValue = new HashMap<Integer, ErrorType>();
        static {
            for (ErrorType errorType : ErrorType.values()) {
                codesByValue.put(errorType.code, errorType);
            }
        }

        final int code;

        /**
         * An undeclared code, such as 8 or -15, falls back to Unknown rather than null.
         */
        static ErrorType fromCode(int code) {
            ErrorType errorType = codesByValue.get(code);
            if (errorType != null) {
                return errorType;
            } else {
                return ErrorType.Unknown;
            }
        }
        ErrorType(int code) {
            this.code = code;
        }
    }

}
