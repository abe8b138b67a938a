package com.zenvitor.language.android.installation;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.installation.OperationCallback;
import com.zenvitor.language.android.data_access_layer.tables.internal.MergeDao;
import com.zenvitor.language.android.data_access_layer.tables.ProxyFolderDao;
import com.zenvitor.language.android.entities.BasicEntity;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.words.Word;
import com.zenvitor.language.android.entities.words.WordEntry;
import com.zenvitor.language.android.entities.words.WordStats;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds installation entries for one folder's packages, keyed by package id, then writes them
 * through the folder repository.
 */
public class FolderInstallation extends InstallationOperation {
    private Map<Integer, InstallationEntry> entries = new HashMap<Integer, InstallationEntry>();

    public FolderInstallation(int id, OperationCallback callback, ProfileSession profile) {
        super(id, callback, profile);
    }

    public void loadEntries() {
        List<BasicEntity> packages = getProfile().getDataAccess().getDialogs().getAllFolders(id);
        // With no packages, existing entries are kept.
        if (packages.size() == 0)
            return;

        // Presized for the package count.
        entries = new HashMap<Integer, InstallationEntry>(ChatEnums.scaleDimension(packages.size()));
        int prevLevel = 0;
        Map<Integer, List<BasicEntity>> items = new HashMap<Integer, List<BasicEntity>>();
        List<BasicEntity> list = new ArrayList<BasicEntity>();
        // Courses are added directly, other items are grouped by their parent id
        for (BasicEntity entity : packages) {
        	// Courses become entries directly and are left out of the parent grouping.
        	if (entity.getKind() == ChatEnums.PresetScope.COURSE.flag) {
        		entries.put(entity.getId(), newEntry(entity));
        		continue;
        	}
        		
           
            // Grouping expects packages with the same parent id to be adjacent. A parent id seen
            // again later replaces its earlier list.
            if (prevLevel != entity.getLevel()) {
                if (prevLevel != 0) {
                    items.put(prevLevel, list);
                    list = new ArrayList<BasicEntity>();
                }
                prevLevel = entity.getLevel();
            }
            list.add(entity);
        }
        if (prevLevel != 0)
            items.put(prevLevel, list);

        // Walk the tree from the items under parent id -10
        addEntriesRecursively(-10, items.get(-10), items);
        items.clear();
    }

    protected ProxyFolderDao getRepository() {
        return getProfile().getDataAccess().getFolderDao();
    }
    
    private void addEntriesRecursively(Integer parentId, List<BasicEntity> view, Map<Integer, List<BasicEntity>> items) {
        if (view == null) {
            return;

        } else if (parentId == null) {
            for (BasicEntity entity : view) {
                entries.put(entity.getId(), newEntry(entity));
                addEntriesRecursively(null, items.get(entity.getId()), items);
            }
            return;
        }

        // Words already installed under this parent, keyed by text.
        Map<String, WordEntry> existedWords = getRepository().loadByParent(parentId);
        InstallationEntry entry;
        for (BasicEntity entity : view) {
        	String text = entity.getTitle();
            if (existedWords.size() > 0) { // if no installed words, then add
                WordEntry word = existedWords.get(text);
                if(word !=null){
                	// On a text match the entry is skipped. It takes the existing word's id, and
                	// its children are matched under that word.
                	entry = newSkipEntry(entity, word );
                    parentId = word.getId();
                    entry.id = parentId;
                } else {
                	// Without a match the children are not matched either and become new entries.
                	parentId = null;
                	entry = newEntry(entity);
                }
            } else {
                parentId = null;
                entry = newEntry(entity);
            }
            entries.put(entity.getId(), entry);
            addEntriesRecursively(parentId, items.get(entity.getId()), items);
        }
    }

    public void saveEntries() throws DBaseException {
        // Empty entries means nothing is written.
        if (entries.size() == 0)
            return;

        List<Word> entriesForSave = new ArrayList<Word>(entries.size());
        for (Word entry : entries.values()) {
            InstallationEntry insEntry = (InstallationEntry)entry;
            // SKIP entries already exist and are left out of the insert.
            if (insEntry.getResolution() != ConflictPolicy.Resolution.SKIP)
                entriesForSave.add(entry);
        }
        getRepository().insertItems(entriesForSave);

        for (Word entry : entriesForSave) {
            // Looks up each saved entry by its level (the package id) and copies that entry's id
            // into rank.
            InstallationEntry insEntry = entries.get(entry.level);
            if (insEntry != null)
                entry.rank = insEntry.id;
        }
    }
    
    public void persistEntries() throws DBaseException {
    	if (entries.size() > 0){
    		// Rows and folder links are written for all entries, skipped ones included.
    		getRepository().updateRows(entries.values());
    		getProfile().getDataAccess().getFolderMergeDao().mergeAll(entries.values());
    	}
    }

    /**
     * Rollback of saveEntries: deletes the same (non-SKIP) entries again. A database error is
     * logged instead of thrown.
     */
    public void saveEntriesQuietly() {
        if (entries.size() > 0) {
            List<Word> entriesForSave = new ArrayList<Word>(entries.size());
            for (Word entry : entries.values()) {
                InstallationEntry insEntry = (InstallationEntry)entry;
                if (insEntry.getResolution() != ConflictPolicy.Resolution.SKIP)
                    entriesForSave.add(entry);
            }
            try {
                getRepository().deleteAll(entriesForSave);
            } catch (DBaseException ex) {
                AppLogger.logThrowable(ex);
            }
        }
    }

    private InstallationEntry newEntry(BasicEntity entity) {
        InstallationEntry entry = new InstallationEntry(ConflictPolicy.Resolution.NORMAL);
        // group is the folder id, level the package id, rank the parent package id.
        entry.group = id;
        entry.level = entity.getId();
        entry.rank = entity.getLevel();
        entry.count = entity.getOrder();
        // getWeight is overridden, so this stored kind is not what getWeight returns.
        entry.weight = entity.getKind();
        entry.score = entity.getFlags();
        entry.text = entity.getTitle();
        entry.note = entity.description;
        return entry;
    }

    /*
     * Entry for an item whose text is already installed; it is not saved again
     */
    private InstallationEntry newSkipEntry(BasicEntity entity, WordEntry existWord) {
        InstallationEntry result = new InstallationEntry(ConflictPolicy.Resolution.SKIP);
        result.id = existWord.getId();
        result.level = entity.getId();
        result.group = id;
        result.rank = entity.getLevel();
        result.weight = entity.getKind();
        result.note = entity.description;
        return result;
    }

    public InstallationEntry getEntry(int key) {
        return entries.get(key);
    }

    /**
     * An entry whose id changes only by direct field writes. getWeight always returns the FOLDER
     * merge type.
     */
    public static class InstallationEntry extends Word implements WordStats, ConflictPolicy {
        final Resolution resolution;

        private InstallationEntry(Resolution resolution) {
            this.resolution = resolution;
        }

        public Resolution getResolution() {
            return resolution;
        }

        @Override
        public int getStart() {
            return this.id;
        }

        @Override
        public int getWeight() {
            return MergeDao.MergeType.FOLDER.value;
        }

        @Override
        public void setId(int value) {
            //do nothing
        }
    }
}
