package com.dranora.ortho.manufacturer;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.prosthesis.prosthesistype.ProsthesisTypeContainer;
import com.dranora.ortho.prosthesis.prosthesistype.ProsthesisTypeContainerParams;
import com.dranora.ortho.prosthesis.prosthesistype.ProsthesisTypeManager;
import com.dranora.resources.OVHolderLoaderType;
import com.dranora.resources.OVIconHolder;
import com.dranora.resources.ResourceLoaderJAR;

import java.io.IOException;
import java.io.OptionalDataException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Holds the list-level data of one Prosthesis: type container, product key, banner and planning
 * flag. It is archived as a complex object; on restore the container is rebuilt in restoreToAction
 * from the transient fields read by restoreObjectArchiveData.
 */
public class ProsthesisHeader
        implements Cloneable, DranoRaArchivable, MTLDisposable {


    /**
     * The prosthesis type container of this header.
     */
    private ProsthesisTypeContainer mProsthesisTypeContainter;

    /**
     * The product key to which this header belongs.
     */
    private String mProductKey;

    /**
     * The banner image for this prosthesis header.
     */
    private Icon mBanner;

    /**
     * Cached flag indicating whether or not planning is allowed with the
     * prosthesis under this header.
     */
    private boolean mPlanningAppropriate;

    /**
     * Resource bundle for getting the default banner image.
     */
    private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle(
            "com.dranora.ortho.manufacturer.ResImages");

    /**
     * Constructor from a prosthesis
     *
     * @param prosthesis prosthesis from which to construct
     */
    public ProsthesisHeader(Prosthesis prosthesis) {
        mProsthesisTypeContainter = prosthesis.getProsthesisTypeContainer();
        mProductKey = prosthesis.getProduct().getKey();
        // With the banner cache on, the banner is stored in BannerCache under the product key and
        // mBanner stays null. Without the cache, the header keeps the banner itself, or the
        // default image if the prosthesis has none. The cast requires the prosthesis banner to be
        // an ImageIcon.
        if (OVFeatureManager.getBannerCacheCheck()) {
            BannerCache.getInstance().saveBanner(getProductKey(), (ImageIcon) prosthesis.getProsthesisBanner());
        } else {
            mBanner = prosthesis.getProsthesisBanner();
            if (mBanner == null) {
                mBanner = getDefaultBannerImage();
            }
        }

        // Cached here so the planning flag can be read without loading the full prosthesis.
        mPlanningAppropriate = prosthesis.isPlanningAppropriate();
    }

    /**
     * Hollow constructor for serialization
     */
    public ProsthesisHeader() {
    }

    /**
     * Cleans up resources held by this ProsthesisHeader.
     */
    public void dispose() {
        // Also clears the restore temporaries. After this, calls that go through the container or
        // product key no longer have them.
        mProsthesisTypeContainter = null;
        mProductKey = null;
        mBanner = null;
        tProsthesisType = null;
        tKey = null;
        tProthesisNameI18N = null;
        tProthesisTooltipI18N = null;
    }

    /**
     * Returns the string representation of this ProsthesisHeader.
     *
     * @return The string form of this header.
     */
    public String toString() {
        // Needs the type container. A header from the hollow constructor has none until
        // restoreToAction has run.
        return "<ProsthesisHeader " + getProsthesisTypeContainer().getKey() + " >";
    }

    /**
     * Returns the ProsthesisTypeContainer representing this header.
     *
     * @return The ProsthesisTypeContainer.
     */
    public ProsthesisTypeContainer getProsthesisTypeContainer() {
        return mProsthesisTypeContainter;
    }

    /**
     * Method to indicate whether or not a prosthesis to which this
     * header belongs is currently active. For now, we make them
     * all active.
     *
     * @return TRUE if the prosthesis is active.
     */
    protected boolean isActive() {
        return true;
    }

    /**
     * Method to return a banner image for this prosthesis.
     *
     * @return The banner Icon.
     */
    public Icon getProsthesisBanner() {
        Icon returnIcon = null;
        // With the cache on, a product with no cached banner gets the default image, which is
        // never null. Without the cache, mBanner is returned as is and is null if no banner was
        // set or restored.
        if (OVFeatureManager.getBannerCacheCheck()) {
            returnIcon = BannerCache.getInstance().getBanner(getProductKey());
            if (returnIcon == null) {
                returnIcon = getDefaultBannerImage();
            }
            if (returnIcon == null) {
                if (mBanner == null) {
                    returnIcon = null;
                } else {
                    returnIcon = mBanner;
                }
            }
            return returnIcon;
        }
        return mBanner;
    }

    /**
     * Method to return whether planning is appropriate for the prosthesis
     * to which this header belongs.
     *
     * @return The planning flag (TRUE = appropriate).
     */
    public boolean isPlanningAppropriate() {
        return mPlanningAppropriate;
    }

    /**
     * Method to obtain the product key to which this header belongs.
     *
     * @return The product key.
     */
    public String getProductKey() {
        return mProductKey;
    }

    //////////////////////// PERSISTENCE METHODS ///////////////////////////////
    ////////////////////////////////////////////////////////////////////////////


    /**
     * Write this object to an object archive.
     *
     * @param save The write stream.
     */

    public void saveObjectArchive(ObjectArchiveStream save)
            throws ClassNotFoundException, IOException {
        // Class ID 100010100 marks a header record; its fields are written by
        // saveObjectArchiveData.
        save.writeComplexObject(this, PROSTHESIS_HEADER_ARC);
        // 100010100 == PROSTHESISHEADER
    }

    /**
     * Writes data specific to this header.
     *
     * @param save The object stream.
     */
    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws ClassNotFoundException, IOException {
        // Field IDs must match the cases in restoreObjectArchiveData. PRODUCT_KEY must be written
        // before BANNER, because the restore of the banner looks up the cache by product key. The
        // banner is taken from getProsthesisBanner, so with the cache on the cached or default
        // image is archived rather than the null mBanner. The type container must be set.
        save.writeBoolean(isPlanningAppropriate(), PROSTHESIS_HEADER_PLANNING_APRROPRIATE_ARC);
        // 100010160 == PLANNING_APPROPRIATE
        save.writeSimpleObject(mProductKey, PROSTHESIS_HEADER_PRODUCTKEY_ARC);
        // 100010130 == PRODUCT_KEY
        save.writeSimpleObject(getProsthesisBanner(), PROSTHESIS_HEADER_BANNER_ARC);
        // 100010150 == BANNER
        save.writeSimpleObject(mProsthesisTypeContainter.getProsthesisType().getArchiveString(), -200170);
        // -200170 == PROSTHESISTYPE
        save.writeSimpleObject(mProsthesisTypeContainter.getKey(), PROSTHESIS_HEADER_TYPE_KEY_ARC);
        // 100010170 == PROSTHESISTYPECONTAINER_KEY
        save.writeSimpleObject(mProsthesisTypeContainter.getProsthesisTypeI18NTooltip(), PROSTHESIS_HEADER_TYPE_I18NTOOLTIP_ARC);
        // 100010171 == PROSTHESISTYPECONTAINER_TOOLTIP_KEY
        save.writeSimpleObject(mProsthesisTypeContainter.getProsthesisTypeI18N(), PROSTHESIS_HEADER_TYPE_I18NNAME_ARC);
        // 100010172 == PROSTHESISTYPECONTAINER_I18N_KEY
    }

    /**
     * Temporary archive keys for the prosthesis type container components
     * that will be used to reconstruct it on the action portion of the
     * restore.
     */
    private transient ProsthesisType tProsthesisType;
    private transient String tKey;
    private transient String tProthesisNameI18N;
    private transient String tProthesisTooltipI18N;

    /**
     * Restores the state of this object from the archive.
     *
     * @param restore The object stream.
     */
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws ClassNotFoundException, IOException, OptionalDataException {
        // Called once per archived record, chosen by its class ID. Unknown IDs are skipped, so
        // records this class does not handle do not stop the restore.
        switch (restore.getClassID()) {
            case -200170: // PROSTHESISTYPE
                // Maps the archive string written by saveObjectArchiveData back to the type.
                tProsthesisType = ProsthesisType.getProsthesisType(restore.readString());
                break;
            case PROSTHESIS_HEADER_PROSTHESISNAME_ARC: // PROSTHESIS_TYPE
                // the prosthesis name is mapped to the best matching
                // prosthesis type; the action portion of the restore
                // decides whether it is needed.
                String prosthesisName = restore.readString();
                tProsthesisType = ProsthesisType.getProsthesisTypeFromProsthesisName(prosthesisName);
                break;
            case PROSTHESIS_HEADER_PRODUCTKEY_ARC: // PRODUCT_KEY
                mProductKey = restore.readString();
                break;
            case PROSTHESIS_HEADER_PROCEDURENAMES_ARC: // PRODUCT_NAME
                // The product name record is not kept; the key serves as the name.
                restore.skipKnownObject();
                break;
            case PROSTHESIS_HEADER_BANNER_ARC: // BANNER
                // With the banner cache in place, a banner already cached is
                // skipped and any other one is stored in the cache. Without
                // the cache, the banner is restored into this header.
                if (OVFeatureManager.getBannerCacheCheck()) {
                    // Relies on PRODUCT_KEY having come earlier in the stream; otherwise the cache
                    // is queried with a null key.
                    if (BannerCache.getInstance().exists(getProductKey())) {
                        BannerCache.getInstance().addToCache(getProductKey());
                        restore.skipObject();
                    } else {
                        // The archived banner must be an ImageIcon for this cast.
                        BannerCache.getInstance().saveBanner(getProductKey(), (ImageIcon) restore.readSimpleObject());
                    }
                } else {
                    mBanner = (Icon) restore.readSimpleObject();
                }
                break;
            case PROSTHESIS_HEADER_PLANNING_APRROPRIATE_ARC: // PLANNING_APPROPRIATE
                mPlanningAppropriate = restore.readBoolean();
                break;
            case PROSTHESIS_HEADER_TYPE_KEY_ARC: // PROSTHESISTYPECONTAINER_KEY
                tKey = restore.readString();
                break;
            case PROSTHESIS_HEADER_TYPE_I18NTOOLTIP_ARC: // PROSTHESISTYPECONTAINER_TOOLTIP_KEY
                tProthesisTooltipI18N = restore.readString();
                break;
            case PROSTHESIS_HEADER_TYPE_I18NNAME_ARC: // PROSTHESISTYPECONTAINER_I18N_KEY
                tProthesisNameI18N = restore.readString();
                break;
            default:
                restore.skipObject();
                break;
        }
    }

    /**
     * Crafts the ProsthesisTypeContainer for this object during
     * the action portion of the restore.
     *
     * @param obj The object stream.
     */
    public void restoreToAction(Object obj) {
        // Only UNKNOWN or NOT_SET types get a container built from the archived key and I18N
        // strings. Any other value, including null when no type record was read, is passed to
        // getContainer.
        if (tProsthesisType == ProsthesisType.UNKNOWN ||
                tProsthesisType == ProsthesisType.NOT_SET) {
            ProsthesisTypeContainerParams params =
                    new PHProsthesisTypeContainerParams(this);
            mProsthesisTypeContainter =
                    ProsthesisTypeManager.generateContainer(params);
        } else {
            mProsthesisTypeContainter =
                    ProsthesisTypeManager.getContainer(tProsthesisType);
        }
    }

    /**
     * Method to obtain the default banner image for a prosthesis when a
     * specific banner is not provided.
     *
     * @return The default banner image.
     */
    static public ImageIcon getDefaultBannerImage() {
        // Loaded immediately (NOW). If the image cannot be loaded, a blank 315 x 48 RGB image is
        // returned, so this never returns null.
        String imageName = mImgBundle.getString("icons_banners_notfound");
        OVIconHolder resourceHolder =
                ResourceLoaderJAR.getResourceAsIconHolder(
                        imageName, OVHolderLoaderType.NOW);
        ImageIcon imageIcon = resourceHolder.getIcon();
        if (imageIcon == null) {
            java.awt.image.BufferedImage image =
                    new java.awt.image.BufferedImage(315, 48,
                            java.awt.image.BufferedImage.TYPE_INT_RGB);
            imageIcon = new ImageIcon(image);
        }
        return imageIcon;
    }

    /**
     * Small class to implement the ProsthesisTypeContainerParams interface
     * to be used for the restore process when our type is unknown or not
     * set.
     */

    private static class PHProsthesisTypeContainerParams
            implements ProsthesisTypeContainerParams {
        // our parent
        private final ProsthesisHeader mParent;

        /**
         * Crafts a new container with the given parent.
         *
         * @param parent The ProsthesisHeader parent.
         */
        private PHProsthesisTypeContainerParams(ProsthesisHeader parent) {
            // The asserts run only with assertions enabled. Build this only after the key, tooltip
            // and name records were restored. The getters read the parent's fields each time, so a
            // later dispose of the parent clears what they return.
            mParent = parent;
            assert mParent.tKey != null;
            assert mParent.tProthesisTooltipI18N != null;
            assert mParent.tProthesisNameI18N != null;
        }

        /**
         * Method to obtain the container key.
         *
         * @return The key to the container.
         */
        public String getProsthesisTypeKey() {
            return mParent.tKey;
        }

        /**
         * Method to obtain the I18N name key for the container.
         *
         * @return The key to the container I18N name value.
         */
        public String getProsthesisTypeI18NName() {
            return mParent.tProthesisNameI18N;
        }

        /**
         * Method to obtain the I18N tooltip key for the container.
         *
         * @return The key to the container I18N tooltip value.
         */
        public String getProsthesisTypeI18NToolTip() {
            return mParent.tProthesisTooltipI18N;
        }
    }
}
