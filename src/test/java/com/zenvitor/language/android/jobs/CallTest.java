package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.agora.ActivityRinging;
import com.zenvitor.language.android.agora.ActivityTalking;
import com.zenvitor.language.android.agora.ActivityVoipClosing;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12: voice calls. A call from the conversation's Call button rings the pal, is accepted by the pal (the talking
 * screen runs), hung up (the end reaches the pal); a second one the pal declines ends the ringing; a third the user
 * cancels while it rings (the end reaches the pal). A pal's call arriving over the chat server rings, is answered
 * (the acceptance reaches the pal), talked through the voice-engine stand-in and hung up (the end reaches the pal);
 * a second call of the pal is declined (the refusal reaches the pal).
 */
public class CallTest extends JobTest {

    @Test
    public void aCallFromTheConversationIsAcceptedTalkedAndHungUpASecondDeclinedAThirdCanceled() throws Exception {
        ProfileSession me = signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        String chat = bob.openChat(me.getUserId(), 0);
        bob.send(chat, "Hello from Bob");
        final Activity conversation = ConversationTest.openConversation(this);
        final View input = conversation.getWindow().getDecorView().findViewById(R.id.viewInput);
        waitUntil("the conversation's messages", () -> {
            MainScreenTest.settle();
            return texts(conversation.getWindow().getDecorView()).contains("Hello from Bob");
        });

        // The Call button rings Bob; his acceptance (a status of type 1) opens the talking screen, showing him
        // and the call's time, running once the voice engine reports him joined.
        input.findViewById(R.id.btnCall).performClick();
        Activity ringing = openNext(conversation);
        assertEquals(ActivityRinging.class, ringing.getClass());
        JSONObject call = callAt(bob, chat, 0);
        answer(bob, chat, call, new JSONObject().put("type", 1).put("params", new JSONObject().put("callType", 1)));
        final Activity talking = openNext(ringing);
        assertEquals(ActivityTalking.class, talking.getClass());
        waitUntil("the running call", () -> {
            MainScreenTest.settle();
            String shown = texts(talking.getWindow().getDecorView());
            return shown.contains("Bob") && shown.matches("(?s)\\d\\d:\\d\\d\n.*") && !shown.startsWith("00:00");
        });

        // Hanging up closes the talking screen and sends the call's end (a status of type 4) to Bob.
        talking.findViewById(R.id.pnlVoiceTalk).findViewById(R.id.btnDiscard).performClick();
        Activity closing = openNext(talking);
        assertEquals(ActivityVoipClosing.class, closing.getClass());
        waitUntil("the end at Bob", () -> status(bob, chat, guid(call), 4) != null);

        // A second call, which Bob declines (a status of type 2): A's ringing closes as canceled.
        input.findViewById(R.id.btnCall).performClick();
        Activity ringingAgain = openNext(conversation);
        assertEquals(ActivityRinging.class, ringingAgain.getClass());
        JSONObject second = callAt(bob, chat, call.getInt("id"));
        answer(bob, chat, second, new JSONObject().put("type", 2).put("reason", 0));
        Activity declined = openNext(ringingAgain);
        assertEquals(app.getString(R.string.call_canceled), ((TextView) declined.findViewById(R.id.txtInfo)).getText().toString());

        // A third call, which A cancels while it rings: the ringing closes as canceled and Bob gets the end (type 2).
        input.findViewById(R.id.btnCall).performClick();
        Activity ringingThird = openNext(conversation);
        JSONObject third = callAt(bob, chat, second.getInt("id"));
        ringingThird.findViewById(R.id.btnDiscard).performClick();
        Activity canceled = openNext(ringingThird);
        assertEquals(app.getString(R.string.canceled), ((TextView) canceled.findViewById(R.id.txtInfo)).getText().toString());
        waitUntil("the cancel at Bob", () -> status(bob, chat, guid(third), 2) != null);
    }

    @Test
    public void aPalsCallRingsIsTalkedAndHungUpAndASecondIsDeclined() throws Exception {
        ProfileSession me = signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ChatPeer petra = new ChatPeer(port, "petra@example.com", "Petra");
        String chat = petra.openChat(me.getUserId(), 0);
        petra.send(chat, "Shall we talk?");

        // The main screen, its chat stream running (the conversation listed).
        final MainActivity main = openChatTab();
        conversationRows(main);
        while (shadowOf(main).getNextStartedActivity() != null || shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
            idle();

        // Petra calls: the ringing screen shows her; answering with voice sends the acceptance (a status of type 1).
        String call = ring(petra, chat);
        Activity ringing = openNext(main);
        assertEquals(ActivityRinging.class, ringing.getClass());
        assertTrue(texts(ringing.getWindow().getDecorView()).contains("Petra"));
        ringing.findViewById(R.id.btnAccepVoice).performClick();
        final Activity talking = openNext(ringing);
        assertEquals(ActivityTalking.class, talking.getClass());
        waitUntil("the acceptance at Petra", () -> status(petra, chat, call, 1) != null);

        // The talking screen shows Petra and the call's time, running once the voice engine reports her joined.
        waitUntil("the running call", () -> {
            MainScreenTest.settle();
            String shown = texts(talking.getWindow().getDecorView());
            return shown.contains("Petra") && shown.matches("(?s)\\d\\d:\\d\\d\n.*") && !shown.startsWith("00:00");
        });

        // Hanging up closes the talking screen and sends the call's end (a status of type 4) to Petra.
        talking.findViewById(R.id.pnlVoiceTalk).findViewById(R.id.btnDiscard).performClick();
        Activity closing = openNext(talking);
        assertEquals(ActivityVoipClosing.class, closing.getClass());
        assertTrue(texts(closing.getWindow().getDecorView()).contains("Petra"));
        waitUntil("the end at Petra", () -> status(petra, chat, call, 4) != null);

        // A second call, declined: the ringing screen closes as canceled and Petra gets the refusal (type 2).
        String second = ring(petra, chat);
        Activity ringingAgain = openNext(closing);
        assertEquals(ActivityRinging.class, ringingAgain.getClass());
        ringingAgain.findViewById(R.id.btnDiscard).performClick();
        Activity declined = openNext(ringingAgain);
        assertEquals(app.getString(R.string.canceled), ((TextView) declined.findViewById(R.id.txtInfo)).getText().toString());
        waitUntil("the refusal at Petra", () -> status(petra, chat, second, 2) != null);
    }

    /** The app's call as Bob's stand-in holds it (a message of tp 262144) after the message number, once it arrived. */
    private static JSONObject callAt(ChatPeer bob, String chat, int after) throws Exception {
        JSONObject[] call = new JSONObject[1];
        waitUntil("the call at Bob", () -> {
            MainScreenTest.settle();
            JSONArray messages = bob.messages(chat);
            for (int i = 0; i < messages.length(); i++)
                if (messages.getJSONObject(i).optInt("tp") == 262144 && messages.getJSONObject(i).getInt("id") > after)
                    call[0] = messages.getJSONObject(i);
            return call[0] != null;
        });
        return call[0];
    }

    /** Bob's status about the app's call, as ChatSession.onUpdates reads it: under the call's message number. */
    private static void answer(ChatPeer bob, String chat, JSONObject call, JSONObject status) throws Exception {
        int number = call.getInt("id");
        bob.send(chat, 256, 128, number, status.put("pmnum", number).put("guid", guid(call)));
    }

    private static String guid(JSONObject call) throws Exception {
        return new JSONObject(call.getString("data")).getString("guid");
    }

    /** Petra starts a voice call, as the app's own call messages are made (ChatSession.createMessage); its call id. */
    private static String ring(ChatPeer petra, String chat) throws Exception {
        String call = "android_" + UUID.randomUUID();
        petra.send(chat, 262144, 1, 1, new JSONObject().put("guid", call)
                .put("params", new JSONObject().put("callType", 1).put("rest", 0).put("limit", 1)));
        return call;
    }

    /** The other side's call status of the given type about the call (MessageFactory2.createStatusPacket), or null. */
    private static JSONObject status(ChatPeer petra, String chat, String call, int type) throws Exception {
        JSONArray messages = petra.messages(chat);
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if (m.optInt("tp2") != 128 || m.optString("uid").equals(petra.userId))
                continue;
            JSONObject data = new JSONObject(m.optString("data", "{}"));
            if (call.equals(data.optString("guid")) && data.optInt("type", -1) == type)
                return data;
        }
        return null;
    }
}
