/*
 * Holds an enabled flag, read through isAuthorized, and an ApiError that setListener stores and
 * getResult returns; they start as false and null.
 */
package com.zenvitor.language.android.authorize;

import com.zenvitor.android.common.http.response.ApiError;

public class AuthorizationState {
    private boolean enabled;
    private ApiError error;

    public boolean isAuthorized() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ApiError getResult() {
        return error;
    }

    public void setListener(ApiError error) {
        this.error = error;
    }
}
