package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: what a conversation sends besides text. In a pal's conversation the user picks a smiley in the
 * smileys panel and sends it, picks a sticker of a pack on the device, holds the record button for a voice
 * note and sends it from its preview, and picks two pictures of the gallery through the attachment panel; in
 * another, records a video with the chat camera of the attachment panel and sends it; the pal's side (the
 * stand-in) holds each message, the voice note, the pictures and the video with their uploaded files, and is told
 * when each upload is done. The user's own screen shows each as a cell (the voice note with its length, the pictures
 * and the video's preview loaded), then the pal's picture and video with their picture and preview, and a text each
 * way after them. A tall screen shows the whole conversation at once.
 */
public class ConversationMediaTest extends JobTest {

    @Test
    @Config(qualifiers = "h2000dp")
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
        // The smileys button again closes the panel.
        input.findViewById(R.id.btnSmiles).performClick();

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
        waitUntil("the voice note with its length on the screen", () -> {
            MainScreenTest.settle();
            return texts(screen.findViewById(R.id.lvChat)).contains("0.02");
        });

        // Two pictures of the gallery: the attachment panel's Gallery, its gallery source, two pictures, Done, Next.
        RecordAudioTest.Gallery.picture = picture(File.createTempFile("gallery", ".jpg"));
        RecordAudioTest.Gallery.count = 2;
        Robolectric.setupContentProvider(RecordAudioTest.Gallery.class, MediaStore.AUTHORITY);
        source(input, R.string.gallery);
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
        waitUntil("the two pictures on the screen", () -> {
            MainScreenTest.settle();
            return shown(screen, false) == 2 && texts(screen.findViewById(R.id.lvChat)).contains("0.02");
        });
        // His app tells the pal each picture's upload is done.
        waitUntil("the pictures' uploads done at Bob", () -> {
            MainScreenTest.settle();
            return uploaded(bob.messages(chat), "images") == 2;
        });
    }

    /**
     * A video of the chat camera: the attachment panel's Camera, its record button held 1.5 s, the preview's Send; the
     * pal's side (the stand-in) holds the video message with its video and preview frame. The device: a back camera,
     * its camcorder (it writes its file as the microphone of CreateQuestionTest does), its screen and its decoder.
     */
    @Test
    @Config(qualifiers = "h2000dp", shadows = {CreateQuestionTest.Microphone.class, DeviceSurface.class, DeviceVideoView.class, VideoDecoder.class})
    public void aVideoOfTheChatCameraReachesThePal() throws Exception {
        AuthSteps.keepPrinted();
        ProfileSession me = signIn();
        MomentsTest.trust(this, me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The device's back camera and its camcorder's 480p profile.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_480P, 2, 2, 1000000, 30, 640, 480, 3, 96000, 44100, 1));
        final ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        final String chat = bob.openChat(me.getUserId(), 0);
        bob.send(chat, "Hello from Bob");
        final Activity conversation = ConversationTest.openConversation(this);
        final View screen = conversation.getWindow().getDecorView();
        waitUntil("the conversation's messages", () -> {
            MainScreenTest.settle();
            return texts(screen).contains("Hello from Bob");
        });

        source(screen.findViewById(R.id.viewInput), R.string.camera);
        Intent toCamera = shadowOf(conversation).peekNextStartedActivityForResult().intent;
        final Activity camera = openNext(conversation);
        final View record = camera.findViewById(R.id.btnCamera);
        // The preview runs: its record button shows, the switch button not (the device has one camera).
        waitUntil("the camera's preview", () -> record.isShown() && !camera.findViewById(R.id.btnSwitchCamera).isShown());
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The button tells a hold from a tap by the wall clock: held longer than a tap's 200 ms.
        final long held = System.currentTimeMillis();
        waitUntil("a hold, not a tap", () -> System.currentTimeMillis() - held > 200);
        record.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        camera.findViewById(R.id.btnComplete).performClick();
        shadowOf(conversation).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        waitUntil("the video at Bob with its files", () -> {
            MainScreenTest.settle();
            return count(port, bob.messages(chat), "videos") == 1;
        });
        String data = find(bob.messages(chat), "data", "videos").getString("data");
        assertTrue(data, data.contains(".mp4") && data.contains(".jpg") && data.contains("\"dur\":1500"));
        waitUntil("the video's cell on the screen and its upload done at Bob", () -> {
            MainScreenTest.settle();
            return shown(screen, true) == 1 && uploaded(bob.messages(chat), "videos") == 1;
        });

        // The pal's picture and video, their files uploaded as his app does, then a text each way.
        byte[] jpeg = Files.readAllBytes(picture(File.createTempFile("bob", ".jpg")).toPath());
        bob.upload("chatmedia/bob_1.jpg", jpeg);
        bob.upload("chatmedia/bob_1_small.jpg", jpeg);
        bob.sendMedia(chat, 1028, 0, 1, new JSONObject().put("images", new JSONObject().put("def", new JSONObject()
                .put("imageFull", "chatmedia/bob_1.jpg").put("imageFullSize", "40;30")
                .put("imageThumbnail", "chatmedia/bob_1_small.jpg").put("imageThumbnailSize", "40;30"))));
        bob.upload("chatmedia/bob_2.mp4", new byte[3200]);
        bob.upload("chatmedia/bob_2_thumb.jpg", jpeg);
        bob.sendMedia(chat, 1049600, 1, 1, new JSONObject().put("videos", new JSONObject().put("def", new JSONObject()
                .put("thSize", "150;113").put("vt", "chatmedia/bob_2_thumb.jpg").put("v", "chatmedia/bob_2.mp4")
                .put("vSize", "640;480").put("dur", 1500).put("vBytes", 3200))));
        waitUntil("the pal's picture and video on the screen", () -> {
            MainScreenTest.settle();
            return shown(screen, false) == 1 && shown(screen, true) == 2;
        });
        bob.send(chat, "Did you see my video?");
        waitUntil("the pal's text on the screen", () -> {
            MainScreenTest.settle();
            return texts(screen).contains("Did you see my video?");
        });
        ((EditText) screen.findViewById(R.id.editText)).setText("Yes, nice one");
        screen.findViewById(R.id.btnSend).performClick();
        waitUntil("the text at Bob and on the screen", () -> {
            MainScreenTest.settle();
            return ConversationTest.sent(bob.messages(chat), "Yes, nice one") && texts(screen).contains("Yes, nice one")
                    && shown(screen, false) == 1 && shown(screen, true) == 2;
        });
    }

    /**
     * The conversation's picture cells (videos: its video cells, the ones with a preview panel) on the screen whose
     * image shows, laid out at a height (a hidden cell has none), with its picture (the video's preview) loaded.
     */
    static int shown(View screen, boolean videos) {
        ViewGroup list = screen.findViewById(R.id.lvChat);
        int found = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i), image = row.findViewById(R.id.img);
            if (row.findViewById(R.id.disabledPhotoLayout) != null && (row.findViewById(R.id.pnlImg) != null) == videos
                    && image.isShown() && image.getHeight() > 0 && ((ImageView) image).getDrawable() instanceof BitmapDrawable)
                found++;
        }
        return found;
    }

    /** The attachment panel's source (Gallery or Camera) from its Gallery button; the community guidelines' note a
     *  chat's first picture shows first is answered OK. */
    private void source(View input, int label) {
        ShadowDialog.reset();
        input.findViewById(R.id.btnGallery).performClick();
        idle();
        ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(label)));
        idle();
        ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.ok)));
        idle();
    }

    /** The device's screen: a surface view has its surface (the camera's preview draws on it) as soon as it is made. */
    @Implements(SurfaceView.class)
    public static class DeviceSurface extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** A video view is a surface view of the device's screen (the framework's own player behind it). */
    @Implements(VideoView.class)
    public static class DeviceVideoView extends DeviceSurface {
    }

    /** The device's decoder: a recorded video (a file with content) is the camcorder's 640 x 480, 1.5 s long. */
    @Implements(MediaMetadataRetriever.class)
    public static class VideoDecoder extends ShadowMediaMetadataRetriever {
        private File video;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            video = new File(path);
            super.setDataSource(path);
        }

        @Implementation
        @Override
        protected String extractMetadata(int key) {
            if (video.length() == 0)
                return super.extractMetadata(key);
            switch (key) {
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH: return "640";
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT: return "480";
                case MediaMetadataRetriever.METADATA_KEY_DURATION: return "1500";
                default: return super.extractMetadata(key);
            }
        }

        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            return video.length() > 0 ? Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888) : null;
        }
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

    /**
     * The messages holding media of the kind whose upload the sender's app told done: a record (tp 256) of type 8
     * under the message's number.
     */
    static int uploaded(JSONArray messages, String kind) {
        int found = 0;
        for (int i = 0; i < messages.length(); i++)
            if (messages.optJSONObject(i).optString("data").contains("\"" + kind + "\""))
                for (int j = 0; j < messages.length(); j++) {
                    JSONObject record = messages.optJSONObject(j);
                    if (record.optInt("tp") == 256 && record.optInt("tp2") == 8 && record.optInt("tp3") == messages.optJSONObject(i).optInt("id")) {
                        found++;
                        break;
                    }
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
