/*
 * Static helpers that create empty HashMap, ArrayList and synchronized HashMap instances; each
 * call returns a new object with no shared state.
 */
package com.soldetra.soldetra.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 集合工厂类
 */
public class CollectionFactory {

    /**
     * 新建HashMap对象
     */
    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<K, V>();
    }

    /**
     * 新建SynchronizedMap对象
     */
    public static <K, V> Map<K, V> newSynchronizedMap() {
        // The wrapper locks each single call, but iterating the returned map still needs manual
        // synchronization on it.
        return Collections.synchronizedMap(new HashMap<K, V>());
    }

    /**
     * 新建ArrayList对象
     */
    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<>();
    }
}
