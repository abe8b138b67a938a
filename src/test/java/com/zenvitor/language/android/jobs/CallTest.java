package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.agora.ActivityRinging;
import com.zenvitor.language.android.agora.ActivityTalking;
import com.zenvitor.language.android.agora.ActivityVoipClosing;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.intents.TalkingIntent;
import com.zenvitor.language.android.servers.chat.calls.CallActivityLauncher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12: a voice call: the ringing screen a call opens (CallManager.startCall's CallActivityLauncher.startRinging); the
 * talking screen the accepted ring opens (as CallActivityLauncher.launchTalking
 * fills its intent) to the closing screen. The Agora stand-in reports the channel joined and the other side in it.
 */
public class CallTest extends JobTest {

    @Test
    public void aCallTalksOnceTheOtherSideJoinsAndHangingUpShowsItsEnd() throws Exception {
        ProfileSession session = signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Activity ringing = Robolectric.buildActivity(Activity.class).setup().get();
        TalkingIntent intent = new TalkingIntent(ringing);
        intent.setChatId(1);
        intent.setGuid("call-1");
        intent.setUser((ProfileDetails) session.getCurrentProfile());
        intent.setTalkType(1);
        intent.setFriendTalkType(1);
        intent.setMicEnabled(true);
        intent.setFacingCam(true);
        intent.setIncomingCall(true);
        intent.setSpeakerOut(false);

        final ActivityTalking talking = open(ActivityTalking.class, intent.getIntent());
        final TextView time = talking.findViewById(R.id.pnlVoiceTalk).findViewById(R.id.txtTime);
        // The call time runs once the other side is in the channel.
        waitUntil("the call time", () -> time.getText().toString().matches("00:0[1-9]"));
        assertTrue(texts(talking.getWindow().getDecorView()).contains("Tester"));

        talking.findViewById(R.id.pnlVoiceTalk).findViewById(R.id.btnDiscard).performClick();
        idle();
        Activity closing = openNext(talking);
        assertEquals(ActivityVoipClosing.class, closing.getClass());
        assertTrue(texts(closing.getWindow().getDecorView()), ((TextView) closing.findViewById(R.id.txtInfo)).getText().toString().matches(".*00:0[0-9].*"));
    }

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
}
