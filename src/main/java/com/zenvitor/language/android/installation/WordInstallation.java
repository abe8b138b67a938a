/*
 * Copies the installation's words into the word store. loadWords turns each word entity with a
 * non-empty source into a WordMeta tied to the installation id, and saveWords stores them in one
 * call. If loadWords was not called or found nothing, saveWords writes nothing.
 */
package com.zenvitor.language.android.installation;

import android.text.TextUtils;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.installation.OperationChain;
import com.zenvitor.language.android.data_access_layer.tables.RecordType;
import com.zenvitor.language.android.entities.WordEntity;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.words.WordMeta;

import java.util.ArrayList;
import java.util.List;

public class WordInstallation extends InstallationOperation {

    private List<WordMeta> wordRecords;

    public WordInstallation(int id, OperationChain<InstallationOperation> callback, ProfileSession start) {
        super(id, callback, start);
    }

    public void onPrepare() {
    }

    public void onRollback() {

    }

    public void loadWords() {
        List<WordEntity> nodes = getProfile().getRepositories().getSetsDao().listWords(id);
        wordRecords = new ArrayList<>(nodes.size());
        for(WordEntity src : nodes) {
            // TextUtils.isEmpty is true for both null and "", so a word without a source is never
            // stored.
            if(TextUtils.isEmpty(src.getSource()))
                continue;

            WordMeta record = new WordMeta();
            // The start position holds the installation id, so every record from this run carries
            // the same value.
            record.setStartPos(id);
            // The entry's id is the parent of its audio elements in the installation's database
            // (WordAudioFile reads them as the range start_pos, end_pos).
            record.setEndPos(src.getId());
            record.setId(src.getId());
            // Every record gets the WORD kind from RecordType.
            record.setLabel(RecordType.Kind.WORD.id);
            record.setDescription(src.getSource());
            record.setFlags(src.getFlags());
            record.setSortOrder(src.getOrder());
            // The entry's locale column (WordEntity keeps it as its description).
            record.setLanguage(src.getDescription());
            wordRecords.add(record);
        }
    }

    public void saveWords() throws DBaseException {
        if(wordRecords != null && wordRecords.size() > 0) {
            getProfile().getRepositories().getWordDao().saveAll(wordRecords);
        }
    }
}
