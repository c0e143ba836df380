/*
 * Holds string values in a synchronized, access-ordered map of soft references and keeps two
 * tallies: the entry count and the summed string length. The private string put adds an entry and
 * grows both tallies. flushCache trims the least recently accessed entries once either limit is
 * passed.
 */
package com.ixsalix.cache;

import com.sina.weipan.database.VDiskDB;
import com.ixsalix.log.Logger;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class VDiskDBCache implements IVDiskCache {
    private static final String TAG = "VDiskDBCache";
    private static final int INITIAL_CAPACITY = 10;
    private static final float LOAD_FACTOR = 0.75f;
    private static final int MAX_REMOVALS = 4;
    private int cacheSize = 0;
    private int cacheByteSize = 0;
    private final int maxCacheItemSize = 64;
    /**
     * Two megabytes as a number, 2,097,152, compared against summed String.length() values, which
     * count chars.
     */
    private long maxCacheByteSize = 2 * 1024 * 1024;
    private final Map<String, SoftReference<String>> mLinkedHashMap;

    public void put(String url, Object data) {
    }

    public Object get(String url) {
        return null;
    }

    @SuppressWarnings("unchecked")
    public VDiskDBCache(VDiskDB db) {
        // The true access-order flag makes the iterator's first entry the least recently read or
        // written one, which is what flushCache removes.
        mLinkedHashMap = Collections.synchronizedMap(new LinkedHashMap<String, SoftReference<String>>(INITIAL_CAPACITY,
                LOAD_FACTOR, true));
    }

    // Evicts up to MAX_REMOVALS eldest entries while the cache exceeds its item or byte limit
    private void flushCache() {
        int removalCnt = 0;
        // At most MAX_REMOVALS live entries go per call: with 70 live entries under the byte limit
        // and an item limit of 64, one call leaves 66.
        while (removalCnt < MAX_REMOVALS) {
            if (cacheSize <= maxCacheItemSize && cacheByteSize <= maxCacheByteSize) {
                break;
            }

            Map.Entry<String, SoftReference<String>> eldestEntry = mLinkedHashMap.entrySet().iterator().next();
            // A cleared soft reference has no length to subtract, so its entry is dropped without
            // counting toward removalCnt.
            if (eldestEntry.getValue().get() == null){
              //need to remove from mlinkedHashMap
                mLinkedHashMap.remove(eldestEntry.getKey());
                continue;
            }
            long entryByteSize = eldestEntry.getValue().get().length();
            mLinkedHashMap.remove(eldestEntry.getKey());
            Logger.d(TAG,"flushCache()");
            cacheSize = mLinkedHashMap.size();
            cacheByteSize -= entryByteSize;
            ++removalCnt;

        }
    }

    private void put(String url, String data) {
        mLinkedHashMap.put(url, new SoftReference<String>(data));
        cacheSize = mLinkedHashMap.size();
        cacheByteSize += data.length();
        Logger.d(TAG,"cacheByteSize:"+cacheByteSize);

    }

    @Override
    public String readCache() {
        return null;
    }

    @Override
    public void writeCache(String json) {
        
    }
}
