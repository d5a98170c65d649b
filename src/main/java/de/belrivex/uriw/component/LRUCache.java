/*
 * Bounded map that evicts the least recently used entry once it holds more than maxEntries, and
 * can notify a listener of each eviction.
 */
package de.belrivex.uriw.component;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache<K, V> {

	private Map<K, V>						cache;
	private CacheEntryRemovedListener<K, V>	entryRemovedListener;

	public LRUCache(final int maxEntries) {
		// The access-order flag makes get count as a use. With maxEntries 2: add a, add b, get a,
		// add c evicts b, and the listener sees b before removal.
		this.cache = new LinkedHashMap<K, V>(maxEntries + 1, .75F, true) {

			public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				boolean TooManyEntries = size() > maxEntries;
				if (TooManyEntries && (LRUCache.this.entryRemovedListener != null)) {
					LRUCache.this.entryRemovedListener.notifyEntryRemoved(eldest.getKey(), eldest.getValue());
				}
				return TooManyEntries;
			}
		};
	}

	public void add(K key, V value) {
		this.cache.put(key, value);
	}

	public V get(K key) {
		return this.cache.get(key);
	}

	public Collection<V> retrieveAll() {
		// Returns the map's live values view, in least to most recently used order.
		return this.cache.values();
	}

	public void setEntryRemovedListener(CacheEntryRemovedListener<K, V> entryRemovedListener) {
		this.entryRemovedListener = entryRemovedListener;
	}

	public interface CacheEntryRemovedListener<K, V> {
		void notifyEntryRemoved(K key, V value);
	}
}
