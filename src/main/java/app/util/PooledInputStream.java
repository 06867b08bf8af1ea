/*
 * Wraps another stream and forwards every call to it. read and skip record any IOException they
 * throw before rethrowing it, so the failure can be inspected afterwards. release drops the
 * wrapped stream and the recorded exception and puts this instance on the shared static POOL for
 * reuse. wrapped must therefore be assigned again before the next use.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Queue;

public final class PooledInputStream extends InputStream {
    /**
     * Shared by all instances; ArrayDeque is not thread-safe, so offers are made while holding its
     * lock.
     */
    public static final Queue<PooledInputStream> POOL = new ArrayDeque<>(0);
    public InputStream wrapped;
    /**
     * Only the latest read or skip failure is kept; failures from available, reset and close pass
     * through unrecorded.
     */
    public IOException exception;

    public int available() throws IOException {
        return wrapped.available();
    }

    public void close() throws IOException {
        wrapped.close();
    }

    public void release() {
        exception = null;
        wrapped = null;
        synchronized (POOL) {
            POOL.offer(this);
        }
    }

    public void mark(int readLimit) {
        wrapped.mark(readLimit);
    }

    public boolean markSupported() {
        return wrapped.markSupported();
    }

    public int read() throws IOException {
        try {
            return wrapped.read();
        } catch (IOException e) {
            exception = e;
            throw e;
        }
    }

    public int read(byte[] buffer) throws IOException {
        try {
            return wrapped.read(buffer);
        } catch (IOException e) {
            exception = e;
            throw e;
        }
    }

    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        try {
            return wrapped.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            exception = e;
            throw e;
        }
    }

    public synchronized void reset() throws IOException {
        wrapped.reset();
    }

    public long skip(long byteCount) throws IOException {
        try {
            return wrapped.skip(byteCount);
        } catch (IOException e) {
            exception = e;
            throw e;
        }
    }
}
