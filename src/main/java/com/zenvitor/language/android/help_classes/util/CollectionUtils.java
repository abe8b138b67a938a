package com.zenvitor.language.android.help_classes.util;

import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class CollectionUtils {
    public static <T> List<T> singletonList(T object) {
        return newList(object, 1);
    }

    /**
     * Returns a growable ArrayList holding just object. capacity is only the initial capacity, so
     * singletonList's result can still be changed.
     */
    public static <T, V extends T> List<T> newList(V object, int capacity) {
        final List<T> list = new ArrayList<>(capacity);
        list.add(object);
        return list;
    }

    /**
     * Returns null on failure, which cannot be told apart from a future that produced null.
     */
    public static <V> V await(Future<V> future) {
        return awaitOr(future, null);
    }

    // Waits for the result; on failure logs the cause and returns the fallback.
    public static <V> V awaitOr(Future<V> future, V def) {
        try {
            return future.get();
        } catch (ExecutionException e) {
            // The wrapper is unwrapped so the log shows the task's own exception.
            AppLogger.logThrowable(e.getCause());
        } catch (Exception e) {
            // Also covers interruption and cancellation, which both return def.
            AppLogger.logThrowable(e);
        }
        return def;
    }

    /**
     * True when both are null, or both hold equal elements in the same order.
     */
    public static <T> boolean areEqual(List<T> first, List<T> second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Shallow copy: the new list is independent, but the elements are shared.
     */
    public static <V, T extends V> List<V> copyOf(List<T> list) {
        return new ArrayList<V>(list);
    }
}
