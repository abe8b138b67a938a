package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.activities.ActivityConversation;
import com.zenvitor.language.android.ui.activities.ActivityShareNew;
import com.zenvitor.language.android.ui.activities.ActivitySplash;
import com.zenvitor.language.android.ui.activities.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 22: a text another app shares (the SEND intent the manifest accepts) opens the share screen; the chat the
 * user picks there gets the text. A message of one conversation forwarded from its menu reaches another chat.
 * Both need a completed profile.
 */
/** A message forwarded from ShareTest's share screen, in a JVM of its own: a second chat-list test in one process waits for its rows in vain */
public class ForwardTest extends JobTest {

    @Test
    public void aForwardedMessageReachesTheOtherChat() throws Exception {
        ProfileSession me = signIn();
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        bob.send(bob.openChat(me.getUserId(), 0), "Hello from Bob");
        ChatPeer carol = new ChatPeer(port, "carol@example.com", "Carol");
        String carolChat = carol.openChat(me.getUserId(), 0);

        MainActivity main = openMain();
        MainScreenTest.settle();
        MainScreenTest.openTab(main, R.id.btnTabChat);
        Activity conversation = pickChat(main, "Hello from Bob");
        View screen = conversation.getWindow().getDecorView();
        waitUntil("Bob's message", () -> {
            MainScreenTest.settle();
            return texts(screen).contains("Hello from Bob");
        });
        completeProfile(me);
        ConversationTest.chooseInMenu(screen, "Hello from Bob", app.getString(R.string.forward));
        Activity share = openNext(conversation);
        assertTrue(share.getClass().getSimpleName(), share instanceof ActivityShareNew);
        MainScreenTest.settle();
        // The chat the message comes from is not offered; Carol's (no messages yet) is the one row.
        pickChat(share, "No messages");
        assertEquals(1, ((RecyclerView) share.findViewById(R.id.lvFreeChats)).getAdapter().getItemCount());
        waitUntil("the forwarded message at Carol", () -> {
            MainScreenTest.settle();
            return sent(carol.messages(carolChat), "Hello from Bob");
        });
    }

    /** Completes the profile through its steps, then leaves them (the screens they opened are done with). */
    private void completeProfile(ProfileSession me) throws Exception {
        Activity steps = ProfileSteps.completeProfile(this);
        waitUntil("the completed profile", () -> me.getProfile().getProfileCompletion() == 1);
        ProfileSteps.step(steps, "tabFragmentCompleteFullProfile").findViewById(R.id.btnProvideLater).performClick();
        idle();
        while (shadowOf(steps).getNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
            idle();
    }

    /** Clicks the chat list's row of the partner (confirming the share when asked); the conversation it opens. */
    private Activity pickChat(Activity from, String partner) throws Exception {
        final RecyclerView list = (RecyclerView) from.findViewById(R.id.lvFreeChats);
        waitUntil("the row of " + partner, () -> {
            MainScreenTest.settle();
            return row(list, partner) != null;
        });
        View row = row(list, partner);
        ShadowDialog.reset();
        row.performClick();
        idle();
        if (from instanceof ActivityShareNew) {
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue("the share confirmation", confirm != null && confirm.isShowing());
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        Activity conversation = openNext(from);
        assertTrue(conversation.getClass().getSimpleName(), conversation instanceof ActivityConversation);
        MainScreenTest.settle();
        return conversation;
    }

    private static View row(RecyclerView list, String partner) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(partner))
                return list.getChildAt(i);
        return null;
    }

    private static boolean sent(JSONArray messages, String text) {
        for (int i = 0; i < messages.length(); i++)
            if (text.equals(messages.optJSONObject(i).optString("msg")))
                return true;
        return false;
    }
}
