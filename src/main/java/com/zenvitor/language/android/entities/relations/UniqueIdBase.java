/*
 * Gives every instance its own random UUID string, assigned once at construction.
 */
package com.zenvitor.language.android.entities.relations;

import java.util.UUID;

public abstract class UniqueIdBase {
    private final String uniqueId = UUID.randomUUID().toString();
}
