package com.zenvitor.language.android.chatitem;

import android.widget.ImageView;

import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.help_classes.LocationInfo;

/**
 * Holds an optional flag item. The flag methods do nothing when no item is set. The location
 * starts as an empty LocationInfo, so getLocaleName gives "" (as getFlagCode does without an item).
 */
public class CountryFlagHolder extends ServiceBase {

    private CountryFlagItem flagItem;
    private LocationInfo flagInfo = new LocationInfo();

    /**
     * Calls clearFlagView, which clears the view on the item's loader.
     */
    public void loadFlag(ImageView imageView){
        if (flagItem != null)
            flagItem.clearFlagView(imageView);
    }

    /**
     * Goes through the item's loadFlag, which can swap in a special flag image.
     */
    public void applyFlagOverride(ImageView imageView) {
        if (flagItem != null)
            flagItem.loadFlag(imageView);
    }

    /**
     * "" when no flag item is set.
     */
    public String getFlagCode() {
        return flagItem == null ? "" : flagItem.getSearchText();
    }

    public String getLocaleName() {
        return flagInfo.getDescription();
    }

    protected CountryFlagHolder() {
        super(null);
    }
}
