package com.pellarix.common.util.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies data between streams.
 */
public final class MTLFileCopy
{
    private static final int BUFFER_SIZE = 8192;

    // ---- Init ----------------------------------------------

    private MTLFileCopy()
    {
    }

    // ---- Methods -------------------------------------------

    /**
     * Copy everything from the input stream to the output stream. Neither
     * stream is closed; the output stream is flushed.
     * @param in  stream to read until its end
     * @param out stream to write to
     * @throws IOException if reading or writing fails
     */
    public static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, read);
        }
        out.flush();
    }
}
