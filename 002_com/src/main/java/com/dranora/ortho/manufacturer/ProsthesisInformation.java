/*
 * Holds a product key and a version, built from a "key:version" string, from both values, or from
 * an archive restore. Saving writes the version as separate major, minor, patch and release-type
 * records plus the key. Restoring gathers those records into transient fields, and restoreToAction
 * must run afterwards to assemble mVersion from them. Equality compares key and version, while
 * hashCode throws, so instances cannot be used as hash keys.
 */
package com.dranora.ortho.manufacturer;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.pellarix.common.versioning.VersionUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.util.VersionTranslator;

import java.io.IOException;
import java.io.OptionalDataException;

public class ProsthesisInformation implements DranoRaArchivable {
    private String mProductKey = null;
    private Version mVersion;

    /**
     * For "knee:1.2.3" the key becomes "knee" and "1.2.3" is parsed as the version. With no colon,
     * or a colon at index 0 as in ":1.2", the whole string stays the key and mVersion stays null.
     */
    public ProsthesisInformation(String infoString) {
        mProductKey = infoString;

        int sepIndex = infoString.indexOf(":");
        if (sepIndex > 0) {
            // get the product key
            mProductKey = infoString.substring(0, sepIndex);

            // rest is the version string
            String versionString = infoString.substring(sepIndex + 1,
                    infoString.length());
            try {
                mVersion = VersionUtils.parseVersion(versionString);
            } catch (VersionUtils.VersionFormatException ex) {
                // A bad version string becomes an unchecked exception carrying the text and the
                // parse error as its cause.
                throw new IllegalStateException("Unable to parse VersionString: " + versionString, ex);
            }
        }
    }

    public ProsthesisInformation(String productKey, Version version) {
        mProductKey = productKey;
        mVersion = version;
    }

    public ProsthesisInformation() {
    }

    public String getProductKey() {
        return mProductKey;
    }

    public String getProductName() {
        return mProductKey;
    }

    public Version getVersion() {
        return mVersion;
    }

    public boolean equals(Object object) {
        boolean equals = false;
        if (object instanceof ProsthesisInformation) {
            ProsthesisInformation pi = (ProsthesisInformation) object;
            // Both parts must match; compareVersions yields 0 for equal versions. This object's
            // key and version must be non-null, because both are dereferenced.
            equals = compareKeys(pi) && compareVersions(pi) == 0;
        }
        return equals;
    }

    public int hashCode() {
        throw new UnsupportedOperationException(
                "ProsthesisInformations do not support hash codes");
    }

    protected boolean compareKeys(ProsthesisInformation thisInfo) {
        // The comparison is case-sensitive.
        return getProductKey().equals(thisInfo.getProductKey());
    }

    protected int compareVersions(ProsthesisInformation thisInfo) {
        return getVersion().compareTo(thisInfo.getVersion());
    }

    public String toString() {
        // Gives the same "key:version" form the string constructor parses; a null version prints
        // as "null".
        return mProductKey + ":" + mVersion;
    }


    //////////// PERSISTENCE METHODS ////////////////////////////
    ////////////////////////////////////////////////////////////

    /**
     * Write this object to an object archive.
     * <p/>
     * The prosthesis information contains the product key and the version
     * components.
     */
    public void saveObjectArchive(ObjectArchiveStream save)
            throws ClassNotFoundException, IOException {
        save.writeComplexObject(this, PROSTHESIS_INFORMATION_ARC); // PROSTHESISINFORMATION
    }

    /**
     * Needs mVersion to be set, either by a constructor or by restoreToAction, before saving.
     */
    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws ClassNotFoundException, IOException {
        save.writeInt(mVersion.getMajorVersion(), PROSTHESIS_INFORMATION_VMAJOR_ARC); // MAJOR_VERSION
        save.writeInt(mVersion.getMinorVersion(), PROSTHESIS_INFORMATION_VMINOR_ARC); // MINOR_VERSION
        save.writeInt(mVersion.getPatchVersion(), PROSTHESIS_INFORMATION_VPATCH_ARC); // PATCH_VERSION
        save.writeSimpleObject(mVersion.getType().name(), PROSTHESIS_INFORMATION_VTYPE_ARC); // RELEASE_TYPE
        save.writeSimpleObject(mProductKey, PROSTHESIS_INFORMATION_NAME_ARC); // PRODUCT_KEY
    }

    /**************************************
     * RESTORE TEMPORARIES
     **************************************/
    private transient int mRestoredVersionMajor;
    /**
     * These keep the version parts between the record callbacks and restoreToAction; a part with
     * no record stays 0, or null for the type.
     */
    private transient int mRestoredVersionMinor;
    private transient int mRestoredVersionPatch;
    private transient String mRestoredVersionType;

    /**
     * restores the object from an archive.
     */
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws ClassNotFoundException, IOException, OptionalDataException {
        switch (restore.getClassID()) {
            // A whole version object record is unpacked into the same temporaries as the separate
            // records, so restoreToAction builds the version the same way for both layouts.
            case -400000: // VERSIONOBJECT
                VersionTranslator vt =
                        restore.restoreObjectReference(new VersionTranslator(0, 0, 0));
                mRestoredVersionMajor = vt.getMajor();
                mRestoredVersionMinor = vt.getMinor();
                mRestoredVersionPatch = vt.getPatch();
                mRestoredVersionType = vt.getReleaseTypeString();
                break;

            case PROSTHESIS_INFORMATION_NAME_ARC: // PRODUCT_KEY
                mProductKey = restore.readString();
                break;

            case PROSTHESIS_INFORMATION_VMAJOR_ARC: // MAJOR_VERSION
                mRestoredVersionMajor = restore.readInt();
                break;

            case PROSTHESIS_INFORMATION_VMINOR_ARC: // MINOR_VERSION
                mRestoredVersionMinor = restore.readInt();
                break;

            case PROSTHESIS_INFORMATION_VPATCH_ARC: // PATCH_VERSION
                mRestoredVersionPatch = restore.readInt();
                break;

            case PROSTHESIS_INFORMATION_VTYPE_ARC: // RELEASE_TYPE
                mRestoredVersionType = restore.readString();
                break;

            default:
                // skip unknown objects
                restore.skipObject();
                break;
        }
    }

    /**
     * Builds the version from the restored components when the restore is complete.
     */
    public void restoreToAction(Object o) {
        Version.Type type = Version.Type.FINAL; // used when the type cannot be parsed
        try {
            type = VersionUtils.parseVersionType(mRestoredVersionType);
        } catch (Exception e) {
            // else we can't parse
        }
        // Always replaces mVersion, even if no version records were read, in which case the
        // numbers are 0.
        mVersion = VersionFactory.createVersion(mRestoredVersionMajor, mRestoredVersionMinor, mRestoredVersionPatch, type);
    }

}
