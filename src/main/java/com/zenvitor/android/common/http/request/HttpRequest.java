package com.zenvitor.android.common.http.request;

import com.zenvitor.android.common.http.HttpMethod;
import com.zenvitor.android.common.http.NameValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * One HTTP exchange over HttpURLConnection: the URL, method, headers and body come from the
 * subclass, and the status, headers and whole body (the error body for a status of 400 and above)
 * go to parseResponse, whose result execute returns.
 */
public abstract class HttpRequest {
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	public abstract String getUrl();

	public HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	/** Headers to send; null sends none. */
	protected List<NameValue> getHeaders() {
		return null;
	}

	/** The body of a request other than GET; null sends none. */
	public byte[] getBodyBytes() throws UnsupportedEncodingException {
		return null;
	}

	/** Whether the answer may come from the HTTP cache. */
	protected boolean isCacheable() {
		return false;
	}

	protected abstract Object parseResponse(int statusCode, Map headers, byte[] bytes) throws UnsupportedEncodingException, JSONException;

	/** A body that does not parse is an IOException. */
	public Object execute() throws IOException {
		String url = getUrl();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			HttpMethod method = getMethod();
			connection.setRequestMethod(method.name());
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setUseCaches(isCacheable());
			List<NameValue> headers = getHeaders();
			if (headers != null) {
				for (NameValue header : headers)
					connection.addRequestProperty(header.getName(), header.getValue());
			}
			if (method != HttpMethod.GET) {
				byte[] body = getBodyBytes();
				if (body != null) {
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					try {
						out.write(body);
					} finally {
						out.close();
					}
				}
			}
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] bytes = in != null ? readAll(in) : new byte[0];
			try {
				return parseResponse(status, connection.getHeaderFields(), bytes);
			} catch (JSONException e) {
				throw new IOException("bad response from " + url, e);
			}
		} finally {
			connection.disconnect();
		}
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
