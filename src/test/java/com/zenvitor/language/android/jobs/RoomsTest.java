package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.activities.ActivityConversation;
import com.zenvitor.language.android.ui.activities.ActivityFindPalDashboard;
import com.zenvitor.language.android.ui.activities.ActivityProfileDetails;
import com.zenvitor.language.android.ui.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10: a chat room made from the app. From the chat tab's "+" (find pals), a pal's profile and its Chat action the
 * user opens a conversation; its room is made on the server with both, the pal's device finds it (joins) and posts
 * in it, and what each posts reaches the other. A user whose profile is not complete is asked to complete it first.
 */
public class RoomsTest extends JobTest {

    @Test
    public void aRoomMadeFromAPalsProfileIsJoinedByThePalAndCarriesTheirTalk() throws Exception {
        final MainActivity main = signInCompleted();
        final ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        MainScreenTest.openTab(main, R.id.btnTabChat);
        main.findViewById(R.id.btnPlus).performClick();
        final View pals = main.getWindow().getDecorView();
        waitUntil("the pals", () -> {
            MainScreenTest.settle();
            return texts(pals).contains("Bob");
        });
        shown(pals, R.id.imgAva).performClick();
        final Activity profile = openNext(main);
        assertTrue(profile instanceof ActivityProfileDetails);
        waitUntil("the profile", () -> profile.findViewById(R.id.btnChat) != null);
        profile.findViewById(R.id.btnChat).performClick();
        final Activity conversation = openNext(profile);
        assertTrue(conversation instanceof ActivityConversation);

        // The room, as the pal's device finds it on the server.
        waitUntil("the room on the server", () -> {
            idle();
            return bob.rooms().length() == 1;
        });
        JSONObject room = bob.rooms().getJSONObject(0);
        assertEquals(0, room.getInt("tp"));
        assertEquals(2, room.getJSONArray("us").length());
        String chat = room.getString("icid");

        final View screen = conversation.getWindow().getDecorView();
        waitUntil("the input", () -> screen.findViewById(R.id.editText) != null);
        ((EditText) screen.findViewById(R.id.editText)).setText("Hello Bob");
        screen.findViewById(R.id.btnSend).performClick();
        waitUntil("the text in the room", () -> has(bob.messages(chat), "Hello Bob"));

        bob.send(chat, "Hello Ann");
        waitUntil("the pal's answer on the screen", () -> {
            MainScreenTest.settle();
            return texts(screen).contains("Hello Ann");
        });
    }

    @Test
    public void noRoomIsMadeBeforeTheProfileIsCompleted() throws Exception {
        signIn();
        final ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        Activity pals = open(ActivityFindPalDashboard.class, new Intent(app, ActivityFindPalDashboard.class));
        final Activity profile = open(ActivityProfileDetails.class, ActivityProfileDetails.createIntent(pals, bob.userId));
        waitUntil("the profile", () -> profile.findViewById(R.id.btnChat) != null);
        profile.findViewById(R.id.btnChat).performClick();
        idle();
        assertTrue(AuthSteps.dialogTexts(), AuthSteps.dialogTexts().contains("You must complete your profile before using this feature"));
        assertNull(shadowOf(profile).getNextStartedActivity());
        assertEquals(0, bob.rooms().length());
    }

    private static boolean has(JSONArray messages, String text) {
        for (int i = 0; i < messages.length(); i++)
            if (text.equals(messages.optJSONObject(i).optString("msg")))
                return true;
        return false;
    }

    /** The first view of that id that is on screen (the tabs kept behind the shown one hold such views too). */
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown())
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null)
                    return found;
            }
        return null;
    }
}
