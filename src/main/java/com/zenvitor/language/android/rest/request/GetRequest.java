/*
 * Base for requests that read the whole response into a byte array before parsing it. It fixes the
 * method to GET, sends no content type and appends BundleID to the inherited headers. It also
 * turns the stream callback into the byte-array createResponse that subclasses implement.
 * JsonPostRequest reuses all of this but switches the method to POST.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.HttpMethod;
import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.ContextBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public abstract class GetRequest<T, V extends ContextBase> extends BaseStreamRequest<T, V> {

	public GetRequest(V context) {
		super(context);
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	@Override
	protected String getContentType() {
		return null;
	}

	@Override
	public List<NameValue> getHeaders() {
		List<NameValue> list = super.getHeaders();
		addBundleID(list);
		return list;
	}

	@Override
	protected final T createResponse(int istatus, Map<String, List<String>> headers, InputStream stream) throws IOException, JSONException {
		return createResponse(istatus, headers, readToArray(stream));
	}

	protected abstract T createResponse(int istatus, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException;

}
