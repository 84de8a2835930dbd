package com.dranora.ortho.manufacturer;

import com.pellarix.common.versioning.Version;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.LimbRelativeDirection;
import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.env.typelists.Side;
import com.dranora.env.typelists.Species;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.lang.ResourceBundleAccess;
import com.dranora.templatedb.TemplateConstants;
import com.dranora.templatedb.TemplateDBArchivable;
import com.dranora.templatedb.TemplateLib;
import com.dranora.util.ValidityDate;

import java.io.IOException;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Template database for one product. Most getters delegate to the template library, which this
 * class only sets in restoreObjectArchiveData().
 */
public abstract class TemplateDB implements TemplateConstants, Serializable,
    DranoRaArchivable, TemplateDBArchivable {

  private static final OVResourceBundle mResBundle =
      OVResourceBundle.getBundle("com.dranora.ortho.manufacturer.ResBundle");

  protected Product mProduct;

  protected ProsthesisList mProsthesisList;

  protected TemplateLib mLib;

  /** transient, computed lazily */
  private transient LimbRelativeDirection[] mValidLimbRelativeDirections;

  /**
   * mLib is not assigned here. Delegating getters need it set before use.
   */
  public TemplateDB(Product p) {
    mProduct = p;
    mProsthesisList = new ProsthesisList();
  }

  /**
   * Leaves mProduct, mProsthesisList and mLib null.
   */
  public TemplateDB() {
  }

  public Product getProduct() {
    return mProduct;
  }

  /**
   * @return species
   */
  public Species getSpecies() {
    return mLib.getSpecies();
  }

  public Map getExtraHeaderFields() {
    return mLib.getExtraHeaderFields();
  }

  /**
   * @param pt prosthesis type
   * @return Prosthesis banner
   */
  public ImageIcon getProsthesisBanner(ProsthesisType pt) throws IllegalArgumentException {
    return mLib.getProsthesisBanner(pt);
  }

  /**
   * @param pt prosthesis type
   * @return Prosthesis banner bytes
   */
  public byte[] getProsthesisBannerBytes(ProsthesisType pt) {
    return mLib.getProsthesisBannerBytes(pt);
  }

  /**
   * @return Prosthesis list
   */
  public ProsthesisList getProsthesisList() {
    return mProsthesisList;
  }

  /**
   * @param compID comp id
   * @return Part list for given component id
   */
  public Vector getPartList(int compID) {
    // The trace is printed and the same exception rethrown, so callers still see the failure.
    try {
      return mLib.getPartList(compID);
    } catch (RuntimeException e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns the parts for the component that match the prosthesis spec. When
   * no prosthesis spec is given, the entire list of parts for the component is
   * returned.
   * 
   * @param prosthSpec prosthesis spec
   * @param compID component id
   * @param viewType view type
   * @return select template
   */
  public Vector selectTemplate(ProsthesisSpec prosthSpec, int compID, int viewType) {
    // With a null spec, the list from getPartList() is returned as is, not a new vector.
    Vector result = new Vector();

    Vector presumed = getPartList(compID);

    if (prosthSpec == null) {
      result = presumed;
    } else {
      // Matching records keep the part list order.
      for (Object recordObject : presumed) {
        TemplateDBRecord rec = (TemplateDBRecord) recordObject;
        if (rec.matches(prosthSpec)) {
          result.add(rec);
        }
      }
    }
    return result;
  }

  /**
   * @param compID component ID
   * @return component type
   */
  public abstract int getComponentType(int compID);

  /**
   * @return fixing method
   */
  public int getFixingMethod() {
    // Null, empty or "Cemented" (any case) gives 301, and "Cementless" gives 302. Any other value
    // throws.
    String fixMethod = mLib.getFixingMethod();
    if (fixMethod == null || fixMethod.equals("") || "Cemented".equalsIgnoreCase(fixMethod)) {
      return 301;
    } else if ("Cementless".equalsIgnoreCase(fixMethod)) {
      return 302;
    } else {
      throw new IllegalStateException("Unknown Fixing Method: " + fixMethod);
    }
  }

  /**
   * @param partID part id
   * @return Component name of given part id
   */
  public abstract String getComponentName(int partID);

  /**
   * @return expiry date's calendar
   */
  public Calendar getExpiryCalendar() {
    // An invalid expiry date gives null rather than an exception.
    ValidityDate expiryDate = new ValidityDate(mLib.getExpirationDate());
    if (expiryDate.isValid()) {
      return expiryDate;
    } else {
      return null;
    }
  }

  /**
   * @return the expiry date
   */
  public String getExpirationDate() {
    return mLib.getExpirationDate();
  }

  /**
   * @return Compatibility version
   */
  public int getCompatibilityVersion() {
    return mLib.getCompatibilityVersion();
  }

  /**
   * @return Compatibility build minimum
   */
  public Version getCompatibilityBuildMin() {
    return mLib.getCompatibilityBuildMin();
  }

  /**
   * @return Compatibility max build
   */
  public Version getCompatibilityBuildMax() {
    return mLib.getCompatibilityBuildMax();
  }

  /**
   * @return MTL version
   */
  public Version getMTLVersion() {
    return mLib.getMTLVersion();
  }

  /**
   * @return Resource access
   */
  public final ResourceBundleAccess getResourceAccess() {
    return mLib.getResourceAccess();
  }

  /**
   * 
   * @see com.dranora.ortho.archive.DranoRaArchivable#saveObjectArchive(com.dranora.archive.ObjectArchiveStream)
   */
  public void saveObjectArchive(ObjectArchiveStream save) throws IOException,
      ClassNotFoundException {
    // 7000000 is the plugin class ID written for this object. Its data is only the library
    // archive.
    save.writePluginClassObject(this, 7000000);
  }

  /**
   * 
   * @see com.dranora.ortho.archive.DranoRaArchivable#saveObjectArchiveData(com.dranora.archive.ObjectArchiveStream)
   */
  public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException,
      ClassNotFoundException {
    mLib.saveObjectArchive(save);
  }

  /**
   * TemplateDB cannot be restored directly. Instead an instance of a TemplateDB
   * sub-class must be constructed. That instance can then be used to restore
   * its data by calling restoreObjectArchiveData.
   * 
   * @see com.dranora.ortho.archive.DranoRaArchivable#restoreObjectArchive(com.dranora.archive.ObjectRestoreStream)
   */
  public final void restoreObjectArchive(ObjectRestoreStream restore)
      throws OptionalDataException, ClassNotFoundException, IOException {
    // Does nothing when assertions are disabled. Callers must build a subclass and use
    // restoreObjectArchiveData().
    assert false : "Method should never be called as of Mars - RM";
  }

  /**
   * 
   * @see com.dranora.ortho.archive.DranoRaArchivable#restoreObjectArchiveData(com.dranora.archive.ObjectRestoreStream)
   */
  public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException,
      ClassNotFoundException, IOException {
    switch (restore.getClassID()) {
      case 1000:
        mLib = (TemplateLib) restore.makeRestoreObject();
        break;

      default:
        // Unrecognised entries are skipped, so archives with extra entries still restore.
        restore.skipObject();
        break;
    }
  }

  /**
   * Sets the owning product and passes it on to the template library.
   */
  public void restoreToAction(Object restore) {
    // Throws ClassCastException if restore is not a Product. mLib must already be restored.
    mProduct = (Product) restore;
    mLib.restoreToAction(restore);
  }

  /**
   * Checks if templates are allowed to be used
   * 
   * @param firstReleaseDate First release date
   * @return <code>true</code> if products could not be
   *         released, <code>false</code> otherwise
   */
  protected boolean checkReleased(String firstReleaseDate) {
    // Returns true only when the release date is valid and still in the future. An invalid date
    // only logs its error message, if any, and counts as released.
    boolean tamperEvent = false;
    ValidityDate releaseDate = new ValidityDate(firstReleaseDate);

    GregorianCalendar now = new GregorianCalendar();

    // Built from the manufacturer and product keys, for the error message only.
    String poorProductNameCreation =
        getProduct().getManufacturer().getKey() + " " + getProduct().getKey();

    if (releaseDate.isValid()) {
      // A future release date shows an error dialog in addition to returning true.
      if (now.before(releaseDate)) {
        String message =
            mResBundle.getString("templatesnotreleased",
                I18NString.getI18NString(poorProductNameCreation));
        OVDialogFactory.showMessage(message, OVDialogType.ERROR);
        tamperEvent = true;
      }
    } else {
      String msg = releaseDate.getErrMsg();
      if (msg != null) {
        Log.reportError(msg);
      }
    }

    return tamperEvent;
  }

  /**
   * @return the LimbRelativeDirections found in the records
   */
  public synchronized LimbRelativeDirection[] getValidLimbRelativeDirections() {
    // Computed once and cached. Synchronized so concurrent first calls do not both build it, and
    // transient so it is rebuilt after deserialization.
    if (mValidLimbRelativeDirections == null) {
      Set<LimbRelativeDirection> lrdsInRecords = findValidLimbRelativeDirections();
      mValidLimbRelativeDirections = new LimbRelativeDirection[lrdsInRecords.size()];
      mValidLimbRelativeDirections = lrdsInRecords.toArray(mValidLimbRelativeDirections);
    }
    return mValidLimbRelativeDirections;
  }

  /**
   * @return the LimbRelativeDirections found in the records
   * @see getValidLimbRelativeDirections() for the auto caching version of this
   *      method
   */
  protected Set<LimbRelativeDirection> findValidLimbRelativeDirections() {
    List records = getPartList(-1);
    Set<LimbRelativeDirection> lrdsInRecords = findValidLimbRelativeDirections(records);
    return lrdsInRecords;
  }

  /**
   * @param records the records to search
   * @return the LimbRelativeDirections found in the records
   */
  private static Set<LimbRelativeDirection> findValidLimbRelativeDirections(
      List<TemplateDBRecord> records) {
    Set<LimbRelativeDirection> lrdsInRecords = new HashSet<LimbRelativeDirection>();
    // Elements are cast to TemplateDBRecord, so any other element type throws ClassCastException.
    for (TemplateDBRecord rec : records) {
      if (rec.hasOrientation()) {
        ProcedureLaterality procLat = rec.getProcedureLaterality();
        Orientation orientation = rec.getProsthesisSpec().getOrientation();
        // A record with no procedure laterality takes it from its drawn side: RIGHT if drawn
        // right, otherwise LEFT.
        if (procLat == ProcedureLaterality.NOT_SET) {
          procLat =
              rec.getDrawnSide() == Side.RIGHT ? ProcedureLaterality.RIGHT
                  : ProcedureLaterality.LEFT;
        }
        LimbRelativeDirection lrd = orientation.getRelativeDirection(procLat);
        // NOT_SET directions are dropped, and the set removes duplicates.
        if (lrd != LimbRelativeDirection.NOT_SET) {
          lrdsInRecords.add(lrd);
        }
      }
    }
    return lrdsInRecords;
  }

  /**
   * @return true if this TemplateDBs contains generated drawings
   */
  final boolean hasGeneratedDrawings() {
    return mLib.hasGeneratedDrawings();
  }

  public Map<String, byte[]> getPluginClasses() {
    return mLib.getPluginClassLoader().getPluginClasses();
  }
}
