/*
 * Declares a cache that reads back and overwrites one whole string.
 */
package com.ixsalix.cache;

public interface IVDiskCache {
    
    public String readCache();
    
    public void writeCache(String json);
}
