/*
 * Wraps a stream whose length is known in advance and counts the bytes read through it. It throws
 * IOException when the stream ends before contentLength bytes have arrived. The single-byte and
 * three-argument reads both pass their counts through onBytesRead.
 */
package app.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ContentLengthInputStream extends FilterInputStream {
    public final long contentLength;
    public int bytesRead;

    public ContentLengthInputStream(InputStream in, long length) {
        super(in);
        contentLength = length;
    }

    public synchronized int available() throws IOException {
        // Reports the larger of the bytes still expected and what the wrapped stream has ready,
        // cast to int.
        return (int) Math.max(contentLength - bytesRead, in.available());
    }

    /**
     * A negative count marks end of stream. With contentLength 100 and 60 read, this raises
     * "expected: 100, but read: 60"; with all 100 read, -1 is simply returned.
     */
    public final int onBytesRead(int read) throws IOException {
        if (read >= 0) {
            bytesRead += read;
        } else if (contentLength - bytesRead > 0) {
            throw new IOException("Failed to read all expected data"
                    + ", expected: " + contentLength
                    + ", but read: " + bytesRead);
        }
        return read;
    }

    public synchronized int read() throws IOException {
        int result = super.read();
        // Turns the byte value into a count of 1, or -1 at end of stream.
        onBytesRead(result >= 0 ? 1 : -1);
        return result;
    }

    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return onBytesRead(super.read(buffer, byteOffset, byteCount));
    }
}
