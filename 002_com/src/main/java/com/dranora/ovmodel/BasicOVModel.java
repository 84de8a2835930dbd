/*
 * A property container that creates its OVModelProperties only on the first request that allows
 * initialisation. Dispose drops them, so a later such request builds a new set.
 */
package com.dranora.ovmodel;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.gui.propertiesdialog.AbstractItemPropertiesContainer;
import com.dranora.gui.propertiesdialog.ItemProperties;

public class BasicOVModel
    extends AbstractItemPropertiesContainer
    implements OVModel {

    // The properties of the model.
    private OVModelProperties mProperties;

    /*
     * @see com.dranora.gui.propertiesdialog.ItemPropertiesContainer#getProperties(boolean)
     */
    @Override
    public synchronized ItemProperties getProperties(final boolean initialiseIfNotAlready) {
        // If this is asked with false before any set has been created, it returns null. The method
        // is synchronized so that two threads cannot both create a set, but dispose is not
        // synchronized.
        if (mProperties == null && initialiseIfNotAlready) {
            mProperties = new OVModelProperties();
        }
        return mProperties;
    }

    /*
     * @see com.dranora.ovmodel.OVModel#dispose()
     */
    public void dispose() {
        DisposeUtils.dispose(new MTLDisposable[] { mProperties });
        mProperties = null;
    }

}
