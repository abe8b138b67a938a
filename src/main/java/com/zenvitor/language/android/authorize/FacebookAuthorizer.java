/*
 * Runs a Facebook login for an AuthHost. attachHost logs out any previous session, reports status
 * 2 with payload 1, registers a callback and starts a read-permission login. The SDK result comes
 * back through onActivityResult into the callback manager. A token becomes a LoginRequest2 that is
 * passed to the host with code 1, while a cancel, an error or a missing token reports status 2
 * with payload 0. attachHost must run before onActivityResult, because the callback manager exists
 * only after it.
 */
package com.zenvitor.language.android.authorize;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zenvitor.android.common.authorize.AuthCallback;
import com.zenvitor.android.common.authorize.AuthHost;
import com.zenvitor.android.common.servers.central.ServerFlag;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.rest.request.LoginRequest2;
import com.zenvitor.language.android.core.OfflineFacade;

import java.util.Arrays;

public class FacebookAuthorizer implements AuthCallback {

    /**
     * Requested together in one read-permission login call.
     */
    private static final String[] FACEBOOK_PERMISSIONS = new String[] {"public_profile", "user_friends", "user_birthday", "user_hometown", "user_photos", "email"};

    private CallbackManager callbackManager;
    private AuthHost authorizerHost;

    /**
     * Package-private, so instances come from AuthorizerProvider; the SDK is initialized with the
     * program context here.
     */
    FacebookAuthorizer() {
        FacebookSdk.sdkInitialize(ProgramAccess.getContext());
    }

    @Override
    public void attachHost(AuthHost host) {
        // A null host keeps the earlier host and callback manager.
        if (host == null)
            return;

        // Logging out first makes each attach start a new login instead of reusing the current
        // access token.
        LoginManager.getInstance().logOut();
        FacebookSdk.isInitialized();
        authorizerHost = host;
        // Status 2/1 reaches the host before login starts; the real outcome follows later as code
        // 1 or as status 2/0.
        notifyLoginSuccess();
        loginWithFacebook();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result arriving before any attach has no callback manager and is reported as a
        // failure.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
        else
            notifyLoginFailure();
    }

    private void loginWithFacebook(){
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                if (loginResult != null && loginResult.getAccessToken() != null) {
                    AccessToken token = loginResult.getAccessToken();
                    try {
                        // Both the token string and the Facebook user id go into the request; if
                        // building it throws, failure is reported instead.
                        LoginRequest2 request = new LoginRequest2(new OfflineFacade(), ServerFlag.FACEBOOK).setAccessToken(token.getToken()).setUserId(token.getUserId());
                        authorizerHost.launchActivity(FacebookAuthorizer.class, 1, request);
                    }catch (Exception exception){
                        AppLogger.logThrowable(exception);
                        notifyLoginFailure();
                    }
                }else
                    notifyLoginFailure();
            }

            @Override
            public void onCancel() {
                notifyLoginFailure();
            }

            @Override
            public void onError(FacebookException exception) {
                notifyLoginFailure();
                AppLogger.logThrowable(exception);
            }
        });

        LoginManager.getInstance().logInWithReadPermissions(authorizerHost.getActivity(), Arrays.asList(FACEBOOK_PERMISSIONS));
    }

    /**
     * Code 2 with payload 1; notifyLoginFailure sends the same code with payload 0.
     */
    private void notifyLoginSuccess() {
        authorizerHost.launchActivity(FacebookAuthorizer.class, 2, 1);
    }

    private void notifyLoginFailure() {
        authorizerHost.launchActivity(FacebookAuthorizer.class, 2, 0);
    }
}
