package com.rentedex.ctp.common.cache;

/**
 * 一组命名缓存
 */
public interface CacheAccessable {
	<K, V> CacheMap<K, V> createMap(String name);
}
