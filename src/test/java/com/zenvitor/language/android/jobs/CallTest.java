package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.agora.ActivityRinging;
import com.zenvitor.language.android.agora.ActivityTalking;
import com.zenvitor.language.android.agora.ActivityVoipClosing;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.chat.calls.CallActivityLauncher;
import com.zenvitor.language.android.ui.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12: voice calls. The ringing screen a call opens and cancelling it; a pal's call arriving over the chat server
 * rings, is answered (the acceptance reaches the pal), talked through the voice-engine stand-in and hung up (the
 * end reaches the pal); a second call of the pal is declined (the refusal reaches the pal).
 */
public class CallTest extends JobTest {

    @Test
    public void anOutgoingCallRingsAndCancellingItShowsCanceled() throws Exception {
        ProfileSession session = signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        CallActivityLauncher.getInstance(app).startRinging(false, 1, (ProfileDetails) session.getCurrentProfile(), "call-2", 1, 0);
        Activity ringing = openNext(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(ActivityRinging.class, ringing.getClass());
        assertTrue(texts(ringing.getWindow().getDecorView()).contains("Tester"));

        ringing.findViewById(R.id.btnDiscard).performClick();
        idle();
        Activity closing = openNext(ringing);
        assertEquals(ActivityVoipClosing.class, closing.getClass());
        assertEquals(app.getString(R.string.canceled), ((TextView) closing.findViewById(R.id.txtInfo)).getText().toString());
    }

    @Test
    public void aPalsCallRingsIsTalkedAndHungUpAndASecondIsDeclined() throws Exception {
        ProfileSession me = signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ChatPeer petra = new ChatPeer(port, "petra@example.com", "Petra");
        String chat = petra.openChat(me.getUserId(), 0);
        petra.send(chat, "Shall we talk?");

        // The main screen, its chat stream running (the conversation listed).
        final MainActivity main = openMain();
        MainScreenTest.settle();
        MainScreenTest.openTab(main, R.id.btnTabChat);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.lvFreeChats);
        waitUntil("the conversation row", () -> {
            MainScreenTest.settle();
            return list.getChildCount() > 0;
        });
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
