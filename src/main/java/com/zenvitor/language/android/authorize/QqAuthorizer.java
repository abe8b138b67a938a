/*
 * Runs a QQ login through the Tencent SDK for an AuthHost. attachHost creates the client, reports
 * status 0 with payload 1 and starts the login with the shared listener. The SDK result returns
 * through onActivityResult for request code 11101 and reaches the same listener. onComplete builds
 * a CentralRequest from the response's access_token and openid and hands it to the host with code
 * 1, while errors, cancels, responses that are not JSON and construction failures report status
 * 0/0.
 */
package com.zenvitor.language.android.authorize;

import android.content.Intent;

import com.zenvitor.android.common.authorize.AuthCallback;
import com.zenvitor.android.common.authorize.AuthHost;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.rest.request.CentralRequest;
import com.zenvitor.language.android.core.OfflineFacade;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqAuthorizer implements AuthCallback {

    private Tencent tencentClient;
    private AuthHost authorizerHost;

    @Override
    public void attachHost(AuthHost host) {
        if (host == null)
            return;

        // The app id string is passed as written; a null client returns without setting the host
        // or reporting anything.
        tencentClient = Tencent.createInstance("YOUR_QQ_APP_ID", host.getActivity());
        if (tencentClient == null)
            return;

        authorizerHost = host;
        notifyLoginSuccess();
        // The "all" scope is requested, with the listener field receiving the outcome.
        tencentClient.login(host.getActivity(), "all", listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored and report nothing.
        if(requestCode == 11101)
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }

    /**
     * Kept as a field so that the login call and onActivityResult deliver to the same listener.
     */
    private final IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            if (o instanceof JSONObject) {
                JSONObject json = (JSONObject) o;

                try {
                    // A missing access_token or openid becomes an empty string through optString
                    // instead of throwing.
                    CentralRequest request = new CentralRequest(new OfflineFacade(), json.optString("access_token", ""), json.optString("openid", ""));
                    authorizerHost.launchActivity(QqAuthorizer.class, 1, request);
                }catch (Exception exception){
                    AppLogger.logThrowable(exception);
                    notifyLoginFailure();
                }
            } else
                notifyLoginFailure();
        }

        @Override
        public void onError(UiError errResp) {
            notifyLoginFailure();
            AppLogger.logInfoMessage("QQInfo: ErrorResponse - " + errResp.toString());
        }

        @Override
        public void onCancel() {
            notifyLoginFailure();
            AppLogger.logInfoMessage("QQInfo: Canceled");
        }
    };

    private void notifyLoginSuccess(){
        authorizerHost.launchActivity(QqAuthorizer.class, 0, 1);
    }

    private void notifyLoginFailure(){
        authorizerHost.launchActivity(QqAuthorizer.class, 0, 0);
    }
}
