package com.zenvitor.language.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.tencent.a.a.b.a_2;
import com.tencent.a.a.f.b;
import com.tencent.a.a.f.c;
import com.tencent.a.a.f.e;

import java.util.Locale;

public class WXEntryActivity extends Activity implements c {

    /**
     * Static, so it outlives this short-lived activity. Only a successful response sets it, and
     * nothing here clears it.
     */
    public static String authCode = null;

    private b api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = e.a(this, "YOUR_WECHAT_APP_ID", false);
        api.a(this.getIntent(), this);
        // Finishes right after handing over the intent, so this activity shows nothing of its own.
        finish();
    }

    public static boolean startWeChatLogin(Activity context) {
        b api = e.a(context, "YOUR_WECHAT_APP_ID", false);
        if (api.a()) {
            com.tencent.a.a.d.c.a_2 req = new com.tencent.a.a.d.c.a_2();
            req.c = "snsapi_userinfo";
            req.d = "xxx";
            return api.a(req);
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
        api.a(intent, this);
    }

    @Override
    public void a(a_2 req) {
        AppLogger.logDebugMessage(req.toString());
    }

    @Override
    public void a(com.tencent.a.a.b.b resp) {
        // Only responses of this one type are handled, and all others are dropped.
        if (resp instanceof com.tencent.a.a.d.c.b) {
            // A nonzero a is only logged, and authCode keeps its earlier value.
            if (resp.a != 0)
                AppLogger.logInfoMessage(String.format(Locale.ENGLISH, "Login with WeChat error: %d", resp.a));
            else {
                com.tencent.a.a.d.c.b loginResp = (com.tencent.a.a.d.c.b)resp;
                authCode = loginResp.e;
            }
        }
    }
}
