/*
 * A property set for OV models that archives itself under class ID -600001. That is the only
 * record BasicArchivableOVModel.restoreObjectArchiveData reads back into a model; other class IDs
 * are skipped there.
 */
package com.dranora.ovmodel;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.gui.propertiesdialog.ItemProperties;

import java.io.IOException;

public class OVModelProperties
    extends ItemProperties {

    public OVModelProperties() {
    }

    /*
     * @see com.dranora.gui.propertiesdialog.ItemProperties#saveObjectArchive(com.dranora.archive.ObjectArchiveStream)
     */
    @Override
    public void saveObjectArchive(final ObjectArchiveStream save)
                                                                 throws ClassNotFoundException,
                                                                 IOException {
        save.writeComplexObject(this, -600001);
    }
}
