package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: what a conversation sends besides text. In a pal's conversation the user picks a smiley in the
 * smileys panel and sends it, picks a sticker of a pack on the device, holds the record button for a voice
 * note and sends it from its preview, and picks two pictures of the gallery through the attachment panel;
 * the pal's side (the stand-in) holds each message, the voice note and the pictures with their uploaded files.
 */
public class ConversationMediaTest extends JobTest {

    @Test
    public void smileyStickerVoiceNoteAndPicturesReachThePal() throws Exception {
        AuthSteps.keepPrinted();
        ProfileSession me = signIn();
        // Pictures need a trusted sender: a completed profile and a verified phone.
        MomentsTest.trust(this, me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        final String chat = bob.openChat(me.getUserId(), 0);
        bob.send(chat, "Hello from Bob");
        // A sticker pack on the device: cats, one sticker.
        File pack = new File(app.getFilesDir(), "stickers/cats");
        pack.mkdirs();
        picture(new File(pack, "hello.png"));

        final Activity conversation = ConversationTest.openConversation(this);
        final View screen = conversation.getWindow().getDecorView();
        waitUntil("the conversation's messages", () -> {
            MainScreenTest.settle();
            return texts(screen).contains("Hello from Bob");
        });
        final View input = screen.findViewById(R.id.viewInput);

        // A smiley from the smileys panel, then Send.
        input.findViewById(R.id.btnSmiles).performClick();
        idle();
        GridView emoji = RecordAudioTest.findGrid(screen.findViewById(R.id.pnlStickersFrame));
        emoji.performItemClick(emoji.getAdapter().getView(0, null, emoji), 0, 0);
        input.findViewById(R.id.btnSend).performClick();
        waitUntil("the smiley at Bob", () -> find(bob.messages(chat), "msg", "s#001") != null);

        // A sticker of the pack's tab.
        ProfileSteps.click(ProfileSteps.withText(screen.findViewById(R.id.pnlStickersFrame), "cats"));
        GridView stickers = RecordAudioTest.findGrid(screen.findViewById(R.id.pnlStickersFrame));
        stickers.performItemClick(stickers.getAdapter().getView(0, null, stickers), 0, 0);
        waitUntil("the sticker at Bob", () -> find(bob.messages(chat), "data", "cats_hello") != null);

        // A voice note: the record button held 1.5 s (the device's microphone records that long), then sent.
        take = 1500;
        deviceAudio();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View record = input.findViewById(R.id.btnRecordAudio);
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        record.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        screen.findViewById(R.id.btnOk).performClick();
        waitUntil("the voice note at Bob with its file", () -> count(port, bob.messages(chat), "audios") == 1);
        assertTrue(find(bob.messages(chat), "data", "\"duration\":1500") != null);

        // Two pictures of the gallery: the attachment panel's Gallery, its gallery source, two pictures, Done, Next.
        RecordAudioTest.Gallery.picture = picture(File.createTempFile("gallery", ".jpg"));
        RecordAudioTest.Gallery.count = 2;
        Robolectric.setupContentProvider(RecordAudioTest.Gallery.class, MediaStore.AUTHORITY);
        ShadowDialog.reset();
        input.findViewById(R.id.btnGallery).performClick();
        idle();
        ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.gallery)));
        idle();
        // The first picture of a chat shows the community guidelines' note first; OK goes on.
        ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.ok)));
        idle();
        Intent toManager = shadowOf(conversation).peekNextStartedActivityForResult().intent;
        Activity manager = openNext(conversation);
        Intent toGallery = shadowOf(manager).peekNextStartedActivityForResult().intent;
        Activity gallery = openNext(manager);
        GridView grid = RecordAudioTest.findGrid(gallery.getWindow().getDecorView());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        RecordAudioTest.clickDone(gallery.getWindow().getDecorView());
        shadowOf(manager).receiveResult(toGallery, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        idle();
        manager.findViewById(R.id.btnNext).performClick();
        shadowOf(conversation).receiveResult(toManager, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
        waitUntil("two pictures at Bob with their files", () -> {
            MainScreenTest.settle();
            return count(port, bob.messages(chat), "images") == 2;
        });
    }

    /** How long the device's microphone was held for the take being recorded. */
    private static int take;

    /** The device's audio: the record cue lasts 300 ms, a recorded file as long as its take was held. */
    private void deviceAudio() {
        final DataSource cue = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.sound_record_pic);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(cue.equals(source) ? 300 : take, 0));
    }

    static File picture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The first message whose field holds the text. */
    static JSONObject find(JSONArray messages, String field, String text) {
        for (int i = 0; i < messages.length(); i++)
            if (messages.optJSONObject(i).optString(field).contains(text))
                return messages.optJSONObject(i);
        return null;
    }

    /** The messages holding media of the kind ("audios", "images", "videos") whose files the stand-in serves. */
    static int count(int port, JSONArray messages, String kind) throws Exception {
        int found = 0;
        for (int i = 0; i < messages.length(); i++) {
            String data = messages.optJSONObject(i).optString("data");
            if (data.contains("\"" + kind + "\"") && served(port, data))
                found++;
        }
        return found;
    }

    /** Whether the message data names uploaded files and the stand-in serves each of them. */
    private static boolean served(int port, String data) throws Exception {
        Matcher files = Pattern.compile("chatmedia\\\\?/[^\"\\\\]+").matcher(data);
        boolean any = false;
        while (files.find()) {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/"
                    + files.group().replace("\\", "")).openConnection();
            if (c.getResponseCode() != 200)
                return false;
            any = true;
        }
        return any;
    }
}
