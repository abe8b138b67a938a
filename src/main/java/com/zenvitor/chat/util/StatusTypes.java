/*
 * Status kinds with single-bit values from 1 to 32 plus NONE at 0, so they can be combined;
 * INFO_STATUS is START_STATUS | SCORE_STATUS, which is 33.
 */
package com.zenvitor.chat.util;

import com.zenvitor.android.common.help_classes.Options;

public class StatusTypes {
    @Options(lowercase = true, required = true)
    public enum StatusType {
        NONE(0), START_STATUS(1), QUESTION_STEP_STATUS(2), FINISH_STEP_STATUS(4), ANSWER_STEP_STATUS(8), START_MESSAGE(16),
        SCORE_STATUS(32), INFO_STATUS(START_STATUS.getValue() | SCORE_STATUS.getValue());

        private final int value;

        public int getValue() {
            return value;
        }

        StatusType(int value){
            this.value = value;
        }
    }
}
