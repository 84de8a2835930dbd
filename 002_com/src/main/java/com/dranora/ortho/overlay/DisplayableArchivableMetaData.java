package com.dranora.ortho.overlay;

import com.pellarix.archive.ArchivableMetaData;
import com.pellarix.archive.ArchivableType;

/**
 * Immutable archiving description for a displayable. With the one-argument constructor there is no
 * factory or archive key, and both getters throw. This is the case for NON_ARCHIVABLE and PLUGIN.
 */
public class DisplayableArchivableMetaData implements ArchivableMetaData {
    public final static ArchivableMetaData NON_ARCHIVABLE = new DisplayableArchivableMetaData(ArchivableType.NOT_ARCHIVABLE);
    public final static ArchivableMetaData PLUGIN = new DisplayableArchivableMetaData(ArchivableType.PLUGIN);
    private final ArchivableType mArchivableType;
    /**
     * Boxed types are used so that null can mark an absent key.
     */
    private final Integer mFactoryKey;
    private final Integer mArchiveKey;
    
    public DisplayableArchivableMetaData(final ArchivableType archivableType) {
        super();

        mArchivableType = archivableType;
        mFactoryKey = null;
        mArchiveKey = null;
    }
    
    public DisplayableArchivableMetaData(final ArchivableType archivableType, final int factoryKey, final int archiveKeyForDisplayable) {
        super();

        mArchivableType = archivableType;
        mFactoryKey = factoryKey;
        mArchiveKey = archiveKeyForDisplayable;
    }

    /**
     * Gets the archive key for the Displayable which wraps this meta data.
     * @return the archive key for the Displayable which wraps this meta data.
     * @throws UnsupportedOperationException if this is not applicable to the bound Displayable.
     */
    @Override
    public int getArchiveKey() throws UnsupportedOperationException {
        // No default value is returned. An absent key always throws, naming the archivable type.
        if (mArchiveKey == null) {
            throw new UnsupportedOperationException("Not supported for this: " + getArchivableType());
        }
        else {
            return mArchiveKey.intValue();
        }
    }

    /**
     * Gets a integer key representing the factory type that the owning bound {@link Displayable} was loaded from.
     * @return the integer value of the type used to load a displayable
     * @throws UnsupportedOperationException if this is not applicable to the bound Displayable.
     */
    @Override
    public int getFactoryType() throws UnsupportedOperationException {
        // As with the archive key, an absent factory key throws instead of returning a value.
        if (mFactoryKey == null) {
            throw new UnsupportedOperationException("Not supported for this: " + getArchivableType());
        }
        else {
            return mFactoryKey.intValue();
        }
    }

    /**
     * Get the specific archivability type of this {@link Displayable}.
     * @return the ArchivableType for this object.
     */
    @Override
    public ArchivableType getArchivableType() {
        return mArchivableType;
    }
}
