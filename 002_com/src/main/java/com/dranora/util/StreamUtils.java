package com.dranora.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * A set of handy utility streaming functions.
 */
public class StreamUtils {

    /**
     * Copies available data from a stream into a byte array until there is no more available
     * @param in  The stream to read from
     * @param dest The destination byte array
     * @param bytes  The maximum number of bytes to read
     * @return  The number of bytes actually read
     * @throws IOException
     */
    public static int readSome(InputStream in, byte[] dest, int bytes)
        throws IOException {
        int readIndex = 0;

        int available;
        do {
            // available() can be 0 while more data is still on its way. The loop stops at the
            // first 0, so it returns what is buffered now rather than waiting.
            available = in.available();
            if (available == 0) {
                break;
            }
            // Read the available data)
            int blockSize = (available < bytes) ? available : bytes;  // Minimise overhead
            int thisRead = in.read(dest, readIndex, blockSize);
            if (thisRead == -1) {
                break;
            }
            // read may return fewer bytes than requested, so the loop checks available() again.
            bytes -= thisRead;
            readIndex += thisRead;
        } while (bytes > 0);

        return (readIndex);
    }

    /**
     * Copies available data from a stream into a byte array until there is no more available
     * or the array is full.
     * @param in   The stream to read from
     * @param dest The destination byte array
     * @return  The number of bytes actually read
     * @throws IOException
     */
    public static int readAvailable(InputStream in, byte[] dest)
        throws IOException {
        int readIndex = 0;
        int available = 0;

        // Special handling for inflators, *** Breaks if in.available() not implemented! ***
        while ((available = in.available()) > 0) {
            // InflaterInputStream.available() returns 1 until end of stream, not a real count. So
            // ask for all the remaining room instead.
            if (in instanceof InflaterInputStream) {
                available = dest.length - readIndex;
            }
            // Clamp to the free space so read never writes past the end of dest.
            if (available > dest.length - readIndex) {
                available = dest.length - readIndex;
            }
            int thisRead = in.read(dest, readIndex, available);
            if (thisRead == -1) {
                break; // Reached end of stream
            }
            readIndex += thisRead;
            // Stop when dest is full. Any unread data stays in the stream.
            if (readIndex >= dest.length) {
                break;
            } // Destination array is full
        }

        return (readIndex);
    }

    /**
     * Reads available data from a stream until there is no more available.
     * @param in   The stream to read from
     * @return  The bytes read
     * @throws IOException
     */
    public static byte[] readAvailable(InputStream in)
        throws IOException {
        return (readAvailable(in, 4000));  // 4k buffer default
    }

    /**
     * Reads available data from a stream until there is no more available.
     * @param in   The stream to read from
     * @param alloc  The initial buffer allocation
     * @return  The bytes read
     * @throws IOException
     */
    public static byte[] readAvailable(InputStream in, int alloc)
        throws IOException {
        int bufSize = alloc;
        byte[] buf = new byte[bufSize];

        int readIndex = 0;
        int available;

        // Special handling for inflators, *** Breaks if in.available() not implemented! ***
        while ((available = in.available()) > 0) {
            if (in instanceof InflaterInputStream) {
                // The inflater only ever reports 1, so read in 1000-byte steps instead.
                available = 1000;
            }
            if ((readIndex + available) > bufSize) {
                // Need to grow the array
                int oldSize = bufSize;
                // The new size is the old size plus the needed end. For example, a 4000 buffer
                // with readIndex 3500 and 1000 available becomes 4000 + 4500 = 8500.
                bufSize += readIndex + available;
                byte[] newBuf = new byte[bufSize];
                System.arraycopy(buf, 0, newBuf, 0, oldSize);
                buf = newBuf;
            }
            int thisRead = in.read(buf, readIndex, available);
            if (thisRead == -1) {
                break; // Reached end of stream
            }
            readIndex += thisRead;
        }

        // Trim the buffer down if there's surplus
        byte[] newBuf = new byte[readIndex];
        System.arraycopy(buf, 0, newBuf, 0, readIndex);
        buf = newBuf;
        return (buf);
    }

    /**
     * Skips available bytes to trash
     * @param in The input stream to skip
     * @return The number of bytes skipped
     * @throws IOException
     */
    public static int skipAvailable(InputStream in)
        throws IOException {
        int count = 0;
        int available = 0;
        while ((available = in.available()) > 0) {
            // skip may skip fewer bytes than requested. A negative result ends the loop.
            int thisSkip = (int) in.skip(available);  // << Breaks if this keeps being zero
            if (thisSkip < 0) {
                break;
            }
            count += thisSkip;
        }
        return (count);
    }

}
