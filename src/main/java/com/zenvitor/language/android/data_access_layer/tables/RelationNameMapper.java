package com.zenvitor.language.android.data_access_layer.tables;

import com.zenvitor.android.common.dao.Converter;
import com.zenvitor.language.android.entities.relations.ChatRecord;

/**
 * Converts a chat record to its title, the value RelationTable stores in the userB column.
 */
class RelationNameMapper implements Converter<ChatRecord, String> {
    @Override
    public String convert(ChatRecord value) {
        return value.getTitle();
    }
}
