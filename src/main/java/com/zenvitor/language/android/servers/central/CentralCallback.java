/*
 * Callback base for central-server replies. It has one no-op hook per reply type, so subclasses
 * override only the replies they handle.
 */
package com.zenvitor.language.android.servers.central;

import com.zenvitor.language.android.authorize.AuthorizationState;
import com.zenvitor.language.android.rest.response.AttachPhoneResponse;
import com.zenvitor.language.android.rest.response.AuthResponse;
import com.zenvitor.language.android.rest.response.DialogErrorResponse;
import com.zenvitor.language.android.rest.response.ErrorCodeResponse;
import com.zenvitor.language.android.rest.response.LoginResponse;
import com.zenvitor.language.android.rest.response.ObjectResponse;

public abstract class CentralCallback
{
	/**
	 * Receives the authorization outcome itself rather than a raw response, unlike every other
	 * hook here.
	 */
	public void onAuthorize(AuthorizationState authorizationState) {
	}

	public void onServerInfo(DialogErrorResponse response) {
	}

	public void onUserList(ErrorCodeResponse response) {
	}

	public void onDataResponse(AttachPhoneResponse response) {
	}

	public void onGroupResponse(ObjectResponse response) {
	}

	public void onPhotoResponse(LoginResponse response) {
	}

	public void onProfileResponse(AuthResponse response) {
	}
}
