/*
 * Read-only contract for a titled item with level, rank and subtitle.
 */
package com.zenvitor.moment.contract;

public interface MomentInfo {
    String getTitle();
    int getLevel();
    int getRank();
    String getSubtitle();
}
