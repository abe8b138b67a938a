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
public class ShareTest extends JobTest {

    @Test
    public void aSharedTextIsSentToThePickedChat() throws Exception {
        ProfileSession me = signIn();
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        String chat = bob.openChat(me.getUserId(), 0);
        bob.send(chat, "Hello from Bob");
        MainActivity main = openChatTab();
        pickChat(this, main, "Hello from Bob");
        completeProfile(this, me);

        Activity screen = open(ActivitySplash.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this"));
        for (int hops = 0; hops < 4 && !(screen instanceof ActivityShareNew); hops++)
            screen = openNext(screen);
        assertTrue(screen.getClass().getSimpleName(), screen instanceof ActivityShareNew);
        pickChat(this, screen, "Hello from Bob", "Share with Bob");
        waitUntil("the shared text at Bob", () -> {
            MainScreenTest.settle();
            return ConversationTest.sent(bob.messages(chat), "Look at this");
        });
    }

    /** Completes the profile through its steps, then leaves them (the screens they opened are done with). */
    static void completeProfile(JobTest test, ProfileSession me) throws Exception {
        Activity steps = ProfileSteps.completeProfile(test);
        waitUntil("the completed profile", () -> me.getProfile().getProfileCompletion() == 1);
        ProfileSteps.step(steps, "tabFragmentCompleteFullProfile").findViewById(R.id.btnProvideLater).performClick();
        idle();
        while (shadowOf(steps).getNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
            idle();
    }

    /**
     * Clicks the chat list's row of the partner (on the main screen the new chats group's, as he wrote first;
     * confirming the share when asked); the conversation it opens.
     */
    static Activity pickChat(JobTest test, Activity from, String partner) throws Exception {
        return pickChat(test, from, partner, null);
    }

    /** pickChat, the share confirmation (when asked) checked to show the given text unless it is null. */
    static Activity pickChat(JobTest test, Activity from, String partner, String confirmation) throws Exception {
        final RecyclerView list = from instanceof MainActivity ? newChats((MainActivity) from)
                : (RecyclerView) from.findViewById(R.id.lvFreeChats);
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
            String asked = texts(confirm.getWindow().getDecorView());
            assertTrue(asked, confirmation == null || asked.contains(confirmation));
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        Activity conversation = test.openNext(from);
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
}
