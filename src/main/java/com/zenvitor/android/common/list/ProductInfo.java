package com.zenvitor.android.common.list;

import java.util.List;

/**
 * Read-only product details that each item receives through attach.
 */
public interface ProductInfo {

    int getId();

    List<String> getAvailableLanguages();

    List<ContentFlag> getTypes();

    String getMainLocale();
}
