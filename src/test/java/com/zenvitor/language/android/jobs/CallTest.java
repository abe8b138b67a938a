package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.agora.ActivityRinging;
import com.zenvitor.language.android.agora.ActivityVoipClosing;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.loaders.ChatSessionLoader;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ChatGroupHost;
import com.zenvitor.language.android.servers.chat.calls.CallActivityLauncher;
import com.zenvitor.language.android.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12: a voice call: the ringing screen a call opens (CallManager.startCall's CallActivityLauncher.startRinging) and
 * cancelling it; a call started from a listed conversation's host rings its partner.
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
    public void aCallFromAConversationRingsItsPartner() throws Exception {
        ProfileSession me = signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ChatPeer petra = new ChatPeer(port, "petra@example.com", "Petra");
        petra.send(petra.openChat(me.getUserId(), 0), "Shall we talk?");

        // Petra's conversation, listed in the chat tab.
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

        // The conversation's host as the chat screen loads it; the call button's handler is its onGroupAction (a voice
        // call: talk type 1). The call needs the conversation's other member (Petra) in the call session.
        ProfileDetails partner = me.getDataAccess().getProfileCache().getProfilesAndSave(Collections.singletonList(petra.userId)).get(petra.userId);
        Bundle args = new Bundle();
        args.putString("User", partner.toString());
        ChatBaseHost chat = new ChatSessionLoader(me, 0).load(args);
        ((ChatGroupHost) chat).onGroupAction(1, 1, chat.getChatInfo().getId(), chat);
        Activity ringing = openNext(main);
        assertEquals(ActivityRinging.class, ringing.getClass());
        assertTrue(texts(ringing.getWindow().getDecorView()), texts(ringing.getWindow().getDecorView()).contains("Petra"));
    }
}
