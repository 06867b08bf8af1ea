/*
 * Unit tests for small helpers and a cache key: a map that caches its hash, a stream that checks
 * content length, a stream capped by its mark limit, a pooled stream, and key equality and
 * digests. Each test drives one helper through a sequence of calls and checks the state after each
 * step, so the order of calls is part of what is tested.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.collection.SimpleArrayMap;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;

import app.cache.key.ObjectKey;

public class HelpersTest {

    /**
     * Compares against a fresh HashMap with the same entries, so a hash cached before the last
     * change shows up as a mismatch.
     */
    private static void assertHash(HashCachingArrayMap<String, String> map) {
        assertEquals(new HashMap<>(map).hashCode(), map.hashCode());
    }

    @Test
    public void hashIsDroppedOnEveryChange() {
        HashCachingArrayMap<String, String> map = new HashCachingArrayMap<>();
        map.put("a", "1");
        assertHash(map);
        map.put("b", "2");
        assertHash(map);
        // setValueAt, removeAt, putAll and clear each change the map in a different way, so each
        // one is followed by a check.
        map.setValueAt(0, "3");
        assertHash(map);
        map.removeAt(0);
        assertHash(map);
        SimpleArrayMap<String, String> more = new SimpleArrayMap<>();
        more.put("c", "4");
        map.putAll(more);
        assertHash(map);
        map.clear();
        assertHash(map);
    }

    @Test
    public void contentLengthStreamCountsAndFailsShort() throws IOException {
        // Here the length matches the body: available reports the declared length, and reads stop
        // there.
        ContentLengthInputStream whole = new ContentLengthInputStream(new ByteArrayInputStream(new byte[10]), 10);
        assertEquals(10, whole.available());
        assertEquals(0, whole.read());
        // Only 9 bytes remain after the single read, so a 20-byte buffer gets 9.
        assertEquals(9, whole.read(new byte[20]));
        assertEquals(-1, whole.read());
        ContentLengthInputStream shortBody = new ContentLengthInputStream(new ByteArrayInputStream(new byte[4]), 100);
        // available counts down from the declared length, not from the bytes really present: 100,
        // then 96 after 4 bytes.
        assertEquals(100, shortBody.available());
        assertEquals(4, shortBody.read(new byte[10]));
        assertEquals(96, shortBody.available());
        try {
            // The source ends after 4 of 100 bytes; instead of -1, that end becomes an IOException
            // naming both counts.
            shortBody.read(new byte[10]);
            fail();
        } catch (IOException e) {
            assertEquals("Failed to read all expected data, expected: 100, but read: 4", e.getMessage());
        }
    }

    @Test
    public void markLimitCapsReadsUntilReset() throws IOException {
        MarkLimitInputStream in = new MarkLimitInputStream(new ByteArrayInputStream(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}));
        assertEquals(10, in.available());
        // mark(3) caps what can be read before reset at 3 bytes, so available drops from 10 to 3.
        in.mark(3);
        assertEquals(3, in.available());
        assertEquals(2, in.read(new byte[2], 0, 2));
        // Two of the three bytes are used, so skip(5) skips only 1.
        assertEquals(1, in.skip(5));
        // With the limit used up, reads report end of stream and skip returns 0, though the source
        // has more.
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(new byte[4], 0, 4));
        assertEquals(0, in.skip(1));
        // reset rewinds to the mark and lifts the cap: byte 1 is read again, leaving 9.
        in.reset();
        assertEquals(1, in.read());
        assertEquals(9, in.available());
    }

    @Test
    public void pooledStreamKeepsTheLastFailureAndClearsOnRelease() throws IOException {
        PooledInputStream pooled = new PooledInputStream();
        IOException failure = new IOException("gone");
        // wrapped is set directly as a field, with a stream that always throws.
        pooled.wrapped = new InputStream() {
            @Override
            public int read() throws IOException {
                throw failure;
            }
        };
        try {
            pooled.read();
            fail();
        } catch (IOException e) {
            // The exception reaches the caller and is also kept on the stream.
            assertSame(failure, pooled.exception);
        }
        // release clears both fields and puts the instance back on POOL, so the next poll returns
        // this same object.
        pooled.release();
        assertNull(pooled.exception);
        assertNull(pooled.wrapped);
        assertSame(pooled, PooledInputStream.POOL.poll());
    }

    @Test
    public void keysCompareAndHashByTheirParts() throws Exception {
        // null counts as a part: two keys with the same classes and a null third part are equal
        // and hash alike.
        MultiClassKey key = new MultiClassKey(String.class, Integer.class, null);
        assertEquals(key, new MultiClassKey(String.class, Integer.class, null));
        assertEquals(key.hashCode(), new MultiClassKey(String.class, Integer.class, null).hashCode());
        assertNotEquals(key, new MultiClassKey(String.class, Integer.class, Long.class));
        // An anonymous subclass with the same parts is not equal, so equals also compares the
        // runtime class.
        assertNotEquals(key, new MultiClassKey(String.class, Integer.class, null) { });
        ObjectKey objectKey = new ObjectKey("a");
        assertEquals(objectKey, new ObjectKey("a"));
        // An ObjectKey is not equal to its bare content.
        assertFalse(objectKey.equals("a"));
        MessageDigest first = MessageDigest.getInstance("SHA-256");
        MessageDigest second = MessageDigest.getInstance("SHA-256");
        // The key's digest equals a digest of the string's UTF-8 bytes alone, so nothing else is
        // mixed in.
        objectKey.updateDiskCacheKey(first);
        second.update("a".getBytes("UTF-8"));
        assertTrue(MessageDigest.isEqual(first.digest(), second.digest()));
    }
}
