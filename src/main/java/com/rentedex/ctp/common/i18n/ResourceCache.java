/*
 * Process-wide singleton holding i18n entries in a two-level map: locale, then unique key, then
 * ResourceInfo. Both levels are ConcurrentHashMaps, so threads can read and write without an
 * outside lock, and a locale's inner map is created on its first put.
 */
package com.rentedex.ctp.common.i18n;

import com.rentedex.ctp.common.i18n.domain.ResourceInfo;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 国际化资源缓存：语种 -> 唯一key -> 资源
 */
public class ResourceCache {
	private static final ResourceCache instance = new ResourceCache();

	private final Map<Locale, Map<String, ResourceInfo>> cache = new ConcurrentHashMap<Locale, Map<String, ResourceInfo>>();

	public static ResourceCache getInstance() {
		return instance;
	}

	/**
	 * 该语种的资源；没有时为空Map
	 */
	public Map<String, ResourceInfo> get(Locale locale) {
		Map<String, ResourceInfo> map = cache.get(locale);
		// The empty map returned here is immutable, so callers must add entries through put rather
		// than write into this result.
		return map == null ? Collections.<String, ResourceInfo>emptyMap() : map;
	}

	public void put(Locale locale, String uniqueKey, ResourceInfo info) {
		// computeIfAbsent creates the inner map atomically, so two threads putting the first
		// entries for a new locale share one map.
		cache.computeIfAbsent(locale, l -> new ConcurrentHashMap<String, ResourceInfo>()).put(uniqueKey, info);
	}

	public ResourceInfo getResourceInfo(Locale locale, String uniqueKey) {
		return get(locale).get(uniqueKey);
	}

	public Set<Locale> keySet() {
		// A live view of the outer keys; only locales that have received at least one put appear.
		return cache.keySet();
	}
}
