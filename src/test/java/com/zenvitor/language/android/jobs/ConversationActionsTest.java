package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.agora.ActivityRinging;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.camera.v2.chat_camera.ActivityPhotoVideoRecorder;
import com.zenvitor.language.android.wallet.transfer.ActivityWalletTransfer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 9, 12 and 20 from a conversation: the attachment panel's Transfer and Red packet open the wallet's chat
 * transfer form to the pal (a transfer, type 0; a red packet, type 1); its Gallery offers the chat camera (photos
 * and videos); its Call rings the pal.
 */
public class ConversationActionsTest extends JobTest {

    @Test
    public void theExtrasOpenTheChatTransferTheCameraAndTheCallButtonRingsThePal() throws Exception {
        ProfileSession me = signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        bob.send(bob.openChat(me.getUserId(), 0), "Hello from Bob");
        final Activity conversation = ConversationTest.openConversation(this);
        final View screen = conversation.getWindow().getDecorView();
        waitUntil("the conversation's messages", () -> {
            MainScreenTest.settle();
            return texts(screen).contains("Hello from Bob");
        });
        View input = screen.findViewById(R.id.viewInput);

        input.findViewById(R.id.btnTransaction).performClick();
        assertChatTransfer(conversation, bob, 0);
        input.findViewById(R.id.btnRedPacket).performClick();
        assertChatTransfer(conversation, bob, 1);

        // The Gallery button's camera source opens the chat camera (a photo or a video) for its answer.
        ShadowDialog.reset();
        input.findViewById(R.id.btnGallery).performClick();
        idle();
        ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.camera)));
        idle();
        ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.ok)));
        idle();
        assertEquals(ActivityPhotoVideoRecorder.class.getName(),
                shadowOf(conversation).getNextStartedActivityForResult().intent.getComponent().getClassName());

        input.findViewById(R.id.btnCall).performClick();
        Activity ringing = openNext(conversation);
        assertEquals(ActivityRinging.class, ringing.getClass());
        assertTrue(texts(ringing.getWindow().getDecorView()), texts(ringing.getWindow().getDecorView()).contains("Bob"));
    }

    /** The screen the button opened: the wallet's chat transfer form to Bob, of the type. */
    private void assertChatTransfer(Activity conversation, ChatPeer bob, int type) throws Exception {
        Intent started = shadowOf(conversation).peekNextStartedActivity();
        Bundle form = started.getBundleExtra("Fragment");
        assertEquals("tab_fragment_chat_transfer", form.getString("FragmentTag"));
        assertEquals(bob.userId, form.getString("UserId"));
        assertEquals(type, form.getInt("Type"));
        assertEquals(ActivityWalletTransfer.class, openNext(conversation).getClass());
    }
}
