/*
 * Keeps a spine model: a map from each TemplatingView to a SpineView made lazily on first request,
 * a cache of Vertebra objects built from the species' spine database, and the species that selects
 * that database. Many public methods resolve the SpineView for a view through getSpineView and
 * hand measurements, observers, collision listeners and display style to it. Archiving writes
 * every SpineView, then the species string, then every cached Vertebra. Restoring collects
 * SpineViews in a temporary list, and restoreToAction must run afterwards to reload the database
 * and put those views into the map under their TemplatingView.
 */
package com.dranora.ortho.spine;

import com.pellarix.archive.MTLArchivable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.UnsupportedSpeciesException;
import com.dranora.env.typelists.VertebraID;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.types.StringPropertyType;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.bodymodel.AbstractBodyComponent;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.spine.collision.CollisionDetectionAssist;
import com.dranora.ortho.spine.collision.CollisionListener;
import com.dranora.ortho.spine.database.ImmutableSpineDB;
import com.dranora.ortho.spine.database.SpineDBFactory;
import com.dranora.ortho.spine.view.BasicSpineView;
import com.dranora.ortho.spine.view.ImmutableVertebraView;
import com.dranora.ortho.spine.view.SpineModelChangeObserver;
import com.dranora.ortho.spine.view.SpineView;
import com.dranora.ortho.spine.view.SpineViewProperties;
import com.dranora.ortho.spine.view.VertebraPosition;
import com.dranora.ortho.spine.view.VertebraView;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BasicSpine extends AbstractBodyComponent implements SpineModel, MTLArchivable {

  /**
   * Entries are added only by getSpineView with makeIfNotExists set and by restoreToAction;
   * dispose disposes the values before dropping the map.
   */
  private Map<TemplatingView, SpineView> mViewToSpineView = new HashMap<TemplatingView, SpineView>();
  /**
   * Filled by restoreObjectArchiveData, then drained and set to null by restoreToAction, so it is
   * non-null only until the first restoreToAction.
   */
  private transient List<SpineView> mRestoredSpineViews;// not saved, used only during restore
  /**
   * Filled lazily by getVertebra and by restore; every value is written on save, including ones
   * cached only by lookups.
   */
  private Map<VertebraID, Vertebra> mVertebraPerVertebraID;
  /**
   * Transient, so it is never archived; setSpecies rebuilds it, including the call in
   * restoreToAction after a restore.
   */
  private transient ImmutableSpineDB mSpineDatabase;
  private Species mSpecies = Species.NOT_SET;


  /**
   * Passes SPINE_TYPE to the parent but leaves the spine database unset, so getVertebra,
   * getSpinalTap and getAllVertebraIDs need setSpecies or restoreToAction first.
   */
  public BasicSpine() {
    super(SPINE_TYPE);
    mVertebraPerVertebraID = new HashMap<VertebraID, Vertebra>();
    mRestoredSpineViews = new ArrayList<SpineView>();
  }


  /**
   * Any UnsupportedSpeciesException from setSpecies propagates, so no instance is returned for a
   * species the factory rejects.
   */
  public BasicSpine(Species species) throws UnsupportedSpeciesException {
    this();
    setSpecies(species);
  }

/* BODYCOMP SPECIFIC **********************************************************/


  public Map<TemplatingView, SpineView> getViewToSpineView() {
    // Read-only wrapper over the live map: callers cannot add views, but views created later
    // through getSpineView show up in it.
    return Collections.unmodifiableMap(mViewToSpineView);
  }

/* SPINE MODEL ****************************************************************/


  public ImmutableVertebra getVertebra(VertebraID vertebraID) {
    // Checks the cache first. On a miss it builds a BasicVertebra with the name, id and fused
    // value of the database entry and no discs, then caches it, so later calls return the same
    // object.
    Vertebra retVal = mVertebraPerVertebraID.get(vertebraID);
    if (retVal == null) {
      // build a vertebra from the database entry and cache it
      ImmutableVertebraView ivv = mSpineDatabase.getVertebra(vertebraID);
      ImmutableVertebra iv = ivv.getVertebra();
      retVal = new BasicVertebra(iv.getName(), iv.getVertebraID(), iv.getFused(), null, null);
      mVertebraPerVertebraID.put(vertebraID, retVal);
    }
    return retVal;
  }


  /**
   * True only for views that already have a SpineView; this check never creates one.
   */
  public boolean containsView(TemplatingView tView) {
    return mViewToSpineView.containsKey(tView);
  }


  public void recalculateMeasurement(SpineMeasurement spineMeasurement, TemplatingView tView) {
    SpineView spineView = getSpineView(tView);
    if (spineView != null) {
      spineView.generateMeasurement(spineMeasurement);
    }
  }


  public void addMeasurementRequest(SpineMeasurement spineMeasurement, TemplatingView tView) {
    SpineView spineView = getSpineView(tView);
    if (spineView != null) {
      spineView.addMeasurementRequest(spineMeasurement);
    }
  }


  public void removeMeasurementRequest(SpineMeasurement spineMeasurement, TemplatingView tView) {
    SpineView spineView = getSpineView(tView);
    if (spineView != null) {
      spineView.removeMeasurementRequest(spineMeasurement);
    }
  }


  public void removeSpineModelChangeObserver(SpineModelChangeObserver spineModelObserver, TemplatingView tView) {
    // With makeIfNotExists true, removing an observer from a view that has no SpineView yet
    // creates an empty one for it.
    SpineView spineView = getSpineView(tView, true);
    spineView.removeSpineViewChangeObserver(spineModelObserver);
  }


  public void addSpineModelChangeObserver(SpineModelChangeObserver spineModelObserver, TemplatingView tView) {
    SpineView spineView = getSpineView(tView, true);// creates the spine view lazily if needed
    spineView.addSpineViewChangeObserver(spineModelObserver);
  }


  /**
   * Returns the existing SpineView. When none exists it returns null if makeIfNotExists is false,
   * and otherwise creates a BasicSpineView and registers it under tView.
   */
  SpineView getSpineView(TemplatingView tView, boolean makeIfNotExists) {
    SpineView retVal = mViewToSpineView.get(tView);
    if (retVal == null && makeIfNotExists) {
      retVal = new BasicSpineView(tView);
      mViewToSpineView.put(tView, retVal);
    }
    return retVal;
  }


  /** Implies that a SpineView should always be returned, if necessary it will be created **/
  SpineView getSpineView(TemplatingView tView) {
    return getSpineView(tView, true);
  }


  public Species getSpecies() {
    return mSpecies;
  }


  public void setSpecies(Species species) throws UnsupportedSpeciesException {
    // If the factory throws, neither field changes, so the previous database and species stay in
    // effect.
    mSpineDatabase = SpineDBFactory.getSpineDB(species);
    mSpecies = species;// set it second so that we are sure the species is supported
  }


  /**
   * Makes sure the vertebra has a VertebraView whose position holds the points needed for
   * relativeEdge, then returns that view's spinal tap; a new view gets the cached Vertebra from
   * getVertebra.
   */
  public SpinalTap getSpinalTap(TemplatingView tView, VertebraID vertID, int relativeEdge) {
    SpineView spineView = getSpineView(tView);
    VertebraView vertebraView = spineView.getVertebraView(vertID);
    if (vertebraView != null) {
      // update the vertebra position if necessary to contain the required points (so we can make an accurate spinal tap)
      boolean updatePosition = false;
      // The needed point IDs depend on both the view's orientation and relativeEdge, so a position
      // complete for one edge may lack points for another.
      int[] verifyPoints = SpineUtils.getPointIDsByOrientation(spineView.getOrientation(), relativeEdge);
      VertebraPosition vertPos = vertebraView.getVertebraPosition();
      for (int i = 0; i < verifyPoints.length; i++) {
        if (!vertPos.contains(verifyPoints[i])) {
          updatePosition = true;
          // One missing point is enough to recalculate, so the loop stops at the first.
          break;
        }
      }
      if (updatePosition) {
        spineView.updateVertebraPosition(mSpineDatabase, vertID, relativeEdge);
      }
    }
    else {
      // no vertebra view exists, make one now
      VertebraPosition vertPos = spineView.calculateNewVertebraPosition(mSpineDatabase, vertID, relativeEdge);
      ImmutableVertebra vert = getVertebra(vertID);
      vertebraView = spineView.createVertebraView(vertID, vertPos, vert);
    }
    return vertebraView.getSpinalTap();
  }


  /**
   * Uses makeIfNotExists false, so asking about a view with no SpineView returns false without
   * creating one.
   */
  public boolean contains(TemplatingView tView, VertebraID vertID) {
    boolean retVal = false;
    SpineView spineView = getSpineView(tView, false);
    if (spineView != null) {
      VertebraView vertView = spineView.getVertebraView(vertID);
      retVal = vertView != null;
    }
    return retVal;
  }


  /**
   * True both when the view has no SpineView and when its SpineView holds no vertebra views; never
   * creates a view.
   */
  public boolean isEmpty(TemplatingView tView) {
    boolean retVal = true;
    SpineView spineView = getSpineView(tView, false);
    if (spineView != null) {
      retVal = spineView.getVertebraViews().isEmpty();
    }
    return retVal;
  }


  public UserPointSupplier getDefaultUserPointSupplier(TemplatingView tView, VertebraID vertID) {
    return buildDefaultUserPointSupplier(tView, vertID, false);
  }


  public UserPointSupplier getOffsetDefaultUserPointSupplier(TemplatingView tView, VertebraID vertID) {
    return buildDefaultUserPointSupplier(tView, vertID, true);
  }


  /**
   * The default and offset suppliers differ only in this flag passed to
   * DefaultVertebraUserPointSupplier.
   */
  private UserPointSupplier buildDefaultUserPointSupplier(TemplatingView tView, VertebraID vertID, boolean offsetPoints) {
    SpineView spineView = getSpineView(tView);
    return new DefaultVertebraUserPointSupplier(vertID, mSpecies, spineView, offsetPoints);
  }


  /**
   * Falls back to the default supplier while no VertebraView exists for the id. Otherwise it
   * predicts a new position from the database with relativeEdge 0 and wraps it in a
   * UserPointPredictor.
   */
  public UserPointSupplier getPredictiveUserPointSupplier(TemplatingView tView, VertebraID vertID) {
    UserPointSupplier retVal = null;
    SpineView spineView = getSpineView(tView);
    VertebraView vv = spineView.getVertebraView(vertID);
    if (vv == null) {
      retVal = getDefaultUserPointSupplier(tView, vertID);
    }
    else {
      VertebraPosition predictedVertPos = spineView.calculateNewVertebraPosition(mSpineDatabase, vertID, 0);
      retVal = new UserPointPredictor(spineView, predictedVertPos);
    }
    return retVal;
  }


  public List<VertebraID> getAllVertebraIDs() {
    return mSpineDatabase.getAllVertebraIDs();
  }

/* OTHER **********************************************************************/


  @Override
  public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
    // Writes parent data first, then each SpineView, then the species string under the literal tag
    // that restoreObjectArchiveData matches, then every cached Vertebra.
    super.saveObjectArchiveData(save);
    Iterator<SpineView> spineViewItt = mViewToSpineView.values().iterator();
    while (spineViewItt.hasNext()) {
      SpineView spineView = spineViewItt.next();
      spineView.saveObjectArchive(save);
    }
    save.writeSimpleObject(mSpecies.getArchiveString(), -200190);
    Iterator<Vertebra> vertebraItt = mVertebraPerVertebraID.values().iterator();
    while (vertebraItt.hasNext()) {
      Vertebra vertebra = vertebraItt.next();
      vertebra.saveObjectArchive(save);
    }
  }


  @Override
  public void restoreObjectArchiveData(ObjectRestoreStream restore)
      throws OptionalDataException, ClassNotFoundException, IOException {
    // Dispatches on the class ID of each archived item; IDs not handled here go to the parent.
    switch (restore.getClassID()) {
    case DranoRaArchivable.SPINEMODEL_SPINEVIEW_ARC:
      // Views are only collected here; they reach the map in restoreToAction, after each has
      // received the action.
      SpineView spineView = restore.restoreObjectReference(new BasicSpineView());
      mRestoredSpineViews.add(spineView);
      break;
    case DranoRaArchivable.SPINEMODEL_VERTEBRA_ARC:
      BasicVertebra vertebra = restore.restoreObjectReference(new BasicVertebra());
      // Keyed by the restored id, so a later vertebra with the same id replaces an earlier one.
      mVertebraPerVertebraID.put(vertebra.getVertebraID(), vertebra);
      break;
    case -200190:
      // Only the species field is set here; the database is reloaded in restoreToAction.
      mSpecies = Species.getSpecies(restore.readString());
      break;
    default:
      super.restoreObjectArchiveData(restore);
      break;
    }
  }


  /**
   * Passes the action to the parent and to every restored SpineView, then registers those views by their
   * TemplatingView.
   **/
  @Override
  public void restoreToAction(Object action) {
    super.restoreToAction(action);
    try {
      setSpecies(mSpecies);// call again to make sure the database is ready
    }
    catch (UnsupportedSpeciesException use) {
      // The failure is only printed; the restored species stays set and the database is left as it
      // was.
      DebugUtils.println(use.getMessage(), true);
    }
    // The list is nulled at the end, so a second call skips view registration.
    if (mRestoredSpineViews != null) {
      for (Iterator<SpineView> i = mRestoredSpineViews.iterator(); i.hasNext();) {
        SpineView spineView = i.next();
        spineView.restoreToAction(action);
        // Each view is keyed by its own TemplatingView, replacing any entry already under that
        // key.
        mViewToSpineView.put(spineView.getTemplatingView(), spineView);
      }
      mRestoredSpineViews.clear();
      mRestoredSpineViews = null;
    }
  }

/* SPINE DISPLAY MANAGEMENT ***************************************************/


  public int getDisplayStyle(TemplatingView view) {
    // Creates the SpineView if the view has none, so reading the style can add an entry to the
    // map.
    SpineView sv = getSpineView(view);
    ItemProperties svp = sv.getProperties();
    String currentStyle = StringPropertyType.getValue(svp, SpineViewProperties.DISPLAY_STYLE);
    // Any stored value other than Nash-Moe reads as the standard style.
    int displayStyle = STANDARD_DISPLAY_STYLE;
    if (currentStyle.equals(SpineViewProperties.NASH_MOE_DISPLAY)) {
      displayStyle = NASH_MOE_DISPLAY_STYLE;
    }
    return displayStyle;
  }


  /**
   * Asking for Nash-Moe on a view whose orientation is neither AP nor PA throws
   * IllegalStateException and leaves the stored style unchanged.
   */
  public void setDisplayStyle(TemplatingView view, int style) {
    SpineView sv = getSpineView(view);
    ItemProperties svp = sv.getProperties();

    // Any style other than Nash-Moe selects the standard display.
    if (style == NASH_MOE_DISPLAY_STYLE) {
      int orient = sv.getOrientation();
      // only AP or PA orientations are allowed
      if (orient == ANTERIOR_POSTERIOR || orient == POSTERIOR_ANTERIOR) {
        svp.setEntry(SpineViewProperties.DISPLAY_STYLE, SpineViewProperties.NASH_MOE_DISPLAY);
      }
      else {
        throw new IllegalStateException("NashMoe is only valid in AP or PA views");
      }
    }
    else {
      svp.setEntry(SpineViewProperties.DISPLAY_STYLE, SpineViewProperties.STANDARD_DISPLAY);
    }
  }


  /**
   * Dispose of the spine views and release the remaining references.
   **/
  @Override
  public void dispose() {
    // The parent is disposed first; the spine views are disposed before the map is cleared, then
    // the fields are nulled to release references.
    super.dispose();
    DisposeUtils.disposeMapValues(mViewToSpineView);
    DisposeUtils.clearMap(mViewToSpineView);
    mViewToSpineView = null;
    mSpecies = null;
    mSpineDatabase = null;
  }


  @Override
  public void registerCollisionListener(TemplatingView templatingView, CollisionListener collisionListener) {
    // Creates the SpineView if needed; the listener is held by that view's
    // CollisionDetectionAssist.
    SpineView spineView = getSpineView(templatingView);
    CollisionDetectionAssist cda = spineView.getCollisionDetectionAssist();
    cda.register(collisionListener);
  }


  @Override
  public void unregisterCollisionListener(TemplatingView templatingView, CollisionListener collisionListener) {
    // Like registration, this creates a SpineView for a view that has none.
    SpineView spineView = getSpineView(templatingView);
    CollisionDetectionAssist cda = spineView.getCollisionDetectionAssist();
    cda.unregister(collisionListener);
  }

}
