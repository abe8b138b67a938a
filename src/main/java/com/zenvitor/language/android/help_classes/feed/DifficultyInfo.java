/*
 * Pairs a Difficulty with icon, color and title resource ids. The icon id is returned as is, while
 * the color and title are looked up through ProgramAccess on every call, so nothing resolved is
 * kept here.
 */
package com.zenvitor.language.android.help_classes.feed;

import com.zenvitor.language.android.help_classes.ProgramAccess;

public class DifficultyInfo {
    private final Difficulty difficulty;
    private final int iconRes;
    private final int colorRes;
    private final int titleRes;

    public DifficultyInfo(Difficulty difficulty, int iconRes, int colorRes, int titleRes) {
        this.difficulty = difficulty;
        this.iconRes = iconRes;
        this.colorRes = colorRes;
        this.titleRes = titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getColor() {
        return ProgramAccess.getColor(colorRes);
    }

    public String getTitle() {
        return ProgramAccess.getString(titleRes);
    }
}
