// Stand-in for com.android.internal.util.Predicate, a hidden platform interface of older Android
// releases that android-all 15 no longer holds: apply(t) says whether t matches.
package com.android.internal.util;

public interface Predicate<T> {
	boolean apply(T t);
}
