/*
 * Builds the records that one installation's presets add to the profile's preset and game stores.
 * getOffset loads the installation's presets in sorted order. Each non-game preset becomes an
 * ItemRecord placed under the folder that the FolderInstallation stage resolved for its level, and
 * it is renamed when it clashes with an existing sibling. Game presets are passed to
 * assignEntries, which matches them to existing game rows by guid or title. getWeight then saves
 * the items, saveEntries inserts the new game rows and merges every game entry, and rollbackItems
 * deletes the items. getOffset reads the folder stage's entries, so that stage runs first, as
 * InstallationTask.install orders them.
 */
package com.zenvitor.language.android.installation;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.installation.OperationChain;
import com.zenvitor.language.android.data_access_layer.tables.GameProxyDao;
import com.zenvitor.language.android.data_access_layer.tables.PresetTable;
import com.zenvitor.language.android.data_access_layer.tables.internal.MergeDao.MergeType;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.GameProfile;
import com.zenvitor.language.android.entities.PlayerEntity;
import com.zenvitor.language.android.entities.Preset2;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.words.WordDetail;
import com.zenvitor.language.android.entities.words.WordEntry;
import com.zenvitor.language.android.entities.words.WordScore;
import com.zenvitor.language.android.entities.words.WordStats;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ContentInstallation extends InstallationOperation {

    /**
     * Items built from non-game presets, keyed by source preset id. getOffset replaces this map
     * with a presized one. getWeight saves its values as a whole and rollbackItems deletes them as
     * a whole.
     */
    private Map<Integer, ItemRecord> itemsById = new HashMap<>();
    /**
     * Every game entry built by assignEntries, SKIP ones included; saveEntries hands all of them
     * to the game merge store.
     */
    private List<GameEntry> entries = new ArrayList<>();
    /**
     * The entries whose status is not SKIP; saveEntries inserts only these as new game proxy rows.
     */
    private List<GameEntry> newEntries = new ArrayList<>();
    private final GameProxyDao entryStore;

    public ContentInstallation(int id, OperationChain<InstallationOperation> callback, ProfileSession start) {
        super(id, callback, start);
        // assignEntries reads the existing game rows through this store, and saveEntries inserts
        // new ones through it.
        entryStore = start.getRepositories().getGameProxyDao();
    }

    /**
     * Looked up on each call; it receives the saved and deleted items and answers the child
     * lookups by folder id.
     */
    protected PresetTable getEnd() {
        return getProfile().getRepositories().getPresetTable();
    }

    /**
     * Folder state is recomputed only when a record's level differs from the one before it.
     * folderLevel starts at 0, so level-0 records met before any other level skip the lookup and
     * keep folderId -1 and nodes null.
     */
    public void getOffset() {
        List<Preset2> list = getProfile().getRepositories().getPresetsDao().loadSorted(id);
        // On an empty list the fields keep their empty defaults, so getWeight, saveEntries and
        // rollbackItems do nothing.
        if (list.size() == 0)
            return;

        itemsById = new HashMap<>(ChatEnums.scaleDimension(list.size()));
        // One generator serves the whole pass, so a name it gave to one renamed item counts as
        // taken for every later item, even in another folder.
        UniqueNameGenerator uid = new UniqueNameGenerator();
        FolderInstallation folderStage = callback.find(FolderInstallation.class);
        int folderId = -1;
        Map<String, WordEntry> nodes = null;
        int folderLevel = 0;
        List<GameProfile> gameProfile = new ArrayList<>();
        for (Preset2 record : list) {
            // Game presets never get an ItemRecord; they are collected and handled after the loop.
            if (record.getPresetType() == ChatEnums.ContentSource.GAME.ordinal()) {
                gameProfile.add((GameProfile) record);
                continue;
            }
            if (folderLevel != record.getLevel()) {
                folderLevel = record.getLevel();
                FolderInstallation.InstallationEntry entry = folderStage.getEntry(record.getLevel());
                if (entry != null) {
                    folderId = entry.id;
                    // Existing children are loaded for clash checks only when the folder stage
                    // resolved this level to SKIP; for any other resolution nodes is null and
                    // titles are kept.
                    if (entry.getResolution() == ConflictPolicy.Resolution.SKIP) {
                        nodes = getEnd().getByParent(folderId);
                    } else {
                        nodes = null;
                    }
                } else if (record.getLevel() == -10) {
                    folderId = record.getLevel();
                    nodes = getEnd().getByParent(folderId);
                } else {
                    folderId = -1;
                    nodes = null;
                }
            }

            ItemRecord item;
            // Renaming happens only when the folder has existing children. With none, the
            // generator is not consulted, so names it reserved earlier do not cause a rename here.
            if (nodes != null && nodes.size() != 0) {
                uid.reserveNameInMap(nodes, record.getTitle());
                // For example, title "Food" with an existing child "food" matches
                // case-insensitively and becomes "Food(1)", or "Food(2)" if "Food(1)" is taken
                // too.
                String uniqueName = uid.isRenamed() ? uid.getUniqueName() : null;
                item = createItem((PlayerEntity) record, uniqueName);
            } else {
                item = createItem((PlayerEntity) record, null);
            }
            // The item's rank becomes the resolved folder id; at -1 it keeps the source level that
            // createItem set.
            if (folderId != -1)
                item.rank = folderId;
            // A second preset with the same id replaces the earlier item.
            itemsById.put(record.getId(), item);
        }
        assignEntries(gameProfile);
    }

    /**
     * A DBaseException from the save reaches the caller, which in install triggers every stage's
     * rollback.
     */
    public void getWeight() throws DBaseException {
        if (itemsById.size() > 0) {
            getEnd().saveAll(itemsById.values());
        }
    }

    /**
     * New rows are inserted before the merge. The merge gets all entries, SKIP ones included, so a
     * reused existing row is still linked to this installation's preset.
     */
    public void saveEntries() throws DBaseException {
        if (newEntries.size() > 0) {
            entryStore.insertRows(newEntries);
        }
        if (entries.size() > 0) {
            getProfile().getRepositories().getGameMergeDao().mergeAll(entries);
        }
    }

    /**
     * A delete failure is only logged, so the rollback of the other stages still runs; game
     * entries are not removed here.
     */
    public void rollbackItems() {
        if (itemsById.size() > 0) {
            try {
                getEnd().deleteAll(itemsById.values());
            } catch (DBaseException e) {
                AppLogger.logError(e);
            }
        }
    }

    private ItemRecord createItem(PlayerEntity source, String uniqueName) {
        // A supplied unique name marks the record RENAME and replaces the title; otherwise it is
        // NORMAL with the preset's own title.
        ConflictPolicy.Resolution status = uniqueName != null ? ConflictPolicy.Resolution.RENAME : ConflictPolicy.Resolution.NORMAL;
        ItemRecord record = new ItemRecord(status);
        record.level = source.getId();
        record.group = id;
        record.rank = source.getLevel();
        record.count = source.getOrder();
        record.weight = source.getPresetType();
        record.score = source.getFlags();
        record.text = uniqueName == null ? source.getTitle() : uniqueName;
        record.note = source.getData();
        // Stores the ordinal of the extras' order enum, so it depends on that enum's declaration
        // order.
        record.priority = source.getExtras().getOrder().ordinal();
        record.score2 = source.getExtras().getCount();
        return record;
    }


    private GameEntry createEntry(GameProfile source, String uniqueName) {
        ConflictPolicy.Resolution status = uniqueName != null ? ConflictPolicy.Resolution.RENAME : ConflictPolicy.Resolution.NORMAL;
        GameEntry data = new GameEntry(status);
        data.level = source.getId();
        data.group = id;
        data.rank = source.getLevel();
        data.count = source.getOrder();
        data.weight = source.getPresetType();
        data.score = source.getFlags();
        data.text = uniqueName == null ? source.getTitle() : uniqueName;
        data.note = source.getData();
        // The preset's guid goes into detail, the field that assignEntries uses to find existing
        // rows.
        data.detail = source.getGuid();
        return data;
    }


    /**
     * The existing row is copied whole, and only level (the source preset id) and group (this
     * installation) are set from the import.
     */
    private GameEntry createSkippedEntry(GameProfile source, WordDetail data) {
        GameEntry detail = new GameEntry(data, ConflictPolicy.Resolution.SKIP);
        detail.level = source.getId();
        detail.group = id;
        return detail;
    }

    private void assignEntries(List<GameProfile> gameProfiles) {
        if(gameProfiles.size() == 0)
            return;

        // Existing rows that have a guid are indexed by it. Rows without one give their title to a
        // case-insensitive set used for clash checks, so titles of guid rows never cause a rename.
        Map<String, WordDetail> uniqueIds = new HashMap<>();
        Set<String> nodeNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (WordDetail entry : entryStore.loadAll()) {
            if(entry.detail != null && !entry.detail.isEmpty()) {
                uniqueIds.put(entry.detail, entry);
            } else {
                nodeNames.add(entry.getTitle());
            }
        }

        UniqueNameGenerator uid = new UniqueNameGenerator();
        for (GameProfile record : gameProfiles) {

            GameEntry detail;
            // Non-system presets always become new rows. They are renamed against the guid-less
            // titles and against the names already handed out in this pass.
            if(!record.isSystem()) {
                uid.reserveNameInSet(nodeNames, record.getTitle());
                String uniqueName = uid.isRenamed() ? uid.getUniqueName() : null;
                detail = createEntry(record, uniqueName);
            } else {
                String guid = record.getGuid();
                if(guid != null && !guid.isEmpty()) {
                    WordDetail found = uniqueIds.get(guid);
                    // No existing row has this guid, so a new row is made. A clashing title gets a
                    // fixed suffix, e.g. "Basics" becomes "Basics(bk)", without the generator.
                    if (found == null) {
                        String uniqueName = null;
                        if (nodeNames.contains(record.getTitle())) {
                            uniqueName = record.getTitle() + "(bk)";
                        }
                        detail = createEntry(record, uniqueName);
                    } else {
                        // A system preset whose guid matches an existing row reuses that row as a
                        // SKIP entry rather than adding one.
                        detail = createSkippedEntry(record, found);
                    }
                } else {
                    // A system preset without a guid keeps its title even if it clashes.
                    detail = createEntry(record, null);
                }
            }

            // Here rollbackItems is the entry's status getter.
            if(detail.rollbackItems() != ConflictPolicy.Resolution.SKIP)
                newEntries.add(detail);
            entries.add(detail);
        }
    }

    /**
     * A preset table row that carries the resolution chosen for it at build time.
     */
    private static class ItemRecord extends WordScore implements ConflictPolicy {
        private final Resolution status;

        private ItemRecord(Resolution status) {
            this.status = status;
        }
    }

    /**
     * A game proxy row the merge store can take through WordStats: getStart gives the row id,
     * getWeight gives the GAME merge type, and setId leaves the id unchanged.
     */
    private static class GameEntry extends WordDetail implements WordStats, ConflictPolicy {
        private final Resolution importStatus;

        private GameEntry(Resolution importStatus) {
            this.importStatus = importStatus;
        }

        /**
         * Builds the entry from an existing row's data; used only for SKIP entries.
         */
        private GameEntry(WordDetail data, Resolution importStatus) {
            super(data);
            this.importStatus = importStatus;
        }

        public Resolution rollbackItems() {
            return importStatus;
        }

        @Override
        public int getStart() {
            return id;
        }

        @Override
        public void setId(int id) {
        }

        @Override
        public int getWeight() { return MergeType.GAME.value; }
    }

    /**
     * Produces names of the form title(n), compared case-insensitively with the caller's names and
     * with every name it produced before. The result is held in fields, so read isRenamed and
     * getUniqueName right after each reserve call.
     */
    private static class UniqueNameGenerator {
        private final StringBuilder builder = new StringBuilder();
        private final TreeSet<String> reservedNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        private boolean renamed;

        protected UniqueNameGenerator() {
        }

        public void reserveNameInMap(Map<String, ?> nodeNames, String originalName) {
            // A title that needs no renaming is not added to reservedNames; only generated names
            // are.
            renamed = reservedNames.contains(originalName) || nodeNames.get(originalName) != null;
            if (renamed) {
                builder.delete(0, builder.length());
                builder.append(originalName);
                int len = originalName.length();
                int index = 1;
                // Each pass cuts the builder back to the title's length and appends the next
                // index: "Food(1)", then "Food(2)", until a free name is found.
                do {
                    builder.delete(len, builder.length());
                    builder.append("(");
                    builder.append(index);
                    builder.append(")");
                    index++;
                } while (reservedNames.contains(builder.toString()) || nodeNames.get(builder.toString()) != null);

                String uniqueName = builder.toString();
                reservedNames.add(uniqueName);
            }
        }

        public void reserveNameInSet(Set<String> nodeNames, String originalName) {
            // Same search as reserveNameInMap, with membership tested through Set.contains.
            renamed = reservedNames.contains(originalName) || nodeNames.contains(originalName);
            if (renamed) {
                builder.delete(0, builder.length());
                builder.append(originalName);
                int len = originalName.length();
                int index = 1;
                do {
                    builder.delete(len, builder.length());
                    builder.append("(");
                    builder.append(index);
                    builder.append(")");
                    index++;
                } while (reservedNames.contains(builder.toString()) || nodeNames.contains(builder.toString()));

                String uniqueName = builder.toString();
                reservedNames.add(uniqueName);
            }
        }

        public boolean isRenamed() {
            return renamed;
        }

        public String getUniqueName() {
            return builder.toString();
        }
    }
}
