/*
 * Turns chat service bind codes into a user-facing message saved through SessionManager. onStart
 * and onProgress each map a few integer codes to string resources, and any other code is ignored.
 * Both paths go through showNotification, which stays silent during automated test runs and while
 * the splash activity is current.
 */
package com.zenvitor.language.android.servers.chat;

import com.zenvitor.chat.callbacks.ValueListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ResultBundle;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.ui.activities.ActivityAutomatedTests;
import com.zenvitor.language.android.ui.activities.ActivitySplash;

public class ChatErrorNotifier extends ServiceBase implements ValueListener {
    public ChatErrorNotifier(ProfileSession profile) {
        super(profile);
    }

    /**
     * The constructor only passes the ProfileSession to ServiceBase; showNotification later reads
     * the user id from it through getOwnerProfile.
     */
    @Override
    public void onStart(int i_BindType) {
        // Codes 10, 4 and 3 each pick their own string; any other code shows nothing.
        switch(i_BindType) {
            case 10:
                showNotification(ProgramAccess.getStringById(R.string.authorization_error_on_chat_service), i_BindType);
                break;
            case 4:
                showNotification(ProgramAccess.getStringById(R.string.please_sign_in_again_to_continue), i_BindType);
                break;
            case 3:
                showNotification(ProgramAccess.getStringById(R.string.another_device_connected_to_account), i_BindType);
                break;
        }
    }

    @Override
    public void onProgress(int i_BindType) {
        // Code 10 maps to a different string here than in onStart, and code 3 is not handled in
        // this method.
        switch(i_BindType) {
            case 4:
                showNotification(ProgramAccess.getStringById(R.string.please_sign_in_again_to_continue), i_BindType);
                break;
            case 10:
                showNotification(ProgramAccess.getStringById(R.string.another_device_connected_to_account), i_BindType);
                break;
        }
    }

    private void showNotification(String i_strMessage, int i_nType) {
        // Returns without saving anything while ActivityAutomatedTests.running is set or the
        // current activity is an ActivitySplash.
        if (ActivityAutomatedTests.running.get())
            return;
        if (ProgramAccess.getProgramController().getCurrentActivity() instanceof ActivitySplash)
            return;
        ResultBundle resultBundle = new ResultBundle();
        resultBundle.setUser(getOwnerProfile().getUserId());
        // Code 3 stores error response 1. Every other code that reaches here (4 or 10) stores -1.
        resultBundle.setErrorResponse(i_nType == 3 ? 1 : -1);
        resultBundle.setWhat(i_strMessage);
        SessionManager.saveProfile(resultBundle);
    }
}
