/*
 * Hands out one CacheFactory per owner class name, created on first request, and creates named
 * CacheMaps. createMap always builds a new empty map and replaces any earlier map of that name,
 * and the factory offers no lookup, so callers must keep the returned reference.
 */
package com.rentedex.ctp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按类分组的内存缓存；同组再次创建同名缓存时替换原缓存
 */
public class CacheFactory implements CacheAccessable {
	private static final Map<String, CacheFactory> groups = new ConcurrentHashMap<String, CacheFactory>();

	private final Map<String, CacheMap<?, ?>> maps = new ConcurrentHashMap<String, CacheMap<?, ?>>();

	public static CacheAccessable getInstance(Class<?> owner) {
		return groups.computeIfAbsent(owner.getName(), k -> new CacheFactory());
	}

	@Override
	@SuppressWarnings("unchecked")
	public <K, V> CacheMap<K, V> createMap(String name) {
		CacheMap<K, V> map = new CacheMap<K, V>();
		maps.put(name, map);
		return map;
	}
}
