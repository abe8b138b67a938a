/*
 * Empty abstract base that EnumCache and LazyEnumMap both extend; it declares no members.
 */
package com.zenvitor.android.common.data;

public abstract class CacheBase {
}
