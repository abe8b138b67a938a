/*
 * Builds a GET to a URL given by the caller, with two query parameters fixed at construction. lng
 * comes from the CDN partition, and rev comes from AppConfig's getCdnRevCat. The reply is wrapped
 * in an ArrayDataResponse that keeps the status code, headers and body.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.ContextBase;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.rest.response.ArrayDataResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LanguageDataRequest extends GetRequest {

	private final String url;
	/**
	 * Built once in the constructor. getParameters returns this same list instance on every call.
	 */
	private final List<NameValue> parameters;

	public LanguageDataRequest(ContextBase context, String url, String cdnPartition) {
		super(context);
		this.url = url;
		parameters = new ArrayList<NameValue>();
		RequestHeaders.addParameter(parameters, "lng", cdnPartition);
		// The revision is read only at construction, so a later change in AppConfig does not reach
		// an existing request.
		RequestHeaders.addIntParameter(parameters, "rev", AppConfig.getInstance().getCdnRevCat());
	}

	@Override
	public String getUrl() {
		return url;
	}


	@Override
	protected List<NameValue> getParameters() {
		return parameters;
	}

	@Override
	protected Object createResponse(int returnCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return createRevisionResponse(returnCode, headers, body);
	}

	protected ArrayDataResponse createRevisionResponse(int returnCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException
	{
		return new ArrayDataResponse(returnCode, headers, body);
	}

}
