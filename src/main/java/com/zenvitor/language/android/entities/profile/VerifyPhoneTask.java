/*
 * Sends a SetNicknameRequest in the background and returns the account data from the reply.
 */
package com.zenvitor.language.android.entities.profile;

import android.os.AsyncTask;

import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.rest.request.SetNicknameRequest;
import com.zenvitor.language.android.rest.response.AccountInfoResponse;

class VerifyPhoneTask extends AsyncTask<SetNicknameRequest, Object, AccountInfoResponse.AccountData> {

    @Override
    protected AccountInfoResponse.AccountData doInBackground(SetNicknameRequest... params) {
        return fetchAccountData(params);
    }

    /**
     * Only the first request is executed and its account info returned. A null response or a
     * logged exception yields null.
     */
    protected AccountInfoResponse.AccountData fetchAccountData(SetNicknameRequest... params) {
        try {
            AccountInfoResponse response = ProgramAccess.getProgramController().getServerApi().getRequests().execute(params[0]);
            if (response != null)
                return response.getInfo();
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return null;
    }
}
