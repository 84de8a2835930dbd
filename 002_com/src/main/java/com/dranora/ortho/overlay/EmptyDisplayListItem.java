/*
 * A display list item that draws, hits and stores nothing: it has no handles, always reports the
 * same empty boundary, misses every hit test and throws IllegalStateException on any properties
 * access. It can fill a DisplayListItem slot, but nothing may open a properties dialog on it.
 */
package com.dranora.ortho.overlay;

import com.pellarix.archive.ArchivableMetaData;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;

/**
 * Null object representing an empty display list item.
 */
public class EmptyDisplayListItem extends DisplayListItem {

    // ********************************************************************************************
    // * Fields

    private Boundary mEmptyBoundry = new Boundary();

    // ********************************************************************************************
    // * Construct and initialise

    public EmptyDisplayListItem() {
        // A zero-length array rather than null, so loops over mHandles run zero times.
        mHandles = new Handle[0];
    }

    // ********************************************************************************************
    // * Configuration

    protected void setDerived() {
        // Nothing to do
    }

    @Override
    protected Boundary updateBounds() {
        // The one Boundary created with this item is returned on every call, so anything added to
        // it stays for later calls.
        return mEmptyBoundry;
    }

    public int hitHandle(int x, int y) {
        // -1 is outside every index of the empty handle array, so no handle ever counts as hit.
        return -1;
    }

    public boolean hitMe(int x, int y) {
        return false;
    }

    // ********************************************************************************************
    // * Properties management

    @Override
    protected void initialiseProperties() {
        // Properties are never built for this item, so each properties path fails at once instead
        // of returning partial data.
        throw new IllegalStateException("Properties not available for EmptyDisplayListItem");
    }

    @Override
    protected void setupProperties() {
        throw new IllegalStateException("Properties not available for EmptyDisplayListItem");
    }

    public ItemProperties getProperties(boolean showIfInvisible) {
        throw new IllegalStateException("Properties not available for EmptyDisplayListItem");
    }

    // ********************************************************************************************
    // * MTLArchivable

    public ArchivableMetaData getArchivableMetaData() {
        return DisplayableArchivableMetaData.NON_ARCHIVABLE;
    }

    // ********************************************************************************************
    // * Help

    @Override
    public HelpContext getHelpContext() {
        return Help.NONE;
    }
}
