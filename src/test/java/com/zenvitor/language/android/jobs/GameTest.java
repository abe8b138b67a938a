package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.ui.activities.ActivityConversation;
import com.zenvitor.language.android.ui.activities.ActivityFindPalDashboard;
import com.zenvitor.language.android.ui.activities.ActivityProfileDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11, games: a pal's profile's Play action opens the game room with the pal; its screen shows the game phrasebook
 * (its categories, a category's phrases), and Start with the game settings sends the pal a game invite. The pal (a
 * second user over the stand-in) takes it and plays as his app's game steps say (ChatSessionController, StepSession):
 * start, a question, his answers (the second wrong); the user answers each question by recording its phrase, his app
 * asks the next one and, answering last, ends the game with its result (each player's score under his language). In a class of its own (a fresh JVM): the lesson chats
 * LessonsTest's cases leave open share the room's local id with this room.
 */
public class GameTest extends JobTest {

    @Test
    public void aGameIsInvitedAndPlayedToItsResult() throws Exception {
        JSONObject invite = inviteThePal();
        game = invite.getInt("id");
        gameNumber = invite.getInt("msg_number");
        JSONObject hotel = new JSONObject().put("en", "At the hotel");
        // The pal, who speaks German (user_lang de), takes the challenge, as his app's sendAudioPair sends it: the start
        // step and the start message; then his app's first question (the second of the category's three phrases) and his
        // right answer to it.
        step(1, new JSONObject().put("phrase_style", 0).put("pb_id", 1).put("cat_id", 2).put("g_status", 0)
                .put("user_lang", "de").put("pb_locale", "en").put("pb_name", new JSONObject().put("en", "Travel")).put("cat_name", hotel));
        step(16, new JSONObject().put("cat_name_by_user", new JSONObject().put("en", hotel)).put("users_lng", new JSONObject().put("en", hotel))
                .put("users_phrase_style", new JSONObject().put("en", 0)).put("que_count", 2));
        step(2, new JSONObject().put("phr_index", 1).put("cat_id", 2).put("que_num", 1).put("answer_state", 0)
                .put("que_salt_ix", new JSONArray().put(0).put(1).put(2)).put("phrs_by_users", new JSONObject().put("en", new JSONObject().put("id", 4).put("cat", 2)
                        .put("txt", "Where is my room?").put("translations", new JSONObject().put("en", new JSONObject().put("text", "Where is my room?")))))
                .put("meta_questions", new JSONArray().put(new JSONObject().put("uid", "en").put("txt", "Where is my room?"))));
        // The pal's steps show in the game room: his question, in the user's language.
        waitUntil("the pal's question in the game room", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return texts(gameScreen.findViewById(R.id.lvChat)).contains("Question 1:\nWhere is my room?\n");
        });
        answer(1, 1);

        // The user answers by recording the asked phrase; his app, answering after the pal, asks the second question.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final DataSource cue = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.sound_record_pic);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(cue.equals(source) ? 300 : 1500, 0));
        record("Where is my room?");
        waitUntil("the score and the second question", () -> texts(gameScreen.findViewById(R.id.lvChat)).contains("You: Correct\nPal: Correct\n"));
        // The pal's app reads the second question the user's app sent (its phrase) and answers it wrong.
        final JSONObject[] asked = new JSONObject[1];
        waitUntil("the second question at the pal", () -> (asked[0] = sent(2)) != null);
        assertEquals(2, asked[0].getInt("que_num"));
        answer(2, asked[0].getInt("phr_index") == 0 ? 2 : 0);

        // The user reads the question on the screen and records its phrase: his app, answering last, ends the game.
        Matcher question = Pattern.compile("Question 2:\n(.+)\n").matcher(texts(gameScreen.findViewById(R.id.lvChat)));
        assertTrue(texts(gameScreen.findViewById(R.id.lvChat)), question.find());
        record(question.group(1));
        waitUntil("the game's result", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return texts(gameScreen.findViewById(R.id.lvChat)).contains("Game over: You won!\nYou: 2/2\nPal: 1/2");
        });
        // The result at the pal: the end of the game, all questions played, each player's score under his language.
        final JSONObject[] finish = new JSONObject[1];
        waitUntil("the result at the pal", () -> (finish[0] = sent(4)) != null);
        assertEquals(0, finish[0].getInt("reason"));
        assertEquals(2, finish[0].getInt("que_count"));
        assertEquals(2, finish[0].getJSONObject("score").getInt("en"));
        assertEquals(1, finish[0].getJSONObject("score").getInt("de"));
    }

    /** The data of the user's app's last game step of the kind (type2) the pal's room holds, or null. */
    private JSONObject sent(int kind) throws Exception {
        JSONObject found = null;
        JSONArray messages = bob.messages(room);
        for (int i = 0; i < messages.length(); i++)
            if (messages.getJSONObject(i).getInt("tp") == 32768 && messages.getJSONObject(i).getInt("tp2") == kind
                    && messages.getJSONObject(i).getString("uid").equals(me))
                found = new JSONObject(messages.getJSONObject(i).getString("data"));
        return found;
    }

    private int game, gameNumber;
    private String me;

    /** A step of the pal's game as his app sends it (StepFactory, StatusMessage.fillStatus): type 32768, its kind as type2. */
    private void step(int kind, JSONObject data) throws Exception {
        bob.send(room, 32768, kind, 1, data.put("game_id", game).put("rel_game_id", game).put("game_mn", gameNumber).put("srtp", 0));
    }

    /** The pal's answer to the question (ChatSessionController.setDataListener): the phrase he picked. */
    private void answer(int question, int phrase) throws Exception {
        step(8, new JSONObject().put("phr_index", phrase).put("cat_id", 2).put("que_num", question).put("answer_state", 1)
                .put("phrs_by_users", new JSONObject()).put("meta_questions", new JSONArray()).put("user_lang", "de"));
    }

    /** The user's answer: the phrase among the question's, its details' record button held, the take sent from its preview. */
    private void record(final String phrase) throws Exception {
        waitUntil("the question's phrases, their actions no longer hidden", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View list = gameScreen.findViewById(R.id.lvCategorySubItems);
            return list.isShown() && texts(list).contains(phrase) && !gameScreen.findViewById(R.id.pnlHideActions).isShown();
        });
        LessonsTest.click(gameScreen.findViewById(R.id.lvCategorySubItems), phrase);
        waitUntil("the phrase's details", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return gameScreen.findViewById(R.id.btnRecordAudio).isShown();
        });
        LessonsTest.hold(gameScreen.findViewById(R.id.btnRecordAudio), 1500);
        waitUntil("the take's preview", () -> gameScreen.findViewById(R.id.btnOk) != null && gameScreen.findViewById(R.id.btnOk).isShown());
        gameScreen.findViewById(R.id.btnOk).performClick();
        idle();
    }

    private ChatPeer bob;
    private String room;
    private Activity gameScreen;

    /**
     * The pal's profile's Play, the game room's phrasebook, its second category and Start with the game settings: the
     * game invite reaches the pal; the invite as the stand-in stored it.
     */
    private JSONObject inviteThePal() throws Exception {
        signInCompleted();
        me = SessionManager.currentProfile().getUserId();
        bob = new ChatPeer(port, "bob@example.com", "Bob");
        bob.speaks("de");
        Activity pals = open(ActivityFindPalDashboard.class, new Intent(app, ActivityFindPalDashboard.class));
        final Activity profile = open(ActivityProfileDetails.class, ActivityProfileDetails.createIntent(pals, bob.userId));
        waitUntil("the profile", () -> profile.findViewById(R.id.btnPlay) != null);
        profile.findViewById(R.id.btnPlay).performClick();
        final Activity game = gameScreen = openNext(profile);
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
        room = bob.rooms().getJSONObject(0).getString("icid");
        waitUntil("the game invite in the pal's room", () -> bob.messages(room).length() == 1);
        JSONObject invite = bob.messages(room).getJSONObject(0);
        assertEquals(16384, invite.getInt("tp"));
        JSONObject data = new JSONObject(invite.getString("data"));
        assertEquals(1, data.getInt("pb_id"));
        assertEquals(2, data.getInt("cat_id"));
        assertEquals(2, data.getInt("que_count"));
        assertEquals("At the hotel", data.getJSONObject("cat_name").getString("en"));
        return invite;
    }
}
