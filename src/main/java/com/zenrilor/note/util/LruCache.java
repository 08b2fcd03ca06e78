/*
 * Keeps up to maxSize entries and drops the least recently accessed one when a put exceeds that
 * bound. The LinkedHashMap is built in access order, so each get or put moves its key to the tail
 * and the first entry in iteration order is the oldest. The size counter adds one per distinct
 * key. put updates it and then calls trimToSize, which removes entries from the front until the
 * count fits. The hit, miss, put and eviction counters change only under the instance lock.
 */
package com.zenrilor.note.util;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruCache {
    private final LinkedHashMap map;

    private int evictionCount;
    private int hitCount;
    private int maxSize;
    private int missCount;
    private int putCount;
    /**
     * Counts entries, one per key; put adds one and takes it back when the key already existed.
     */
    private int size;

    public LruCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        this.map = new LinkedHashMap(0, 0.75f, true);
    }

    public final Object get(Object key) {
        Object mapValue;
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        synchronized (this) {
            mapValue = this.map.get(key);
            if (mapValue != null) {
                this.hitCount++;
            } else {
                this.missCount++;
            }
        }
        return mapValue;
    }

    public final Object put(Object key, Object value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }
        Object previous;
        synchronized (this) {
            this.putCount++;
            this.size++;
            previous = this.map.put(key, value);
            if (previous != null) {
                this.size--;
            }
        }
        // Trimming runs outside the lock. With maxSize 2, the sequence put a, put b, get a, put c
        // evicts b, because get moved a to the tail.
        trimToSize(this.maxSize);
        return previous;
    }

    public final void trimToSize(int maxSize) {
        Map.Entry entry;
        Object key;
        while (true) {
            synchronized (this) {
                if (this.size < 0 || (this.map.isEmpty() && this.size != 0)) {
                    throw new IllegalStateException(String.valueOf(getClass()
                            .getName()) + ".sizeOf() is reporting inconsistent results!");
                }
                // Each loop pass takes the lock for one removal, so other threads can interleave
                // between evictions; a negative maxSize empties the map.
                if (this.size <= maxSize || this.map.isEmpty()) {
                    return;
                } else {
                    // evict the least recently used entry
                    entry = (Map.Entry) this.map.entrySet().iterator().next();
                    key = entry.getKey();
                    this.map.remove(key);
                    this.size--;
                    this.evictionCount++;
                }
            }
        }
    }

    @Override
    public final synchronized String toString() {
        Object[] args;
        int hitPercent = 0;
        synchronized (this) {
            int accesses = this.hitCount + this.missCount;
            if (accesses != 0) {
                // Integer division truncates, so 2 hits and 1 miss give 66; with no accesses the
                // rate stays 0.
                hitPercent = (this.hitCount * 100) / accesses;
            }
            args = new Object[]{ Integer.valueOf(this.maxSize), Integer.valueOf(this.hitCount),
                    Integer.valueOf(this.missCount), Integer.valueOf(hitPercent) };
        }
        return String.format("LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]", args);
    }
}
