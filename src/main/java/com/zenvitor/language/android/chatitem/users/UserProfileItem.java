/*
 * Represents one user in a moment's list, loading that user's profile lazily through the account's
 * batch loader and caching the values derived from it: country flag, localized first and last
 * names, and avatar URL. The item registers itself as the loader's change listener; when a new
 * cache entry arrives, updateProfile drops each cached value and redraws the view bound with
 * bindView, if there is one. The view is held through a WeakChatHolder, and GUEST reports sort
 * order 1 against 100 for every other item.
 */
package com.zenvitor.language.android.chatitem.users;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.StableItem;
import com.zenvitor.language.android.chatitem.AvatarImageLoader;
import com.zenvitor.language.android.chatitem.CountryFlagItem;
import com.zenvitor.language.android.chatitem.WeakChatHolder;
import com.zenvitor.language.android.controllers.moments.MomentChatItem;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileBatchLoader;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.expiry.CacheEntry;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.web.catalog.CountryInfo;

import java.util.List;

public class UserProfileItem implements StableItem, ProfileBatchLoader.OnProfileChangedListener {
    /**
     * Shared entry with id "1" and no account; it differs from other items only in its sort order.
     */
    public static final UserProfileItem GUEST = new UserProfileItem(null, "1") {
        @Override
        public int getSortOrder() {
            return 1;
        }
    };

    private final String idText;
    private ProfileSession account;
    private long userId;
    private CacheEntry profile;
    private CountryFlagItem avatar;
    private String firstName;
    private String lastName;
    private WeakChatHolder<MomentChatItem> viewRef = new WeakChatHolder<>(new AvatarImageLoader(false));
    private String avatarUrl;

    public UserProfileItem(ProfileSession account, String idText) {
        this.account = account;
        this.idText = idText;
        // idText must be a decimal long, or Long.valueOf throws NumberFormatException; the parsed
        // value also serves as the stable id.
        this.userId = Long.valueOf(idText);
    }

    public String getIdText() {
        return idText;
    }

    @Override
    public long getStableId() {
        return userId;
    }

    public ProfileBasics getProfile() {
        // Reloads when nothing is cached or the entry has expired, passing this item as the
        // listener and the stale value, if any, as the previous value.
        if (profile == null || profile.isExpired()) {
            profile = loadProfile(this, profile == null ? null : profile.getValue());
        }
        return profile.getValue();
    }

    public CountryFlagItem getAvatar() {
        String cc = getProfile().getCountryCode();
        // The flag is built only once; while the country code is empty or unknown to the catalog
        // it stays null, and the lookup is repeated on the next call.
        if (avatar == null && !TextUtils.isEmpty(cc)) {
            CountryInfo info = account.getCountryCatalog().findCountry(cc);
            if (info != null)
                avatar = CountryFlagItem.create(info);
        }
        return avatar;
    }

    public String getFirstName() {
        if (firstName == null) {
            // Locale records are sorted by priority, formatted for the account, passed through the
            // upper-case converter and joined with spaces, then trimmed; the result stays cached
            // until updateProfile clears it.
            List<LocaleRecord> records = ProfileHelper.sortByPriority(getProfile().getFirstNameLocales());
            StringBuilder sb = StringUtils.join(ProfileHelper.formatLocationNames(account, records), ProfileHelper.upperCaseConverter, " ");
            firstName = sb.toString().trim();
        }
        return firstName;
    }

    public String getLastName() {
        if (lastName == null) {
            // Same steps as getFirstName, applied to the last-name locales.
            List<LocaleRecord> records = ProfileHelper.sortByPriority(getProfile().getLastNameLocales());
            StringBuilder sb = StringUtils.join(ProfileHelper.formatLocationNames(account, records), ProfileHelper.upperCaseConverter, " ");
            lastName = sb.toString().trim();
        }
        return lastName;
    }

    private void updateProfile(CacheEntry profile) {
        // Every derived cache is cleared before the view refresh, so the redraw rebuilds names,
        // flag and avatar URL from the new entry.
        avatar = null;
        this.profile = profile;
        firstName = null;
        lastName = null;
        avatarUrl = null;
        MomentChatItem item = getBoundView();
        if (item != null) {
            // Hidden profiles get the banned placeholder instead of an avatar, the same choice
            // bindView makes.
            if (isBanned())
                viewRef.setPlaceholder(R.drawable.ic_user_avatar_banned);
            else
                viewRef.setImageUrl(getAvatarUrl());
            item.refreshUi();
        }
    }

    public void bindView(MomentChatItem view) {
        viewRef.set(view);
        if (isBanned())
            viewRef.setPlaceholder(R.drawable.ic_user_avatar_banned);
        else
            viewRef.setImageUrl(getAvatarUrl());
    }

    public void unbindView(MomentChatItem view) {
        viewRef.clear(view);
    }

    protected MomentChatItem getBoundView() {
        return viewRef.get();
    }

    private String getAvatarUrl() {
        if (avatarUrl == null) {
            // Resolved from the profile's user id rather than idText, and cached until
            // updateProfile or reset clears it.
            avatarUrl = account.getAvatarResolver().resolveAvatarUrl(getProfile().getUserId());
        }
        return avatarUrl;
    }

    @Override
    public void onProfileChanged(CacheEntry profile) {
        updateProfile(profile);
    }

    private CacheEntry loadProfile(ProfileBatchLoader.OnProfileChangedListener listener, ProfileBasics prevValue) {
        return account.getDataAccess().getBatchLoader().fetchLevel2(idText, listener, prevValue);
    }

    public String getDisplayName() {
        return isBanned() ? ProgramAccess.getStringById(R.string.user_was_deleted_or_banned) : getProfile().getNickname();
    }

    public boolean isBanned() {
        ProfileBasics cur = getProfile();
        // A null profile counts as not banned.
        return cur != null && ProfileHelper.isHidden(cur);
    }

    /**
     * Forces the next getProfile call to load a fresh entry; names and flag stay cached.
     */
    public void reset() {
        profile = null;
        avatarUrl = null;
    }

    @Override
    public int getSortOrder() {
        return 100;
    }
}
