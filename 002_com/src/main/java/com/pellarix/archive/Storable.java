package com.pellarix.archive;

import com.dranora.archive.ObjectArchiveStream;

import java.io.IOException;

/**
 * A non-transient object that can be saved on an <code>ObjectArchiveStream</code>.
 */
public interface Storable {

    /**
     * Writes this object's state to the stream for later restoration.
     */
    public void saveObjectArchiveData(ObjectArchiveStream stream)
    throws IOException, ClassNotFoundException;

}
