/*
 * After mark(n), the stream gives out at most n more bytes through read, skip and available until
 * reset. reset rewinds the wrapped stream and lifts the cap. Integer.MIN_VALUE in markLimit means
 * no mark is active. clampToLimit trims each request, and updateLimit charges what was actually
 * read.
 */
package app.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MarkLimitInputStream extends FilterInputStream {

    public int markLimit = Integer.MIN_VALUE;

    public MarkLimitInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int available() throws IOException {
        if (markLimit == Integer.MIN_VALUE) {
            return super.available();
        }
        return Math.min(markLimit, super.available());
    }

    /**
     * After mark(10), a 32-byte request is trimmed to 10. If 8 come back the limit drops to 2, so
     * the next request is trimmed to 2. Once the limit reaches 0 this returns -1, so reads return
     * -1 and skip returns 0.
     */
    public final long clampToLimit(long byteCount) {
        if (markLimit == 0) {
            byteCount = -1;
        } else if (markLimit != Integer.MIN_VALUE
                && byteCount > markLimit) {
            byteCount = markLimit;
        }
        return byteCount;
    }

    public final void updateLimit(long numBytesRead) {
        // A -1 from an end-of-stream read is not charged against the limit.
        if (markLimit != Integer.MIN_VALUE && numBytesRead != -1) {
            markLimit -= numBytesRead;
        }
    }

    @Override
    public synchronized void mark(int readlimit) {
        super.mark(readlimit);
        markLimit = readlimit;
    }

    @Override
    public int read() throws IOException {
        if (clampToLimit(1) == -1) {
            return -1;
        }
        int res = super.read();
        updateLimit(1);
        return res;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        byteCount = (int) clampToLimit(byteCount);
        if (byteCount == -1) {
            return -1;
        }
        int numBytesRead = super.read(buffer, byteOffset, byteCount);
        updateLimit(numBytesRead);
        return numBytesRead;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        markLimit = Integer.MIN_VALUE;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        byteCount = clampToLimit(byteCount);
        if (byteCount == -1) {
            return 0;
        }
        long numBytesSkipped = super.skip(byteCount);
        updateLimit(numBytesSkipped);
        return numBytesSkipped;
    }
}
