/*
 * Holds search state for two screens. Find-pal filters are kept per user in a map loaded lazily
 * from a JSON string in user settings and written back in full on every change. Moment feed
 * filters live only in memory, one per pair of user role and content type. The static helpers
 * change one and tell the session's moment manager the new feed type when the filter actually
 * changes.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.moment.FeedFilter;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.UserRole;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MomentCache {
    /**
     * Null until getSettings first runs; after that it holds every user's find-pal filter.
     */
    private Map<String, UserSearchFilter> settings;
    private Map<String, MomentSearchFilter> momentItems = new HashMap<>();
    private Map<String, MomentSearchFilter> momentStates = new HashMap<>();
    private Map<String, MomentFilterHolder> cache = new HashMap<>();

    public UserSearchFilter getSettings(String user) {
        // The map is assigned before any putSettings call, so putSettings sees it loaded and does
        // not call back into getSettings.
        if (settings == null) {
            this.settings = new HashMap<>();
            try {
                String json = AppConfig.getInstance().getUserSettings().getFindPalSettings();
                if (StringUtils.isEmpty(json)) {
                    // With nothing stored, a default filter for this user is saved at once.
                    putSettings(user, new UserSearchFilter());
                } else {
                    this.settings = JsonUtils.toMapOfObjects(new JSONObject(json), new JsonWrapper.MapObjectBuilder<String, UserSearchFilter>() {
                        @Override
                        public Map<String, UserSearchFilter> create() {
                            return new HashMap<String, UserSearchFilter>();
                        }

                        @Override
                        public void fill(Map<String, UserSearchFilter> user, String key, JSONObject jObject) {
                            try {
                                // Entries that fail to parse are dropped silently, so one bad
                                // entry does not lose the others.
                                user.put(key, UserSearchFilter.fromJson(jObject));
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                // Unreadable JSON leaves the empty map and stores a default filter for this user,
                // which rewrites the stored JSON.
                putSettings(user, new UserSearchFilter());
                AppLogger.logThrowable(ex);
            }
        }
        UserSearchFilter filter = settings.get(user);
        // A user with no entry gets a fresh default that is not stored.
        return filter == null ? new UserSearchFilter() : filter;
    }

    // The names the find-pal screen uses.
    public UserSearchFilter getFilter(String user) {
        return getSettings(user);
    }

    public void putFilter(String user, UserSearchFilter filter) {
        putSettings(user, filter);
    }

    public void putSettings(String user, UserSearchFilter filter) {
        if (settings == null) {
            getSettings(user);
        }
        // The whole map is serialized again; a failure is logged and the in-memory change kept.
        settings.put(user, filter);
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, UserSearchFilter> entry : settings.entrySet())
                json.put(entry.getKey(), entry.getValue().toJson());
            AppConfig.getInstance().getUserSettings().setFindPalSettings(json.toString());
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
    }

    private String buildKey(UserRole userType, ContentType contentType) {
        // The key is both numeric values separated by a space, so role 1 and type 3 give "1 3";
        // Locale.ENGLISH keeps the digits ASCII whatever the default locale.
        return String.format(Locale.ENGLISH, "%d %d", userType.getValue(), contentType.getValue());
    }

    public static void applyMomentState(ProfileSession session, UserRole userType, ContentType contentType, FeedType feedType, FeedFilter feedFilter) {
        MomentSearchFilter state = session.getMomentCache().getOrCreateState(userType, contentType);
        // Only a change of filter updates the state and the manager's feed type; the same filter
        // again does nothing.
        if (state.getMomentType() != feedFilter) {
            state.setMomentType(feedFilter);
            session.getMomentChatConnection().getMomentManager().setFeedType(feedType)
;
        }
    }

    public static void applyMomentFilter(ProfileSession session, UserRole userType, ContentType contentType, FeedFilter feedFilter) {
        FeedType feedType;
        // Me, All and Popular map to their feed types; any other filter uses ALL.
        switch (feedFilter) {
            case Me:
                feedType = FeedType.ME;
                break;
            case All:
                feedType = FeedType.ALL;
                break;
            case Popular:
                feedType = FeedType.POPULAR;
                break;
            default:
                feedType = FeedType.ALL;
                break;
        }
        applyMomentState(session, userType, contentType, feedType, feedFilter);
    }

    public MomentSearchFilter getOrCreateState(UserRole userType, ContentType contentType) {
        String key = buildKey(userType, contentType);
        MomentSearchFilter state = momentStates.get(key);
        // Created on first use, tagged with contentType and stored, so every later call returns
        // this same object and changes to it are shared.
        if (state == null) {
            state = MomentSearchFilter.createEmpty();
            state.setFilterType(contentType);
            momentStates.put(key, state);
        }
        return state;
    }

    public void clearCache() {
        cache.clear();
    }

    // The names the feeds and the moment connection use for the stored state and the cache reset.
    public MomentSearchFilter get(UserRole userType, ContentType contentType) {
        return getOrCreateState(userType, contentType);
    }

    public MomentSearchFilter getFilter(UserRole userType, ContentType contentType) {
        return getOrCreateState(userType, contentType);
    }

    public MomentSearchFilter findFilter(UserRole userType, ContentType contentType) {
        return getOrCreateState(userType, contentType);
    }

    public MomentSearchFilter getSearchFilter(UserRole userType, ContentType contentType) {
        return getOrCreateState(userType, contentType);
    }

    public void reset() {
        // Clears only the cache map; moment states and find-pal filters stay.
        clearCache();
    }
}
