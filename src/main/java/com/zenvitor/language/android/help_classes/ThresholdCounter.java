/*
 * BitFlags built from a threshold index; isThresholdReached is true when isExactly holds for 0x07.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.android.common.help_classes.BitFlags;

public class ThresholdCounter extends BitFlags<ThresholdCounter> {

    public ThresholdCounter(int thresholdIndex) {
        super(thresholdIndex);
    }

    public boolean isThresholdReached() {
        return isExactly(0x07);
    }
}
