/*
 * Imports the installation's preset profiles into the proxy overrider store. loadProfiles matches
 * each profile by title, case-insensitively, against the existing rows. A profile with no match
 * becomes a NORMAL record to insert, and a match becomes a SKIP record carrying the existing row's
 * id. saveProfiles inserts only the non-SKIP records but passes all of them to the profile merge
 * store, so matched profiles link to the rows already present. loadProfiles must run first;
 * otherwise saveProfiles finds nothing and does nothing.
 */
package com.zenvitor.language.android.installation;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.installation.OperationChain;
import com.zenvitor.language.android.data_access_layer.tables.ProxyOverriderTable;
import com.zenvitor.language.android.data_access_layer.tables.internal.MergeDao.MergeType;
import com.zenvitor.language.android.entities.PresetProfile;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.words.WordEntry;
import com.zenvitor.language.android.entities.words.WordPlain;
import com.zenvitor.language.android.entities.words.WordStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ProfileInstallation extends InstallationOperation {

    private List<ProfileRecord> pendingProfiles = new ArrayList<>();

    public ProfileInstallation(int id, OperationChain<InstallationOperation> callback, ProfileSession start) {
        super(id, callback, start);
    }

    public void onPrepare() {}

    protected ProxyOverriderTable getProfileStore() {
        return getProfile().getRepositories().getProxyOverriderTable();
    }

    public void loadProfiles() {
        List<PresetProfile> profiles = getProfile().getRepositories().getOverriderDao().listPresetOverriders(id);
        if(profiles.size() > 0) {

            // Existing rows are keyed by title without regard to case; when two share a title, the
            // later one in the list wins.
            Map<String, WordPlain> uniqueProfiles = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            List<WordPlain> profileNodes = getProfileStore().getAll();
            for(WordPlain rec : profileNodes) {
                uniqueProfiles.put(rec.getTitle(), rec);
            }

            for(PresetProfile profile : profiles) {
                WordPlain profileNode = uniqueProfiles.get(profile.getTitle());
                ProfileRecord newProfile;
                if(profileNode == null) {
                    newProfile = createRecord(profile);
                } else {
                    newProfile = createRecord(profile, profileNode);
                }
                pendingProfiles.add(newProfile);
            }
        }
    }

    public void saveProfiles() throws DBaseException {
        if(pendingProfiles.size() > 0) {
            List<ProfileRecord> nodes = new ArrayList<>();
            for (ProfileRecord data : pendingProfiles) {
                if(data.getStatus() != ConflictPolicy.Resolution.SKIP)
                    nodes.add(data);
            }
            // Inserts only the new records, then merges every record, so SKIP records are merged
            // without being inserted.
            getProfileStore().saveAll(nodes);
            getProfile().getRepositories().getProfileMergeDao().mergeAll(pendingProfiles);
        }
    }

    public void onRollback() {
    }

    private ProfileRecord createRecord(PresetProfile source) {

        ProfileRecord record = new ProfileRecord(ConflictPolicy.Resolution.NORMAL);
        record.group = id;
        record.level = source.getId();
        record.rank = source.getLevel();
        record.count = source.getOrder();
        record.weight = source.getType();
        record.score = source.getFlags();
        record.text = source.getTitle();
        return record;
    }

    /**
     * A SKIP record takes the id of the matched row and only the fields needed for the merge; its
     * title and other fields are not set.
     */
    private ProfileRecord createRecord(PresetProfile source, WordEntry found) {

        ProfileRecord record = new ProfileRecord(ConflictPolicy.Resolution.SKIP);
        record.id = found.getId();
        record.level = source.getId();
        record.group = id;
        record.rank = source.getLevel();
        record.weight = source.getType();
        return record;
    }

    /**
     * An overrider row the merge store can take through WordStats: getStart gives the id,
     * getWeight gives the PROFILE merge type, and setId leaves the id unchanged.
     */
    private static class ProfileRecord extends WordPlain implements WordStats, ConflictPolicy {
        private final Resolution status;

        private ProfileRecord(Resolution status) {
            this.status = status;
        }

        public Resolution getStatus() {
            return status;
        }

        @Override
        public int getStart() {
            return id;
        }

        @Override
        public void setId(int id) { }

        @Override
        public int getWeight() { return MergeType.PROFILE.value; }
    }
}
