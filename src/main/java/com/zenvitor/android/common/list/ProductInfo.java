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

    /** The product's language: its main locale. */
    default String getLanguage() {
        return getMainLocale();
    }

    /** The languages the product is available in. */
    default List<String> getLanguages() {
        return getAvailableLanguages();
    }

    /** The product's id. */
    default int getProductId() {
        return getId();
    }
}
