package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.activities.FragmentArgs;
import com.zenvitor.language.android.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/**
 * Job 8: an archived chat moves from the chat list to the archived chats. A class of its own, so it runs in a fresh
 * process as the app does.
 */
public class ChatArchiveTest extends JobTest {

    /**
     * The row's long-press menu archives the chat: it leaves the chat list and shows in the archived chats (the chat
     * settings' archived and ignored chats).
     */
    @Test
    public void anArchivedChatLeavesTheListForTheArchivedChats() throws Exception {
        ProfileSession me = signIn();
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        bob.send(bob.openChat(me.getUserId(), 0), "Hello from Bob");

        final MainActivity main = openMain();
        MainScreenTest.settle();
        MainScreenTest.openTab(main, R.id.btnTabChat);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.lvFreeChats);
        waitUntil("the conversation row", () -> {
            MainScreenTest.settle();
            return list.getChildCount() > 0;
        });
        list.getChildAt(0).performLongClick();
        idle();
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(menu), texts(menu).contains("Ignore user"));
        View archive = menu.findViewById(R.id.itemArchiveUser);
        assertTrue(texts(archive).contains("Archive user"));
        archive.performClick();
        waitUntil("the chat gone from the list", () -> {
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
    }
}
