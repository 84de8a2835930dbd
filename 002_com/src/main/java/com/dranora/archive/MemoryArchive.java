package com.dranora.archive;

import com.pellarix.archive.Storable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This class provides a <code>ObjectArchiveStream</code>/<code>ObjectRestoreStream</code> pair for accessing in
 * memory arrays as streams of object data. Based on the <code>ByteArrayOutputStream</code>.
 */
public class MemoryArchive {
    /**
     * This one buffer is shared by every stream from getOutStream(), so writes append in call
     * order.
     */
    private ByteArrayOutputStream mOutBytes; // Accumulate written bytes
    private ObjectArchiveStream mOutStream;
    private ObjectRestoreStream mInStream;
    private Storable mTheObj;

    public MemoryArchive() {
        mOutBytes = new ByteArrayOutputStream();
    }

    /**
     * Get a new output stream for writing data to memory. All output streams
     * write into the same underlying memory buffer.
     */
    public ObjectArchiveStream getOutStream() throws IOException {
        // Each call wraps the same buffer, so bytes from earlier streams stay in front of anything
        // this stream writes.
        mOutStream = new ObjectArchiveStream(mOutBytes);
        return mOutStream;
    }

    /**
     * Get the input stream for reading data from memory. The stream reads a copy
     * of the bytes written so far.
     */
    public ObjectRestoreStream getInStream() throws IOException {
        // This is a snapshot: bytes written after this call are not seen by the returned stream.
        return new ObjectRestoreStream(new ByteArrayInputStream(mOutBytes.toByteArray()));
    }

    /**
     * Get the current size of the stored data in bytes.
     */
    public int getSize() {
        // Counts every byte written through all output streams, not just the latest one.
        return mOutBytes.size();
    }

    /**
     * Given a storable object, archive it to memory and return an 'ObjectRestoreStream'
     * containing the archive. This is a quick method that simply does it all in
     * one simple function.
     *
     * @param obj         The Object to archive.
     * @param nameSpaceID the key passed on to <code>writeComplexObject</code>
     * @return Object input stream that will restore the new object, or <code>null</code> if archiving failed.
     */
    public ObjectRestoreStream makeArchive(Storable obj, int nameSpaceID) {
        // Create output stream for writing data to memory and archive in
        // accordance with the storable object
        ObjectRestoreStream espyInStream = null;
        // On IOException or ClassNotFoundException the trace is printed and null is returned. A
        // second call appends after the first archive, and the returned stream starts at the new one.
        try {
            int start = mOutBytes.size();
            ObjectArchiveStream espyOut = getOutStream();
            mTheObj = obj;
            espyOut.writeComplexObject(obj, nameSpaceID);
            // Closed before the copy is taken; the copy holds only bytes already in
            // mOutBytes.
            espyOut.close();
            byte[] bytes = mOutBytes.toByteArray();
            espyInStream = new ObjectRestoreStream(new ByteArrayInputStream(bytes, start, bytes.length - start));
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }

        return espyInStream;
    }

}
