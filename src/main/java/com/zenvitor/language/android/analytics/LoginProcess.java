package com.zenvitor.language.android.analytics;

import android.app.Activity;

import com.zenvitor.android.common.authorize.AuthHost;
import com.zenvitor.android.common.servers.central.ServerFlag;
import com.zenvitor.language.android.core.OfflineFacade;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.MessageUtils;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.cache.ResultGate;
import com.zenvitor.language.android.help_classes.json.RegistrationProfile;
import com.zenvitor.language.android.help_classes.login.SignMethod;
import com.zenvitor.language.android.rest.request.LoginRequest2;
import com.zenvitor.language.android.rest.response.AuthResponse;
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
    /**
     * The answer to LOGIN. The session service signed the account in from it (SIGN); an account the server does not
     * hold complete keeps the draft its registration steps would start from (REGISTER); then the session's catalogs
     * (languages and countries) are loaded (LOAD_CATALOGS). A failure names the step it happened at.
     */
    private CentralCallback centralCallback = new CentralCallback() {
        @Override
        public void onProfileResponse(AuthResponse response) {
            if (response == null || !response.getError().isOk() || response.getUserProfile() == null) {
                fail(response == null ? "no answer" : ("error " + response.getError().getCode() + " " + response.getError().getMessage()).trim());
                return;
            }
            step = LoginStep.SIGN;
            profile = SessionManager.currentProfile();
            if (profile == null) {
                fail("no session");
                return;
            }
            ProfileInfo info = response.getUserProfile();
            if (info.getProfileState() != 1) {
                step = LoginStep.REGISTER;
                lastResult = new RegistrationProfile();
                lastResult.loadFromProfile(info);
            }
            step = LoginStep.LOAD_CATALOGS;
            profile.getDataRepository().load(new ResultGate(3) {
                @Override
                public void onComplete(boolean ok) {
                    if (!ok)
                        fail("catalogs not loaded");
                    else if (callback != null)
                        callback.onLoginSuccess(lastResult == null);
                }
            });
        }
    };
    private LoginCallback callback;

    /**
     * The end of a login: onLoginSuccess says whether the account was registered (complete) or still needs its
     * registration; onLoginFailure gives the step and the server's error.
     */
    public interface LoginCallback {
        void onLoginSuccess(boolean registered);
        void onLoginFailure(String error);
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
        try {
            // An e-mail account has no platform bit.
            LoginRequest2 request = new LoginRequest2(new OfflineFacade(), ServerFlag.NONE)
                    .setLoginMethod(SignMethod.Login)
                    .setEmail(login)
                    .setPasswordHash(MessageUtils.sha1Salted(login, password))
                    .setAppLanguage(LanguageHelper.getDeviceLanguage());
            SessionManager.sendRequest(request, centralCallback);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            fail(e.toString());
        }
    }

    private void fail(String error) {
        if (callback != null)
            callback.onLoginFailure(step + ": " + error);
    }

    @Override
    public Activity getActivity() {
        return ProgramAccess.getProgramController().getCurrentActivity();
    }

    @Override
    public void launchActivity(Class activityClass, int requestCode, Object result) {
    }
}
