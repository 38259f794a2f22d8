// Stand-in for the NavBuilder library: the cache of downloaded items (map tiles), in memory only.
package com.navbuilder.cache;

import java.util.HashMap;
import java.util.Map;

public final class Cache {
	private static final Map<String, Object> sEntries = new HashMap<String, Object>();

	private Cache() {
	}

	public static synchronized Object get(String key) {
		return sEntries.get(key);
	}

	public static synchronized void put(String key, Object value) {
		sEntries.put(key, value);
	}

	public static synchronized boolean remove(String key) {
		return sEntries.remove(key) != null;
	}

	public static void clear() {
		clear(true);
	}

	/**
	 * Drops the cached items; persistent also drops those kept on storage, of which this
	 * stand-in has none.
	 */
	public static synchronized void clear(boolean persistent) {
		sEntries.clear();
	}
}
