package com.zenvitor.language.android.core;

/**
 * The per-profile local service holder a ProfileContext hands out through getLocalStore.
 */
public interface LocalStore {
}
