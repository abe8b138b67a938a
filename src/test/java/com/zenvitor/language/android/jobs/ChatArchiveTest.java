package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.activities.FragmentArgs;
import com.zenvitor.language.android.ui.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 8: archived and ignored chats move from the chat list to their groups. A class of its own, so it runs in a
 * fresh process as the app does.
 */
public class ChatArchiveTest extends JobTest {

    /**
     * The rows' long-press menu archives one chat and ignores another (after its confirmation): both leave the chat
     * list (the new chats group, where the pals' first chats wait), and each shows in its own group of the chat
     * settings' archived and ignored chats (the Ignored tab).
     */
    @Test
    public void archivedAndIgnoredChatsLeaveTheListForTheirGroups() throws Exception {
        ProfileSession me = signIn();
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        bob.send(bob.openChat(me.getUserId(), 0), "Hello from Bob");
        ChatPeer carl = new ChatPeer(port, "carl@example.com", "Carl");
        carl.send(carl.openChat(me.getUserId(), 0), "Hello from Carl");

        final MainActivity main = openChatTab();
        final RecyclerView list = newChats(main);
        waitUntil("the two conversation rows", () -> {
            MainScreenTest.settle();
            return list.getAdapter().getItemCount() == 2;
        });
        View archive = rowMenu(list, "Bob").findViewById(R.id.itemArchiveUser);
        assertTrue(texts(archive).contains("Archive user"));
        archive.performClick();
        waitUntil("Bob's chat gone from the list", () -> {
            MainScreenTest.settle();
            return list.getAdapter().getItemCount() == 1;
        });
        View ignore = rowMenu(list, "Carl").findViewById(R.id.itemIgnoreUser);
        assertTrue(texts(ignore).contains("Ignore user"));
        ignore.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("Carl's chat gone from the list", () -> {
            MainScreenTest.settle();
            return list.getAdapter().getItemCount() == 0;
        });

        Intent intent = new Intent(app, MainActivity.class);
        FragmentArgs.putIntentFragment(intent, "tabMainSettings");
        MainActivity settings = open(MainActivity.class, intent);
        settings.findViewById(R.id.viewChatSettings).performClick();
        final Activity chatSettings = openNext(settings);
        waitUntil("the chat settings", () -> chatSettings.findViewById(R.id.viewArchivedIgnored) != null);
        chatSettings.findViewById(R.id.viewArchivedIgnored).performClick();
        waitUntil("the archived chats", () -> {
            MainScreenTest.settle();
            return chatSettings.findViewById(R.id.chatsList) != null
                    && texts(chatSettings.findViewById(R.id.chatsList)).contains("Hello from Bob");
        });
        assertFalse(texts(chatSettings.findViewById(R.id.chatsList)).contains("Carl"));
        // The Ignored tab shows its own group (the archived chats' screen is hidden, not removed).
        chatSettings.findViewById(R.id.btnTabIgnore).performClick();
        waitUntil("the ignored chats", () -> {
            MainScreenTest.settle();
            String shown = texts(chatSettings.getWindow().getDecorView());
            return shown.contains("Hello from Carl") && !shown.contains("Bob");
        });
    }

    /**
     * The chat settings' "All new chats" filter on: a pal's first chat goes to the trash. It shows under the list's
     * Trash row (not in the list), which opens the trash group with his chat, and the chat opens from there.
     */
    @Test
    public void aFilteredPalsChatWaitsInTheTrash() throws Exception {
        final ProfileSession me = signIn();
        Intent intent = new Intent(app, MainActivity.class);
        FragmentArgs.putIntentFragment(intent, "tabMainSettings");
        MainActivity settings = open(MainActivity.class, intent);
        settings.findViewById(R.id.viewChatSettings).performClick();
        Activity chatSettings = openNext(settings);
        ((ViewGroup) chatSettings.findViewById(R.id.viewAllNewChats).findViewById(R.id.pnlValue)).getChildAt(0).performClick();
        back(chatSettings);
        waitUntil("the chat filter saved", () -> {
            JSONObject filters = new JSONObject(ProfileSteps.ownProfile(port, me).getString("publicBase")).optJSONObject("trashFilters");
            return filters != null && (filters.getInt("flags") & 64) != 0;
        });
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        bob.send(bob.openChat(me.getUserId(), 0), "Hello from Bob");

        final MainActivity main = openChatTab();
        final RecyclerView list = conversationRows(main);
        waitUntil("the Trash row alone", () -> {
            MainScreenTest.settle();
            return texts(list).startsWith("Trash chats\n") && list.getAdapter().getItemCount() == 1;
        });
        assertFalse(texts(list).contains("Hello from Bob"));
        list.getChildAt(0).performClick();
        waitUntil("Bob's chat in the trash group", () -> {
            MainScreenTest.settle();
            View group = main.findViewById(R.id.chatsList);
            return group != null && texts(group).startsWith("Bob\n") && texts(group).contains("Hello from Bob");
        });
        ((RecyclerView) main.findViewById(R.id.chatsList)).getChildAt(0).performClick();
        final Activity conversation = openNext(main);
        waitUntil("Bob's conversation", () -> {
            MainScreenTest.settle();
            return texts(conversation.getWindow().getDecorView()).contains("Hello from Bob");
        });
    }

    /** Scrolls to the row naming the partner, long-presses it and returns the menu it opens. */
    private static View rowMenu(RecyclerView list, String partner) throws Exception {
        View row = null;
        for (int p = 0; p < list.getAdapter().getItemCount() && row == null; p++) {
            list.scrollToPosition(p);
            MainScreenTest.settle();
            for (int i = 0; i < list.getChildCount(); i++)
                if (texts(list.getChildAt(i)).startsWith(partner + "\n"))
                    row = list.getChildAt(i);
        }
        row.performLongClick();
        idle();
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(menu), texts(menu).contains("Ignore user"));
        return menu;
    }
}
