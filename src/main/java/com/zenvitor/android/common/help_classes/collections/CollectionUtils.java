/*
 * Static helpers for collections, driven by callbacks through the Mapper and Action interfaces.
 * The list helpers accept a null collection and treat it as empty. They return an empty result, a
 * null result or a caller-supplied default in that case instead of throwing. Mapper serves both as
 * a converter and, with a Boolean result, as a predicate.
 */
package com.zenvitor.android.common.help_classes.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtils {
    public static <T> List<T> singletonList(T item) {
        return createList(item, 1);
    }
    /**
     * The size argument only sets the initial capacity. The list always holds exactly one element.
     */
    public static <T, V extends T> List<T> createList(V item, int size) {
        List<T> list = new ArrayList<T>(size);
        list.add(item);
        return list;
    }
    /**
     * Null input items are skipped before the mapper runs, and null mapper results are dropped, so
     * the result can be shorter than the input.
     */
    public static <T, V> List<V> map(Collection<T> list, Mapper<V, T> map) {
        if (isEmpty(list))
            return new ArrayList<V>();
        List<V> result = new ArrayList<V>();
        for (T item : list) {
            if (item == null)
                continue;
            V mapped = map.call(item);
            if (mapped != null)
                result.add(mapped);
        }
        return result;
    }
    /**
     * Returns the first match in iteration order. Unlike map, null items are passed to the
     * predicate.
     */
    public static <T> T find(Collection<T> list, Mapper<Boolean, T> map) {
        if (isEmpty(list))
            return null;
        for (T item : list) {
            if (map.call(item))
                return item;
        }
        return null;
    }

    public static <T> List<T> filter(Collection<T> list, Mapper<Boolean, T> map) {
        List<T> result = new ArrayList<T>();
        if (isEmpty(list))
            return result;

        for (T item : list) {
            if (map.call(item))
                result.add(item);
        }
        return result;
    }
    /**
     * The caller chooses the "not found" value through nullValue, for example -1. That value is
     * also returned for a null or empty list.
     */
    public static <T> int indexOf(List<T> list, Mapper<Boolean, T> map, int nullValue) {
        if (!isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                if (map.call(list.get(i)))
                    return i;
            }
        }
        return nullValue;
    }

    /**
     * Later items overwrite earlier ones that have the same key. For example, two items both keyed
     * "a" leave only the second in the map.
     */
    public static <V, T> Map<V, T> toMap(List<T> list, Mapper<V, T> map) {
        Map<V, T> result = new HashMap<V, T>();
        if (isEmpty(list))
            return result;
        for (T item : list) {
            if (item == null)
                continue;
            V key = map.call(item);
            if (key != null)
                result.put(key, item);
        }
        return result;
    }
    public static <T> boolean isEmpty(Collection<T> list) {
        return list == null || list.isEmpty();
    }

    public interface Action<T1> {
        public void run(T1 item1);
    }

    public interface Mapper<T, V1> {
        public T call(V1 item1);
    }

    /**
     * The test uses exact class equality, so an instance of a subclass of clazz does not trigger
     * the action.
     */
    public static <TObject, TCast> void ifInstanceOf(TObject object, Class<TCast> clazz, Action<TCast> method) {
        if (object != null && object.getClass().equals(clazz))
            method.run((TCast)object);
    }
}
