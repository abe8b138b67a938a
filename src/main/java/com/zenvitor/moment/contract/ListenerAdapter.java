/*
 * Abstract ResultCallback2 subtype with no members, so subclasses override only the hooks they
 * need.
 */
package com.zenvitor.moment.contract;

public abstract class ListenerAdapter<T> extends ResultCallback2<T> {
}
