package com.dranora.display.model;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayableRestorer;
import com.dranora.display.api.DisplayableRestorerAccess;
import com.dranora.ortho.archive.DranoRaArchivable;

import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Archives a <CODE>Displayable</CODE> together with its type id, so that on restore the
 * data can be read into a <CODE>Displayable</CODE> instance supplied by the
 * <CODE>DisplayableRestorer</CODE> for that type.
 */
class DisplayableArchive implements DranoRaArchivable, MTLDisposable {

    private int mTypeID;

    private int mDisplayableArchiveKey;

    private Displayable mDisplayable;

    private DisplayableRestorerAccess mDisplayableRestorerAccess;

    /**
     * Creates an archive for saving the given displayable.
     *
     * @param displayable
     * @param type
     * @param displayableArchiveKey
     */
    public DisplayableArchive(Displayable displayable, int type, int displayableArchiveKey) {
        mTypeID = type;
        mDisplayableArchiveKey = displayableArchiveKey;
        mDisplayable = displayable;
    }

    /**
     * Creates an archive for restoring a displayable.
     *
     * @param displayableRestorerAccess
     */
    public DisplayableArchive(DisplayableRestorerAccess displayableRestorerAccess) {
        mDisplayableRestorerAccess = displayableRestorerAccess;
    }

    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        save.writeComplexObject(this, DISPLAYABLE_ARCHIVE_ARC);
    }

    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        // The type id is written first because restoring the displayable needs the type to choose
        // a restorer.
        save.writeInt(mTypeID, DISPLAYABLE_RESTORE_FACTORY_ARC);
        save.writeComplexObject(mDisplayable, mDisplayableArchiveKey);
    }

    /**
     * Restores the type id, or the displayable itself into an instance obtained
     * from the restorer for the type read earlier.
     *
     * @param restore
     * @throws OptionalDataException
     * @throws ClassNotFoundException
     * @throws IOException
     */
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        int classID = restore.getClassID();
        switch (classID) {
            case 20011:
                mTypeID = restore.readInt();
                break;
            default:
                // Any id other than 20011 is taken as the displayable's key. It relies on 20011
                // having been read earlier; otherwise the default type 0 is used.
                DisplayableRestorer displayableRestorer = mDisplayableRestorerAccess.getDisplayableRestorer(mTypeID);
                Displayable d = displayableRestorer.getDisplayableToRestoreInto(classID);
                mDisplayable = restore.restoreObjectReference(d);
                break;
        }
    }

    public void restoreToAction(Object o) {

    }


    public Displayable getRestoredDisplayable() {
        return mDisplayable;
    }

    public void dispose() {
        // Only drops the reference. The displayable itself is not disposed.
        mDisplayable = null;
    }
}
