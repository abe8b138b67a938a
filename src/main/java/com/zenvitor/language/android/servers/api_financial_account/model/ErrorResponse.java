/*
 * Builds client-side failure replies with fixed negative status codes, which cannot clash with the
 * zero that marks a server success.
 */
package com.zenvitor.language.android.servers.api_financial_account.model;

import org.json.JSONObject;

// Locally created results carrying only a status code; never successful.
public class ErrorResponse extends ApiResponse {

    private ErrorResponse(int statusCode){
        // Starts from an empty JSON object, so getters other than the status code find nothing in
        // it.
        super(new JSONObject());
        setStatusCode(statusCode);
    }

    public static ApiResponse createNoAccountKeyError(){
        return new ErrorResponse(-1000);
    }

    public static ApiResponse createRetryError(){
        return new ErrorResponse(-1001);
    }

    public static ApiResponse createServerError(){
        return new ErrorResponse(-1002);
    }

    @Override
    public boolean isSuccess() {
        return false;
    }
}
