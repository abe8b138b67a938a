/*
 * Defines lesson schedule grid sizes as rows by columns, each with a numeric code for storing and
 * restoring the choice. mainModes and extraModes split the constants into two groups. formatSize
 * and getDescription turn a mode into text, and fromCode maps a stored code back to its constant.
 */
package com.zenvitor.language.android.entities;

import com.zenvitor.language.android.R;
import com.zenvitor.android.common.help_classes.AppUtils;

import java.util.Locale;

public enum LessonScheduleMode {
    Mode1x6(1, 1, 6),
    Mode1x3(2, 1, 3),
    Mode2x3(3, 2, 3),
    Mode2x6(4, 2, 6),
    Mode2x1(5,2,1);

    /**
     * Lists Mode1x3 before Mode1x6, unlike the declaration order, so iterating this array differs
     * from values(). Mode2x1 appears only in extraModes.
     */
    public static LessonScheduleMode[] mainModes = new LessonScheduleMode[]{Mode1x3, Mode1x6, Mode2x3, Mode2x6};
    public static LessonScheduleMode[] extraModes = new LessonScheduleMode[]{Mode2x1};

    private final int code;
    private final int rows;
    private final int columns;


    LessonScheduleMode(int code, int rows, int columns) {
        this.code = code;
        this.rows = rows;
        this.columns = columns;
    }

    public int getCode() {
        return code;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public static String formatSize(LessonScheduleMode scheduleMode) {
        // Locale.US keeps ASCII digits whatever the device locale, so Mode2x3 gives "2 x 3".
        return  String.format(Locale.US , "%d x %d", scheduleMode.getRows(), scheduleMode.getColumns());
    }

    public static String getDescription(LessonScheduleMode scheduleMode) {
        switch (scheduleMode) {
            case Mode1x6:
                return AppUtils.getStringById(R.string.learn_schedult_desc1x6);
            case Mode1x3:
                return AppUtils.getStringById(R.string.learn_schedult_desc1x3);
            case Mode2x3:
                return AppUtils.getStringById(R.string.learn_schedult_desc2x3);
            case Mode2x6:
                return AppUtils.getStringById(R.string.learn_schedult_desc2x6);
            // Mode2x1 has no case here and gets an empty string.
            default:
                return "";
        }
    }

    /**
     * Compares by code, not ordinal, so 3 returns Mode2x3. A null argument throws
     * NullPointerException when unboxed, and an unknown code such as 6 throws
     * IllegalArgumentException.
     */
    public static LessonScheduleMode fromCode(Integer scheduleType) {
        LessonScheduleMode result = null;
        for (LessonScheduleMode ce : LessonScheduleMode.values()) {
            if (ce.getCode() == scheduleType) {
                result = ce;
                break;
            }
        }
        if (result == null) {
            throw new IllegalArgumentException("ELessonScheduleMode - fromInt");
        }

        return result;
    }
}
