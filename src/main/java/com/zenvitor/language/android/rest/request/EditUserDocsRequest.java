/*
 * Builds a JSON POST to the chat URL with method=editUserDocs. The constructor writes the client
 * token and bundle ID into the body. addDocument or addDocuments then supply a "docs" array built
 * from each UserRequest's toJObject. The reply is parsed by ErrorCodeResponse2.parse.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.android.common.servers.request.UserRequest;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.rest.response.ErrorCodeResponse2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class EditUserDocsRequest extends JsonPostRequest {

	public EditUserDocsRequest(AppContext appContext) {
		super(appContext);
		// getHPContext is usable here only because super(appContext) has already run.
		put("ct", ((AppContext) getHPContext()).getClientToken());
		put("bundleID", AppInfo.ActivityHelper.getBundleId());
	}

	@Override
	protected List<NameValue> getParameters() {
		List<NameValue> parameters = new ArrayList<NameValue>();
		addParameter(parameters, "method", "editUserDocs");
		return parameters;
	}

	public void addDocument(UserRequest userDoc) throws JSONException {
		// A single document is wrapped in a one-element list, so it goes through addDocuments and
		// still ends up as a one-entry "docs" array.
		List<UserRequest> list = new ArrayList<UserRequest>(1);
		list.add(userDoc);
		addDocuments(list);
	}
	
	public void addDocuments(List<UserRequest> userDocs) throws JSONException {
		// The array is built only from the list passed in, so documents from an earlier call are
		// not carried into it; an empty list yields an empty array.
		JSONArray ja = new JSONArray();
		for(UserRequest userDoc : userDocs)
			ja.put(userDoc.toJObject());
		put("docs", ja);
	}

	@Override
	public String getUrl() {
		return ((AppContext) getHPContext()).getEndpointConfig().getChatUrl();
	}

	@Override
	protected Object createResponse(int statusCode, Map headers, byte[] buffer) throws UnsupportedEncodingException, JSONException {
		return parseResponse(statusCode, headers, buffer);
	}

	protected ErrorCodeResponse2 parseResponse(int statusCode, Map<String, List<String>> headers, byte[] buffer) throws UnsupportedEncodingException, JSONException {
		return ErrorCodeResponse2.parse(statusCode, headers, buffer);
	}

}
