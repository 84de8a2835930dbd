/*
 * Adds archive saving and restoring to the lazily created model properties. Saving writes the
 * model under class ID -600000 and its data as the properties object, which OVModelProperties
 * writes under -600001. Restoring reads that -600001 record into a fresh OVModelProperties and
 * copies its entries into the model's own properties.
 */
package com.dranora.ovmodel;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.gui.propertiesdialog.ItemProperties;

import java.io.IOException;
import java.io.OptionalDataException;

public class BasicArchivableOVModel
    extends BasicOVModel
    implements ArchivableOVModel {

    public void saveObjectArchive(final ObjectArchiveStream save)
                                                                 throws IOException,
                                                                 ClassNotFoundException {
        save.writeComplexObject(this, -600000);
    }

    public void saveObjectArchiveData(final ObjectArchiveStream save)
                                                                     throws IOException,
                                                                     ClassNotFoundException {
        final ItemProperties properties = getProperties();
        properties.saveObjectArchive(save);
    }

    public void restoreObjectArchiveData(final ObjectRestoreStream restore)
                                                                           throws OptionalDataException,
                                                                           ClassNotFoundException,
                                                                           IOException {

        // Only the properties record is read. Any other class ID is skipped, so unrelated records
        // in the stream do not stop the restore.
        switch (restore.getClassID()) {
        case -600001: {
            final ItemProperties properties = getProperties();
            final ItemProperties restoreProperties =
                restore.restoreObjectReference(new OVModelProperties());
            properties.copyEntries(restoreProperties, false);
        }
            break;

        default:
            restore.skipObject();
            break;
        }
    }
    
    /**
     * The argument is not used; the properties act on this model instead.
     */
    public void restoreToAction(final Object ignored) {
        getProperties().restoreToAction(this);
    }    

}
