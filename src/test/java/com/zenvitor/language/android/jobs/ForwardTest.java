package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.activities.ActivityShareNew;
import com.zenvitor.language.android.ui.activities.ActivitySplash;
import com.zenvitor.language.android.ui.activities.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

        MainActivity main = openChatTab();
        Activity conversation = ShareTest.pickChat(this, main, "Hello from Bob");
        View screen = conversation.getWindow().getDecorView();
        waitUntil("Bob's message", () -> {
            MainScreenTest.settle();
            return texts(screen).contains("Hello from Bob");
        });
        ShareTest.completeProfile(this, me);
        ConversationTest.chooseInMenu(screen, "Hello from Bob", app.getString(R.string.forward));
        Activity share = openNext(conversation);
        assertTrue(share.getClass().getSimpleName(), share instanceof ActivityShareNew);
        MainScreenTest.settle();
        // The chat the message comes from is not offered; Carol's (no messages yet) is the one row.
        ShareTest.pickChat(this, share, "No messages");
        assertEquals(1, ((RecyclerView) share.findViewById(R.id.lvFreeChats)).getAdapter().getItemCount());
        waitUntil("the forwarded message at Carol", () -> {
            MainScreenTest.settle();
            return ConversationTest.sent(carol.messages(carolChat), "Hello from Bob");
        });
    }
}
