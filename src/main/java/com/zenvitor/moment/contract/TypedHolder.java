/*
 * Generic abstract holder that adds nothing to the UUID it inherits from IdentifiedItem.
 */
package com.zenvitor.moment.contract;

public abstract class TypedHolder<T> extends IdentifiedItem {
}
