/*
 * Wraps a ChatRecord and reports its availability.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.entities.relations.ChatRecord;
import com.zenvitor.moment.Availability;

public class LocationHolder {

    private final ChatRecord entity;
    public LocationHolder(ChatRecord entity) {
        this.entity = entity;
    }

    public ChatRecord getEntity() {
        return entity;
    }

    public Availability getVisibility() {
        // No for a null record or status 3; Yes for any other status.
        return entity == null ? Availability.No : entity.getStatus() != 3 ? Availability.Yes : Availability.No;
    }
}
