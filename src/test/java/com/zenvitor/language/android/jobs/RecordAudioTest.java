package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.activities.ActivityImageManager;
import com.zenvitor.language.android.ui.activities.ActivityRecordAudio;
import com.zenvitor.language.android.ui.activities.ActivitySettings;
import com.zenvitor.language.android.ui.activities.ActivityFindPalDashboard;
import com.zenvitor.language.android.ui.grp_exercise_question.ActivityEQCreateMain;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.moment.UserRole;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zhihu.matisse.ui.MatisseActivity;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.zenvitor.language.android.help_classes.json.PickerRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 23: recording audio, on the screen an exercise or question opens to record its audio; the image gallery
 * (the Matisse stand-in) the image manager opens to pick an exercise's pictures, or the device's camera it asks for a photo.
 */
public class RecordAudioTest extends JobTest {

    @Test
    public void holdingRecordRecordsAndATooShortTakeIsRefused() throws Exception {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        deviceAudio();
        take = 50;
        Activity creator = Robolectric.buildActivity(Activity.class).setup().get();
        final ActivityRecordAudio screen = open(ActivityRecordAudio.class, ActivityRecordAudio.createIntent(creator, "Say hello", 0));
        assertTrue(texts(screen.getWindow().getDecorView()).contains("Record"));

        final View record = screen.findViewById(R.id.btnRecord);
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitUntil("the recording state", () -> screen.findViewById(R.id.txtRecording).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.pnlRecordPhrasebook).getVisibility());

        // Released at once: nothing of length was recorded.
        record.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertEquals(app.getString(R.string.very_short_sound), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.txtRecording).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pnlRecordPhrasebook).getVisibility());
    }

    /**
     * An audio question: its sub-type opens the recorder; a take shows Play, Cancel and Ok, Cancel records anew,
     * and the second take kept with Ok comes back with its length and file and is published with the question.
     */
    @Test
    public void aTakeKeptWithOkIsPublishedWithAnAudioQuestion() throws Exception {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        deviceAudio();
        Activity from = open(ActivityFindPalDashboard.class, new Intent(app, ActivityFindPalDashboard.class));
        final Activity create = open(ActivityEQCreateMain.class, ActivityEQCreateMain.createIntent(from, UserRole.STUDENT, ContentType.Question));
        create.findViewById(R.id.tabAudio).performClick();
        waitUntil("the audio sub-types", () -> FindPalsTest.withText(create.getWindow().getDecorView(), "Check my pronunciation") != null);
        View card = FindPalsTest.withText(create.getWindow().getDecorView(), "Check my pronunciation");
        while (!card.hasOnClickListeners())
            card = (View) card.getParent();
        card.performClick();
        idle();
        Intent request = shadowOf(create).peekNextStartedActivityForResult().intent;
        final ActivityRecordAudio recorder = (ActivityRecordAudio) openNext(create);

        hold(recorder, 2500);
        waitUntil("the take's buttons", () -> recorder.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        recorder.findViewById(R.id.btnCancel).performClick();
        idle();
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.rec).getVisibility());
        hold(recorder, 1500);
        waitUntil("the take's buttons", () -> recorder.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        recorder.findViewById(R.id.btnOk).performClick();
        idle();
        assertTrue(recorder.isFinishing());
        Intent take = shadowOf(recorder).getResultIntent();
        assertEquals(1500, take.getIntExtra("Duration", 0));
        final File file = new File(take.getStringExtra("Name"));
        assertTrue(file.getPath(), file.exists());

        shadowOf(create).receiveResult(request, shadowOf(recorder).getResultCode(), take);
        waitUntil("the question's post button", () -> create.findViewById(R.id.btnPost) != null);
        create.findViewById(R.id.btnPost).performClick();
        waitUntil("the publishing", create::isFinishing);
        String bob = new JSONObject(FindPalsTest.registerUser(port, "bob@example.com", "Bob")).getString("authorization");
        JSONObject post = new JSONObject(CreateQuestionTest.lp(port, "getpost", bob, "{}")).getJSONObject("data")
                .getJSONObject("posts").getJSONArray("items").getJSONObject(0);
        JSONObject audio = new JSONObject(post.getString("data")).getJSONArray("audios").getJSONObject(0);
        assertEquals(1500, audio.getInt("duration"));
        assertTrue(audio.getString("url"), audio.getString("url").endsWith(file.getName()));
        waitUntil("the take on the server", () -> "audio/m4a".equals(
                new URL("http://127.0.0.1:" + port + "/" + audio.getString("url")).openConnection().getContentType()));
    }

    /** How long the device's microphone was held for the take being recorded. */
    private static int take;

    /** The device's audio: the record cue lasts 300 ms, a recorded file as long as its take was held. */
    private void deviceAudio() {
        final DataSource cue = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.sound_record_pic);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(cue.equals(source) ? 300 : take, 0));
    }

    /** Holds the record button for the given time and lets it go over the button. */
    private static void hold(ActivityRecordAudio screen, int ms) throws Exception {
        final View record = screen.findViewById(R.id.btnRecord);
        take = ms;
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitUntil("the recording state", () -> screen.findViewById(R.id.txtRecording).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        record.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    @Test
    public void aPicturePickedInTheGalleryComesBackToTheImageManager() throws Exception {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The device's gallery: one JPEG picture in the media store.
        File picture = File.createTempFile("gallery", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.picture = picture;
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        // As an exercise's "add pictures" opens it: up to 3 pictures, from the gallery (source 1).
        Intent request = new Intent(app, ActivityImageManager.class).putExtra("maxCount", 3).putExtra("source", 1)
                .putExtra("generateNameType", 0);
        Activity manager = open(ActivityImageManager.class, request);
        Intent opened = shadowOf(manager).peekNextStartedActivityForResult().intent;
        Activity gallery = openNext(manager);
        assertEquals(MatisseActivity.class, gallery.getClass());
        assertTrue(texts(gallery.getWindow().getDecorView()), texts(gallery.getWindow().getDecorView()).contains("(0/3)"));

        // The picture tapped, then Done: the gallery's answer goes back to the manager.
        GridView grid = findGrid(gallery.getWindow().getDecorView());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(texts(gallery.getWindow().getDecorView()).contains("(1/3)"));
        clickDone(gallery.getWindow().getDecorView());
        assertTrue(gallery.isFinishing());
        shadowOf(manager).receiveResult(opened, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        idle();

        // Next returns the picked picture (a copy of the same bytes) to the screen that asked for it.
        manager.findViewById(R.id.btnNext).performClick();
        assertTrue(manager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        List<String> images = PickerRequest.fromJson(shadowOf(manager).getResultIntent().getStringExtra("Tag")).getImages();
        assertEquals(1, images.size());
        assertTrue(Arrays.equals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(images.get(0)).toPath())));
    }

    @Test
    public void aPhotoTakenWithTheCameraComesBackToTheImageManager() throws Exception {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        deviceHandles(MediaStore.ACTION_IMAGE_CAPTURE, "com.android.camera.action.CROP");

        // As an exercise's "add pictures" opens it from the camera (source 2): the device's camera is asked for a photo.
        Intent request = new Intent(app, ActivityImageManager.class).putExtra("maxCount", 3).putExtra("source", 2)
                .putExtra("generateNameType", 0);
        Activity manager = open(ActivityImageManager.class, request);
        Intent camera = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The camera's answer: the shot written where it was asked to write it.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(manager).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(shot));
        idle();
        // Then the device's crop screen, asked to crop the shot in place; it answers with its output.
        Intent crop = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(shot.getPath(), crop.getData().getPath());
        shadowOf(manager).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, (Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        idle();

        manager.findViewById(R.id.btnNext).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        List<String> images = PickerRequest.fromJson(shadowOf(manager).getResultIntent().getStringExtra("Tag")).getImages();
        assertEquals(1, images.size());
        Bitmap photo = BitmapFactory.decodeFile(images.get(0));
        assertEquals(40, photo.getWidth());
    }

    /** A photo picked in the gallery from Edit profile's add tile is uploaded, and Save makes it the avatar on the server. */
    @Test
    public void aPhotoPickedInEditProfileReachesTheServerAsTheAvatar() throws Exception {
        ProfileSession session = signIn();
        ProfileSteps.verifyPhone(this, "15123456789");   // the trust score adding photos needs
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = File.createTempFile("gallery", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.picture = picture;
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        final Activity edit = open(ActivitySettings.class, ActivitySettings.getEditProfileIntent(openMain()));

        // The add tile, the guidelines shown before a first profile picture, then Gallery.
        final ViewGroup photos = edit.findViewById(R.id.pnlProfilePhotoItems);
        ProfileSteps.click(photos.getChildAt(photos.getChildCount() - 1));
        if (AuthSteps.dialogTexts().contains("First profile pictures"))
            ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Gallery"));
        Intent request = shadowOf(edit).peekNextStartedActivityForResult().intent;
        Activity manager = openNext(edit);
        Intent opened = shadowOf(manager).peekNextStartedActivityForResult().intent;
        Activity gallery = openNext(manager);
        GridView grid = findGrid(gallery.getWindow().getDecorView());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        clickDone(gallery.getWindow().getDecorView());
        shadowOf(manager).receiveResult(opened, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        idle();
        manager.findViewById(R.id.btnNext).performClick();
        shadowOf(edit).receiveResult(request, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
        waitUntil("the uploaded photo beside the add tile", () -> photos.getChildCount() == 2);

        edit.findViewById(R.id.btnSave).performClick();
        waitUntil("the avatar on the server", () -> new JSONObject(ProfileSteps.ownProfile(port, session).getString("publicBase")).has("avatarUrl"));
        String avatar = new JSONObject(ProfileSteps.ownProfile(port, session).getString("publicBase")).getString("avatarUrl");
        Bitmap served = BitmapFactory.decodeStream(new URL("http://127.0.0.1:" + port + avatar).openStream());
        assertEquals(40, served.getWidth());
    }

    /** The device's apps (camera, crop screen) that take these actions. */
    private void deviceHandles(String... actions) {
        for (String action : actions) {
            ComponentName deviceApp = new ComponentName("com.android.camera", action);
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(deviceApp);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(deviceApp, filter);
        }
    }

    static GridView findGrid(View view) {
        if (view instanceof GridView)
            return (GridView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null)
                    return grid;
            }
        return null;
    }

    static boolean clickDone(View view) {
        if (view instanceof Button && ((Button) view).getText().toString().startsWith("Done"))
            return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (clickDone(((ViewGroup) view).getChildAt(i)))
                    return true;
        return false;
    }

    /** The device's media store (images), holding the picture (count times). */
    public static class Gallery extends ContentProvider {
        static File picture;
        static int count = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            for (long id = 1; id <= count; id++)
                cursor.addRow(new Object[]{id});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
