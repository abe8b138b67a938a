package com.zenvitor.language.android.entities.profile.cache;

/**
 * Declares no methods. ProfileStore holds its DefaultStore through this type.
 */
public interface StoreBackend {
}
