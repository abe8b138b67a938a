package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.activities.ActivityConversation;
import com.zenvitor.language.android.ui.activities.ActivityFindPalDashboard;
import com.zenvitor.language.android.ui.activities.ActivityProfileDetails;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11, games: a pal's profile's Play action opens the game room with the pal; its screen shows the game phrasebook
 * (its categories, a category's phrases), and Start with the game settings sends the pal a game invite. In a class of
 * its own (a fresh JVM): the lesson chats LessonsTest's cases leave open share the room's local id with this room.
 */
public class GameTest extends JobTest {

    @Test
    public void playSendsAGameInviteToThePal() throws Exception {
        signInCompleted();
        final ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        Activity pals = open(ActivityFindPalDashboard.class, new Intent(app, ActivityFindPalDashboard.class));
        final Activity profile = open(ActivityProfileDetails.class, ActivityProfileDetails.createIntent(pals, bob.userId));
        waitUntil("the profile", () -> profile.findViewById(R.id.btnPlay) != null);
        profile.findViewById(R.id.btnPlay).performClick();
        final Activity game = openNext(profile);
        assertTrue(game instanceof ActivityConversation);
        waitUntil("the game room on the server", () -> bob.rooms().length() == 1);
        assertEquals(4, bob.rooms().getJSONObject(0).getInt("tp"));
        // The game screen opens its phrasebook: the categories of the stand-in's game phrasebook.
        waitUntil("the game's categories", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View cats = game.findViewById(R.id.listCategories);
            return cats != null && cats.isShown() && texts(cats).contains("1");
        });
        waitUntil("the first game's guidelines", () -> AuthSteps.dialogTexts().contains("Happy chatting"));
        LessonsTest.clickDialogButton("Happy chatting", "OK");
        // The second category ("2" on its button): its phrases, then Start and the game settings' Start.
        ViewGroup cats = (ViewGroup) ((ViewGroup) ((ViewGroup) game.findViewById(R.id.listCategories)).getChildAt(0)).getChildAt(0);
        LessonsTest.click(cats, "2");
        waitUntil("the category's phrases", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View list = game.findViewById(R.id.lvCategorySubItems);
            return list.isShown() && texts(list).contains("I have a reservation\nWhere is my room?\nThe key, please");
        });
        assertTrue(texts(game.findViewById(R.id.pnlPhrasesList)).startsWith("At the hotel\n"));
        game.findViewById(R.id.btnStartStop).performClick();
        waitUntil("the game settings", () -> AuthSteps.dialogTexts().contains("Game settings"));
        LessonsTest.clickDialogButton("Game settings", "Start");

        // The game invite: its cell, and the message in the pal's room (the phrasebook, the category, 2 questions).
        waitUntil("the game invite cell", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return texts(game.findViewById(R.id.lvChat)).contains("Game invite sent\nAt the hotel\nQuestions: 2");
        });
        String room = bob.rooms().getJSONObject(0).getString("icid");
        waitUntil("the game invite in the pal's room", () -> bob.messages(room).length() == 1);
        JSONObject invite = bob.messages(room).getJSONObject(0);
        assertEquals(16384, invite.getInt("tp"));
        JSONObject data = new JSONObject(invite.getString("data"));
        assertEquals(1, data.getInt("pb_id"));
        assertEquals("2", data.getString("guid"));
        assertEquals(2, data.getInt("que_count"));
        assertEquals("At the hotel", data.getJSONObject("cat_name").getString("en"));
    }
}
