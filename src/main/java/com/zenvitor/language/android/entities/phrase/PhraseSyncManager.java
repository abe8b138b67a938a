/*
 * Serves phrase queries from two in-memory caches, a phrasebook page cache and a translation group
 * store, and batches local edits until they are written to the profile's tables. sync asks the
 * phrase repository only for the parts not loaded yet, fills the caches from the answer and
 * reports both lists through one SearchResult. The PhraseActions callbacks and addPhrase change
 * the caches and add weighted counts, and at 30 a background flush persists the pending changes.
 * persistPending does the same write synchronously. Both stop early when payload 1 reports a newer
 * remote copy.
 */
package com.zenvitor.language.android.entities.phrase;

import android.support.v4.util.Pair;

import com.zenvitor.android.common.list.Phrase;
import com.zenvitor.android.common.list.PhraseActions;
import com.zenvitor.android.common.servers.query.ServerQuery;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.data_access_layer.tables.FavoriteDao;
import com.zenvitor.language.android.entities.phrasebook.PhraseBookItem;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;
import com.zenvitor.language.android.payload.Payload;
import com.zenvitor.language.android.payload.PayloadManager;
import com.zenvitor.language.android.payload.PayloadMap.PayloadInfo;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.api.SearchListener;
import com.zenvitor.language.android.servers.api.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhraseSyncManager extends ServiceBase implements PhraseActions {
    private PhraseBookCache phraseCache;
    private GroupStore translationCache;
    /**
     * Weighted count of edits since the last flush: 3 for apply and revert, 1 for addPhrase and
     * finish.
     */
    private int pendingChanges = 0;

    public PhraseSyncManager(ProfileSession oProfile) {
        super(oProfile);
    }

    private PayloadManager payloadManager() {
        return getProfile().getPayloadManager();
    }

    private boolean isPayloadRemoteNewer() {
        return ((Payload) payloadManager().getPayload(1)).isRemoteNewer();
    }

    private PhraseBookCache getPhraseCache() {
        if (phraseCache == null)
            phraseCache = new PhraseBookCache();
        return phraseCache;
    }

    private GroupStore getTranslationCache() {
        if (translationCache == null)
            translationCache = new GroupStore();
        return translationCache;
    }

    /**
     * The query flags mark what must be fetched: encrypted when the page is missing or unloaded,
     * compressed when the group is. This method only sets them, so a flag already set on the
     * incoming query also forces a fetch.
     */
    public void sync(final ServerQuery query, final SearchListener listener) {
        final PhrasePage page = getPhraseCache().getPage(query);
        final EntryGroup group = getTranslationCache().findGroup(query);
        if (page == null || !page.isLoaded())
            query.setEncrypted(true);
        if (group == null || !group.isLoaded())
            query.setCompressed(true);

        // Reached only when page and group both exist and are loaded, so neither is null here.
        if (!query.isCompressed() && !query.isEncrypted()) { // all data is loaded
            notifyResult(query, page.getPhrasesPage(), group.getPhrases(), listener);
        } else {
            final SearchListener origListenet = listener;
            SearchListener searchListener = new SearchListener() {
                @Override
                public void onUpdate(SearchResult items) {
                    super.onUpdate(items);
                    PhrasePage pageItems = page;
                    EntryGroup groupItems = group;
                    // Only the fetched parts are merged; the other part keeps the cached object
                    // captured when sync started.
                    if (query.isEncrypted())
                        pageItems = getPhraseCache().fillPage(page, query, items);
                    if (query.isCompressed())
                        groupItems = getTranslationCache().addEntry(group, query, items);
                    notifyResult(query, pageItems.getPhrasesPage(), groupItems.getPhrases(), origListenet);
                }
            };

            getProfile().getDataAccess().getPhraseRepository().requestPhrases(query, searchListener);
        }
    }

    /**
     * The phrase page goes into userItems and the group's phrases into photoItems. pageIndex and
     * pageCount echo the query's type and count.
     */
    private void notifyResult(ServerQuery query, List<PhraseItem> listPhraseItems, List<PhraseItem> listAddedItems, SearchListener listener) {
        if (listener != null) {
            SearchResult result = new SearchResult();
            result.pageIndex = query.getType();
            result.pageCount = query.getCount();
            result.userItems = new ArrayList<>(listPhraseItems);
            result.photoItems = new ArrayList<>(listAddedItems);
            listener.onUpdate(result);
        }
    }

    @Override
    public boolean check(Phrase phrase) {
        return getTranslationCache().containsPhrase((PhraseItem) phrase);
    }

    @Override
    public void apply(Phrase phrase) {
        getTranslationCache().removePhrase((PhraseItem) phrase);
        addChanges(3);
    }

    public void addPhrase(Phrase phrase) {
        getPhraseCache().addPhrase((PhraseItem) phrase);
        addChanges(1);
    }

    @Override
    public void revert(Phrase phrase) {
        getTranslationCache().addPhrase((PhraseItem) phrase);
        addChanges(3);
    }

    @Override
    public void finish(Phrase phrase) {
        getTranslationCache().incrementCount((PhraseItem) phrase);
        addChanges(1);
    }

    /**
     * Example: ten apply calls add 3 each and reach 30, which triggers a flush; the counter
     * returns to 0 even if the flush returned early.
     */
    private void addChanges(int n) {
        pendingChanges += n;
        if (pendingChanges >= 30) {
            flushPending();
            pendingChanges = 0;
        }
    }

    /**
     * takePending runs on the calling thread and clears the change markers before the background
     * write starts. When the remote payload is newer, nothing is taken and the changes stay
     * pending.
     */
    private void flushPending() {
        try {
            if (isPayloadRemoteNewer())
                return;

            Pair<Map<Integer, List<PhraseBookItem>>, Map<Integer, List<PhraseItem>>> objects = takePending(false);
            final Map<Integer, List<PhraseBookItem>> entries = objects.first;
            final Map<Integer, List<PhraseItem>> phrases = objects.second;

            if (entries.size() > 0 || phrases.size() > 0) {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        ProfileUpdate oProfile = SessionManager.createSession((ProfileInfo) getProfile().getCurrentProfile());
                        if (persist(oProfile, entries, phrases) && oProfile.hasChanges())
                            SessionManager.saveSession(oProfile);
                    }
                };

                BackgroundExecutors.pool.execute(run);
            }
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    /**
     * With removePending true, the caches are reset after their pending data is taken, and the
     * phrase pages become unloaded so the next sync fetches them again. With false, only the
     * change markers are cleared. Returns false when the remote payload is newer or anything
     * throws.
     */
    public boolean persistPending(boolean removePending, ProfileUpdate oProfile) {
        boolean isSuccess;
        try {
            if (isPayloadRemoteNewer())
                return false;

            Pair<Map<Integer, List<PhraseBookItem>>, Map<Integer, List<PhraseItem>>> objects = takePending(removePending);
            final Map<Integer, List<PhraseBookItem>> entries = objects.first;
            final Map<Integer, List<PhraseItem>> phrases = objects.second;
            isSuccess = (persist(oProfile, entries, phrases));
        } catch (Exception e) {
            isSuccess = false;
            AppLogger.logThrowable(e);
        }
        return isSuccess;
    }

    /**
     * Both maps are read before anything is cleared, so the returned pair still holds the pending
     * data.
     */
    private Pair<Map<Integer, List<PhraseBookItem>>, Map<Integer, List<PhraseItem>>> takePending(boolean removePending) {
        Map<Integer, List<PhraseBookItem>> entries = getTranslationCache().getChangedEntries();
        Map<Integer, List<PhraseItem>> phrases = getPhraseCache().getPendingPhrases();

        if (!removePending) {
            getTranslationCache().clearChanges();
            getPhraseCache().clearAdded();
        } else {
            getTranslationCache().reset();
            getPhraseCache().resetPages();
        }
        return new Pair<Map<Integer, List<PhraseBookItem>>, Map<Integer, List<PhraseItem>>>(entries, phrases);
    }

    /**
     * Favorite entries are replaced per phrasebook: every row for the changed phrasebook ids is
     * deleted, then the combined list is saved.
     */
    private boolean persist(ProfileUpdate oProfile, Map<Integer, List<PhraseBookItem>> entries, Map<Integer, List<PhraseItem>> phrases) {
        boolean isSuccess = true;
        try {
            if (phrases.size() > 0)
                getProfile().getDataAccess().getRecentPhraseTable().saveGrouped(phrases, 20);

            if (entries.size() > 0) {
                FavoriteDao oFavoriteDao = getProfile().getDataAccess().getGroups();
                oFavoriteDao.removeByPhrasebookIds(entries.keySet());

                List<PhraseBookItem> listAllEntries = new ArrayList<>();
                for (List<PhraseBookItem> subList : entries.values())
                    listAllEntries.addAll(subList);

                oFavoriteDao.saveAll(listAllEntries);
            }

            // If the payload info is not yet marked changed, its local hash is first set to the
            // current timestamp and its revision to 2. In every case the hash is then raised by 1,
            // so each persist stores a new value. Success is whatever updateIfNeeded returns.
            AppPreferences appPrefs = getProfile().getPreferences();
            PayloadInfo info = appPrefs.getPayloads().getOrCreate(1);
            if (!info.isChanged()) {
                info.setLocalHash(PayloadInfo.currentTimestamp());
                info.setRevision(2);
            }
            info.setLocalHash(info.getLocalHash() + 1);

            appPrefs.savePayloads();

            isSuccess = ((Payload) payloadManager().getPayload(1)).updateIfNeeded(false, oProfile);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Stays true after a flush skipped because the remote payload was newer.
     */
    public boolean hasPending() {
        return getTranslationCache().hasChanges() || getPhraseCache().hasPending();
    }
}
