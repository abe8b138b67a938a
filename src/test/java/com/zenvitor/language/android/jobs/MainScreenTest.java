package com.zenvitor.language.android.jobs;

import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the main screen after sign-in, its four bottom tabs, their badges and the back key. */
public class MainScreenTest extends JobTest {

    /** Lets the main thread's short delays (list diffs are applied 1 ms after they are computed) run. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    static void openTab(MainActivity main, int tab) throws InterruptedException {
        main.findViewById(tab).findViewById(R.id.imgAva).performClick();
        settle();
    }

    /** The tab shown (the others are hidden, not removed). */
    static String tag(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f.getId() == R.id.pnlContent && !f.isHidden())
                return f.getTag();
        return null;
    }

    @Test
    public void bottomTabsSwitchTheScreen() throws Exception {
        signIn();
        final MainActivity main = openMain();
        settle();
        assertEquals("tabMainStudent", tag(main));

        openTab(main, R.id.btnTabChat);
        assertEquals("tabMainChat", tag(main));
        assertTrue(texts(main.getWindow().getDecorView()), texts(main.findViewById(R.id.pnlContent)).contains("Chat"));

        openTab(main, R.id.btnTabTeacher);
        assertEquals("tabMainTeacher", tag(main));
        assertTrue(texts(main.findViewById(R.id.pnlContent)).contains("Ongoing lessons with"));

        openTab(main, R.id.btnTabStudent);
        assertEquals("tabMainStudent", tag(main));
    }

    @Test
    public void backFromAnotherTabReturnsHome() throws Exception {
        signIn();
        final MainActivity main = openMain();
        settle();
        openTab(main, R.id.btnTabChat);

        main.onBackPressed();
        settle();
        assertEquals("tabMainStudent", tag(main));
        assertFalse(main.isFinishing());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void firstTipsAreSizedForTheScreensDensity() throws Exception {
        signIn();
        final MainActivity main = openMain();
        settle();
        // The first tips over the tabs: Learn's bubble is 96 dp high, Teach's 64 dp, so Teach's text sits 32 dp
        // lower, 48 px at density 1.5.
        final List<Float> textTops = new ArrayList<>();
        ((ViewGroup) main.findViewById(R.id.pnlHudRoot)).getChildAt(0).draw(new Canvas() {
            @Override
            public void translate(float dx, float dy) {
                textTops.add(dy);
            }
        });
        assertEquals(48f, textTops.get(1) - textTops.get(0), 0.5f);
    }
}
