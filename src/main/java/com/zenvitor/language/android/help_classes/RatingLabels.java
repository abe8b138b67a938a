/*
 * Maps a rating level to a localized label string from the app resources.
 */
package com.zenvitor.language.android.help_classes;

import android.content.Context;

import com.zenvitor.language.android.R;

public class RatingLabels {
    public static String getRatingLabel(int level, Context context) {
        switch (level) {
            case 1:
                return context.getString(R.string.bad);
            case 2:
                return context.getString(R.string.not_so_good);
            case 3:
                return context.getString(R.string.normal);
            case 4:
                return context.getString(R.string.good);
            case 5:
                return context.getString(R.string.expert);
        }
        // Any level outside 1 to 5, such as 0 or 6, gets the "none" label.
        return context.getString(R.string.none);
    }
}
