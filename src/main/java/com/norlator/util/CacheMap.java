package com.norlator.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that holds at most MAX_ENTRIES entries. Putting one more drops the entry that was read or
 * written least recently.
 */
public class CacheMap<K, V> extends LinkedHashMap<K, V> {

    /** The number of entries kept. */
    public static final int MAX_ENTRIES = 100;

    public CacheMap() {
        // access order: get moves an entry to the end, so the eldest is the least recently used
        super(16, 0.75f, true);
    }

    @Override
    protected boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
        return size() > MAX_ENTRIES;
    }
}
