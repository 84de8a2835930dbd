/*
 * Abstract archivable product that ties a name key to its owning Manufacturer, a TemplateDB and a
 * prosthesis list. Display names come first from the TemplateDB's resource bundle ("product_name",
 * "manufacturer_name") and otherwise fall back to the key or the manufacturer's own name;
 * generateReportTitle joins them through this package's shared bundle. Version, expiry,
 * compatibility and resource queries all go through mTemplateDB, so they need it set first.
 * Archiving writes the optional name under 2000001 and then the TemplateDB; after restore,
 * restoreToAction must run to attach the manufacturer and hand this product to the TemplateDB.
 */
package com.dranora.ortho.manufacturer;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.Archivable;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.lang.ResourceBundleAccess;
import com.dranora.ortho.prosthesis.prosthesistype.ProsthesisTypeContainer;
import com.dranora.templatedb.TemplateConstants;
import com.dranora.templatedb.TemplateLib;

import java.io.IOException;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A Product is another key classification point for determining the display location of a template.
 * Information for a Product comes from TemplateDB objects.
 *
 * Product.java
 *
 */
public abstract class Product
    implements TemplateConstants, DranoRaArchivable, Serializable, MTLDisposable, Archivable {

    /**
     * Shared bundle holding the report-title patterns, separate from each product's own bundle
     * reached through getResourceAccess.
     */
    private static final OVResourceBundle mResBundle =
        OVResourceBundle.getBundle("com.dranora.ortho.manufacturer.ResBundle");

    public static final String TOTAL_KNEE_REPLACEMENT =
            TemplatingActivity.TOTAL_KNEE_REPLACEMENT.getKey();

    public static final String PARTIAL_KNEE_REPLACEMENT =
            TemplatingActivity.PARTIAL_KNEE_REPLACEMENT.getKey();

    /**
     * Transient and not among the archived data, so it stays null until assigned elsewhere;
     * generateReportTitle and dispose both cope with null.
     */
    protected transient ProsthesisList mProsthesisList;
    /**
     * In this class it is set only by restoreObjectArchiveData; the constructors leave it null,
     * yet most accessors dereference it without a check.
     */
    protected TemplateDB mTemplateDB;
    /**
     * Serves as the key returned by getKey and as the last fallback for the display name.
     */
    protected String mProductName;

    private Manufacturer mMfr;
    private transient ProductItem mProductItem;

    public static final String PROSTHESIS_FILENAME_SUFFIX = ".txt";

    /**
     * Only the product name is taken from db; mTemplateDB is not set here.
     */
    public Product(TemplateLib db, Manufacturer mfr) {
        mMfr    = mfr;
        mProductName = db.getProductName();
    }

    public Product() {
    }

    protected void setProductItem(ProductItem pi) {
        mProductItem = pi;
    }

    protected ProductItem getProductItem() {
        return mProductItem;
    }

    //--MTLDisposable Interface
    @Override
    public void dispose() {
        // The list is disposed before the fields are cleared; after this, any method that goes
        // through mTemplateDB or the manufacturer must not be called.
        DisposeUtils.dispose(new MTLDisposable[]{mProsthesisList});

        mProsthesisList = null;
        mTemplateDB = null;
        mProductItem = null;
        mMfr = null;
    }

    public ProsthesisList getProsthesisList() {
         return mProsthesisList;
    }

    public Manufacturer getManufacturer() {
        return mMfr;
    }

    public final TemplateDB getTemplateDB() {
        return mTemplateDB;
    }

    @Override
    public String toString() {
        // Resolves the localized name, so it consults the resource bundle and needs mTemplateDB
        // set.
        return "<Product>:" + getNameI18N();
    }

    public String getKey() {
        return mProductName;
    }

    /**
     * Null when the bundle is unavailable or lacks "product_name"; callers use that null to pick
     * their fallback.
     */
    private String getProductNameFromOVTBundle() {
        String name = null;
        ResourceBundle resourceBundle = this.getResourceAccess().getResbundle();
        if(resourceBundle != null) {
            try {
                name = resourceBundle.getString("product_name");
            }
            catch (MissingResourceException ignore) {
            }
        }

        return name;
    }

    public String getNameI18N() {
        String productName = getProductNameFromOVTBundle();
        // If we found a valid name we'll use it, otherwise revert to the product name key
        if (productName == null) {
            productName = this.getKey();
        }

        return productName;
    }

    public String getManufacturerNameI18N() {
        String mfrName = null;
        ResourceBundle resourceBundle = this.getResourceAccess().getResbundle();
        if(resourceBundle != null) {
            try {
                mfrName = resourceBundle.getString("manufacturer_name");
            }
            catch (MissingResourceException ignore) {
            }
        }

        // If manufacturer_name is not available from resource 
        // bundle, then get it from manufacturer
        if (mfrName == null) {
            // Needs the manufacturer, set by the first constructor or by restoreToAction.
            mfrName = getManufacturer().getNameI18N();
        }

        return mfrName;
    }

    /**
     * This method generates and returns the report title for the current product. 
     *
     * @param prosthesisTypeContainer            prosthesis type container of the product
     *
     * @return report title
     */
    public String generateReportTitle(ProsthesisTypeContainer prosthesisTypeContainer) {
        String title = null;

        // Unlike getNameI18N this does not fall back to the key, so without a bundle name the
        // method returns null.
        String productName = getProductNameFromOVTBundle();

        // Generate title if product name is available
        if (productName != null) {
            I18NString productNameString = I18NString.getI18NString(productName);
            I18NString manufacturerNameString = 
                    I18NString.getI18NString(getManufacturerNameI18N());

            ProsthesisList prosthesisList = getProsthesisList();
            // A null list or one with a single prosthesis uses the two-argument title; two or more
            // add the prosthesis type as a third argument.
            if (prosthesisList != null && prosthesisList.size() >= 2) {
                // This case needs to lay out the Prosthesis Type as well,
                // if there is more than one Prosthesis 
                I18NString prosthesisTypeString = 
                        I18NString.getI18NString(prosthesisTypeContainer.getProsthesisTypeI18N());
    
                // Arguments go in the order manufacturer, product, prosthesis type.
                title = mResBundle.getString("Manufacturer_Product_Prosthesis_Title", 
                                            new I18NString[]{
                                                            manufacturerNameString, 
                                                            productNameString,
                                                            prosthesisTypeString
                                            });
            } else {
                // No prosthesis type in title
                title = mResBundle.getString("Manufacturer_Product_Title", new I18NString[]{
                    manufacturerNameString, productNameString
                });
            }
        }
        return title;
    }

    public int getCompatibilityVersion() {
        return mTemplateDB.getCompatibilityVersion();
    }

    public final boolean hasGeneratedDrawings() {
        return mTemplateDB.hasGeneratedDrawings();
    }

    /**
     * This method is to indicate if this product
     * contained in a universal template.
     *
     * @return false unless overridden
     */
    public boolean isUniversal() {
        return false;
    }

    public String getVersion() {
        return TemplateLib.generateVersionString(mTemplateDB.getMTLVersion());
    }

    //---TemplateDB version methods
    public Date getExpirationDateAsDate() {
        return mTemplateDB.getExpiryCalendar().getTime();
    }

    public String getExpirationDate() {
        Calendar pCal = mTemplateDB.getExpiryCalendar();
        // Formatted with the current language's date format, so the same expiry reads differently
        // per locale.
        DateFormat fmt = LocaleFactory.getLanguageInstance().getDateInstance();
        return fmt.format(pCal.getTime());
    }

    public final ResourceBundleAccess getResourceAccess() {
        return mTemplateDB.getResourceAccess();
    }

    // Does nothing
    protected final void setResourceBundle(String reseourceBundlePath) {

    }
    //--------DranoRaArchivable interface

    /**
     * @inheritDoc
     */
    @Override
    @SuppressWarnings("unchecked")
    public void saveObjectArchive(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException {
        // Writes this object as a plugin class under ID 2000000; its fields follow through
        // saveObjectArchiveData.
        save.writePluginClassObject(this, 2000000);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException {
        // The name is optional in the archive; when absent, restore leaves mProductName as it was.
        if(mProductName != null) {
            save.writeSimpleObject(mProductName, 2000001);
        }
        // The TemplateDB is written as a nested object and must be non-null here.
        mTemplateDB.saveObjectArchive(save);
    }

    /**
     * @inheritDoc
     */
    @Override
    public final void restoreObjectArchive(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException {
        // With assertions off this does nothing; field restoration goes through
        // restoreObjectArchiveData.
        assert false : "Method should never be called as of Mars - AB";
    }

    /**
     * @inheritDoc
     */
    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException {
        // 2000001 carries the name, 2000002 is skipped as a known object, 7000000 builds the
        // TemplateDB, and any other ID is skipped so unknown entries do not stop the restore.
        switch(restore.getClassID()) {
            case 2000001:
                mProductName = restore.readString();
                break;
            case 2000002:
                restore.skipKnownObject();
                break;
            case 7000000:
                mTemplateDB = (TemplateDB)restore.makeRestoreObject();
                break;
            default:
                restore.skipObject();
                break;
        }
        
    }

    /**
     * @inheritDoc
     */
    @Override
    public void restoreToAction(Object restoringObject) {
        // The restoring parent must be a Manufacturer or the cast throws; mTemplateDB must already
        // be restored because this product is passed on to it.
        mMfr = (Manufacturer)restoringObject;
        mTemplateDB.restoreToAction(this);
    }

}// end of Product
