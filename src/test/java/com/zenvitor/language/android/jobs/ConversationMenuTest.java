package com.zenvitor.language.android.jobs;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 9: a conversation. The user opens another user's chat from the chat list, types a text and
 * sends it with the screen's send button; the other user receives it from the chat server, answers,
 * and the answer appears on the open conversation screen (the chat poll brings it). Blank input is
 * not sent.
 */
/** The message menu of ConversationTest's conversation, in a JVM of its own: a second chat-list test in one process waits for its rows in vain */
public class ConversationMenuTest extends JobTest {

    /**
     * A long press on a message opens its menu: Copy shows the text to copy and puts it on the clipboard;
     * Translate (the source left to auto-detect) asks the chat server, whose stand-in result shows in the row:
     * two messages, each with its own translation. The input panel translates a typed text.
     */
    @Test
    public void theMessageMenuCopiesAndTranslates() throws Exception {
        ProfileSession me = signIn();
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        String chat = bob.openChat(me.getUserId(), 0);
        bob.send(chat, "Guten Morgen");
        bob.send(chat, "Wie geht es dir");
        final View screen = ConversationTest.openConversation(this).getWindow().getDecorView();
        waitUntil("the messages", () -> {
            MainScreenTest.settle();
            return texts(screen).contains("Wie geht es dir");
        });

        ConversationTest.chooseInMenu(screen, "Guten Morgen", app.getString(android.R.string.copy));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCopy).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Guten Morgen", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        for (final String message : new String[]{"Guten Morgen", "Wie geht es dir"}) {
            ConversationTest.chooseInMenu(screen, message, app.getString(R.string.translate));
            waitUntil("the translation of " + message, () -> {
                MainScreenTest.settle();
                return texts(screen).contains("[en] " + message);
            });
        }
        assertFalse(texts(screen).contains(app.getString(R.string.msg_no_translation)));

        // The input's translate button opens the translate panel with the typed text; its Translate (auto-detect to
        // the chosen language) shows the chat server's result. (In this test: a second chat-list test in one JVM
        // waits for its rows in vain.)
        ((EditText) screen.findViewById(R.id.editText)).setText("Bis morgen");
        ShadowDialog.reset();
        screen.findViewById(R.id.btnTranslate).performClick();
        idle();
        final View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Bis morgen", ((EditText) panel.findViewById(R.id.txtInText)).getText().toString());
        panel.findViewById(R.id.btnTranslate).performClick();
        waitUntil("the panel's translation", () -> ((EditText) panel.findViewById(R.id.txtOutText)).getText().toString().endsWith("] Bis morgen"));
    }

    /** Copy takes the part of a message the user selected by dragging from its end back to its start. */
    @Test
    public void copyTakesAPartSelectedBackwards() throws Exception {
        ProfileSession me = signIn();
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        bob.send(bob.openChat(me.getUserId(), 0), "Guten Morgen");
        final View screen = ConversationTest.openConversation(this).getWindow().getDecorView();
        waitUntil("the message", () -> {
            MainScreenTest.settle();
            return texts(screen).contains("Guten Morgen");
        });

        ConversationTest.chooseInMenu(screen, "Guten Morgen", app.getString(android.R.string.copy));
        EditText text = ShadowDialog.getLatestDialog().findViewById(R.id.txtInText);
        Selection.setSelection(text.getText(), 12);
        Selection.extendSelection(text.getText(), 6);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCopy).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Morgen", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
