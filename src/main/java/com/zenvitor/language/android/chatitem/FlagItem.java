/*
 * Base for items with a flag image. From the item's label it builds a loader over a local flag
 * asset path plus a URL from the profile's data scope, and attachFlagView binds a view before
 * loading into it. A null item gets the shared empty loader.
 */
package com.zenvitor.language.android.chatitem;

import android.widget.ImageView;

import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.cache.DataScope;

import org.apache.commons.io.FilenameUtils;

public abstract class FlagItem<T extends Labeled> {

    private T item;
    private final FallbackImageLoader flagImage;

    FlagItem(T item) {
        this.item = item;
        DataScope ds = SessionManager.getProfileSettings();
        if (this.item != null) {
            String label = this.item.getLabel();
            String imagePath = "assets://flags/" + FilenameUtils.getName(label);
            flagImage = new FallbackImageLoader(imagePath, ds.getUrl(label));
        } else
            flagImage = FallbackImageLoader.EMPTY;
    }

    T getItem() {
        return item;
    }

    void attachFlagView(ImageView view) {
        flagImage.setView(view);
        flagImage.loadFallback();
    }

    public void clearFlagView(ImageView view) {
        flagImage.clearView(view);
    }
}
