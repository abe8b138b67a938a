package com.zenvitor.language.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zenvitor.android.common.json.model.MessageItem;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.authorize.AuthorizationManager;
import com.zenvitor.language.android.authorize.MaintenanceErrorDialog;

/**
 * Shown while the server reports maintenance or the installation must be upgraded. Each resume
 * reads the current maintenance state: once it is OK again the app restarts from the splash,
 * otherwise the status message is shown and the server is asked again after a while.
 * AuthorizationManager reopens this screen when a new state arrives while it is current.
 */
public class ActivityMaintenance extends ActivityAppCompatBase {

    /** How long the screen waits before it asks the server again. */
    static final long RECHECK_MS = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable recheck = new Runnable() {
        @Override
        public void run() {
            AuthorizationManager.checkServer();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AuthorizationManager.isMaintenance()) {
            final Intent intent = new Intent(this, ActivitySplash.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        final MessageItem status = AuthorizationManager.getCurrentMaintenance();
        new MaintenanceErrorDialog(status).showDialog(this);
        handler.postDelayed(recheck, RECHECK_MS);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(recheck);
        super.onPause();
    }

    /**
     * This screen is itself the result of the authorization check, so it does not run it again.
     */
    @Override
    protected void authorizeUser() {
    }
}
