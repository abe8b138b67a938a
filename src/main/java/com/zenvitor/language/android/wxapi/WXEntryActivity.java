package com.zenvitor.language.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Locale;
import java.util.UUID;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static, so it outlives this short-lived activity. Only a successful response carrying the
     * state of the request sent sets it, and nothing here clears it.
     */
    public static String authCode = null;

    /** The state sent with the last auth request; taken once, by the response that carries it. */
    private static String authState = null;

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(this.getIntent(), this);
        // Finishes right after handing over the intent, so this activity shows nothing of its own.
        finish();
    }

    public static boolean startWeChatLogin(Activity context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        if (api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = authState = UUID.randomUUID().toString();
            return api.sendReq(req);
        } else {
            // No request is sent in this branch, and the caller gets false.
            Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getStringById(R.string.please_install_app), Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so getIntent() matches the one handed on.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        AppLogger.logDebugMessage(req.toString());
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only responses of this one type are handled, and all others are dropped.
        if (resp instanceof SendAuth.Resp) {
            // A nonzero errCode is only logged, and authCode keeps its earlier value, as it does
            // for a response whose state is not the one sent.
            if (resp.errCode != 0)
                AppLogger.logInfoMessage(String.format(Locale.ENGLISH, "Login with WeChat error: %d", resp.errCode));
            else {
                SendAuth.Resp loginResp = (SendAuth.Resp)resp;
                if (authState != null && authState.equals(loginResp.state)) {
                    authState = null;
                    authCode = loginResp.code;
                }
            }
        }
    }
}
