/*
 * Wraps a phone-attach reply: the private constructor parses the body as a JSON object and hands
 * it to PhoneResponse, which getAttachPhone returns. Instances come only from create. A body that
 * does not parse makes create throw instead of returning a response.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AttachPhoneResponse extends HttpResponse {

	public static AttachPhoneResponse create(int statusCode,
			Map<String, List<String>> headers, byte[] data)
			throws UnsupportedEncodingException, JSONException {

		return new AttachPhoneResponse(statusCode, headers, data);
	}

	private AttachPhoneResponse(int statusCode,
			Map<String, List<String>> headers, byte[] data)
			throws UnsupportedEncodingException, JSONException {
		super(statusCode, headers, data);

		// Unlike responses that catch parse errors, this lets JSONException reach the caller of
		// create.
		attachPhone = new PhoneResponse(this.parseJson(data));
	}

	private PhoneResponse attachPhone;

	public PhoneResponse getAttachPhone() {
		return attachPhone;
	}
}
