/*
 * Resolves the local file holding a word's audio. When the word is in the profile database, one of
 * its recorded audio elements is chosen at random after filtering by the listener tag, and the
 * task is marked resolved. Otherwise the file gets a name built from word, listener and language
 * in the audio directory, for a download to fill. The choice is made on the first getFile call and
 * kept, so later calls return the same file. isLoaded triggers that choice and reports whether it
 * came from the database.
 */
package com.zenvitor.language.android.servers.central.cache;

import com.zenvitor.android.common.help_classes.SeededRandom;
import com.zenvitor.android.common.list.Tag;
import com.zenvitor.android.common.servers.central.download.DownloadTask;
import com.zenvitor.language.android.data_access_layer.tables.RecordType;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.ReaderEntity2;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.words.WordMeta;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WordAudioFile implements DownloadTask {

    private String word;
    private String language;
    private com.zenvitor.android.common.list.Tag listener;
    /**
     * Becomes true only when the database path picked a recording or the placeholder.
     */
    private boolean resolved;
    private File cachedFile;
    private ProfileSession profile;

    public WordAudioFile(String word, String language, Tag listener, ProfileSession profile) {
        this.word = word;
        this.language = language;
        this.listener = listener;
        this.profile = profile;
    }

    @Override
    public File getFile() {
        if (cachedFile == null) {
            WordMeta meta = profile.getDatabase().getWordDao().find(RecordType.Kind.WORD, language, word);
            // An indexed word picks a recorded audio from its media elements (the installation's
            // database in start_pos, the word entry in end_pos). Otherwise a name
            // built from word, listener and language in the audio directory is used.
            if (meta != null) {
                List<ReaderEntity2> audios = profile.getDatabase().getElementDao().findByParentAndTypes(meta.getStartPos(), meta.getEndPos(), ChatEnums.MediaKind.AUDIO_NORMAL);
                List<String> names = new ArrayList<>();
                // With an empty listener tag, a type-one tag accepts no recording, and any other
                // tag takes every recording whose tag does not start with "d". With a named
                // listener, only recordings whose lower-cased tag starts with the listener's name
                // qualify.
                if (listener.isEmpty()) {
                    if (!listener.isTypeOne())
                        for (ReaderEntity2 audio : audios) {
                            if (excludesPrefix(audio, "d"))
                                names.add(audio.getFile().getAbsolutePath());
                        }
                } else {
                    for (ReaderEntity2 audio : audios) {
                        if (matchesPrefix(audio, listener.getName()))
                            names.add(audio.getFile().getAbsolutePath());
                    }
                }
                // For three candidates, nextInt(3) yields index 0, 1 or 2.
                if (names.size() > 0) {
                    SeededRandom sr = new SeededRandom();
                    int i = sr.getRandom().nextInt(names.size());
                    cachedFile = new File(names.get(i));
                } else
                    cachedFile = new File("EMPTY");
                // This is set even when no recording qualified, so isLoaded reports true while
                // getFile returns the "EMPTY" placeholder.
                resolved = true;
            } else {
                try {
                    // For word "cat", language "en" and an empty tag the name is cat-en.mp3. A
                    // non-empty tag is inserted through its string form, between word and
                    // language.
                    if (!listener.isEmpty())
                        cachedFile = new File(profile.getStorage().getAudioDir(), String.format("%s-%s-%s.mp3", word, listener, language));
                    else
                        cachedFile = new File(profile.getStorage().getAudioDir(), String.format("%s-%s.mp3", word, language));
                } catch (Exception e) {
                    // On failure the placeholder is cached but resolved stays false, so isLoaded
                    // keeps reporting false.
                    AppLogger.logThrowable(e);
                    cachedFile = new File("EMPTY");
                }
            }
        }
        return cachedFile;
    }

    private boolean matchesPrefix(ReaderEntity2 audio, String suffix) {
        // Both filters skip "[Dummy audio].mp3" by case-insensitive name and compare the argument
        // against the start of the lower-cased tag.
        return !audio.getFile().getFileName().equalsIgnoreCase("[Dummy audio].mp3")
                && audio.getFile().getTag().toLowerCase().startsWith(suffix);
    }

    private boolean excludesPrefix(ReaderEntity2 audio, String suffix) {
        return !audio.getFile().getFileName().equalsIgnoreCase("[Dummy audio].mp3")
                && !audio.getFile().getTag().toLowerCase().startsWith(suffix);
    }

    public boolean isLoaded() {
        // Called for its side effect: the first call resolves the file and may set resolved.
        getFile();
        return resolved;
    }

    @Override
    public String getKey() {
        // Returns no key of its own; WordAudioDownload builds the download key.
        return null;
    }

    @Override
    public void reset() {
    }
}
