/*
 * JSON response type returned for financial requests.
 */
package com.zenvitor.language.android.servers.api_financial_account.http;

import com.zenvitor.language.android.rest.response.JsonResponse;

import java.util.List;
import java.util.Map;

public class FinancialResponse extends JsonResponse {

	/**
	 * Package-private, so in the code shown only FinancialRequest.createResponse builds it.
	 */
	FinancialResponse(int statusCode, Map<String, List<String>> headers, byte[] body) {
		super(statusCode, headers, body);
	}

}
