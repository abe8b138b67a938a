/*
 * Posts a raw byte body to one of the device endpoints' test paths and reads the whole reply into
 * a BinaryResponse. The target chooses the path: speed or latency. No parameters are sent, and the
 * content type is empty.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.HttpMethod;
import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.entities.ChatEnums.OptimizeTarget;
import com.zenvitor.language.android.help_classes.endpoints.DeviceEndpoints;
import com.zenvitor.language.android.rest.response.BinaryResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SpeedTestRequest extends BaseStreamRequest {

	private final byte[] body;
	private DeviceEndpoints endpoints;
	private final OptimizeTarget type;

	public SpeedTestRequest(AppContext context, DeviceEndpoints deviceEndpoints, OptimizeTarget type, byte[] body) {
		super(context);
		this.body = body;
		this.type = type;
		this.endpoints = deviceEndpoints;
	}

	@Override
	public String getUrl() {
		switch (type) {
			case SPEED:
				return endpoints.getTestSpeedPath();
			case LATENCY:
				return endpoints.getTestLatencyPath();
			default:
				// Any target other than SPEED or LATENCY yields a null URL.
				return null;
		}
	}

	@Override
	protected Object createResponse(int code, Map headers, InputStream stream) throws IOException, JSONException {
		return parseResponse(code, headers, stream);
	}

	protected BinaryResponse parseResponse(int code,
                                           Map<String, List<String>> headers, InputStream stream)
			throws IOException, JSONException {
		return BinaryResponse.create(code, readToArray(stream));
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.POST;
	}

	@Override
	protected void writeBody(HttpURLConnection conn) throws IOException {
		// With a null body, the streaming mode is not set and nothing is written.
		if (body != null) {
			// The fixed length is the exact body size, so the loop below has to copy every byte.
			conn.setFixedLengthStreamingMode(body.length);
			BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(body));
			BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
			byte[] Buffer = new byte[8192];
			int result;
			// The body is copied in 8 KiB chunks until a read returns 0 or less. For example, a
			// 20000-byte body goes out as 8192, 8192 and 3616 bytes.
			while (true) {
				result = in.read(Buffer, 0, Buffer.length);
				if (result <=0)
					break;
				out.write(Buffer, 0, result);
			}
			// The flush pushes the buffered bytes to the connection. The output stream is not
			// closed here.
			out.flush();
			in.close();
		}
	}

	@Override
	protected String getContentType() {
		return "";
	}

	@Override
	protected List<NameValue> getParameters() {
		return null;
	}

}
