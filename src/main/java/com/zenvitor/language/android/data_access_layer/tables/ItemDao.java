package com.zenvitor.language.android.data_access_layer.tables;

import com.zenvitor.android.common.data.LabeledItem;

import java.util.List;

/**
 * A table of labeled items kept in lists by type (ChatListTask loads one list).
 */
public interface ItemDao {
    List<LabeledItem> loadByType(int type);
}
