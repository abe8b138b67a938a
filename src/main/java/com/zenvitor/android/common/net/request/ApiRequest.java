package com.zenvitor.android.common.net.request;

import com.zenvitor.android.common.http.HttpMethod;
import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.android.common.http.api.BaseApiRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Sends values to an address, in the query (method 0, GET) or as a form body (method 1, POST), and
 * gives the answer's text back as an ApiValue. A status of 400 and above, or a failed connection,
 * is thrown from execute.
 */
public class ApiRequest<T extends NameValue> extends BaseApiRequest {
	private final int method;
	private final String url;
	private final T[] values;

	public ApiRequest(int method, String url, T[] values) {
		this.method = method;
		this.url = url;
		this.values = values;
	}

	@Override
	public String getPath() {
		return url;
	}

	@Override
	public HttpMethod getMethod() {
		return method == 1 ? HttpMethod.POST : HttpMethod.GET;
	}

	@Override
	public List<NameValue> getParameters() {
		return values != null ? new ArrayList<NameValue>(Arrays.asList(values)) : null;
	}

	@Override
	public Object execute() throws IOException {
		Object value = super.execute();
		if (value == null)
			throw new IOException("no answer from " + url);
		return value;
	}

	@Override
	protected Object createResponse(int status, Map headers, byte[] response) throws UnsupportedEncodingException {
		if (status >= 400)
			return null;
		return new ApiValue(new String(response, "UTF-8"));
	}
}
