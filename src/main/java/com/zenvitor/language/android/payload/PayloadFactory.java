/*
 * Creates a payload from its type number: type 1 gives a PhrasesPayload and any other type gives
 * null.
 */
package com.zenvitor.language.android.payload;

import com.zenvitor.language.android.entities.profile.ProfileSession;

class PayloadFactory {
    PayloadStatus create(int type, ProfileSession profile) {
        switch (type) {
            case 1: return new PhrasesPayload(profile);
        }
        return null;
    }
}
