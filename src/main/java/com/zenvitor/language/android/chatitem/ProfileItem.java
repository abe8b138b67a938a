/*
 * Base for list items tied to one user's profile: subclasses name the user through getUserKey and
 * build the CacheEntry through createEntry, and this class fetches the ProfileBasics from it on
 * demand. From that profile it derives and caches the display name, country badge, age text,
 * avatar url and the native and learning language lists. When the entry reports a change, the age
 * text, badge and avatar url are cleared and a bound row gets a fresh avatar and a refreshUi call.
 * Rows attach with setAvatarListener and detach with setListener, and getListener returns whatever
 * the WeakChatHolder currently holds.
 */
package com.zenvitor.language.android.chatitem;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.text.PositionedItem;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.moments.MomentChatItem;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileBatchLoader;
import com.zenvitor.language.android.entities.profile.ProfileBatchLoader.OnProfileChangedListener;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.expiry.CacheEntry;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.web.catalog.CountryInfo;

import java.util.List;

public abstract class ProfileItem extends PositionedItem {

    private final ProfileSession session;

    /**
     * Holds the bound MomentChatItem and receives the avatar url or banned placeholder for it;
     * getListener reads the row back from here.
     */
    private WeakChatHolder<MomentChatItem> avatarHolder = new WeakChatHolder<>(new AvatarImageLoader(false));
    /**
     * Cached resolved avatar url; null means not resolved yet, and onProfileUpdated resets it.
     */
    private String avatarUrl;

    /**
     * The entry made by createEntry; getProfileBean replaces it when it is null or expired.
     */
    private CacheEntry profileBean;

    /**
     * birthday caches the age text from getInterests; languages and interests cache the joined
     * native and learning lists, and onProfileUpdated does not clear those two.
     */
    private String birthday, languages, interests;
    private CountryFlagItem badge;

    ProfileItem(ProfileSession session, int position) {
        super(position);
        this.session = session;
    }

    protected abstract String getUserKey();

    public ProfileSession getProfileSource() {
        return session;
    }

    ProfileBatchLoader getProfileBinder() {
        return getProfileSource().getDataAccess().getBatchLoader();
    }

    /**
     * Passed to every createEntry call, so changes to the entry reach onProfileUpdated.
     */
    private final OnProfileChangedListener profileListener = new OnProfileChangedListener() {
        @Override
        public void onProfileChanged(CacheEntry entry) {
            onProfileUpdated(entry);
        }
    };

    /**
     * Clearing the age text, badge and avatar url makes the next getter rebuild them from the new
     * entry.
     */
    private void onProfileUpdated(CacheEntry entry) {
        birthday = null;
        badge = null;
        profileBean = entry;
        avatarUrl = null;
        // Only a bound row is updated; with none, the cleared caches are rebuilt on the next
        // getter call.
        final MomentChatItem control = getListener();
        if (control != null) {
            if (isBanned())
                avatarHolder.setPlaceholder(R.drawable.ic_user_avatar_banned);
            else
                avatarHolder.setImageUrl(getAvatarUrl());
            control.refreshUi();
        }
    }

    /**
     * Subclasses build the entry for getUserKey; the previous value, or null on the first call, is
     * passed with the listener.
     */
    protected abstract CacheEntry createEntry(OnProfileChangedListener listener, ProfileBasics value);

    public String getLanguages() {
        ProfileBasics profile = getProfileBean();
        // A banned user always shows the deleted-or-banned string; otherwise the profile's display
        // name, or null while no profile is loaded.
        return isBanned() ? ProgramAccess.getStringById(R.string.user_was_deleted_or_banned) : profile == null ? null : profile.getDisplayName();
    }

    // The name the user rows show (getLanguages gives it).
    public String getDisplayName() {
        return getLanguages();
    }

    public CountryFlagItem getBadge() {
        ProfileBasics profile = getProfileBean();
        String code = profile == null ? null : profile.getCountryCode();
        // A badge is built only when a country code exists; an unknown code leaves it null, so the
        // lookup repeats on the next call.
        if (badge == null && !TextUtils.isEmpty(code)) {
            CountryInfo country = getProfileSource().getWebService().getCountryInfo(code);
            if (country != null) {
                badge = CountryFlagItem.create(country);
            }
        }
        return badge;
    }

    public ProfileBasics getProfileBean() {
        // A new entry is made on first use or after expiry, with the old entry's value passed
        // along.
        if (profileBean == null || profileBean.isExpired()) {
            profileBean = createEntry(profileListener, profileBean == null ? null : profileBean.getValue());
        }
        // The value can be null, and callers treat null as no profile loaded.
        return profileBean.getValue();
    }

    public String getInterests() {
        // Without a profile the empty string is cached, so the age text is not retried until
        // onProfileUpdated clears it.
        if (birthday == null) {
            ProfileBasics profileBasics = getProfileBean();
            birthday = profileBasics == null ? "" : ProfileHelper.toAgeText(profileBasics.getBirthday());
        }
        return birthday;
    }

    public int getAge() {
        ProfileBasics profileBasics = getProfileBean();
        // Returns the profile's getPrivileges value, or 0 without a profile.
        return profileBasics == null ? 0 : profileBasics.getPrivileges();
    }

    public int getGender() {
        ProfileBasics profileBasics = getProfileBean();
        // 0 (unknown) when no profile is loaded.
        return profileBasics == null ? 0 : profileBasics.getGender();
    }

    // The text of the age row beside the gender icon: the age (see getInterests).
    public String getCountry() {
        return getInterests();
    }

    // The rows call this when they unbind (and setAvatarListener when they bind).
    public void setListener(MomentChatItem control) {
        avatarHolder.clear(control);
    }

    /**
     * The given listener is attached first. Then a banned user gets the banned placeholder and
     * anyone else gets the avatar url.
     */
    public void setAvatarListener(MomentChatItem listener) {
        avatarHolder.set(listener);
        if (isBanned()) {
            avatarHolder.setPlaceholder(R.drawable.ic_user_avatar_banned);
        } else {
            avatarHolder.setImageUrl(getAvatarUrl());
        }
    }

    protected String getAvatarUrl() {
        // Resolved through the image service; with no profile a null is stored, so resolution runs
        // again on the next call.
        String avatar = this.avatarUrl;
        if (avatar == null) {
            ProfileBasics profile = getProfileBean();
            avatar = profile == null ? null : getProfileSource().getImageService().resolveAvatar(profile.getAvatarUrl());
            this.avatarUrl = avatar;
        }
        return avatar;
    }

    protected MomentChatItem getListener() {
        return avatarHolder.get();
    }

    public boolean isBanned() {
        ProfileBasics profile = getProfileBean();
        // Banned means a loaded profile that ProfileHelper.isHidden marks; no profile counts as
        // not banned.
        return profile != null && ProfileHelper.isHidden(profile);
    }

    public String getFormattedLanguages() {
        ProfileBasics user = getProfileBean();
        if (user != null) {
            if (languages == null) {
                // Native languages sorted by priority, mapped to names, upper-cased and joined
                // with spaces; the result stays null while no profile is loaded.
                List<LocaleRecord> rs = ProfileHelper.sortByPriority(user.getLangsNative());
                languages = StringUtils.join(ProfileHelper.formatLocationNames(getProfileSource(), rs), ProfileHelper.upperCaseConverter, " ").toString().trim();
            }
        }
        return languages;
    }

    public String getFormattedInterests() {
        ProfileBasics user = getProfileBean();
        if (user != null) {
            if (interests == null) {
                List<LocaleRecord> rs = ProfileHelper.sortByPriority(user.getLangsLearn());
                // Same steps as getFormattedLanguages, applied to the learning languages.
                interests = StringUtils.join(ProfileHelper.formatLocationNames(getProfileSource(), rs), ProfileHelper.upperCaseConverter, " ").toString().trim();
            }
        }
        return interests;
    }

}
