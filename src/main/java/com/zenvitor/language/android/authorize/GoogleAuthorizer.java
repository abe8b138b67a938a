/*
 * Runs a Google sign-in for an AuthHost in steps. attachHost shows the account picker under
 * request code 1000, and onActivityResult takes the chosen account name and starts a background
 * task that fetches an OAuth token. The token is wrapped in a LoginRequest2 and handed to the host
 * with code 1. Recoverable errors show a Play Services dialog or a recovery intent under request
 * code 1001, and an OK result for that code reopens the picker. Failures report status 2/0, and
 * status 2/1 is sent each time the picker opens.
 */
package com.zenvitor.language.android.authorize;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zenvitor.android.common.authorize.AuthCallback;
import com.zenvitor.android.common.authorize.AuthHost;
import com.zenvitor.android.common.servers.central.ServerFlag;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.rest.request.LoginRequest2;
import com.zenvitor.language.android.core.OfflineFacade;

public class GoogleAuthorizer implements AuthCallback {
    private AuthHost authorizerHost;

    @Override
    public void attachHost(AuthHost host) {
        if (host == null)
            return;

        authorizerHost = host;
        pickGoogleAccount();
    }

    /**
     * Reports 2/1 before the picker opens; if the intent cannot be built or started, 2/0 follows.
     */
    private void pickGoogleAccount() {
        notifyLoginSuccess();
        try {
            // Limits the chooser to Google accounts.
            String[] accountTypes = new String[]{"com.google"};
            Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
            // The result returns to the host activity, which has to forward it to
            // onActivityResult, where 1000 is matched.
            authorizerHost.getActivity().startActivityForResult(intent, 1000);
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
            notifyLoginFailure();
        }
    }

    /**
     * GoogleAuthUtil.getToken blocks, so it runs in doInBackground, and the token is handled on
     * the main thread in onPostExecute.
     */
    private void fetchGoogleToken(final String accountName) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return fetchToken(params);
            }

            @Override
            protected void onPostExecute(String token) {
                onTokenReceived(token);
            }

            protected String fetchToken(Void... params) {
                String accessToken = null;
                // Gives "oauth2: " followed by the plus.login, profile and email scopes, separated
                // by spaces.
                String scope = String.format("oauth2: %s %s %s", "https://www.googleapis.com/auth/plus.login", "profile", "email");
                Activity activity = authorizerHost.getActivity();
                try {
                    accessToken = GoogleAuthUtil.getToken(activity, accountName, scope);
                } catch (UserRecoverableAuthException recoveryException) {
                    // The token stays null here, so onTokenReceived also reports failure while the
                    // recovery UI is shown.
                    showRecoverableError(recoveryException);
                } catch (Exception exception) {
                    AppLogger.logThrowable(exception);
                }
                return accessToken;
            }

            protected void onTokenReceived(String googleToken) {
                // Nothing is reported when no host is attached; a null or empty token counts as
                // failure.
                if (authorizerHost != null) {
                    if (!TextUtils.isEmpty(googleToken)) {
                        try {
                            LoginRequest2 request = new LoginRequest2(new OfflineFacade(), ServerFlag.GOOGLE).setAccessToken(googleToken);
                            authorizerHost.launchActivity(GoogleAuthorizer.class, 1, request);
                        }catch (Exception exception){
                            AppLogger.logThrowable(exception);
                            notifyLoginFailure();
                        }
                    } else
                        notifyLoginFailure();
                }
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For 1000, only RESULT_OK and RESULT_CANCELED are acted on, and RESULT_OK expects data
        // holding the account name.
        if (requestCode == 1000) {
            // Receiving a result from the AccountPicker
            if (resultCode == Activity.RESULT_OK)
                fetchGoogleToken(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
            else if(resultCode == Activity.RESULT_CANCELED)
                notifyLoginFailure();
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // A successful recovery restarts from the picker, so the user chooses an account again
            // instead of the token being retried.
            pickGoogleAccount();
        }else {
            // Any other request code, including 1001 with a result other than OK, counts as
            // failure.
            notifyLoginFailure();
        }
    }

    public void showRecoverableError(final Exception exception) {
        // Called from doInBackground, so the UI work is posted to the activity's UI thread.
        final Activity activity = authorizerHost.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked first because GooglePlayServicesAvailabilityException extends
                // UserRecoverableAuthException; code 1001 routes the dialog's result to the
                // recovery branch.
                if (exception instanceof GooglePlayServicesAvailabilityException) {
                    GooglePlayServicesAvailabilityException playException = (GooglePlayServicesAvailabilityException) exception;
                    int alertDialog = playException.getConnectionStatusCode();
                    Dialog dlg = GooglePlayServicesUtil.getErrorDialog(alertDialog, activity, 1001);
                    DialogHolder dlgHolder = new DialogHolder(dlg);
                    dlgHolder.show();
                } else if (exception instanceof UserRecoverableAuthException) {
                    UserRecoverableAuthException authException = (UserRecoverableAuthException) exception;
                    activity.startActivityForResult(authException.getIntent(), 1001);
                }
            }
        });
    }

    private void notifyLoginSuccess() {
        authorizerHost.launchActivity(GoogleAuthorizer.class, 2, 1);
    }

    private void notifyLoginFailure() {
        authorizerHost.launchActivity(GoogleAuthorizer.class, 2, 0);
    }

}
