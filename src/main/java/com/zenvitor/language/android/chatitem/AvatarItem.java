package com.zenvitor.language.android.chatitem;

import android.widget.ImageView;

import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.moments.items.ComparableItem;

/**
 * Person in sortable lists, shown with avatar, name, country and online state.
 */
public interface AvatarItem extends ComparableItem {

    String getAvatarUrl();

    String getName();

    String getAgeText();

    String getUserKey();

    CountryFlagItem getCountry();

    ProfileDetails getDetails();

    CharSequence getTitleText();

    boolean isOnline();

    String getLabel();

    String getSubtitle();

    void loadAvatar(ImageView imageView);

    void clearAvatar(ImageView imageView);

    /** The languages the person learns, by priority, upper-cased and space-joined. */
    String getLearningLanguages();

    /** The person's fluent (native) languages, by priority, upper-cased and space-joined. */
    String getFluentLanguages();
}
