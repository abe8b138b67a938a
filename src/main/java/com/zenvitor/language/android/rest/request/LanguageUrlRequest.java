/*
 * Builds a GET to a URL given by the caller, with lng and rev query parameters fixed at
 * construction. It wraps the reply's status, headers and body in an ArrayBodyResponse.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.ContextBase;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.rest.response.ArrayBodyResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LanguageUrlRequest extends GetRequest {

	private final String url;
	/**
	 * This one list instance is returned by every getParameters call, so any change made to it
	 * carries into later uses.
	 */
	private final List<NameValue> parameters;

	public LanguageUrlRequest(ContextBase context, String url, String cdnPartition) {
		super(context);
		this.url = url;
		parameters = new ArrayList<NameValue>();
		RequestHeaders.addParameter(parameters, "lng", cdnPartition);
		// Unlike LanguageDataRequest, the revision comes from getCdnRevInt and is turned into text
		// with String.valueOf before addParameter; e.g. 42 becomes "42".
		RequestHeaders.addParameter(parameters, "rev", String.valueOf(AppConfig.getInstance().getCdnRevInt()));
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
		return createLanguageResponse(returnCode, headers, body);
	}

	protected ArrayBodyResponse createLanguageResponse(int returnCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException
	{
		return new ArrayBodyResponse(returnCode, headers, body);
	}

}
