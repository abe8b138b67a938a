package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.RedPacketController;
import com.zenvitor.language.android.controllers.WalletMessageCell;
import com.zenvitor.language.android.help_classes.VersionInfoHandler;
import com.zenvitor.language.android.ui.activities.ActivityWhaleBind;
import com.zenvitor.language.android.ui.activities.FragmentArgs;
import com.zenvitor.language.android.ui.activities.MainActivity;
import com.zenvitor.language.android.wallet.activate.ActivityWalletActivate;
import com.zenvitor.language.android.wallet.home.ActivityWalletHome;
import com.zenvitor.language.android.wallet.redpacket.ActivityWalletRedPacketPreview;

import org.json.JSONObject;
import standin.StandInServer;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 20, wallet: opened from the settings tab once the session has told which services the server offers and
 * only for a completed profile; activation is refused to a user whose trust score is below the server's threshold;
 * a trusted user (completed profile, verified phone) accepts the terms, gives a phone, and the stand-in opens the
 * wallet; the bank's binding page calls back and the activation's progress takes over until the session's poll
 * brings the account change: the result page shows the success and enters the wallet's home. A top-up credits it,
 * and a transfer to a pal with a wallet, picked from the conversations, moves the balances on both sides once he
 * accepts it. A red packet sent from the conversation shows as its cell, whose tap opens the red packet's preview;
 * the pal opening it gets its amount. The pal's transfer's cell opens the transfer's dialog, whose Accept takes it;
 * the user's own transfer's cell opens its dialog too.
 */
public class WalletTest extends JobTest {

    /** A JVM runs these tests one after another: the guidelines' per-process show counts start at 0, as in a new process. */
    @org.junit.Before
    public void freshGuidelinesCounts() {
        java.util.Map<Integer, Integer> counts = org.robolectric.util.ReflectionHelpers.getStaticField(
                com.zenvitor.language.android.help_classes.CommunityGuidelinesDialog.class, "showCounts");
        counts.replaceAll((type, count) -> 0);
    }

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

    @Test
    public void trustedActivationOpensTheWalletWhoseTopUpAndATransferToAPalMoveTheBalances() throws Exception {
        // One wallet activation per test run: a second one in the same JVM waits on the session's poll at times.
        ProfileSession session = signIn("ann@example.com", "Ann", "secret1");
        Activity home = activateWallet(session, "15123456789");
        assertEquals(ActivityWalletHome.class, home.getClass());
        endEnterTransition(home);
        // The first visit's tutorial over the wallets; skipped, the home loads the wallets from the server.
        ProfileSteps.click(ProfileSteps.withText(home.getWindow().getDecorView(), "Skip tutorial"));
        waitUntil("the wallet's balance", () -> texts(home.getWindow().getDecorView()).contains("US Dollar"));
        String shown = texts(home.getWindow().getDecorView());
        assertTrue(shown, shown.contains("USD") && shown.contains("0.00"));

        // Manage: the bank's page of a new top-up; its form takes the amount, unpaid until the test's own setPaid.
        home.findViewById(R.id.btnManage).performClick();
        Activity bank = openNext(home);
        WebView page = bank.findViewById(R.id.webView);
        long order = StandInServer.lastOrderOf(session.getUserId());
        assertEquals("http://127.0.0.1:" + port + "/finacc/pay/" + order, shadowOf(page).getLastLoadedUrl());
        java.net.URL bankForm = new java.net.URL(shadowOf(page).getLastLoadedUrl() + "?amount=25");
        String answer = new String(org.apache.commons.io.IOUtils.toByteArray(bankForm.openStream()), "UTF-8");
        assertTrue(answer, answer.contains("unpaid"));
        assertTrue(StandInServer.setPaid(order));

        // A pal who opened his wallet on his phone writes to Ann; she opens his chat (from her new chats).
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        bob.activateWallet("15987654321");
        String chat = bob.openChat(session.getUserId(), 0);
        bob.send(chat, "Hi Ann, I have a wallet too");
        Activity talk = ConversationTest.openConversation(this);
        waitUntil("his message", () -> {
            MainScreenTest.settle();
            return texts(talk.getWindow().getDecorView()).contains("Hi Ann, I have a wallet too");
        });
        back(talk);
        MainActivity main = openSettingsTab();
        main.findViewById(R.id.viewWallet).performClick();
        Activity again = openNext(main);
        endEnterTransition(again);
        waitUntil("the credited balance", () -> texts(again.findViewById(R.id.controlWalletsList)).contains("25.00"));

        // Pay: the receiver is picked from the conversations; 12.50 is sent and confirmed.
        again.findViewById(R.id.btnPay).performClick();
        Activity transfer = openNext(again);
        endEnterTransition(transfer);
        View form = ProfileSteps.step(transfer, "tab_fragment_transfer");
        ProfileSteps.click(form.findViewById(R.id.pnlReceiver));
        Dialog picker = ShadowDialog.getLatestDialog();
        waitUntil("the pal in the picker", () -> texts(picker.getWindow().getDecorView()).contains("Bob"));
        MainScreenTest.settle();   // the row's preview, loaded off the main thread, is in before the tap
        ProfileSteps.click(ProfileSteps.withText(picker.getWindow().getDecorView(), "Bob"));
        ((EditText) form.findViewById(R.id.txtAmount)).setText("12.50");
        idle();
        assertTrue(texts(form), texts(form).contains("Bob") && form.findViewById(R.id.btnSend).isEnabled());
        ProfileSteps.click(form.findViewById(R.id.btnSend));
        View confirm = ProfileSteps.step(transfer, "tab_fragment_transfer_confirm");
        assertTrue(texts(confirm), texts(confirm).contains("Bob") && texts(confirm).contains("12.50 USD"));
        ProfileSteps.click(confirm.findViewById(R.id.btnConfirmAndSend));
        String asked = AuthSteps.dialogTexts();
        assertTrue(asked, asked.contains("You are about to send 12.50 USD to Bob"));
        ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        waitUntil("the transfer's success", () -> AuthSteps.dialogTexts().contains("Successfully sent"));
        ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        assertTrue(transfer.isFinishing());

        // Both sides moved: the wallet, opened again, holds 12.50 of the 25.00; the pal accepting it gets 12.50.
        main.findViewById(R.id.viewWallet).performClick();
        Activity after = openNext(main);
        endEnterTransition(after);
        waitUntil("the balance after the transfer", () -> texts(after.findViewById(R.id.controlWalletsList)).contains("12.50"));
        assertEquals("0.00", bob.balance("USD"));
        assertEquals(0, bob.takePayment(chat, 0));
        assertEquals("12.50", bob.balance("USD"));

        // A red packet of 5.00 with its wish from the conversation's Red packet extra: its cell shows in the
        // conversation, and a tap opens the packet's preview; the pal's conversation has it, opening it gets him
        // the 5.00, and the user's cell then shows it accepted.
        Activity conversation = ConversationTest.openConversation(this);
        conversation.findViewById(R.id.viewInput).findViewById(R.id.btnRedPacket).performClick();
        Activity packet = openNext(conversation);
        endEnterTransition(packet);
        View packetForm = ProfileSteps.step(packet, "tab_fragment_chat_transfer");
        waitUntil("the form's balance", () -> ((TextView) packetForm.findViewById(R.id.txtBalance)).length() > 0);
        ((EditText) packetForm.findViewById(R.id.txtAmount)).setText("5.00");
        ((EditText) packetForm.findViewById(R.id.txtMessage)).setText("Happy new year");
        idle();
        ProfileSteps.click(packetForm.findViewById(R.id.btnSend));
        ShadowDialog.reset();   // the transfer's dialogs are gone with its screen
        ProfileSteps.click(ProfileSteps.step(packet, "tab_fragment_transfer_confirm").findViewById(R.id.btnConfirmAndSend));
        ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        waitUntil("the red packet's success", () -> AuthSteps.dialogTexts().contains("Successfully sent"));
        ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        waitUntil("the red packet's cell", () -> {
            MainScreenTest.settle();
            return !walletCells(conversation.getWindow().getDecorView(), RedPacketController.class, "").isEmpty();
        });
        ProfileSteps.click(walletCells(conversation.getWindow().getDecorView(), RedPacketController.class, "").get(0));
        Activity preview = openNext(conversation);
        assertEquals(ActivityWalletRedPacketPreview.class, preview.getClass());
        endEnterTransition(preview);
        String opened = texts(preview.getWindow().getDecorView());
        assertTrue(opened, opened.contains("Red packet") && opened.contains("5.00"));
        assertEquals(0, bob.takePayment(chat, 1));
        assertEquals("17.50", bob.balance("USD"));
        preview.finish();
        waitUntil("the red packet's cell opened", () -> {
            MainScreenTest.settle();
            return !walletCells(conversation.getWindow().getDecorView(), RedPacketController.class, "Accepted").isEmpty();
        });

        // The pal sends the user 3.25 from their conversation. The user's own transfer's cell (accepted) shows its
        // dialog, closed by its back button; his cell for the pal's, reserved, shows the transfer's dialog (the pal,
        // the amount, the currency), whose Accept takes it: the cell says Accepted and the wallet holds 10.75.
        assertEquals(0, bob.transfer(session.getUserId(), "3.25"));
        View root = conversation.getWindow().getDecorView();
        waitUntil("the pal's transfer's cell", () -> {
            MainScreenTest.settle();
            return !walletCells(root, WalletMessageCell.class, "Reserved").isEmpty();
        });
        android.support.v7.widget.RecyclerView list = root.findViewById(R.id.lvChat);
        for (int i = 0; i < 20 && walletCells(root, WalletMessageCell.class, "Accepted").isEmpty(); i++) {
            list.scrollBy(0, -list.getHeight() / 2);   // up to the user's own transfer
            idle();
        }
        ProfileSteps.click(walletCells(root, WalletMessageCell.class, "Accepted").get(0));
        Dialog own = ShadowDialog.getLatestDialog();
        assertTrue(own.isShowing() && texts(own.getWindow().getDecorView()).contains("12.50"));
        ProfileSteps.click(own.findViewById(R.id.btnBack));
        assertFalse(own.isShowing());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        ProfileSteps.click(walletCells(root, WalletMessageCell.class, "Reserved").get(0));
        Dialog transferDialog = ShadowDialog.getLatestDialog();
        String told = texts(transferDialog.getWindow().getDecorView());
        assertTrue(told, told.contains("Bob") && told.contains("3.25") && told.contains("USD"));
        ProfileSteps.click(transferDialog.findViewById(R.id.btnAction));
        waitUntil("the transfer taken", () -> !transferDialog.isShowing());
        waitUntil("the pal's transfer's cell accepted", () -> {
            MainScreenTest.settle();
            return walletCells(root, WalletMessageCell.class, "Reserved").isEmpty()
                    && !walletCells(root, WalletMessageCell.class, "Accepted").isEmpty();
        });
        main.findViewById(R.id.viewWallet).performClick();
        Activity last = openNext(main);
        endEnterTransition(last);
        waitUntil("the balance with the pal's transfer", () -> texts(last.findViewById(R.id.controlWalletsList)).contains("10.75"));
    }

    /** The contents of the conversation's wallet cells of the kind (the rows their controller tags) showing the text. */
    private static java.util.List<View> walletCells(View view, Class<?> kind, String text) {
        java.util.List<View> cells = new java.util.ArrayList<>();
        if (kind.isInstance(view.getTag()) && texts(view).contains(text))
            cells.add(view.findViewById(R.id.pnlMessageContent));
        else if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                cells.addAll(walletCells(((android.view.ViewGroup) view).getChildAt(i), kind, text));
        return cells;
    }

    /**
     * A trusted user (completed profile, verified phone) activates the wallet from the settings tab; returns the
     * wallet's home the activation's result page opens.
     */
    private Activity activateWallet(ProfileSession session, String phone) throws Exception {
        AuthSteps.keepPrinted();
        ProfileSteps.completeProfile(this);
        ProfileSteps.verifyPhone(this, phone);
        waitUntil("the completed, trusted profile", () -> session.getProfile().getProfileCompletion() == 1
                && session.getCurrentProfile().getPhoneState() == 1);

        MainActivity main = openSettingsTab();
        main.findViewById(R.id.viewWallet).performClick();
        Activity wallet = openNext(main);
        assertEquals(ActivityWalletActivate.class, wallet.getClass());
        wallet.findViewById(R.id.btnActivateNow).performClick();
        idle();
        // The agreement: its buttons wait for the terms to be accepted.
        View step = ProfileSteps.step(wallet, "tab_fragment_agreement");
        assertFalse(step.findViewById(R.id.btnProvideNow).isEnabled());
        ProfileSteps.click(step.findViewById(R.id.btnCheckTerms));
        ProfileSteps.click(step.findViewById(R.id.btnProvideNow));
        step = ProfileSteps.step(wallet, "tab_fragment_enter_phone");
        ((EditText) step.findViewById(R.id.txtPhoneCode)).setText("49");
        while (shadowOf(wallet).getNextStartedActivity() != null)
            idle();   // what the profile steps left started
        // A phone the bank refuses is told as an invalid one.
        ((EditText) step.findViewById(R.id.txtPhoneNumber)).setText("77");
        ProfileSteps.click(step.findViewById(R.id.btnSubmit));
        waitUntil("the bank's refusal", () -> AuthSteps.dialogTexts().contains("You entered an invalid phone number"));
        ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        ((EditText) step.findViewById(R.id.txtPhoneNumber)).setText(phone);
        ProfileSteps.click(step.findViewById(R.id.btnSubmit));

        // The stand-in opened the wallet; the bank's binding page opens next and calls the app back.
        Activity bind = openNext(wallet);
        assertEquals(ActivityWhaleBind.class, bind.getClass());
        WebView page = bind.findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadedUrl(),
                shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:" + port + "/finacc/pay/bind-" + session.getUserId()));
        JSONObject own = ProfileSteps.ownProfile(port, session);
        assertEquals(1, new JSONObject(own.getString("privateBase")).getInt("finAccState"));
        shadowOf(page).getWebViewClient().onLoadResource(page, "exampleapp://binding.example?result=SUCCESS");
        idle();
        assertTrue(bind.isFinishing());
        shadowOf(wallet).receiveResult(shadowOf(wallet).getNextStartedActivityForResult().intent, shadowOf(bind).getResultCode(), null);
        idle();
        // The activation's progress page, with the binding's token, polls the activation.
        step = ProfileSteps.step(wallet, "tab_fragment_activation_progress");
        assertTrue(texts(step), texts(step).contains("Activating your account"));

        // The session's poll brings the server's account-changed command: the profile reloads with the active
        // wallet, and the result page shows the success; entering the wallet opens its home.
        waitUntil("the activation's result", () -> texts(wallet.getWindow().getDecorView()).contains("Welcome to your wallet"));
        assertEquals(1, session.getUser().getWalletState());
        View result = ProfileSteps.step(wallet, "tab_fragment_activation_result");
        assertTrue(texts(result), texts(result).contains("Success"));
        ProfileSteps.click(result.findViewById(R.id.btnAction));
        assertTrue(wallet.isFinishing());
        return openNext(wallet);
    }

    /**
     * The window's enter transition ends, as the device's scene animation does when it is over (Robolectric runs
     * no window transition): the screen's deferred start follows.
     */
    private static void endEnterTransition(Activity screen) {
        android.transition.Transition enter = screen.getWindow().getEnterTransition();
        java.util.List<android.transition.Transition.TransitionListener> listeners =
                org.robolectric.util.ReflectionHelpers.getField(enter, "mListeners");
        for (android.transition.Transition.TransitionListener listener : new java.util.ArrayList<>(listeners))
            listener.onTransitionEnd(enter);
        idle();
    }
}
