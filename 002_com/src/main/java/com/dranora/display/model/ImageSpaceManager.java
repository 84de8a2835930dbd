/*
 * Holds a user-to-image OVTransform for the ImageManager that owns it, and archives only that
 * transform. The owner link is transient, so a restored instance has no parent until
 * restoreToAction supplies one. Restoring runs in two steps: restoreObjectArchiveData rebuilds the
 * transform from the stream, then restoreToAction reattaches the owner and passes the call on to
 * the transform.
 */
package com.dranora.display.model;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.geometry.OVTransform;

import java.io.IOException;
import java.io.OptionalDataException;

public class ImageSpaceManager implements DranoRaArchivable, MTLDisposable {
    /**
     * Not archived; it is set by the first constructor or by restoreToAction, and stays null after
     * the no-argument constructor until then.
     */
    private transient ImageManager mParentImageManager;
    private OVTransform mUser2Image = new OVTransform();

    public ImageSpaceManager(ImageManager imageManager) {
        mParentImageManager = imageManager;
    }

    /** For serialized instance factory method only */
    public ImageSpaceManager() {
    }

    /** interface method */
    public void dispose() {
        // After this, save and restore calls would reach a null transform, so they should come
        // before dispose.
        mUser2Image = null;
        // parent is not to be disposed, hands-off...
    }

    /** interface method */
    public void saveObjectArchive(ObjectArchiveStream save) throws ClassNotFoundException, IOException {
        save.writeComplexObject(this, IMAGE_SPACE_MGR_ARC);
    }

    /** interface method */
    public void saveObjectArchiveData(ObjectArchiveStream save) throws ClassNotFoundException, IOException {
        // parent weak reference instance. Do not save.
        mUser2Image.saveObjectArchive(save);
    }

    /** interface method */
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws ClassNotFoundException, IOException, OptionalDataException {
        // The stream reports which chunk comes next; anything other than the transform chunk is
        // skipped, so extra data in an archive does not stop the restore.
        int classID = restore.getClassID();
        switch(classID) {
            case 4330 : // transform chunk
                mUser2Image = restore.restoreObjectReference(new OVTransform());
            break;
            default :
                restore.skipObject();
            break;
        }
    }

    /** interface method */
    public void restoreToAction(Object imageManager) {
        mParentImageManager = (ImageManager)imageManager;
        // The transform gets null because it has no owner of its own to attach.
        mUser2Image.restoreToAction(null);
    }
}
