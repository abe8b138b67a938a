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
