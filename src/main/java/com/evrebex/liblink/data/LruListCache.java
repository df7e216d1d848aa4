package com.evrebex.liblink.data;

import android.util.LruCache;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the shape lists of recently shown images, keyed by bitmap tag ("uri:viewId"), so strokes
 * come back when an image is shown again.
 */
public class LruListCache {

    private static final int MAX_LISTS = 32;
    private static LruListCache instance;
    private final LruCache<String, CopyOnWriteArrayList> cache = new LruCache<String, CopyOnWriteArrayList>(MAX_LISTS);

    public static synchronized LruListCache getInstance() {
        if (instance == null) {
            instance = new LruListCache();
        }
        return instance;
    }

    /** The list kept for the tag; a new empty one when there is none. */
    public synchronized CopyOnWriteArrayList get(String key) {
        CopyOnWriteArrayList list = cache.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList();
            cache.put(key, list);
        }
        return list;
    }

    public synchronized void put(String key, CopyOnWriteArrayList list) {
        if (key != null && list != null) {
            cache.put(key, list);
        }
    }

    /** Drops the lists of the given image paths. */
    public synchronized void removeAll(List<String> paths) {
        if (paths == null) {
            return;
        }
        for (String key : cache.snapshot().keySet()) {
            for (String path : paths) {
                if (path != null && key.contains(path)) {
                    cache.remove(key);
                    break;
                }
            }
        }
    }

    public synchronized void clearAll() {
        cache.evictAll();
    }
}
