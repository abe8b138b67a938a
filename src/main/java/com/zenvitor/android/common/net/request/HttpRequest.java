package com.zenvitor.android.common.net.request;

import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.android.common.net.response.ResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GET request whose body goes to a ResponseHandler. A status of 400 and above, or a failed
 * connection, goes to onError and is then thrown from execute.
 */
public class HttpRequest {
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private final String url;
	private final ResponseHandler handler;
	private final int flags;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private int statusCode;

	/**
	 * @param flags request flags; 0 for a plain request
	 */
	public HttpRequest(String url, ResponseHandler handler, int flags) {
		this.url = url;
		this.handler = handler;
		this.flags = flags;
	}

	public int getFlags() {
		return flags;
	}

	/** The status of the last answer; 0 before one came. */
	public int getStatusCode() {
		return statusCode;
	}

	/** A header added twice under the same name keeps the last value. */
	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void execute() throws Exception {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setUseCaches(false);
			for (Map.Entry<String, String> header : headers.entrySet())
				connection.addRequestProperty(header.getKey(), header.getValue());
			int status = connection.getResponseCode();
			statusCode = status;
			if (status >= 400)
				throw new IOException("HTTP " + status + " for " + url);
			InputStream in = connection.getInputStream();
			try {
				handler.onResponse(in, connection.getContentLength());
			} finally {
				in.close();
			}
		} catch (IOException ex) {
			onError(ex);
			throw ex;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Called before a failure leaves execute. The base logs it; subclasses may throw another
	 * exception in its place.
	 */
	protected void onError(Exception ex) throws IOException {
		AppLog.logErrorWithMessage("request failed: " + url, ex);
	}
}
