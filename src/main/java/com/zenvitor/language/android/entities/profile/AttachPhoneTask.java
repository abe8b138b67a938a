/*
 * Runs a phone-attach request in the background. On a successful reply, the returned profile is
 * merged into the session when the reply names the session's user. It follows the same pattern as
 * the email task, but reads its outcome from the response's attach-phone section and matches by
 * user name instead of user id.
 */
package com.zenvitor.language.android.entities.profile;

import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneAttachResult;
import com.zenvitor.language.android.rest.request.AttachPhoneRequest;
import com.zenvitor.language.android.rest.response.AttachPhoneResponse;

class AttachPhoneTask extends io.fabric.sdk.android.services.concurrency.PriorityAsyncTask<AttachPhoneRequest, Integer, AttachPhoneResponse> {
    private final ProfileSession session;

    AttachPhoneTask(ProfileSession session) {
        this.session = session;
    }

    @Override
    protected AttachPhoneResponse doInBackground(AttachPhoneRequest... params) {
        // Only the first request is executed. A null or unsuccessful response, or a logged
        // exception, yields a null result.
        try {
            AttachPhoneResponse result = (AttachPhoneResponse) ProgramAccess.getProgramController().getServerApi().getRequests().execute(params[0]);
            if (result == null || !result.isSuccessful())
                return null;
            handleResponse(result);
            return result;
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            return null;
        }
    }

    private void handleResponse(AttachPhoneResponse response) {
        if (response == null)
            return;
        PhoneAttachResult result = response.getAttachPhone().getResult();
        // An EMPTY result or any non-zero result code means the attach did not succeed, so nothing
        // is merged.
        if (result.equals(PhoneAttachResult.EMPTY) || result.getCode() != 0)
            return;
        String userName = response.getAttachPhone().getUserName();
        ProfileInfo userInfo = response.getAttachPhone().getProfileInfo();
        if (userName == null || userInfo == null || !session.getUserName().equals(userName))
            return;
        SessionManager.matchProfile(userInfo);
    }
}
