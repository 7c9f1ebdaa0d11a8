/*
 * Builds a HashMap inline by starting with one entry and chaining more pairs.
 */
package com.autonavi.floor.java.other;

import java.util.HashMap;

public class MapCreator {
    public static <K, V> MyHashMap<K, V> mapOf(K k, V v) {
        MyHashMap<K, V> hashMap = new MyHashMap<>();
        hashMap.put(k, v);
        return hashMap;
    }

    public static class MyHashMap<K, V> extends HashMap<K, V> {
        /**
         * Returns the same map so calls can be chained; a repeated key overwrites its earlier
         * value.
         */
        public MyHashMap<K, V> and(K k, V v) {
            put(k, v);
            return this;
        }
    }
}
