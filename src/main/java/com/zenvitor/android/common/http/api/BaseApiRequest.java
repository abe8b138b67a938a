package com.zenvitor.android.common.http.api;

import com.zenvitor.android.common.http.HttpMethod;
import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.android.common.http.request.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * A request to an API URL (getPath) whose body is read whole and turned into the response object
 * by createResponse. The parameters go into the query string for GET and into a form body
 * otherwise. A cacheable request may be answered from the HTTP cache, no older than getRevision
 * seconds when that is positive.
 */
public abstract class BaseApiRequest {
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/** The full URL of the request, without the parameters. */
	public abstract String getPath();

	public HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	/** The parameters sent: the default ones. */
	public List<NameValue> getParameters() {
		return getDefaultParameters();
	}

	/** Parameters every request of the kind sends; null sends none. */
	protected List<NameValue> getDefaultParameters() {
		return null;
	}

	protected boolean isCacheable() {
		return false;
	}

	/** The age in seconds a cached answer may have; 0 leaves it to the cache. */
	protected int getRevision() {
		return 0;
	}

	/**
	 * The body sent instead of the form parameters (which then go into the query string), as JSON;
	 * null sends the parameters as a form body. Read only for methods other than GET.
	 */
	public byte[] getBody() throws UnsupportedEncodingException {
		return null;
	}

	protected abstract Object createResponse(int status, Map headers, byte[] response) throws UnsupportedEncodingException, JSONException;

	/**
	 * Sends the request and gives the parsed response; the body of an error status is parsed as
	 * well. A body that does not parse is an IOException.
	 */
	public Object execute() throws IOException {
		String query = buildQuery(getParameters());
		HttpMethod method = getMethod();
		String url = getPath();
		byte[] payload = method != HttpMethod.GET ? getBody() : null;
		if ((method == HttpMethod.GET || payload != null) && query.length() > 0)
			url += (url.indexOf('?') >= 0 ? '&' : '?') + query;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method.name());
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			boolean cacheable = isCacheable();
			connection.setUseCaches(cacheable);
			if (cacheable && getRevision() > 0)
				connection.addRequestProperty("Cache-Control", "max-age=" + getRevision());
			if (method != HttpMethod.GET) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", payload != null ? "application/json; charset=utf-8"
						: "application/x-www-form-urlencoded; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				try {
					out.write(payload != null ? payload : query.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] body = in != null ? HttpRequest.readAll(in) : new byte[0];
			try {
				return createResponse(status, connection.getHeaderFields(), body);
			} catch (JSONException e) {
				throw new IOException("bad response from " + url, e);
			}
		} finally {
			connection.disconnect();
		}
	}

	private static String buildQuery(List<NameValue> parameters) throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		if (parameters != null) {
			for (NameValue parameter : parameters) {
				if (query.length() > 0)
					query.append('&');
				query.append(URLEncoder.encode(parameter.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(parameter.getValue() != null ? parameter.getValue() : "", "UTF-8"));
			}
		}
		return query.toString();
	}
}
