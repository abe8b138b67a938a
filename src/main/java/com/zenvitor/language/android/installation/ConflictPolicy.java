/*
 * Holds a nested enum of five resolution constants and declares no methods of its own.
 */
package com.zenvitor.language.android.installation;

public interface ConflictPolicy {
    
    public static enum Resolution {
        NORMAL,
        SKIP,
        REPLACE,
        COMBINE,
        RENAME        
    }
}
