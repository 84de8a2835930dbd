/*
 * Holds the summary data of one product template: its resource, manufacturer, product names, data
 * version, compatibility, species and prosthesis items. It is built either from a loaded template
 * library and product, or restored field by field from an archive. saveObjectArchiveData writes
 * each field under a numeric tag, and restoreObjectArchiveData reads them back one tag per call in
 * whatever order the stream gives them. restoreToAction must therefore run after all tags are
 * read, to settle the manufacturer and merge items from the older list layout. The restored file
 * size and modification time are compared with the live resource to decide whether the header is
 * stale.
 */
package com.dranora.ortho.manufacturer;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.versioning.Version;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteResourceInformation;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.templatedb.MfrTemplateLib;
import com.dranora.templatedb.TemplateLib;
import com.dranora.util.ValidityDate;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Summary information about a product template: its resource, manufacturer, version,
 * compatibility and the prosthesis headers it contains. The archived file size and
 * modification time are used to check whether the template is up-to-date.
 */
public class ProductHeader implements DranoRaArchivable, MTLDisposable {

    /**
     * Written into every archive; a restored header whose stored value differs is reported by
     * isCurrentHeaderVersion as not current.
     */
    public static final int HEADER_VERSION = 11;

    /**
     * Sentinel for a class size that was never supplied; the default constructor keeps it until
     * tag 100001600 is restored.
     */
    public static final int CLASSSIZE_NOTSET = -1;

    private RemoteResource mResource;
    private Manufacturer mManufacturer;
    private String mProductI18NName;
    private String mProductClassName;
    private int mClassSize = CLASSSIZE_NOTSET;

    private ValidityDate mExpirationDate;
    private String mProductNameKey;
    private final List<ProsthesisItem> mProsthesisItems;
    /**
     * Together with mFileSize, this is filled only from an archive. A header built by the first
     * constructor keeps -1 in both, so it will not match a resource whose information reports
     * other values.
     */
    private long mModificationDate = -1;
    private long mFileSize = -1;
    private ProductCompatibility mCompatibility;
    private Species mSpecies = Species.NOT_SET;

    private boolean mEncrypted;
    private int mHeaderVersion = HEADER_VERSION;
    private boolean mIsUniversal;
    private boolean mHasGeneratedDrawings;

    private int mDataVersionMajor, mDataVersionMinor;
    private String mDataVersionType;
    /**
     * Manufacturer name and package as read from the archive. restoreToAction uses them to
     * register an undefined manufacturer when the name was not found in ManufacturerList.
     */
    private String mRestoredMfrName;
    private String mRestoredMfrPackageName;
    private ProsthesisItemList tRestoredProsthesisItemList;  // Required for reading old non-archive version.

    public ProductHeader(ProductItem productItem, MfrTemplateLib mfrTemplateLib, Product product,
                         int classSize, boolean encrypted) {

        mResource = productItem.getOVTRemoteResource();
        mManufacturer = ManufacturerList.getManufacturer(mfrTemplateLib.getManufacturerName());
        mProductClassName = mfrTemplateLib.getProductClassName();
        mProductNameKey = mfrTemplateLib.getProductName();
        mProductI18NName = product.getNameI18N();
        String expiryDate = mfrTemplateLib.getExpirationDate();

        // A null or empty expiration string leaves mExpirationDate null. getExpirationDate then
        // returns null, and saveObjectArchiveData does not write tag 100000600.
        if (expiryDate != null && expiryDate.length() > 0) {
            mExpirationDate = new ValidityDate(expiryDate);
        }

        mDataVersionMajor = mfrTemplateLib.getDataVersion();
        mDataVersionMinor = mfrTemplateLib.getDataMinorVersion();
        mDataVersionType = mfrTemplateLib.getBuildVersion();
        mCompatibility = new ProductCompatibility(mfrTemplateLib.getCompatibilityBuildMin(),
                mfrTemplateLib.getCompatibilityBuildMax(), mfrTemplateLib.getCompatibilityVersion());
        mSpecies = mfrTemplateLib.getSpecies();

        mIsUniversal = product.isUniversal();
        mHasGeneratedDrawings = product.hasGeneratedDrawings();

        mProsthesisItems = new ArrayList<ProsthesisItem>();

        // Only the ProsthesisItem of each prosthesis is kept, in the product's list order, which
        // is also the order in which they are archived.
        for (Prosthesis prosthesis : product.getProsthesisList()) {
            mProsthesisItems.add(prosthesis.getProsthesisItem());
        }
        mEncrypted = encrypted;
        mClassSize = classSize;
    }

    public ProductHeader() { // default constructor - no version until restored from an archive
        mProsthesisItems = new ArrayList<ProsthesisItem>();
        // 0 never equals HEADER_VERSION, so a header restored without tag 100001900 counts as an
        // old header version.
        mHeaderVersion = 0;
    }

    /**
     * Disposes each prosthesis item and drops references. The list field is final, so it is
     * emptied rather than nulled, and class size, flags and version numbers are left as they are.
     */
    public void dispose() {
        if (mProsthesisItems != null) {
            for (ProsthesisItem prosthesisItem : mProsthesisItems) {
                prosthesisItem.dispose();
            }
            mProsthesisItems.clear();
        }
        mResource = null;
        mManufacturer = null;
        mProductI18NName = null;
        mProductClassName = null;
        mExpirationDate = null;
        mProductNameKey = null;
        mDataVersionType = null;
        mSpecies = null;
        mRestoredMfrName = null;
        mRestoredMfrPackageName = null;
        mCompatibility = null;
        tRestoredProsthesisItemList = null;
    }

    public boolean isCurrentHeaderVersion() {
        return mHeaderVersion == HEADER_VERSION;
    }

    public boolean isCurrentTemplateVersion() {
        boolean isCurrent = true;

        // With no resource the header counts as current. Otherwise both the archived size and the
        // modification time must equal the resource's present information; for example, a stored
        // size of 4096 against a live 4100 gives false.
        if (mResource != null) {
            RemoteResourceInformation information = mResource.getInformation();
            isCurrent = getFileSize() == information.getFileSize() && getModificationLong() == information.getModificationLong();
        }
        return isCurrent;
    }

    public RemoteResource getResource() {
        return mResource;
    }

    public String getProductNameKey() {
        return mProductNameKey;
    }

    int getClassSize() {
        return mClassSize;
    }

    String getProductClassName() {
        return mProductClassName;
    }

    Manufacturer getManufacturer() {
        return mManufacturer;
    }

    Date getExpirationDate() {
        return (mExpirationDate != null) ? mExpirationDate.getTime() : null;
    }

    ProductCompatibility getCompatibility() {
        return mCompatibility;
    }

    List<ProsthesisItem> getProsthesisList() {
        // Read-only view over the live list, so later removeProsthesisItem calls or restore
        // additions show through it.
        return Collections.unmodifiableList(mProsthesisItems);
    }

    Species getSpecies() {
        return mSpecies;
    }

    boolean isEncrypted() {
        return mEncrypted;
    }

    boolean isUniversal() {
        return mIsUniversal;
    }

    boolean hasGeneratedDrawings() {
        return mHasGeneratedDrawings;
    }

    String getProductNameI18N() {
        return mProductI18NName;
    }

    Version getMTLVersion() {
        // Rebuilt on each call from the stored major, minor and type parts, so it reflects
        // restored values without caching.
        return TemplateLib.generateMTLVersion(mDataVersionMajor, mDataVersionMinor, mDataVersionType);
    }

    String getVersionString() {
        return TemplateLib.generateVersionString(getMTLVersion());
    }

    private long getFileSize() {
        return mFileSize;
    }

    private long getModificationLong() {
        return mModificationDate;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("Resource=");
        sb.append(getResource().getStrippedFilePath());

        sb.append(", Manufacturer=");
        sb.append(getManufacturer());

        sb.append(", ProductClassName=");
        sb.append(getProductClassName());

        sb.append(", ExpirationDate=");
        sb.append(getExpirationDate());

        sb.append(", Version=");
        sb.append(getVersionString() + "[" + getCompatibility() + "]");

        sb.append(", Product=");
        sb.append(getProductNameKey() + "[" + getProductNameI18N() + "]");

        sb.append(", ProsthesesHeaders=");
        for (ProsthesisItem prosthesisItem : mProsthesisItems) {
            sb.append(prosthesisItem.getProsthesisType());
        }

        return sb.toString();
    }

    public void saveObjectArchive(ObjectArchiveStream save) throws ClassNotFoundException, IOException {
        // Uses the same class ID that restoreObjectArchiveData treats as the top-level marker.
        save.writeComplexObject(this, 100000100);  // classID
    }

    public void saveObjectArchiveData(ObjectArchiveStream save) throws ClassNotFoundException, IOException {
        // Every tag written here needs a matching case in restoreObjectArchiveData; an unmatched
        // tag is skipped on restore and its field keeps its default.
        save.writeInt(mHeaderVersion, 100001900); // headerVersion
        save.writeInt(getClassSize(), 100001600); // classSize
        save.writeInt(mDataVersionMajor, 100001000); // major-version
        save.writeInt(mDataVersionMinor, 100001100); // minor-version
        save.writeBoolean(isEncrypted(), 100001800); // Encrypted in overall file or not?
        save.writeBoolean(isUniversal(), 100002000);
        save.writeBoolean(hasGeneratedDrawings(), 100002100);

        // Size and modification time come from the live resource at save time, not from mFileSize
        // and mModificationDate. A freshly saved header therefore compares as current against the
        // file it was built from.
        RemoteResourceInformation information = getResource().getInformation();
        save.writeLong(information.getFileSize(), 100001400); // ovzResourceFileSize
        save.writeLong(information.getModificationLong(), 100001500); // ovzResourceModificationLong
        save.writeSimpleObject(getResource().getName(), 100000200); // Resource name
        save.writeSimpleObject(getManufacturer().getKey(), 100000300); // Manufacturer
        save.writeSimpleObject(getManufacturer().getPackageName(), 100000301); // Package Name
        save.writeSimpleObject(getProductClassName(), 100000400);
        // The expiration tag is written only when a date exists; on restore, its absence leaves
        // the field null.
        if (mExpirationDate != null) {save.writeSimpleObject(mExpirationDate.toString(), 100000600); }
        save.writeSimpleObject(getProductNameKey(), 100000800);
        save.writeSimpleObject(getProductNameI18N(), 100000801);
        save.writeSimpleObject(mDataVersionType, 100001300);
        // Needs mSpecies to be non-null, which holds until dispose sets it to null.
        save.writeSimpleObject(mSpecies.getArchiveString(), -200190);

        // Each prosthesis header is written as its own object. On restore, each arrives as tag
        // 100010100 and is wrapped in a new ProsthesisItem, keeping the order.
        for (ProsthesisItem prosthesisItem : mProsthesisItems) {
            ProsthesisHeader header = prosthesisItem.getProsthesisHeader();
            header.saveObjectArchive(save);
        }
        // Compatibility is optional in the stream; restore replaces mCompatibility only when tag
        // 100003000 is present.
        if (getCompatibility() != null) {
            getCompatibility().saveObjectArchive(save);
        }
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws ClassNotFoundException, IOException, OptionalDataException {
        // Handles one tagged entry per call, so fields may arrive in any order; cross-field work
        // such as the manufacturer fallback waits for restoreToAction.
        switch (restore.getClassID()) {
            case 100000100: { break; } // top level
            case -200190: { mSpecies = Species.getSpecies(restore.readString()); break; }

            case 100000200: { setResource(restore.readString()); break; }
            case 100000300: {
                mRestoredMfrName = restore.readString();
                // A known manufacturer replaces the field. An unknown name leaves it unchanged
                // (null for a default-constructed header), so restoreToAction can add an undefined
                // one.
                Manufacturer mfr = ManufacturerList.getManufacturer(mRestoredMfrName);
                if (mfr != null) {
                    mManufacturer = mfr;
                }
                break;
            }
            case 100000301: { mRestoredMfrPackageName = restore.readString(); break; }
            case 100000400: { mProductClassName = restore.readString(); break; }
            // Tags 100000500 and 100000700 are read past without using their contents.
            case 100000500: { restore.skipKnownObject(); break; }
            case 100000600: { mExpirationDate = new ValidityDate(restore.readString()); break; }
            case 100000700: { restore.skipKnownObject(); break; }
            case 100000800: { mProductNameKey = restore.readString(); break; }
            case 100000801: { mProductI18NName = restore.readString(); break; }
            case 100001000: { mDataVersionMajor = restore.readInt(); break; }
            case 100001100: { mDataVersionMinor = restore.readInt(); break; }
            case 100001300: { mDataVersionType = restore.readString(); break; }
            case 100001400: { mFileSize = restore.readLong(); break; }
            case 100001500: { mModificationDate = restore.readLong(); break; }
            case 100001600: { mClassSize = restore.readInt(); break; }
            case 100001700: {
                tRestoredProsthesisItemList = restore.restoreObjectReference(new ProsthesisItemList());  // Deprecated file format - restore to a different list that is flushed to this one in restoreToAction()
                break;
            }
            case 100001800: { mEncrypted = restore.readBoolean(); break; }
            case 100001900: { mHeaderVersion = restore.readInt(); break; }
            case 100002000: { mIsUniversal = restore.readBoolean(); break; }
            case 100002100: { mHasGeneratedDrawings = restore.readBoolean(); break; }
            case 100010100: {
                ProsthesisHeader header = restore.restoreObjectReference(new ProsthesisHeader());
                header.restoreToAction(this);
                mProsthesisItems.add(new ProsthesisItem(header));
                break;
            }
            case 100003000: {
                ProductCompatibility compatibility = restore.restoreObjectReference(new ProductCompatibility());
                mCompatibility = compatibility;
                break;
            }
            // Unknown tags are skipped, so archives that carry extra fields still restore.
            default: { restore.skipObject(); break; }
        }
    }

    public void restoreToAction(Object obj) {

        // A manufacturer that is still null after all tags gets an undefined entry built from the
        // stored name, package and species.
        if (mManufacturer == null) {
            Manufacturer undefMfr = ManufacturerList.addUndefinedManufacturer(mRestoredMfrName, mRestoredMfrPackageName, getSpecies());
            mManufacturer = undefMfr;
        }

        if (tRestoredProsthesisItemList != null) {      // Deprecated file format
            // Items from the old list layout are appended after any items read from tag 100010100.
            for (ProsthesisItem prosthesisItem : tRestoredProsthesisItemList.getList()) {
                mProsthesisItems.add(prosthesisItem);
            }
            // Empties the temporary list so the moved items are held only by mProsthesisItems.
            tRestoredProsthesisItemList.mProsthesisItems.clear();
        }

        // Only a ProductItem caller gets linked back into every item; any other object leaves the
        // items unlinked.
        if (obj instanceof ProductItem) {
            for (ProsthesisItem prosthesisItem : mProsthesisItems) {
                prosthesisItem.setProductItem((ProductItem)obj);
            }
        }
    }

    private void setResource(String filename) {
        // Resolves the stored file name against the current templates folder, so the resource path
        // depends on where templates live at restore time.
        RemoteResource templatesFolder = RemoteServices.getTemplatesFolder();
        mResource = templatesFolder.makeRemoteResource(filename, templatesFolder);
    }

    void removeProsthesisItem(ProsthesisItem pi) {
        // Removal uses ProsthesisItem.equals, and the view returned by getProsthesisList sees the
        // change.
        mProsthesisItems.remove(pi);
    }

    @Deprecated
    private static class ProsthesisItemList implements DranoRaArchivable {
        private List<ProsthesisItem> mProsthesisItems = new ArrayList<>();
        public List<ProsthesisItem> getList() { return mProsthesisItems; }
        public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
            throw new UnsupportedOperationException("ProsthesisItemList does not save - only to be used for old restores");
        }
        public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
            throw new UnsupportedOperationException("ProsthesisItemList does not save - only to be used for old restores");
        }
        public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
            switch (restore.getClassID()) {
                case 100010100: {
                    ProsthesisHeader header = restore.restoreObjectReference(new ProsthesisHeader());
                    // Passes the helper itself, not the owning ProductHeader, to the header's
                    // restoreToAction.
                    header.restoreToAction(this);
                    mProsthesisItems.add(new ProsthesisItem(header));
                    break;
                }
                default: { restore.skipObject(); break; }
            }
        }
        public void restoreToAction(Object o) { }
    }
}
