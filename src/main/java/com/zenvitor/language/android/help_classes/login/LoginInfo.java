/*
 * Mutable form state for one login attempt, read and filled through getters and setters. It holds
 * the login type, the register-or-login choice, the phone request step, the agreement flag,
 * credentials, names, nickname, phone number and country. It also holds the user id, status,
 * verification flag, and the access, auth and refresh tokens and session id the server returns.
 */
package com.zenvitor.language.android.help_classes.login;

import com.zenvitor.language.android.help_classes.json.PhoneVerification;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneRequestBuilder;

public interface LoginInfo {
	LoginType getLoginType();

	void setPhoneState(PhoneRequestBuilder.RequestType phoneState);

	void setLoginType(LoginType loginType);

	void setSignMethod(SignMethod signMethod);

	void setCountryCode(String countryCode);

	void setAgreed(boolean flag);

	String getEmail();

	void setEmail(String mEmail);

	String getPassword();

	void setPassword(String mPassword);

	String getFirstName();

	void setFirstName(String mFirstName);

	String getLastName();

	void setLastName(String mLastName);

	SignMethod getSignMethod();

	void setUserId(String mUserId);

	int getStatus();

	void setStatusText(String mStatusText);

	String getPhoneNumber();

	void setPhoneNumber(String mPhoneNumber);

	String getNickname();

	void setNickname(String mNickname);

	boolean isVerified();

	void setAccessToken(String mAccessToken);

	PhoneVerification getCountry();

	void setCountry(String country);

	PhoneRequestBuilder.RequestType getPhoneState();

	String getAuthToken();

	String getRefreshToken();

	String getSessionId();
}
