package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.activities.ActivityConversation;
import com.zenvitor.language.android.ui.activities.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 8: the chat list of the chat tab shows the conversations another user opened, with their last message, and
 * opens them.
 */
public class ChatListTest extends JobTest {

    /**
     * A pal who writes first waits under the New chats row, not in the list; the row opens the new chats group with
     * his chat, and once opened his chat is in the list. His next three messages show 3 on his row and on the chat
     * tab until his chat is opened.
     */
    @Test
    public void aNewPalWaitsUnderNewChatsAndUnreadMessagesAreCounted() throws Exception {
        ProfileSession me = signIn();
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        String chat = bob.openChat(me.getUserId(), 0);
        bob.send(chat, "Hello from Bob");

        final MainActivity main = openChatTab();
        final RecyclerView list = conversationRows(main);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list), texts(list).startsWith("New chats\n") && !texts(list).contains("Hello from Bob"));
        RecyclerView group = newChats(main);
        assertEquals(1, group.getAdapter().getItemCount());
        assertTrue("the row names the partner, with his last message: " + texts(group),
                texts(group).startsWith("Bob\n") && texts(group).contains("Hello from Bob"));
        // Bob has no photo: his row shows the default user image the server serves (a grey head on light grey).
        final ImageView avatar = (ImageView) group.getChildAt(0).findViewById(R.id.imgAva);
        waitUntil("Bob's default avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(100, 70) == 0xff9e9e9e);
        read(main, group.getChildAt(0), "Hello from Bob");
        // Back from the group: the list shows Bob's chat, no longer a new one.
        main.findViewById(R.id.btnBack).performClick();
        MainScreenTest.settle();
        final RecyclerView rows = conversationRows(main);
        waitUntil("Bob's chat in the list", () -> {
            MainScreenTest.settle();
            return texts(rows).startsWith("Bob\n") && !texts(rows).contains("New chats");
        });

        bob.send(chat, "One");
        bob.send(chat, "Two");
        bob.send(chat, "Three");
        final TextView tabBadge = (TextView) main.findViewById(R.id.btnTabChat).findViewById(R.id.txtBadge);
        waitUntil("3 on Bob's row and on the chat tab", () -> {
            MainScreenTest.settle();
            return "3".equals(texts(rows.getChildAt(0).findViewById(R.id.txtBadge)).trim())
                    && "3".equals(texts(tabBadge).trim());
        });
        read(main, rows.getChildAt(0), "Three");
        waitUntil("the badges cleared", () -> {
            MainScreenTest.settle();
            return texts(rows.getChildAt(0).findViewById(R.id.txtBadge)).isEmpty() && texts(tabBadge).isEmpty();
        });
    }

    /** The chat row opens the conversation with its partner, which is left once it shows the last message. */
    private void read(MainActivity main, View row, String last) throws Exception {
        row.performClick();
        final Activity conversation = openNext(main);
        MainScreenTest.settle();
        assertTrue(conversation instanceof ActivityConversation);
        assertTrue(texts(conversation.getWindow().getDecorView()).contains("Bob"));
        waitUntil("the conversation's last message", () -> {
            MainScreenTest.settle();
            return texts(conversation.getWindow().getDecorView()).contains(last);
        });
        back(conversation);
    }
}
