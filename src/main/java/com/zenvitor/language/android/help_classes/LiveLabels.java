/*
 * Maps live mode 1 to the label "Live"; every other mode gets "".
 */
package com.zenvitor.language.android.help_classes;

public class LiveLabels {
    public static String getLabel(int liveMode) {
        switch (liveMode) {
            case 1:
                return "Live";
            default:
                return "";
        }
    }
}
