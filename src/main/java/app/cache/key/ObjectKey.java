/*
 * Wraps any non-null object as a Glide cache key. In-memory equality and hashing delegate to the
 * wrapped object, while the disk cache digest is fed the bytes of its toString() in Key's CHARSET.
 */
package app.cache.key;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;
import java.util.Objects;

/**
 *
 * <p>Building a key out of an {@link java.lang.Object}.
 */
public final class ObjectKey implements Key {

    public final Object key;

    public ObjectKey(@NonNull Object key) {
        // Fails with NullPointerException at construction, so the later calls to toString(),
        // equals() and hashCode() on key need no null checks.
        Objects.requireNonNull(key, "Argument must not be null");
        this.key = key;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The disk key depends only on the wrapped object's string form, so two objects with the
        // same toString() output produce the same digest.
        messageDigest.update(key.toString().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return key.equals(other.key);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{object=" + key + '}';
    }
}
