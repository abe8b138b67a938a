package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.ViewItem;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.activities.ActivityRecordAudio;
import com.zenvitor.language.android.ui.activities.FragmentArgs;
import com.zenvitor.language.android.ui.activities.MainActivity;

import com.zenvitor.language.android.entities.profile.ProfileSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 18: phrasebooks' audio packs, from the settings menu (Other settings, Download phrasebook audio packs): the
 * server's catalogue in the user's language listed with its sizes; a pack's download stays locked for an account
 * whose profile is not complete. The phrasebooks themselves: categories and their phrases from the phrase server.
 */
public class PhrasebooksTest extends JobTest {

    /** Settings, Other settings, Phrasebook packs: the audio packs' catalogue (the user signed in). */
    private Activity openAudioPacks() throws Exception {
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
        signIn();
        final Activity packs = openAudioPacks();
        waitUntil("the catalogue", () -> texts(packs.getWindow().getDecorView()).contains("Travel phrases (English) audio"));
        String shown = texts(packs.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Basic phrases (English) audio") && shown.contains("4 MB"));
        assertFalse(shown, shown.contains("(German)"));
    }

    @Test
    public void aPacksDownloadStaysLockedUntilTheProfileIsComplete() throws Exception {
        signIn();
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

    /**
     * The phrasebooks the record-audio screen opens (as an exercise's audio is recorded): the server's phrasebook in
     * the user's language, its categories, the first one's phrases; another category picked shows its own phrases.
     */
    @Test
    public void aCategorysPhrasesAreShown() throws Exception {
        signIn();
        final Activity screen = openPhrasebook();
        String shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Phrase books") && shown.contains("Greetings") && shown.contains("At the hotel")
                && shown.contains("Hello"));
        assertFalse(shown, shown.contains("Hallo") || shown.contains("I have a reservation"));

        find(screen.getWindow().getDecorView(), "At the hotel").performClick();
        waitUntil("the hotel phrases", () -> texts(screen.getWindow().getDecorView()).contains("I have a reservation"));
        assertFalse(texts(screen.getWindow().getDecorView()).contains("Thank you"));
    }

    /**
     * A phrase of the phrasebook opened and played (its play button): the phrase server's pronunciation of it, an
     * MP3, is downloaded and handed to the media player.
     */
    @Test
    public void aPhraseIsSpoken() throws Exception {
        ProfileSession session = signIn();
        final List<DataSource> played = playedSources();
        final Activity screen = openPhrasebook();
        find(screen.getWindow().getDecorView(), "Thank you").performClick();
        idle();
        screen.findViewById(R.id.btnPlayNormal).performClick();
        waitUntil("the phrase played", () -> !played.isEmpty());
        assertTrue(mp3In(session.getStorage().getAudioDir(), "Thank you"));
    }

    /** A phrase starred in its detail is listed under the phrasebook's favorites (the star entry of the categories) and saved under that phrasebook. */
    @Test
    public void aStarredPhraseIsListedInFavorites() throws Exception {
        ProfileSession session = signIn();
        final Activity screen = openPhrasebook();
        find(screen.getWindow().getDecorView(), "Thank you").performClick();
        idle();
        screen.findViewById(R.id.btnFavorite).performClick();
        // Hello (the previous phrase) starred and unstarred: the tenth change saves the favorites.
        screen.findViewById(R.id.btnPrev).performClick();
        idle();
        for (int i = 0; i < 10; i++)
            screen.findViewById(R.id.btnFavorite).performClick();
        screen.findViewById(R.id.btnBack).performClick();
        idle();
        ProfileSteps.click(favoritesEntry(screen.getWindow().getDecorView()));
        waitUntil("the favorites", () -> !texts(screen.getWindow().getDecorView()).contains("Hello"));
        assertTrue(texts(screen.getWindow().getDecorView()), texts(screen.getWindow().getDecorView()).contains("Thank you"));
        // Saved under the phrasebook, where a fresh screen reads its favorites.
        waitUntil("the saved favorites", () -> session.getDataAccess().getGroups().findByPhrasebookId(1).size() == 2);
    }

    /**
     * With a completed profile, a pack's download button queues it; the pack file is downloaded, unpacked and
     * installed, and the row shows it installed. A phrase played then comes from the pack (its recording on the
     * device), not from the phrase server.
     */
    @Test
    public void aPackDownloadsAndAPhrasePlaysFromIt() throws Exception {
        ProfileSession session = signIn();
        final Activity packs = openPacksWithRoom(session);
        View row = rowOf(packs.getWindow().getDecorView(), "Basic phrases (English) audio");
        row.findViewById(R.id.btnActionRight).performClick();
        assertTrue(texts(row), texts(row).contains("In queue"));
        // Downloaded and unpacked: the row shows the pack installed (its left mark, the size again).
        waitUntil("the installed pack", () -> installed(packs));

        final List<DataSource> played = playedSources();
        final Activity screen = openPhrasebook();
        find(screen.getWindow().getDecorView(), "Thank you").performClick();
        idle();
        screen.findViewById(R.id.btnPlayNormal).performClick();
        waitUntil("the phrase played", () -> !played.isEmpty());
        // Played from the pack's recording: no pronunciation was fetched from the phrase server (aPhraseIsSpoken's download).
        assertFalse("the phrase server's pronunciation was fetched", mp3In(session.getStorage().getAudioDir(), "Thank you"));
    }

    /** An installed pack removed from its row (its cross, Yes) downloads and installs again from its row. */
    @Test
    public void aRemovedPackInstallsAgain() throws Exception {
        final Activity packs = openPacksWithRoom(signIn());
        rowOf(packs.getWindow().getDecorView(), "Basic phrases (English) audio").findViewById(R.id.btnActionRight).performClick();
        waitUntil("the installed pack", () -> installed(packs));

        rowOf(packs.getWindow().getDecorView(), "Basic phrases (English) audio").findViewById(R.id.btnActionRight).performClick();
        idle();
        ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes"));
        waitUntil("the removed pack", () -> {
            View row = rowOf(packs.getWindow().getDecorView(), "Basic phrases (English) audio");
            return row.findViewById(R.id.btnActionLeft).getVisibility() != View.VISIBLE && row.findViewById(R.id.btnActionRight).getVisibility() == View.VISIBLE;
        });
        // Its download button, tapped again until the download is queued (a tap while the removal ends is not taken).
        waitUntil("the download queued again", () -> {
            View row = rowOf(packs.getWindow().getDecorView(), "Basic phrases (English) audio");
            row.findViewById(R.id.btnActionRight).performClick();
            return texts(row).contains("In queue");
        });
        waitUntil("the pack installed again", () -> installed(packs));
    }

    /** The audio packs of the completed profile, their catalogue shown; the device has 1 GB free. */
    private Activity openPacksWithRoom(ProfileSession session) throws Exception {
        ProfileSteps.completeProfile(this);
        waitUntil("the completed profile", () -> session.getProfile().getProfileCompletion() == 1);
        final Activity packs = openAudioPacks();
        waitUntil("the catalogue", () -> texts(packs.getWindow().getDecorView()).contains("Basic phrases (English) audio"));
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        return packs;
    }

    /** The pack's row shows it installed: its left mark, the size again. */
    private static boolean installed(Activity packs) {
        View row = rowOf(packs.getWindow().getDecorView(), "Basic phrases (English) audio");
        return row.findViewById(R.id.btnActionLeft).getVisibility() == View.VISIBLE && "4 MB".contentEquals(((TextView) row.findViewById(R.id.txtSize)).getText());
    }

    /** The phrasebooks the record-audio screen opens, with the first category's phrases shown. */
    private Activity openPhrasebook() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity creator = Robolectric.buildActivity(Activity.class).setup().get();
        final Activity screen = open(ActivityRecordAudio.class, ActivityRecordAudio.createIntent(creator, "Say hello", 0));
        screen.findViewById(R.id.btnRecordPhrasebook).performClick();
        waitUntil("the phrases", () -> texts(screen.getWindow().getDecorView()).contains("Thank you"));
        return screen;
    }

    /** The host's media player plays any source for a second; the sources it was given are listed. */
    static List<DataSource> playedSources() {
        final List<DataSource> played = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        return played;
    }

    /** Whether the folder (or one under it) holds an MP3 (MPEG audio frame sync at its start) named after the text. */
    static boolean mp3In(File folder, String text) throws Exception {
        File[] files = folder.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory() ? mp3In(f, text) : f.getName().startsWith(text) && isMp3(f))
                return true;
        }
        return false;
    }

    private static boolean isMp3(File f) throws Exception {
        byte[] head = java.nio.file.Files.readAllBytes(f.toPath());
        return head.length > 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View f = find(((ViewGroup) view).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    /** The categories' favorites entry (its star, level -1). */
    private static View favoritesEntry(View view) {
        if (view.getTag() instanceof ViewItem && ((ViewItem) view.getTag()).getLevel() == -1)
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View f = favoritesEntry(((ViewGroup) view).getChildAt(i));
                if (f != null)
                    return f;
            }
        return null;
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
