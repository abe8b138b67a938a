/*
 * Holds a reply as a status code and raw bytes, with no parsing. Instances come from the static
 * create factory.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.http.response.ApiResponse;

public class BytesResponse extends ApiResponse {

    protected BytesResponse(int statusCode, byte[] body) {
        super(statusCode, body);
    }

    public static BytesResponse create(int statusCode, byte[] body) {
        return new BytesResponse(statusCode, body);
    }

}
