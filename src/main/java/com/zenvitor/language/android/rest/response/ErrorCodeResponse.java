/*
 * Reads the "err" object of a reply and maps its code to user feedback. For code 1, the server's
 * own message is shown as a short toast when it is not empty. Codes 2, 3, 4 and 6 get fixed
 * dialogs. create parses the body after construction, and getError needs that JSON. getError
 * caches the ApiError, and showError reports whether anything was shown.
 */
package com.zenvitor.language.android.rest.response;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvitor.android.common.http.response.ApiError;
import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorCodeResponse extends HttpResponse {
	public static ErrorCodeResponse create(int statusCode, Map<String, List<String>> headers, byte[] data) throws UnsupportedEncodingException, JSONException {
		ErrorCodeResponse response = new ErrorCodeResponse(statusCode, headers, data);
		// json is set only here, after the constructor, so getError relies on the response having
		// been built by create.
		response.json = parseJson(data);
		return response;
	}
	
	private JSONObject json;
	private ApiError error;
	
	protected ErrorCodeResponse(int statusCode, Map<String, List<String>> headers, byte[] data) {
		super(statusCode, headers, data);
	}
	
	public ApiError getError() {
		// Built once and cached; a missing "err" gives ApiError.EMPTY.
		if(error == null){
			JSONObject jerr = json.optJSONObject("err");
			if(jerr != null)
				error = new ApiError(jerr);
			else
				error = ApiError.EMPTY;
		}
		
		return error;
	}
	
	public boolean showError(Activity act) {
		switch (getError().getCode()) {
		case 1:
			// For code 1 the server's text is shown as sent. A null or empty message returns
			// false, so the caller falls back to its own handling.
			String msg = getError().getMessage();
			if (!TextUtils.isEmpty(msg)) {
				Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
				return true;
			}

			return false;
		case 2:
			DialogHelper.showTextDialog(act, null, ProgramAccess.getStringById(R.string.incorrect_email), ProgramAccess.getStringById(R.string.ok));
			return true;
		case 3:
			DialogHelper.showTextDialog(act, null, ProgramAccess.getStringById(R.string.email_or_password_incorrect), ProgramAccess.getStringById(R.string.ok));
			return true;
		case 4:
			DialogHelper.showTextDialog(act, null, ProgramAccess.getStringById(R.string.already_have_bans), ProgramAccess.getStringById(R.string.ok));
			return true;
		// Code 5 has no case here, so it falls through to the final false, as any unlisted code
		// does.
		case 6:
			DialogHelper.showTextDialog(act, null, ProgramAccess.getStringById(R.string.profile_not_valid), ProgramAccess.getStringById(R.string.ok));
			return true;
		}
		
		return false;
	}
}
