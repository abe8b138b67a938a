package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.activities.ActivityImageManager;
import com.zenvitor.language.android.ui.activities.ActivityRecordAudio;
import com.zhihu.matisse.ui.MatisseActivity;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 23: recording audio, on the screen an exercise or question opens to record its audio; the image gallery
 * (the Matisse stand-in) the image manager opens to pick an exercise's pictures.
 */
public class RecordAudioTest extends JobTest {

    @Test
    public void holdingRecordRecordsAndATooShortTakeIsRefused() throws Exception {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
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

    @Test
    public void theImageManagerOpensTheGalleryForItsPictures() throws Exception {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // As an exercise's "add pictures" opens it: up to 3 pictures, from the gallery (source 1).
        Intent request = new Intent(app, ActivityImageManager.class).putExtra("maxCount", 3).putExtra("source", 1)
                .putExtra("generateNameType", 0);
        Activity manager = open(ActivityImageManager.class, request);
        Activity gallery = openNext(manager);
        assertEquals(MatisseActivity.class, gallery.getClass());
        assertTrue(texts(gallery.getWindow().getDecorView()), texts(gallery.getWindow().getDecorView()).contains("(0/3)"));
    }
}
