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

/**
 * Holds a product's compatibility either as a build range (min and/or max Version) or, when
 * neither bound is set, as a single legacy integer version.
 */
public class ProductCompatibility implements DranoRaArchivable {
    private Version mBuildMin;
    private Version mBuildMax;
    private int     mOldVersion;

    //----Constructor
    public ProductCompatibility(Version min, Version max, int version) {
        mBuildMin = min;
        mBuildMax = max;
        mOldVersion = version;
    }

    public ProductCompatibility() {
    }

    /**
     * A null code and any code outside 101 to 103 both give FINAL. For example, 102 gives ALPHA
     * and 104 gives FINAL.
     */
    private static Version.Type convertToType(Integer releaseType) {
        Version.Type type;

        if(releaseType == null) {
            type = Version.Type.FINAL;
        }
        else {
            switch(releaseType) {
                case 101: type = Version.Type.DEVELOPMENT;
                         break;
                case 102: type = Version.Type.ALPHA;
                        break;
                case 103: type = Version.Type.BETA;
                        break;
                default:  type = Version.Type.FINAL;
                        break;
            }
        }

        return type;
    }

    /*
     * The patch component is left out of the string when it is zero.
     */
    private static String getDisplayString(Version version) {
        String build;

        if (version.getPatchVersion() == 0) {
            build = VersionUtils.getVersionString(version, true, true, false, false);
        }
        else {
            build = VersionUtils.getVersionString(version, true, true, true, false);
        }
        return build;
    }

    /*
     * Uses the Min and/or Max build versions if defined, otherwise the old compatibility version.
     */
    public String getDisplayString() {
        // Example results are "b<min>[mn]", "b<min>[mn] b<max>[mx]", or "v5" for legacy version 5.
        // The legacy version shows only when no bound is set.
        String text = "";

        if (mBuildMin != null) {
            text += "b" + getDisplayString(mBuildMin) + "[mn]";
        }

        if(mBuildMax != null) {
            if(text.length() > 0) {
                text += " ";
            }
            text += "b" + getDisplayString(mBuildMax) + "[mx]";
        }

        if(text.length() == 0) {
            text += "v" + mOldVersion;
        }

        return text;
    }

    @Override
    public String toString() {
        return getDisplayString();
    }


    /**
     * Checks the given build number against the Min/Max build range or, when no range is
     * defined, the old compatibility version against the given legacy range.
     *
     * @param currentPluginVersion
     * @param actualMinimum
     * @param actualMaximum
     *
     * @return 0 when plugin is to be shown,
     *         -1 means should not be shown  in selection screen and to be demoted out
     *         1  means should not be shown in selection screen and to be promoted up
     */
    public int isValid(String currentPluginVersion, int actualMinimum, int actualMaximum) {
        // Legacy bounds are inclusive. With a range of 3 to 5, version 5 gives 0, version 2 gives
        // -1, and version 6 gives 1.
        int retVal = 0;

        // Old way of doing things
        if (mBuildMin == null && mBuildMax == null) {

            // If plugin's compatible version is smaller than current MIN application version, return -1
            if (mOldVersion < actualMinimum) {
                retVal = -1;
            }
            // If plugin's compatible version is bigger than current MAX application version, return 1, we
            // need to bump above in the tree
            else if (mOldVersion > actualMaximum) {
                retVal = 1;
            }
        }

        else {
            // The plugin version string is rebuilt as a Version with its release type, so it
            // compares against the bounds on the same terms.
            VersionTranslator max = new VersionTranslator(currentPluginVersion);
            Version.Type type = convertToType(max.getReleaseType());

            Version current = VersionFactory.createVersion(max.getMajor(), max.getMinor(),
                                                                max.getPatch(), type);


            // Compare with mBuildMin if it is defined
            if (mBuildMin != null) {
                // If plugin's compatible version is bigger than current application version, return 1
                // We need to bump above in the tree
                retVal = (mBuildMin.compareTo(current) > 0) ? 1 : 0;
            }

            // Compare with mBuildMax if it is defined and the minimum check passed
            if (mBuildMax != null && retVal == 0) {
                // If plugin's compatible version is smaller than current application version, return -1,
                // we need to put out at the bottom of the tree
                retVal = (mBuildMax.compareTo(current) < 0) ? -1 : 0;
            }
        }

        return retVal;
    }

    //----DranoRaArchivable
    @Override
    public void saveObjectArchive(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException {
        save.writeComplexObject(this, PRODUCT_COMPATIBILITY_ARC);
    }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException {
        // The legacy version is always written, even when a build range exists. Bounds are written
        // only when set, with all four string flags enabled.
        save.writeInt(mOldVersion, PRODUCT_COMPATIBILITY_VERSION_ARC);
        if(mBuildMin != null) {
            String min = VersionUtils.getVersionString(mBuildMin, true, true, true, true);
            save.writeSimpleObject(min, PRODUCT_COMPATIBILITY_BUILD_MIN_ARC);
        }
        if(mBuildMax != null) {
            String max = VersionUtils.getVersionString(mBuildMax, true, true, true, true);
            save.writeSimpleObject(max, PRODUCT_COMPATIBILITY_BUILD_MAX_ARC);
        }
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException {
        switch(restore.getClassID()) {
            case PRODUCT_COMPATIBILITY_ARC:
                // The object's own ID carries no data.
                break;
            case PRODUCT_COMPATIBILITY_BUILD_MIN_ARC:
                String minStr = restore.readString();
                try {
                    mBuildMin = VersionUtils.parseVersion(minStr);
                } catch (VersionUtils.VersionFormatException e) {
                    // An unparsable bound aborts the restore rather than leaving that bound unset,
                    // which would silently widen the range.
                    throw new IllegalStateException("Unable to restore Minimum build", e);
                }
                break;
            case PRODUCT_COMPATIBILITY_BUILD_MAX_ARC:
                String maxStr = restore.readString();
                try {
                    mBuildMax = VersionUtils.parseVersion(maxStr);
                } catch (VersionUtils.VersionFormatException e) {
                    throw new IllegalStateException("Unable to restore Maximum build", e);
                }
                break;
            case PRODUCT_COMPATIBILITY_VERSION_ARC:
                mOldVersion = restore.readInt();
                break;
            default:
                // Unknown IDs are skipped so the remaining fields still restore.
                restore.skipObject();
                break;
        }
    }

    @Override
    public void restoreToAction(Object restoringObject) {

    }


}// end of ProductCompatibility
