/*
 * Minimal response type that reads only the "code" field of a JSON body and reports success when
 * it equals "000000". Instances are meant to come from parse, which constructs the response and
 * then attaches the parsed body.
 */
package com.zenvitor.language.android.travel.api;

import com.zenvitor.android.common.http.response.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultResponse extends HttpResponse {

	private JSONObject json;

	protected ResultResponse(int oResponceCode, Map<String, List<String>> oHeaders, byte[] abBody) {
		super(oResponceCode, oHeaders, abBody);
	}

	public static ResultResponse parse(int oResponceCode, Map<String, List<String>> oHeaders, byte[] abBody) throws UnsupportedEncodingException, JSONException {
		ResultResponse response = new ResultResponse(oResponceCode, oHeaders, abBody);
		// The constructor does not parse, so json is set only here; getCode needs an instance
		// produced by parse.
		response.json = parseJson(abBody);
		return  response;
	}

	/** Возвращает код результата */
	public String getCode(){
		return json.optString("code");
	}
	
	/** Возвращает true если код результата = "000000" */
	public boolean isSuccess(){
		// Exact string match; any other value, including an empty code, means failure.
		return  getCode().compareTo("000000") == 0;
	}
}
