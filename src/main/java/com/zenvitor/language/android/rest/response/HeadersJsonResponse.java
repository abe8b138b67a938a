/*
 * Gives JsonResponse a public-facing subclass whose constructor keeps the reply headers as well as
 * the code and body.
 */
package com.zenvitor.language.android.rest.response;

import java.util.List;
import java.util.Map;

public class HeadersJsonResponse extends JsonResponse {

    protected HeadersJsonResponse(int statusCode, Map<String, List<String>> headers, byte[] body) {
        super(statusCode, headers, body);
    }

}
