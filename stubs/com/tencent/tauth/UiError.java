// Stand-in for com.tencent.tauth.UiError of the QQ (Tencent) SDK.
package com.tencent.tauth;

public class UiError {
	public final int errorCode;
	public final String errorMessage;
	public final String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}

	@Override
	public String toString() {
		return "errorCode: " + errorCode + ", errorMsg: " + errorMessage + ", errorDetail: " + errorDetail;
	}
}
