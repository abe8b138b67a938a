package com.zenvitor.android.common.net.requests;

import com.zenvitor.android.common.exceptions.MaintenanceException;
import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.android.common.json.model.MessageItem;
import com.zenvitor.android.common.net.request.ApiRequest;
import com.zenvitor.android.common.net.request.ApiValue;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Asks a server whether it is available, sending the params as an ApiRequest does (method 0 GET,
 * 1 POST). A JSON answer holding a "maintenance" object is thrown as a MaintenanceException
 * carrying that notice; a failed request is thrown as an IOException.
 */
public class ServerRequest<T extends NameValue> {
	private final ApiRequest<T> request;

	public ServerRequest(int method, String url, T[] params) {
		this.request = new ApiRequest<T>(method, url, params);
	}

	public ApiValue execute() throws IOException, MaintenanceException {
		ApiValue answer = (ApiValue) request.execute();
		JSONObject notice = null;
		try {
			notice = new JSONObject(answer.getValue()).optJSONObject("maintenance");
		} catch (JSONException e) {
			// Not JSON: the server answered, with no notice.
		}
		if (notice != null)
			throw new MaintenanceException(new MessageItem(notice));
		return answer;
	}
}
