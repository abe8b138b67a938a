package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.VersionInfoHandler;
import com.zenvitor.language.android.ui.activities.FragmentArgs;
import com.zenvitor.language.android.ui.activities.MainActivity;
import com.zenvitor.language.android.wallet.activate.ActivityWalletActivate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.zenvitor.language.android.entities.profile.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 20, wallet: opened from the settings tab once the session has told which services the server offers and
 * only for a completed profile; activation is refused to a user whose trust score is below the server's threshold.
 */
public class WalletTest extends JobTest {

    /** The main screen on its settings tab, once the session's version info (the server's features) is in. */
    private MainActivity openSettingsTab() throws Exception {
        Intent intent = new Intent(app, MainActivity.class);
        FragmentArgs.putIntentFragment(intent, "tabMainSettings");
        MainActivity main = open(MainActivity.class, intent);
        waitUntil("the session's version info", () -> VersionInfoHandler.INSTANCE.hasSupportedFlag(256));
        return main;
    }

    @Test
    public void walletNeedsACompletedProfileAndActivationTrust() throws Exception {
        signIn();
        MainActivity main = openSettingsTab();
        ShadowDialog.reset();
        main.findViewById(R.id.viewWallet).performClick();
        idle();
        String asked = AuthSteps.dialogTexts();
        assertTrue(asked, asked.contains("You must complete your profile before using this feature"));
        assertNull("no wallet screen before the profile is complete", shadowOf(main).getNextStartedActivity());

        ProfileSteps.completeProfile(this);
        waitUntil("the completed profile", () -> SessionManager.currentProfile().getProfile().getProfileCompletion() == 1);
        main = openSettingsTab();
        main.findViewById(R.id.viewWallet).performClick();
        Activity wallet = openNext(main);
        assertEquals(ActivityWalletActivate.class, wallet.getClass());
        assertTrue(texts(wallet.getWindow().getDecorView()).contains("Activate Now"));

        ShadowDialog.reset();
        wallet.findViewById(R.id.btnActivateNow).performClick();
        idle();
        Dialog restricted = ShadowDialog.getLatestDialog();
        String shown = texts(restricted.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Raise your trust score"));
        assertTrue("the activation stays on its first page", texts(wallet.getWindow().getDecorView()).contains("Activate Now"));
    }
}
