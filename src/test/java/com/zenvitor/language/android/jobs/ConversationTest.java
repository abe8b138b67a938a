package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.activities.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 9: a conversation. The user opens another user's chat from the chat list, types a text and
 * sends it with the screen's send button; the other user receives it from the chat server, answers,
 * and the answer appears on the open conversation screen (the chat poll brings it). Blank input is
 * not sent.
 */
public class ConversationTest extends JobTest {

    @Test
    public void aTextSentFromTheScreenReachesThePeerAndTheAnswerAppears() throws Exception {
        ProfileSession me = signIn();
        final ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        final String chat = bob.openChat(me.getUserId(), 0);
        final View screen = greetedBy(bob, chat);

        ((EditText) screen.findViewById(R.id.editText)).setText("Hi Bob, nice to meet you");
        screen.findViewById(R.id.btnSend).performClick();
        waitUntil("the text at the peer", () -> sent(bob.messages(chat), "Hi Bob, nice to meet you"));

        bob.send(chat, "Nice to meet you too");
        waitUntil("the answer on the screen", () -> {
            MainScreenTest.settle();
            return texts(screen).contains("Nice to meet you too");
        });
        assertTrue(texts(screen).contains("Hi Bob, nice to meet you"));

        // Blank input is not sent: after the next chat poll round the conversation still holds three messages.
        ((EditText) screen.findViewById(R.id.editText)).setText("   ");
        screen.findViewById(R.id.btnSend).performClick();
        for (int i = 0; i < 14; i++) {
            idle();
            Thread.sleep(500);
        }
        assertEquals(3, bob.messages(chat).length());
    }

    @Test
    public void aTypedLaughEmoticonIsSentAsTheLaughSmiley() throws Exception {
        ProfileSession me = signIn();
        final ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        final String chat = bob.openChat(me.getUserId(), 0);
        final View screen = greetedBy(bob, chat);

        // ":))" is the laugh smiley's own alias, not the smile's ":)" and a ")".
        ((EditText) screen.findViewById(R.id.editText)).setText("Great :))");
        screen.findViewById(R.id.btnSend).performClick();
        waitUntil("the text at the peer", () -> bob.messages(chat).length() == 2);
        assertTrue(bob.messages(chat).toString(), sent(bob.messages(chat), "Great <s#004>"));
    }

    /** The pal greets the user in the chat; the user's conversation screen, opened, shows the greeting. */
    private View greetedBy(ChatPeer bob, String chat) throws Exception {
        bob.send(chat, "Hello from Bob");
        final View screen = openConversation(this).getWindow().getDecorView();
        waitUntil("the conversation's messages", () -> {
            MainScreenTest.settle();
            return texts(screen).contains("Hello from Bob");
        });
        return screen;
    }

    /** Long-presses the message row showing the text and picks the entry of the menu it opens. */
    static void chooseInMenu(View screen, String message, String entry) {
        View row = ProfileSteps.withText(screen.findViewById(R.id.lvChat), message);
        while (!(row.getParent() instanceof RecyclerView))
            row = (View) row.getParent();
        ShadowDialog.reset();
        row.performLongClick();
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull("the message menu", menu);
        ProfileSteps.click(ProfileSteps.withText(menu.getWindow().getDecorView(), entry));
        idle();
    }

    /**
     * The pal's chat opens from the chat tab, as a user opens it: from the new chats while it is new to the user (the
     * pal wrote first), else from the list.
     */
    static Activity openConversation(JobTest test) throws Exception {
        final MainActivity main = test.openChatTab();
        RecyclerView rows = conversationRows(main);
        (texts(rows).startsWith("New chats\n") ? newChats(main) : rows).getChildAt(0).performClick();
        Activity conversation = test.openNext(main);
        MainScreenTest.settle();
        return conversation;
    }

    /** Whether the messages (as the stand-in holds them) include one of that text. */
    static boolean sent(JSONArray messages, String text) {
        for (int i = 0; i < messages.length(); i++)
            if (text.equals(messages.optJSONObject(i).optString("msg")))
                return true;
        return false;
    }
}
