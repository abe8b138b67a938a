package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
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

    @Test
    public void conversationFromAnotherUserIsListedAndOpens() throws Exception {
        ProfileSession me = signIn();
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        String chat = bob.openChat(me.getUserId(), 0);
        bob.send(chat, "Hello from Bob");

        final MainActivity main = openChatTab();
        final RecyclerView list = conversationRows(main);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list), texts(list).contains("Hello from Bob"));
        assertTrue("the row names the partner: " + texts(list), texts(list).startsWith("Bob\n"));
        // Bob has no photo: his row shows the default user image the server serves (a grey head on light grey).
        final ImageView avatar = (ImageView) list.getChildAt(0).findViewById(R.id.imgAva);
        waitUntil("Bob's default avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(100, 70) == 0xff9e9e9e);

        // The row opens the conversation with its partner.
        list.getChildAt(0).performClick();
        Activity conversation = openNext(main);
        MainScreenTest.settle();
        assertTrue(conversation instanceof ActivityConversation);
        assertTrue(texts(conversation.getWindow().getDecorView()).contains("Bob"));
    }
}
