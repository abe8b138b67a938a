package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.activities.ActivityFindPalDashboard;
import com.zenvitor.language.android.ui.activities.ActivityProfileDetails;

import org.json.JSONArray;
import org.junit.Test;

import static org.junit.Assert.assertFalse;

/**
 * Job 10 with two pals: a room made from each pal's profile (Chat) carries its own talk, both ways; the second
 * room's screen holds none of the first's.
 */
public class RoomsOfTwoPalsTest extends JobTest {

    @Test
    public void roomsMadeFromTwoPalsProfilesEachCarryTheirOwnTalk() throws Exception {
        signInCompleted();
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        ChatPeer carl = new ChatPeer(port, "carl@example.com", "Carl");
        talk(bob, "Hello Bob", "Hello from Bob");
        View second = talk(carl, "Hello Carl", "Hello from Carl");
        assertFalse(texts(second), texts(second).contains("Hello Bob"));
        assertFalse(texts(second), texts(second).contains("Hello from Bob"));
    }

    /** From the pal's profile its Chat opens the room; the user's text reaches the pal and the pal's answer shows. */
    private View talk(final ChatPeer pal, final String mine, final String theirs) throws Exception {
        Activity pals = open(ActivityFindPalDashboard.class, new Intent(app, ActivityFindPalDashboard.class));
        final Activity profile = open(ActivityProfileDetails.class, ActivityProfileDetails.createIntent(pals, pal.userId));
        waitUntil("the profile", () -> profile.findViewById(R.id.btnChat) != null);
        profile.findViewById(R.id.btnChat).performClick();
        final Activity conversation = openNext(profile);
        waitUntil("the room on the server", () -> pal.rooms().length() == 1);
        final String chat = pal.rooms().getJSONObject(0).getString("icid");
        final View screen = conversation.getWindow().getDecorView();
        waitUntil("the input", () -> screen.findViewById(R.id.editText) != null);
        ((EditText) screen.findViewById(R.id.editText)).setText(mine);
        screen.findViewById(R.id.btnSend).performClick();
        waitUntil("the text in the room", () -> has(pal.messages(chat), mine));
        pal.send(chat, theirs);
        waitUntil("the pal's answer on the screen", () -> {
            MainScreenTest.settle();
            return texts(screen).contains(theirs);
        });
        return screen;
    }

    private static boolean has(JSONArray messages, String text) {
        for (int i = 0; i < messages.length(); i++)
            if (text.equals(messages.optJSONObject(i).optString("msg")))
                return true;
        return false;
    }
}
