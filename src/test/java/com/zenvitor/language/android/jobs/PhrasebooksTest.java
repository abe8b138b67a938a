package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.activities.FragmentArgs;
import com.zenvitor.language.android.ui.activities.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 18: phrasebooks' audio packs, from the settings menu (Other settings, Download phrasebook audio packs): the
 * server's catalogue in the user's language listed with its sizes; a pack's download stays locked for an account
 * whose profile is not complete.
 */
public class PhrasebooksTest extends JobTest {

    private Activity openAudioPacks() throws Exception {
        signIn();
        Intent intent = new Intent(app, MainActivity.class);
        FragmentArgs.putIntentFragment(intent, "tabMainSettings");
        MainActivity main = open(MainActivity.class, intent);
        main.findViewById(R.id.viewAdvancedOptions).performClick();
        final Activity others = openNext(main);
        waitUntil("the other settings", () -> others.findViewById(R.id.viewPhrasebookPacks) != null);
        others.findViewById(R.id.viewPhrasebookPacks).performClick();
        waitUntil("the audio packs", () -> texts(others.getWindow().getDecorView()).contains("audio"));
        return others;
    }

    @Test
    public void audioPacksOfTheCatalogueAreListed() throws Exception {
        final Activity packs = openAudioPacks();
        waitUntil("the catalogue", () -> texts(packs.getWindow().getDecorView()).contains("Travel phrases (English) audio"));
        String shown = texts(packs.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Basic phrases (English) audio") && shown.contains("4 MB"));
        assertFalse(shown, shown.contains("(German)"));
    }

    @Test
    public void aPacksDownloadStaysLockedUntilTheProfileIsComplete() throws Exception {
        final Activity packs = openAudioPacks();
        waitUntil("the catalogue", () -> texts(packs.getWindow().getDecorView()).contains("Travel phrases (English) audio"));
        View row = rowOf(packs.getWindow().getDecorView(), "Travel phrases (English) audio");
        row.findViewById(R.id.btnActionRight).performClick();
        idle();
        assertTrue(AuthSteps.dialogTexts(), AuthSteps.dialogTexts().contains("You must complete your profile before using this feature"));
        Thread.sleep(300);
        idle();
        assertTrue(texts(row).contains("12 MB"));
    }

    /** The list row (the view holding the row's action button) that shows the text. */
    private static View rowOf(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View row = view;
            while (row.findViewById(R.id.btnActionRight) == null)
                row = (View) row.getParent();
            return row;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowOf(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
