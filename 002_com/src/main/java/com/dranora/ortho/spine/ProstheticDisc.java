/*
 * A Disc implementation with no fields, built the same way as the biological disc, so only the
 * type tells the two apart.
 */
package com.dranora.ortho.spine;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;

import java.io.IOException;
import java.io.OptionalDataException;

public class ProstheticDisc implements Disc {
    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException { }

    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException { }

    /**
     * Every save and restore body is empty, so archiving writes nothing and restoring leaves the
     * object unchanged.
     */
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException,
                                                                            IOException { }
    public void restoreToAction(Object previousToDisplay) { }
}
