/*
 * Each overridden mutator zeroes hashCache, and hashCode refills it from the ArrayMap hash on its
 * next call.
 */
package app.util;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

/**
 * Array map that caches its hash code until the map is modified.
 */
public final class HashCachingArrayMap<K, V> extends ArrayMap<K, V> {
    public int hashCache;

    public V setValueAt(int i, V obj) {
        hashCache = 0;
        return super.setValueAt(i, obj);
    }

    public void clear() {
        hashCache = 0;
        super.clear();
    }

    public int hashCode() {
        // Zero means nothing is cached, so a map whose real hash is 0, such as an empty one,
        // recomputes on every call.
        if (hashCache == 0) {
            hashCache = super.hashCode();
        }
        return hashCache;
    }

    public void putAll(SimpleArrayMap<? extends K, ? extends V> map) {
        hashCache = 0;
        super.putAll(map);
    }

    public V removeAt(int i) {
        hashCache = 0;
        return super.removeAt(i);
    }

    public V put(K key, V value) {
        hashCache = 0;
        return super.put(key, value);
    }
}
