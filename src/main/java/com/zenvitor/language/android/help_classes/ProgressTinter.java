/*
 * Colors a progress bar's indeterminate drawable with the app's violet using MULTIPLY blending,
 * which scales each pixel's color by the tint.
 */
package com.zenvitor.language.android.help_classes;

import android.graphics.PorterDuff;
import android.widget.ProgressBar;

import com.zenvitor.language.android.R;

public class ProgressTinter {


    public static void tintProgress(ProgressBar progress) {
        progress.getIndeterminateDrawable().setColorFilter(ProgramAccess.getColor(R.color.lrp_violet2),
                PorterDuff.Mode.MULTIPLY);
    }

}
