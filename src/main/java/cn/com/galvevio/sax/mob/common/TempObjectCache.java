/*
 * A process-wide map from string keys to objects with a single shared instance. Every access is
 * synchronized on that instance, so screens can hand objects to each other across threads; an
 * entry stays until it is removed or replaced.
 */
package cn.com.galvevio.sax.mob.common;

import java.util.HashMap;
import java.util.Map;

/** Objects handed from one screen to the next by key. */
public class TempObjectCache {
    private static final TempObjectCache INSTANCE = new TempObjectCache();

    private final Map<String, Object> objects = new HashMap<String, Object>();

    public static TempObjectCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        objects.put(key, value);
    }

    public synchronized Object get(String key) {
        return objects.get(key);
    }

    public synchronized void remove(String key) {
        objects.remove(key);
    }
}
