package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.content.Intent;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.activities.FragmentArgs;
import com.zenvitor.language.android.ui.activities.MainActivity;

import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 18: phrasebooks' audio packs, from the settings menu (Other settings, Download phrasebook audio packs): the
 * server's catalogue in the user's language listed with its sizes.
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
}
