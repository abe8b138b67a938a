package com.zenvitor.language.android.servers.web;

import com.zenvitor.android.common.json.model.DetailsListener;
import com.zenvitor.android.common.servers.query.ServerQuery;
import com.zenvitor.android.common.text.Transformer;
import com.zenvitor.android.common.text.translation.TranslationSource;
import com.zenvitor.android.common.content.vocab.VocabGroup;
import com.zenvitor.language.android.entities.profile.ProfileDataAccess2;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.api.SearchListener;

import java.util.List;

/**
 * Thin wrappers that start history and event tasks on the shared network executor and return at
 * once. The listener is handed to each task. Data access is fetched from the profile at every
 * call.
 */
public class ProfileRequests {
    private final ProfileSession profile;

    public ProfileRequests(ProfileSession profile) {
        this.profile = profile;
    }

    private ProfileDataAccess2 getProfileData() {
        return profile.getDataAccess();
    }

    public void fetchProfile(String userId, final SearchListener listener) {
        getProfileData().getHistory().loadProfile(listener).executeOnExecutor(BackgroundExecutors.getNetExecutor(), userId);
    }

    public void sendUpdate(ServerQuery query, final SearchListener listener){
        getProfileData().getHistory().updateItem(listener).executeOnExecutor(BackgroundExecutors.getNetExecutor(), query);
    }

    /**
     * remove is passed to the task unchanged, alongside the query.
     */
    public void sendUpdateWithFlag(ServerQuery query, final SearchListener listener, boolean remove){
        getProfileData().getHistory().updateItemFlag(listener, remove).executeOnExecutor(BackgroundExecutors.getNetExecutor(), query);
    }

    public void removeItem(ServerQuery query, final SearchListener listener){
        getProfileData().getHistory().deleteItem(listener).executeOnExecutor(BackgroundExecutors.getNetExecutor(), query);
    }

    public void loadDetails(String word, Transformer<VocabGroup, List<TranslationSource>> transformer, DetailsListener listener) {
        getProfileData().getEvents().loadDetails(transformer, listener).executeOnExecutor(BackgroundExecutors.getNetExecutor(), word);
    }

    /**
     * The three arrays are wrapped in one ServerQuery; their lengths are not compared here.
     */
    public void submitItems(String[] sourceTerms, String[] targetTerms, String[] chatIds, SearchListener listener) {
        ServerQuery query = new ServerQuery(sourceTerms, targetTerms, chatIds);
        getProfileData().getHistory().createPhrasebookTask(listener).executeOnExecutor(BackgroundExecutors.getNetExecutor(), query);

    }
}
