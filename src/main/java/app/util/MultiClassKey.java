/*
 * Equality key built from up to three classes, for use in hash-based lookups. equals and hashCode
 * call methods on first and second directly, so both must be non-null before either is used. third
 * may be null.
 */
package app.util;

import com.bumptech.glide.util.Util;

/**
 * A key that includes multiple classes.
 */
@SuppressWarnings("WeakerAccess")
public class MultiClassKey {
    public Class<?> first;
    public Class<?> second;
    public Class<?> third;

    /**
     * Leaves all fields null; they are public and must be set before the key is compared or
     * hashed. Changing them while the key sits in a hash map changes its hash.
     */
    public MultiClassKey() {
    }

    /**
     * A constructor to create a key from the given classes.
     */
    public MultiClassKey(Class<?> first, Class<?> second, Class<?> third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so a subclass instance is never equal to a MultiClassKey.
        if (o == null || MultiClassKey.class != o.getClass()) {
            return false;
        }

        MultiClassKey that = (MultiClassKey) o;

        if (!first.equals(that.first)) {
            return false;
        }
        //noinspection SimplifiableIfStatement
        if (!second.equals(that.second)) {
            return false;
        }
        return Util.bothNullOrEqual(this.third, that.third);

    }

    @Override
    public int hashCode() {
        int result = first.hashCode();
        result = 31 * result + second.hashCode();
        // A null third contributes 0, matching bothNullOrEqual in equals, so keys with equal first
        // and second and both thirds null hash alike.
        result = 31 * result + (third != null ? third.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MultiClassKey{" +
                "first=" + first +
                ", second=" + second +
                '}';
    }
}
