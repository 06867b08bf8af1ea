package app.util;

/**
 * Array map that caches its hash code until the map is modified.
 */
public final class HashCachingArrayMap<K, V> extends r.a_2<K, V> {
    /**
     * 0 means not computed, so a map whose real hash is 0 recomputes it on every call.
     */
    public int hashCache;

    public V k(int i, V obj) {
        // Every mutator resets the cache before changing entries.
        hashCache = 0;
        // values sit at the odd indices of the backing array
        int index = (i << 1) + 1;
        Object[] array = this.s;
        Object old = array[index];
        array[index] = obj;
        return (V) old;
    }

    public void clear() {
        hashCache = 0;
        super.clear();
    }

    public int hashCode() {
        if (hashCache == 0) {
            hashCache = super.hashCode();
        }
        return hashCache;
    }

    public void i(r.g<? extends K, ? extends V> map) {
        hashCache = 0;
        super.i(map);
    }

    public V j(int i) {
        hashCache = 0;
        return super.j(i);
    }

    public V put(K key, V value) {
        hashCache = 0;
        return super.put(key, value);
    }
}
