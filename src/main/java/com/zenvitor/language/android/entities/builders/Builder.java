/*
 * Generic base pairing a source entity type with a result subtype; it declares no members.
 */
package com.zenvitor.language.android.entities.builders;

import com.zenvitor.language.android.entities.BaseEntity;

public abstract class Builder<T extends BaseEntity, V extends T> {

}
