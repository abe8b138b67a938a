/*
 * Sends a credential-change request on a background thread. When the server accepts it, the
 * returned profile is merged into the session if it belongs to the session's user. doInBackground
 * runs the request, then handleResponse checks the error state and user id before calling
 * SessionManager.matchProfile. getErrorTitle and getErrorMessage turn an ApiError code into
 * display strings; an unlisted code, a null error or an ok error gives null.
 */
package com.zenvitor.language.android.entities.profile;

import android.text.TextUtils;

import com.zenvitor.android.common.http.response.ApiError;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.rest.request.ChangeCredentialsRequest;
import com.zenvitor.language.android.rest.response.UserResponse;

public class AttachEmailTask extends io.fabric.sdk.android.services.concurrency.PriorityAsyncTask<ChangeCredentialsRequest, Integer, UserResponse> {
    private final ProfileSession session;

    public AttachEmailTask(ProfileSession session) {
        this.session = session;
    }

    @Override
    protected UserResponse doInBackground(ChangeCredentialsRequest... params) {
        // Only the first request is executed. A null or unsuccessful response, or any exception
        // (which is logged), makes the task result null.
        try {
            UserResponse result = (UserResponse) ProgramAccess.getProgramController().getServerApi().getRequests().execute(params[0]);
            if (result == null || !result.isSuccessful())
                return null;
            handleResponse(result);
            return result;
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            return null;
        }
    }

    private void handleResponse(UserResponse response) {
        if (response == null || !response.getError().isOk())
            return;
        String userName = response.getUserId();
        ProfileInfo userInfo = response.getProfile();
        // The profile is applied only when the response's user id equals the session's, so a reply
        // for another account leaves the session unchanged.
        if (userName == null || userInfo == null || !session.getUserId().equals(userName))
            return;
        SessionManager.matchProfile(userInfo);
    }

    protected String getErrorTitle(ApiError error) {
        if(error != null && !error.isOk()) {
            // Codes 10 to 14 and 20 share a generic failure title, and codes 30 to 33 share the
            // email verification title.
            switch (error.getCode()) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 20:
                    return ProgramAccess.getString(R.string.sorry_operation_failed);
                case 30:
                case 31:
                case 32:
                case 33:
                    return ProgramAccess.getString(R.string.email_verification);
            }
        }
        return null;
    }

    protected String getErrorMessage(ApiError error) {
        if(error != null && !error.isOk()) {
            // Each listed code maps to a fixed message: 11, 12 and 13 all give the
            // service-unavailable text, 30 and 31 both give the email-taken text, and 33 gives the
            // incorrect-password text.
            switch (error.getCode()){
                case 10:
                    return ProgramAccess.getString(R.string.temporrary_error_message);
                case 11:
                case 12:
                case 13:
                    return ProgramAccess.getString(R.string.service_unavailable_error_message);
                case 14:
                    return ProgramAccess.getString(R.string.bad_request_error_message);
                case 30:
                case 31:
                    return ProgramAccess.getString(R.string.this_email_is_taken_by_another_account);
                case 32:
                    return ProgramAccess.getString(R.string.this_email_not_trusted);
                case 33:
                    return ProgramAccess.getString(R.string.incorrect_password);
                case 20:
                    // For code 20 the server's own message is shown when it is non-empty;
                    // otherwise the generic attach-email text is used.
                    String msg = error.getMessage();
                    if(!TextUtils.isEmpty(msg))
                        return msg;
                    return ProgramAccess.getString(R.string.something_went_wrong_attach_email);
            }
        }
        return null;
    }
}
