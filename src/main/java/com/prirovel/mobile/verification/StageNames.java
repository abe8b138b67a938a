package com.prirovel.mobile.verification;

/**
 * Stage names, used for logging.
 */
public class StageNames {

    private static final String[] STAGE_NAMES = new String[]{
            "Setup",
            "JsonWebToken",
            "Start",
            "Initiate",
            "Finalize"
    };

    // Stage numbers start at -1, hence the offset
    public static String getStageName(int stage) {
        // Valid stages run from -1 ("Setup") to 3 ("Finalize"); any other value throws
        // ArrayIndexOutOfBoundsException.
        return STAGE_NAMES[stage+1];
    }
}
