/*
 * An ApiError that carries a phone-attach reply. It is either built from server JSON or created
 * locally with a code, a message and an optional detail. EMPTY has code 0 and an empty message,
 * and callers compare against it to detect an empty answer.
 */
package com.zenvitor.language.android.help_classes.attach_phone;

import com.zenvitor.android.common.http.response.ApiError;

import org.json.JSONObject;

public class PhoneAttachResult extends ApiError {

    public static final PhoneAttachResult EMPTY = new PhoneAttachResult(0, "");

    private Integer _minutes;
    private String _detail;

    private PhoneAttachResult(Integer code, String message) {
        super(code, message);
    }

    public PhoneAttachResult(JSONObject jsonObject) {
        super(jsonObject);
    }

    public int getMinutes() {
        // Read from the "mins" field on the first call and cached. Later calls return the cached
        // value without reading again.
        if (null == _minutes)
            _minutes = getInt("mins");
        return _minutes;
    }

    public String getDetail() {
        return _detail;
    }

    public void setDetail(String value) {
        this._detail = value;
    }

    public static PhoneAttachResult create(int code, String message) {
        return create(code, message, null);
    }

    public static PhoneAttachResult create(Integer code, String message, String detail) {
        PhoneAttachResult result = new PhoneAttachResult(code, message);
        result.code = code;
        result.message = message;
        result.setDetail(detail);
        return result;
    }

}
