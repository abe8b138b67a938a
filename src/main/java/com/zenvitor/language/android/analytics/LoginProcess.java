package com.zenvitor.language.android.analytics;

import android.app.Activity;

import com.zenvitor.android.common.authorize.AuthHost;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.json.RegistrationProfile;
import com.zenvitor.language.android.servers.central.CentralCallback;

/**
 * Holds the state of one login attempt started by the test runner.
 */
public class LoginProcess implements AuthHost {
    private LoginStep step;
    private boolean cancelled;
    private String login;
    private String password;
    private RegistrationProfile lastResult;
    private ProfileSession profile;
    private CentralCallback centralCallback = new CentralCallback() {
    };
    private LoginCallback callback;

    public interface LoginCallback {
    }

    private enum LoginStep {
        LOGIN, SIGN, REGISTER, LOAD_CATALOGS
    }

    /**
     * Each call starts a fresh attempt: the cancel flag is cleared, the last result is dropped and
     * the step goes back to LOGIN. Values from an earlier call are overwritten.
     */
    public void start(ProfileSession profile, String login, String password, LoginCallback callback) {
        this.profile = profile;
        this.cancelled = false;
        this.login = login;
        this.password = password;
        this.callback = callback;
        this.lastResult = null;
        step = LoginStep.LOGIN;
    }

    @Override
    public Activity getActivity() {
        return ProgramAccess.getProgramController().getCurrentActivity();
    }

    @Override
    public void launchActivity(Class activityClass, int requestCode, Object result) {
    }
}
