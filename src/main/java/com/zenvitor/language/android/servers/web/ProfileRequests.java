/*
 * Starts the profile's asynchronous network requests for phrases and vocabulary. Each method takes
 * the profile's data access and asks its phrase repository or events object for a task bound to
 * the caller's listener. It runs that task on the shared network executor with one argument: a
 * user id, a word or a ServerQuery. Results therefore arrive only through the listener or
 * callback.
 */
package com.zenvitor.language.android.servers.web;

import com.zenvitor.android.common.data.Callback;
import com.zenvitor.android.common.json.model.DetailsListener;
import com.zenvitor.android.common.loading.callbacks.LoadCallback;
import com.zenvitor.android.common.servers.query.ServerQuery;
import com.zenvitor.android.common.text.Transformer;
import com.zenvitor.android.common.text.translation.TranslationSource;
import com.zenvitor.android.common.content.vocab.VocabGroup;
import com.zenvitor.language.android.entities.profile.ProfileDataAccess2;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.api.SearchListener;

import java.util.List;

public class ProfileRequests {
    private final ProfileSession profile;

    public ProfileRequests(ProfileSession profile) {
        this.profile = profile;
    }

    /**
     * Fetched from the profile on each call rather than held in a field.
     */
    private ProfileDataAccess2 getProfileData() {
        return profile.getDataAccess();
    }

    public void fetchProfile(String userId, final SearchListener listener) {
        getProfileData().getPhraseRepository().createLanguageLookupTask(listener).executeOnExecutor(BackgroundExecutors.getNetExecutor(), userId);
    }

    public void sendUpdate(ServerQuery query, final SearchListener listener){
        getProfileData().getPhraseRepository().createLanguageTask(listener).executeOnExecutor(BackgroundExecutors.getNetExecutor(), query);
    }

    public void sendUpdateWithFlag(ServerQuery query, final SearchListener listener, boolean remove){
        getProfileData().getPhraseRepository().createCategoryPhrasesTask(listener, remove).executeOnExecutor(BackgroundExecutors.getNetExecutor(), query);
    }

    public void removeItem(ServerQuery query, final SearchListener listener){
        // The query goes to the text translation task.
        getProfileData().getPhraseRepository().createTextTranslationTask(listener).executeOnExecutor(BackgroundExecutors.getNetExecutor(), query);
    }

    public void loadDetails(String word, Transformer<VocabGroup, List<TranslationSource>> transformer, DetailsListener listener) {
        // Unlike lookup, the listener is handed to the task directly, with no null check here.
        getProfileData().getEvents().loadAsync(transformer, listener).executeOnExecutor(BackgroundExecutors.getNetExecutor(), word);
    }

    /**
     * The vocabulary of a word (local first, then the server), turned into rows by the
     * transformer off the UI thread; the callback gets the rows on the UI thread.
     */
    public void lookup(String word, Transformer<VocabGroup, List<TranslationSource>> transformer, final LoadCallback callback) {
        getProfileData().getEvents().loadAsync(transformer, new Callback<List<TranslationSource>>() {
            @Override
            public void accept(List<TranslationSource> items) {
                // A null callback is allowed: the task still runs and its rows are dropped.
                if (callback != null)
                    callback.onLoaded(items);
            }
        }).executeOnExecutor(BackgroundExecutors.getNetExecutor(), word);
    }

    public void loadTranslations(String word, Transformer<VocabGroup, List<TranslationSource>> transformer, LoadCallback callback) {
        // Identical to lookup; both run through one code path.
        lookup(word, transformer, callback);
    }

    public void submitItems(String[] sourceTerms, String[] targetTerms, String[] chatIds, SearchListener listener) {
        // The three arrays are bundled into one ServerQuery in source, target, chat id order and
        // sent to the phrasebook task.
        ServerQuery query = new ServerQuery(sourceTerms, targetTerms, chatIds);
        getProfileData().getPhraseRepository().createPhrasebookTask(listener).executeOnExecutor(BackgroundExecutors.getNetExecutor(), query);

    }
}
