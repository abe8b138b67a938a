package com.zenvitor.moment.contract.info;

/**
 * Exposes step, progress and total counters, a start time and a kind.
 */
public interface ProgressTracker {
    void setDuration(long duration);
    void reset();
    int getStep();
    int getProgress();
    int getTotal();
    long getStartTime();
    String getKind();
    Selectable getTracker();

    /** The answer type the post asks for ("prfAnsw": 2 text, 3 audio): the step. */
    default int getInputType() {
        return getStep();
    }
}
