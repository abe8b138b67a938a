/*
 * Converts the screen density factor to a rounded percentage and caches it in a static field, so
 * later calls ignore the Resources passed.
 */
package com.zenvitor.android.common.help_classes;

import android.content.res.Resources;

/**
 * Плотность экрана в процентах
 */
public class DensityScale {
    /**
     * -1 means not yet computed.
     */
    private static int cachedScale = -1;

    public static int getDensityScale(Resources resources){
        // Adding 0.5 rounds, e.g. density 2.625 gives 262.5 + 0.5 = 263.
        if(cachedScale == -1)
            cachedScale = (int) (resources.getDisplayMetrics().density * 100 + 0.5f);
        return cachedScale;
    }
}
