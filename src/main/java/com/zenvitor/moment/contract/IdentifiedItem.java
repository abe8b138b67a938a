/*
 * Gives every instance a random UUID string, set once in the constructor and never changed.
 */
package com.zenvitor.moment.contract;

import java.util.UUID;

public abstract class IdentifiedItem {
    private final String uuid;

    public IdentifiedItem(){
        uuid = UUID.randomUUID().toString();
    }

    public String getUuid(){
        return uuid;
    }
}
