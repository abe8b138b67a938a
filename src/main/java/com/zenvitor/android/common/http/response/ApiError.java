package com.zenvitor.android.common.http.response;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

/**
 * The "err" object of a server answer: a code, 0 meaning success, and a message. Errors made on
 * the device come from create/of.
 */
public class ApiError extends JsonWrapper {
	public static final ApiError EMPTY = new ApiError(0, "");
	public static final ApiError NO_ERROR = EMPTY;

	protected Integer code;
	protected String message;

	/** A null object gives an error with code 0 and no message. */
	public ApiError(JSONObject json) {
		super(json);
	}

	protected ApiError(Integer code, String message) {
		super();
		this.code = code;
		this.message = message;
	}

	public static ApiError create(int code, String message) {
		return new ApiError(code, message);
	}

	public static ApiError of(int code, String message) {
		return create(code, message);
	}

	/** The "code" value, read once; 0 when absent. */
	public int getCode() {
		if (code == null)
			code = getIntOr("code", 0);
		return code;
	}

	/** The "msg" value, read once; "" when absent. */
	public String getMessage() {
		if (message == null)
			message = getStringOr("msg", "");
		return message;
	}

	public String getErrorMessage() {
		return getMessage();
	}

	public boolean isOk() {
		return getCode() == 0;
	}

	public boolean isSuccess() {
		return isOk();
	}

	public boolean hasError() {
		return !isOk();
	}
}
