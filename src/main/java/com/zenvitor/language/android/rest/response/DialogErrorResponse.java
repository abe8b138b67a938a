/*
 * Reads the "err" object of a reply and turns known error codes into text dialogs. create parses
 * the body after construction and stores it, and getError needs that JSON. getError builds and
 * caches an ApiError. showError switches on its code, shows a dialog with an OK button for codes 1
 * to 5, and reports whether it showed one.
 */
package com.zenvitor.language.android.rest.response;

import android.app.Activity;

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

public class DialogErrorResponse extends HttpResponse {
	public static DialogErrorResponse create(int statusCode, Map<String, List<String>> headers, byte[] data) throws UnsupportedEncodingException, JSONException {
		DialogErrorResponse response = new DialogErrorResponse(statusCode, headers, data);
		// Only this factory sets json, so getError depends on the response having come from
		// create.
		response.json = parseJson(data);
		return response;
	}
	
	private JSONObject json;
	private ApiError error;
	
	protected DialogErrorResponse(int statusCode, Map<String, List<String>> headers, byte[] data) {
		super(statusCode, headers, data);
	}
	
	public ApiError getError() {
		// The error is built on the first call and reused afterwards. A missing "err" gives
		// ApiError.EMPTY, which is cached the same way.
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
		// Codes 1 and 5 share the generic "unable to complete" message. For example, code 3 shows
		// the unverified-email message that points to reset by phone.
		case 1:
		case 5:
			DialogHelper.showTextDialog(act, null, ProgramAccess.getStringById(R.string.unable_to_complete_request_now), ProgramAccess.getStringById(R.string.ok));
			return true;
		case 2:
			DialogHelper.showTextDialog(act, null, ProgramAccess.getStringById(R.string.the_email_you_entered_doesnt_match_anu_account), ProgramAccess.getStringById(R.string.ok));
			return true;
		case 3:
			DialogHelper.showTextDialog(act, null, ProgramAccess.getStringById(R.string.your_email_is_not_verified_use_reset_by_phone_instead), ProgramAccess.getStringById(R.string.ok));
			return true;
		case 4:
			DialogHelper.showTextDialog(act, null, ProgramAccess.getStringById(R.string.your_email_is_not_verified_ask_support), ProgramAccess.getStringById(R.string.ok));
			return true;
		}
		
		// Unlisted codes show nothing and return false, which leaves the caller to handle them.
		return false;
	}
}
