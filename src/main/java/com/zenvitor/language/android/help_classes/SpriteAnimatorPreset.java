/*
 * Builds ControlSpriteAnimator progress styles from named presets. Each preset pairs a
 * sprite-sheet drawable with its row count, its column count and a time in milliseconds.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.language.android.R;

public class SpriteAnimatorPreset extends ControlSpriteAnimator.ProgressStyle {

    public SpriteAnimatorPreset() {
    }

    public SpriteAnimatorPreset(Integer frameResId, Integer rows, Integer columns, Integer millis) {
        // Argument order is rows then columns, while the drawable names put columns first:
        // ic_loading_6x2 is given 2 rows and 6 columns.
        super(frameResId, rows, columns, millis);
    }

    public static SpriteAnimatorPreset createDefault() {
        return create(SpritePreset.LP_ATOM_COLORED);
    }

    public static SpriteAnimatorPreset create(SpritePreset preset) {
        switch (preset) {
            case HP_ATOM:
                return new SpriteAnimatorPreset(R.drawable.ic_hp_loading_null_10x6, 6, 10, 2000);
            case HP_LOADING_CIRCLE:
                return new SpriteAnimatorPreset(R.drawable.ic_loading_6x2, 2, 6, 1200);
            case SENDING:
                return new SpriteAnimatorPreset(R.drawable.sending_1x3, 1, 3, 600);
            case LP_ATOM_COLORED:
                return new SpriteAnimatorPreset(R.drawable.lp_logo_loader, 6, 9, 2000);
            case LP_ATOM_COLORED_WHITE:
                return new SpriteAnimatorPreset(R.drawable.lp_logo_white_loader, 6, 9, 2000);
        }
        // HP_ATOM_COLORED has no case of its own, so it, like any other unmatched value, gets this
        // plain sheet of 6 rows and 10 columns.
        return new SpriteAnimatorPreset(R.drawable.ic_hp_loading_10x6, 6, 10, 2000);
    }

    public static enum SpritePreset {
        HP_ATOM_COLORED, HP_ATOM, HP_LOADING_CIRCLE, SENDING, LP_ATOM_COLORED, LP_ATOM_COLORED_WHITE
    }
}
