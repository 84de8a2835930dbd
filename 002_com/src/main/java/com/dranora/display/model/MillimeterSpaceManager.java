/*
 * Archivable, disposable type with no state. Saving writes only its own object under the
 * USER_SPACE_MGR_ARC tag, and dispose, data saving, data restore and restoreToAction all do
 * nothing.
 */
package com.dranora.display.model;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;

import java.io.IOException;
import java.io.OptionalDataException;

public class MillimeterSpaceManager implements DranoRaArchivable, MTLDisposable {
    public void dispose() {
    }

    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        save.writeComplexObject(this, USER_SPACE_MGR_ARC);
    }

    /**
     * There are no fields, so no data is written after the tag.
     */
    public void saveObjectArchiveData(ObjectArchiveStream save) throws ClassNotFoundException, IOException {
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws ClassNotFoundException, IOException, OptionalDataException {
    }

    /**
     * Ignores the owner it is given, because there is nothing to reattach.
     */
    public void restoreToAction(Object imageManager) {
    }
}
