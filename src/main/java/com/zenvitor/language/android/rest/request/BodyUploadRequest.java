/*
 * Sends a raw byte payload by POST to the chat URL and returns the entire reply body as a
 * BytesResponse. The OptimizeTarget picks the value of the "method" query parameter. writeBody
 * streams the stored bytes with a fixed length. parseResponse reads the whole reply into memory
 * before wrapping it with the status code.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.HttpMethod;
import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.entities.ChatEnums.OptimizeTarget;
import com.zenvitor.language.android.rest.response.BytesResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class BodyUploadRequest extends BaseStreamRequest {
	private final OptimizeTarget type;
	private final byte[] body;

	public BodyUploadRequest(AppContext appContext, OptimizeTarget type, final byte[] body) {
		super(appContext);
		this.type = type;
		this.body = body;
	}

	@Override
	protected List<NameValue> getParameters() {
		List<NameValue> parameters = new ArrayList<NameValue>();
		// Only SPEED and LATENCY change this value; any other target leaves the initial value in
		// place, and "method" is still added with it.
		String methodName = "";
		// A null type makes this switch throw NullPointerException, so the constructor's type
		// argument must be non-null.
		switch (type) {
		case SPEED:
			methodName = "testspeed";
			break;
		case LATENCY:
			methodName = "testlatency";
			break;		
		default:
			break;
		}
		
		addParameter(parameters, "method", methodName);
		return parameters;
	}

	@Override
	public String getUrl() {
		return ((AppContext) getHPContext()).getEndpointConfig().getChatUrl();
	}

	@Override
	protected Object createResponse(int statusCode, Map headers, InputStream inputStream) throws IOException, JSONException {
		return parseResponse(statusCode, headers, inputStream);
	}
	
	protected BytesResponse parseResponse(int statusCode, Map<String, List<String>> headers, InputStream inputStream) throws IOException, JSONException {
		// The whole reply is held in one byte array before BytesResponse is built, so a large
		// reply costs its full size in memory.
		byte[] data = readToArray(inputStream);
		return BytesResponse.create(statusCode, data);
	}
	
	@Override
	protected String getContentType() {
		return "";
	}

	@Override
	protected void writeBody(HttpURLConnection connection) throws IOException {
		// A null body sends nothing: no length is set and the output stream is never opened.
		if (body != null) {			
			// This must come before getOutputStream; it fixes Content-Length to body.length, and
			// HttpURLConnection then expects exactly that many bytes to be written.
			connection.setFixedLengthStreamingMode(body.length);
			
			InputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(body));
			BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());			
			// The copy runs in 8192-byte chunks; a 20000-byte body goes out as 8192, 8192 and 3616
			// bytes.
			byte buffer[] = new byte[8192];
			int len;
			while ((len = inputStream.read(buffer, 0, buffer.length)) > 0) {
				out.write(buffer, 0, len);
			}
			// Without this flush, up to 8192 written bytes could stay in the BufferedOutputStream
			// and never reach the connection.
			out.flush();
			inputStream.close();
		}
	}
	
	@Override
	public HttpMethod getMethod() {
		return HttpMethod.POST;
	}
}
