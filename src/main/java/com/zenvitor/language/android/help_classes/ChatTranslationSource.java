/*
 * Adapts a profile session into a search and translation source. request looks a query up in the
 * profile's vocabulary and turns the resulting VocabGroup into WordItems bound to this source, and
 * requestWithType queues word audio downloads on the profile's media cache. A MediaRequest created
 * per instance serves as the player, which stop and restart switch off and on. Title, code and
 * tags come from the profile's locale with "en" as fallback, the identifier is the language given
 * at construction, and the cache directory is chosen once from internal or external storage.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.android.common.content.vocab.VocabGroup;
import com.zenvitor.android.common.content.vocab.VocabItem;
import com.zenvitor.android.common.loading.callbacks.LoadCallback;
import com.zenvitor.android.common.list.PhraseActions;
import com.zenvitor.android.common.list.Tag;
import com.zenvitor.android.common.audio.Player;
import com.zenvitor.android.common.servers.central.ResultHandler;
import com.zenvitor.android.common.text.Transformer;
import com.zenvitor.android.common.text.translation.TranslationSource;
import com.zenvitor.language.android.chatitem.WordItem;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.phrase.PhraseSyncManager;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.media.MediaRequest;
import com.zenvitor.language.android.servers.api.SearchFlags;
import com.zenvitor.language.android.servers.api.SearchSettings;
import com.zenvitor.language.android.servers.central.cache.WordAudioDownload;
import com.zenvitor.language.android.servers.chat.ChatProfileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ChatTranslationSource extends ServiceBase implements SearchSettings, ChatProfileProvider {
    private final PhraseSyncManager profileSource;
    private final MediaRequest mediaSource;
    private final boolean useExternalDir;
    private final File dir;
    private final String language;
    /**
     * Stays null until withCount is called, so getCount can return null.
     */
    private Integer count;

    public ChatTranslationSource(ProfileSession profile, boolean useExternalDir, String language) {
        super(profile);
        this.useExternalDir = useExternalDir;
        if(useExternalDir)
            dir = getProfile().getStorage().getExternalDir();
        else
            dir = getProfile().getStorage().getInternalDir();

        this.language = language;
        mediaSource = new MediaRequest();
        profileSource = new PhraseSyncManager(profile);
    }

    /**
     * Returns this so the count can be set while chaining on a new instance.
     */
    public ChatTranslationSource withCount(int count) {
        this.count = count;
        return this;
    }

    @Override
    public Integer getCount() {
        return count;
    }

    public void stop(){
        mediaSource.setActive(false);
    }

    /**
     * Resets the media request before setting it active again; stop only deactivates it without
     * resetting.
     */
    public void restart() {
        mediaSource.reset();
        mediaSource.setActive(true);
    }

    @Override
    public Player getPlayer() {
        return mediaSource;
    }

    @Override
    public void request(String query, LoadCallback callback) {
        getProfile().getVocabulary().lookup(query, new Transformer<VocabGroup, List<TranslationSource>>() {
            @Override
            public List<TranslationSource> transform(VocabGroup vocabGroup) {
                // A null group, or a null or empty vocab list, yields a new empty list, never
                // null.
                if(vocabGroup != null) {
                    List<VocabItem> vocabs = vocabGroup.getVocabs();
                    if(vocabs != null && vocabs.size() != 0) {
                        List<TranslationSource> items = new ArrayList<TranslationSource>(vocabs.size());
                        WordItem groupItem = null;
                        // items following a group item are nested into it
                        for (VocabItem item : vocabs) {
                            WordItem result = new WordItem(item).setService(ChatTranslationSource.this).setCallback(vocabGroup);
                            // Items before the first group stay top level; after that, each
                            // non-group item becomes a child of the latest group. Example: vocabs
                            // [A, G1, B, C, G2, D], with G1 and G2 as groups, give top-level [A,
                            // G1, G2], with B and C under G1 and D under G2.
                            if(result.isGroup()) {
                                items.add(result);
                                groupItem = result;
                            }else if(groupItem == null){
                                items.add(result);
                            }else
                                groupItem.addChild(result);
                        }
                        return items;
                    }
                }
                return new ArrayList<TranslationSource>();
            }
        }, callback);
    }

    @Override
    public void requestWithType(String term, String language, Tag tag, ResultHandler handler) {
        // The download is built from the term, language and tag plus this profile, and is handed
        // to the media cache's request queue together with the handler.
        getProfile().getMediaCache().getRequestQueue().request(new WordAudioDownload(
term, language, tag, getProfile()), handler);
    }

    @Override
    public PhraseActions getPermissions() {
        return profileSource;
    }

    @Override
    public String getTitle() {
        // Falls back to "en" when the profile has no details or the details carry no locale
        // record.
        ProfileDetails details = getProfile().getDetails();
        if(details != null) {
            LocaleRecord locale = details.getLocaleRecord();
            if(locale != null)
                return locale.getLocale();
        }
        return "en";
    }

    @Override
    public ProfileSession getProfile() {
        return super.getProfile();
    }

    @Override
    public ProfileSession getProfileSession() {
        return super.getProfileSession();
    }

    @Override
    public String getId2() {
        return language;
    }

    /**
     * No chat is attached to this source, so its identifier is the language, as getId2.
     */
    @Override
    public String getIdentifier() {
        return getId2();
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public List<String> getTags() {
        // Always two entries, "en" then the title, so with an English locale the list is ["en",
        // "en"].
        List<String> tags = new ArrayList<String>(1);
        tags.add("en");
        tags.add(getTitle());
        return tags;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public SearchFlags getVisibility() {
        return SearchFlags.VISIBLE;
    }

    /**
     * Returns the storage directory itself, picked in the constructor, not a file inside it.
     */
    @Override
    public File getCacheFile() {
        return dir;
    }

    @Override
    public String getCode() {
        return getTitle();
    }
}
