package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.activities.ActivityShareNew;
import com.zenvitor.language.android.ui.activities.ActivitySplash;
import com.zenvitor.language.android.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertTrue;

/**
 * Job 22: a picture another app shares (SEND image/*) opens the share screen; the chat the user picks there gets
 * it as a picture message, its files uploaded. Pictures need a trusted sender (completed profile, verified phone).
 */
public class ShareImageTest extends JobTest {

    @Test
    public void aSharedPictureIsSentToThePickedChat() throws Exception {
        AuthSteps.keepPrinted();
        ProfileSession me = signIn();
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        String chat = bob.openChat(me.getUserId(), 0);
        bob.send(chat, "Hello from Bob");
        MainActivity main = openChatTab();
        ShareTest.pickChat(this, main, "Hello from Bob");
        MomentsTest.trust(this, me);

        // The picture lies in the device's media store; another app shares it.
        RecordAudioTest.Gallery.picture = ConversationMediaTest.picture(File.createTempFile("shared", ".jpg"));
        Robolectric.setupContentProvider(RecordAudioTest.Gallery.class, MediaStore.AUTHORITY);
        Activity screen = open(ActivitySplash.class, new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media/1")));
        for (int hops = 0; hops < 4 && !(screen instanceof ActivityShareNew); hops++)
            screen = openNext(screen);
        assertTrue(screen.getClass().getSimpleName(), screen instanceof ActivityShareNew);
        ShareTest.pickChat(this, screen, "Hello from Bob", "Share with Bob");
        waitUntil("the shared picture at Bob with its files", () -> {
            MainScreenTest.settle();
            return ConversationMediaTest.count(port, bob.messages(chat), "images") == 1;
        });
    }
}
