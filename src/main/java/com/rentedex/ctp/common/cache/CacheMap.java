/*
 * Thin wrapper over ConcurrentHashMap. get accepts a null key and returns null, while put, like
 * ConcurrentHashMap, rejects a null key or value with NullPointerException.
 */
package com.rentedex.ctp.common.cache;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存中的命名缓存
 */
public class CacheMap<K, V> {
	private final ConcurrentHashMap<K, V> map = new ConcurrentHashMap<K, V>();

	public V get(K key) {
		return key == null ? null : map.get(key);
	}

	public void put(K key, V value) {
		map.put(key, value);
	}

	public Collection<V> values() {
		// This is a live view, so later puts and removals show through it.
		return map.values();
	}

	public void removeAll(Collection<? extends K> keys) {
		for (K key : keys) {
			map.remove(key);
		}
	}
}
