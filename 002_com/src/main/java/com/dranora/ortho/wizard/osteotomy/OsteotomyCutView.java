/*
 * An abstract, per-X-ray-view presentation of one osteotomy cut. It binds a shared OsteotomyCut to
 * a set of handle indices, a red cut figure and a blue angle label in a FigureList, and an
 * observable properties object that this instance watches. Handle positions and the stored
 * projected angulation and translation feed the update*Measurement methods, which write entries
 * keyed by this view's ID into the view's Measurements. Property edits come back through update(),
 * which unlinks, deletes or refreshes the cut and then rebuilds measurements through the deformity
 * planner. Subclasses choose which properties and measurements appear, and supply names and the
 * archive key. A restored instance needs restoreObjectArchiveData, then restoreToAction to relink
 * its cut and view, and setFigureList to rebuild its figures.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.pellarix.archive.MTLArchivable;
import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.display.model.colour.ColourProvider;
import com.dranora.env.typelists.LimbRelativeDirection;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.OsteotomyCutType;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.XrayView;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertiesList;
import com.dranora.gui.propertiesdialog.types.ActionPropertyType;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.gui.propertiesdialog.types.DoublePropertyType;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AbstractLabelFigure;
import com.dranora.ortho.figure.FigureList;
import com.dranora.ortho.figure.LabelFigure;
import com.dranora.ortho.figure.MeterDisplay;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UnknownDirectionException;
import com.dranora.ortho.gui.XRayPanel;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.CutList;
import com.dranora.ortho.series.DynamicMeasurementKey;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.util.DebugUtils;

import java.awt.Color;
import java.awt.Shape;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class OsteotomyCutView
  implements MTLArchivable, Observer, ColourProvider, MTLDisposable
{
  /**
   * Supplies every display string used here: cut ID names, measurement captions and deformity
   * names.
   */
  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");
  public static final String PROX_CORA_ID = "gen_prox";
  public static final String MID_CORA_ID = "gen_mid";
  public static final String DIST_CORA_ID = "gen_dist";
  public static final String PROX_FEM_CORA_ID = "fem_prox";
  public static final String MID_FEM_CORA_ID = "fem_mid";
  public static final String DIST_FEM_CORA_ID = "fem_dist";
  public static final String PROX_TIB_CORA_ID = "tib_prox";
  public static final String MID_TIB_CORA_ID = "tib_mid";
  public static final String DIST_TIB_CORA_ID = "tib_dist";
  public static final String MANUAL_ID = "manual";
  /**
   * Shared by all instances and filled by the no-arg constructor only while it is empty, so the
   * first instance built fills it once. The main constructor checks incoming IDs against it.
   */
  private static List<String> VALID_IDS = new ArrayList();
  /**
   * Holds one of the constants above, or any string that starts with "manual"; the text after that
   * prefix is shown as part of the display name.
   */
  private String mID;
  private double mTipDistance;
  private boolean mManuallySized;
  private String mDebugID;
  private boolean mThisViewSelected;
  /**
   * Maps the roles tip, base, center, prox, dist and label to indices in the Handle arrays that
   * callers pass into most methods here.
   */
  private CutHandleIDs mHandleIDs;
  protected OsteotomyCutViewProperties mProperties;
  protected OsteotomyCut mCut;
  private double mDistanceFromProximal;
  private double mProjectedAngulation;
  private double mProjectedTranslationMm;
  /**
   * Only filled from an archive; restoreToAction uses it to find and relink the shared cut.
   */
  private int mCutID;
  /**
   * Stays null until setClockwise is called or an archive holds a value, so isClockwise can tell
   * "unknown" apart from false.
   */
  private Boolean mClockwise;
  /**
   * The transient fields are not archived; mView and the figures are rebuilt after restore by
   * restoreToAction and setFigureList.
   */
  private transient ULine mConstraint;
  private transient OsteotomyCutFigure mFigure;
  private transient AbstractLabelFigure mAngleLabel;
  /**
   * Last dome radius and angle seen in the properties, compared in update() to detect edits; both
   * start as NaN.
   */
  private transient double tTemporaryDomeSize;
  private transient double tTemporaryAngle;
  protected transient TemplatingView mView;
  
  public OsteotomyCutView(String id, TemplatingView view, CutHandleIDs handleIDs, FigureList figList, XrayView xrayView)
  {
    // Runs the no-arg constructor first, so VALID_IDS is filled and the properties exist before
    // the ID check and makeFigures.
    this();
    // Accepts a listed ID or any "manual"-prefixed ID, such as "manual2"; anything else is
    // rejected before any field is set.
    if ((!VALID_IDS.contains(id)) && (!id.startsWith("manual"))) {
      throw new IllegalArgumentException("AbstractDeformityPlanner.getCoraIDDisplayString( " + id + ") Unknown ID");
    }
    this.mID = id;
    this.mView = view;
    this.mHandleIDs = handleIDs;
    
    // Joins the ID with the current projection's key, for example "fem_mid_" followed by that key.
    this.mDebugID = this.mID + "_" + this.mView.getCurrentXrayViewProjection().getKey();
    
    ProcedureData currProcedure = view.getSeries().getProcedureList().getCurrentProcedureData();
    // The current procedure creates the shared cut and is handed this view, so a new view always
    // starts on a cut of its own.
    this.mCut = currProcedure.makeOsteotomyCut(this);
    
    // Needs mHandleIDs to be set already, because the label figure is built from the label handle
    // index.
    makeFigures(figList);
  }
  
  /**
   * Used directly when restoring from an archive; mID stays null until the archive supplies it.
   */
  public OsteotomyCutView()
  {
    if (VALID_IDS.isEmpty()) {
    VALID_IDS.add("gen_prox");
    VALID_IDS.add("gen_mid");
    VALID_IDS.add("gen_dist");
    VALID_IDS.add("fem_prox");
    VALID_IDS.add("fem_mid");
    VALID_IDS.add("fem_dist");
    VALID_IDS.add("tib_prox");
    VALID_IDS.add("tib_mid");
    VALID_IDS.add("tib_dist");
    VALID_IDS.add("manual");
    }
    
    this.mID = null;
    // 0.0/0.0 is NaN, the "no value yet" marker used for both temporary fields.
    this.tTemporaryDomeSize = (0.0D / 0.0D);
    this.tTemporaryAngle = (0.0D / 0.0D);
    
    setupProperties();
  }
  
  /**
   * Returns null whenever mView is null, which is the case after dispose or before
   * restoreToAction.
   */
  public AbstractDeformityPlanner getPlanner()
  {
    AbstractDeformityPlanner planner = null;
    if (this.mView != null) {
      planner = AbstractDeformityPlanner.getDeformityPlanner(this.mView, this);
    }
    return planner;
  }
  
  /**
   * Ordering matters: disposeMeasurements reads mView, so it runs before mView is cleared. The
   * planner is then told to drop this view. After that the figures and properties are disposed,
   * and finally the cut is hidden and this view removed from it. If no planner is found, mView is
   * left in place.
   */
  public void dispose()
  {
    this.mThisViewSelected = false;
    
    AbstractDeformityPlanner planner = getPlanner();
    if (planner != null)
    {
      disposeMeasurements(planner.getLaterality());
      
      this.mView = null;
      
      planner.deleteCutView(this);
    }
    DisposeUtils.dispose(new MTLDisposable[] { this.mProperties, this.mFigure, this.mAngleLabel });
    this.mProperties = null;
    this.mFigure = null;
    this.mAngleLabel = null;
    if (this.mCut != null)
    {
      this.mCut.setVisible(false);
      this.mCut.removeView(this);
      this.mCut = null;
    }
    this.tTemporaryAngle = (0.0D / 0.0D);
  }
  
  public void setClockwise(boolean clockwise)
  {
    this.mClockwise = Boolean.valueOf(clockwise);
  }
  
  /**
   * Throws rather than guessing a direction when neither setClockwise nor a restored archive value
   * has set one.
   */
  public boolean isClockwise()
    throws UnknownDirectionException
  {
    if (this.mClockwise == null) {
      throw new UnknownDirectionException("setClockwise() has never been called.");
    }
    return this.mClockwise.booleanValue();
  }
  
  public final String getID()
  {
    return this.mID;
  }
  
  public final String getDebugID()
  {
    return this.mDebugID;
  }
  
  /**
   * Returns -1 by default.
   */
  public int getCoraID()
  {
    return -1;
  }
  
  public final HelpContext getHelpContext()
  {
    if (this.mProperties != null) {
      return this.mProperties.getHelpContext();
    }
    return Help.NONE;
  }
  
  /**
   * Needs mID to be set. A manual ID such as "manual3" is formatted with the bundle's "manual"
   * pattern and the suffix "3".
   */
  public final I18NString getIDDisplayString()
  {
    if (this.mID.equals("gen_prox")) {
      return mResBundle.getI18NString("gen_prox");
    }
    if (this.mID.equals("gen_mid")) {
      return mResBundle.getI18NString("gen_mid");
    }
    if (this.mID.equals("gen_dist")) {
      return mResBundle.getI18NString("gen_dist");
    }
    if (this.mID.equals("fem_prox")) {
      return mResBundle.getI18NString("fem_prox");
    }
    if (this.mID.equals("fem_mid")) {
      return mResBundle.getI18NString("fem_mid");
    }
    if (this.mID.equals("fem_dist")) {
      return mResBundle.getI18NString("fem_dist");
    }
    if (this.mID.equals("tib_prox")) {
      return mResBundle.getI18NString("tib_prox");
    }
    if (this.mID.equals("tib_mid")) {
      return mResBundle.getI18NString("tib_mid");
    }
    if (this.mID.equals("tib_dist")) {
      return mResBundle.getI18NString("tib_dist");
    }
    if (this.mID.startsWith("manual")) {
      return mResBundle.getI18NString("manual", new I18NString[] { I18NString.getI18NString(this.mID.substring("manual".length())) });
    }
    throw new IllegalArgumentException("AbstractDeformityPlanner.getCoraIDDisplayString( " + this.mID + ") Unknown ID");
  }
  
  private void setupProperties()
  {
    this.mProperties = new OsteotomyCutViewProperties(this);
    this.mProperties.addObserver(this);
    
    initialiseProperties();
  }
  
  /**
   * Starts the angle and dome radius as "NaN" and the three flags as "false". Unlink stays
   * non-editable until refresh finds the cut linked, and the dome radius stays hidden until
   * updateCutView asks the subclass.
   */
  protected void initialiseProperties()
  {
    this.mProperties.setEntry(OsteotomyCutViewProperties.ENTRY_KEY_ANGLE, "NaN", false);
    this.mProperties.setEntry(OsteotomyCutViewProperties.ENTRY_KEY_DELETE, "false", false);
    this.mProperties.setEntry(OsteotomyCutViewProperties.ENTRY_KEY_UNLINK, "false", false);
    this.mProperties.setEntry(OsteotomyCutViewProperties.ENTRY_KEY_DOME_RADIUS_SIZE, "NaN", false);
    this.mProperties.setEntry(OsteotomyCutViewProperties.ENTRY_KEY_LOCK, "false", false);
    
    this.mProperties.setEditable(OsteotomyCutViewProperties.ENTRY_KEY_UNLINK, false);
    this.mProperties.setVisible(OsteotomyCutViewProperties.ENTRY_KEY_DOME_RADIUS_SIZE, false);
  }
  
  /**
   * Removes both figures from the list and releases this view's handles before the general
   * dispose, which then nulls the figures.
   */
  public void dispose(Handle[] handles, FigureList figureList)
  {
    if (this.mFigure != null) {
      figureList.removeFigure(this.mFigure);
    }
    if (this.mAngleLabel != null) {
      figureList.removeFigure(this.mAngleLabel);
    }
    if (this.mHandleIDs != null)
    {
      this.mHandleIDs.dispose(handles);
      this.mHandleIDs = null;
    }
    dispose();
  }
  
  public void setCut(OsteotomyCut cut)
  {
    this.mCut = cut;
  }
  
  public void refreshViews()
  {
    this.mCut.refreshViews();
  }
  
  public int hitHandle(Handle[] handles, int hitX, int hitY)
  {
    return this.mHandleIDs.hitHandle(handles, hitX, hitY);
  }
  
  public final double getPosition()
  {
    return this.mDistanceFromProximal;
  }
  
  /**
   * Moves the other view onto this view's cut: it is added here and then taken off the cut it was
   * on, which is captured before the move.
   */
  public void associate(OsteotomyCutView other)
  {
    OsteotomyCut otherCut = other.mCut;
    this.mCut.addView(other);
    otherCut.removeView(other);
  }
  
  /**
   * Adds both the figure path and its stroked outline, so a point on the drawn line counts as
   * inside. Returns an empty Boundary when there is no figure.
   */
  public final Boundary getBounds(Handle[] handles)
  {
    Boundary bounds = new Boundary();
    if (this.mFigure != null)
    {
      Shape path = this.mFigure.makePath(handles);
      bounds.addShape(path);
      bounds.addShape(DisplayListItem.STROKE_FACTORY.createStrokedShape(path));
    }
    return bounds;
  }
  
  /**
   * Uses the same cut name for the label tooltip and for both the tip and base handles.
   */
  public void refreshToolTipText(Handle[] handles)
  {
    I18NString tooltip = getCutName();
    
    AbstractLabelFigure label = getLabelFigure();
    if (label != null) {
      label.setToolTipText(tooltip.toString());
    }
    CutHandleIDs handleIDs = getHandleIDs();
    
    handles[handleIDs.getTipID()].setTooltip(tooltip);
    handles[handleIDs.getBaseID()].setTooltip(tooltip);
  }
  
  /**
   * Returns NaN when tip and base are close together, because the angle between them is undefined;
   * nothing is stored.
   */
  public double setTipToBaseAngle(UPoint tip, UPoint base)
  {
    double tipToBase = (0.0D / 0.0D);
    if (!tip.isCloseTo(base)) {
      tipToBase = Geometry.angle(tip, base);
    }
    return tipToBase;
  }
  
  public final ULine getConstraint()
  {
    return this.mConstraint;
  }
  
  /**
   * A dome cut doubles the manual value, for example 5 mm becomes 10 mm.
   */
  public final double getCutThicknessManualMm()
  {
    double thickness = this.mProperties.getCutThicknessManualMm();
    if (getType() == OsteotomyCutType.DOME) {
      thickness *= 2.0D;
    }
    return thickness;
  }
  
  /**
   * Wedge-type cuts measure the distance from the prox handle to the dist handle. Dome and
   * leveling cuts measure from the base handle to the tip handle. Either distance is then
   * converted from user units to mm.
   */
  public final double getCutThicknessMm(Handle[] handles, Scaling scaling)
  {
    CutHandleIDs handleIDs = getHandleIDs();
    double cutThickness = 0.0D;
    if ((getType() != OsteotomyCutType.DOME) && (getType() != OsteotomyCutType.LEVELING)) {
      cutThickness = handles[handleIDs.getProxID()].getUserPoint().distance(handles[handleIDs.getDistID()].getUserPoint());
    } else {
      cutThickness = handles[handleIDs.getBaseID()].getUserPoint().distance(handles[handleIDs.getTipID()].getUserPoint());
    }
    double cutThicknessMM = scaling.usrToMm(cutThickness);
    return cutThicknessMM;
  }
  
  /**
   * Dome cuts always use 180 degrees and leveling cuts NaN; a NaN result is returned untouched.
   * Otherwise the sign follows the projected angulation compared with the range from -pi/2 up to,
   * but not including, pi/2. An OPEN cut is negated outside that range, for example manual 10 with
   * angulation 2.0 gives -10 degrees, about -0.1745 rad. A CLOSED cut is negated inside it, for
   * example angulation 0.5 also gives -10. The result is in radians.
   */
  public double getCutAngleManual()
  {
    OsteotomyCutType type = getType();
    double angle = this.mProperties.getCutAngleManual();
    if (type == OsteotomyCutType.DOME) {
      angle = 180.0D;
    } else if (type == OsteotomyCutType.LEVELING) {
      angle = (0.0D / 0.0D);
      DebugUtils.println("OsteotomyCutView.getCutAngleManual() LEVELING cut not returning correctly - currently returning NaN");
    }
    if (Double.isNaN(angle)) {
      return angle;
    }
    double northDirection = -1.5707963267948966D;
    double southDirection = 1.5707963267948966D;
    
    OsteotomyCutType cutType = getType();
    double angleDirection = getProjectedAngulation();
    if (cutType == OsteotomyCutType.OPEN)
    {
      if ((angleDirection >= southDirection) || (angleDirection < northDirection)) {
        angle = -angle;
      }
    }
    else if ((cutType == OsteotomyCutType.CLOSED) && 
      (angleDirection < southDirection) && (angleDirection >= northDirection)) {
      angle = -angle;
    }
    return Math.toRadians(angle);
  }
  
  public double getProjectedAngulation()
  {
    return this.mProjectedAngulation;
  }
  
  public final OsteotomyCut getCut()
  {
    return this.mCut;
  }
  
  public final CutHandleIDs getHandleIDs()
  {
    return this.mHandleIDs;
  }
  
  public final AbstractLabelFigure getLabelFigure()
  {
    return this.mAngleLabel;
  }
  
  public final ProcedureLaterality getProcedureLaterality()
  {
    return this.mCut.getProcedureLaterality();
  }
  
  public double getProjectedTranslationMm()
  {
    return this.mProjectedTranslationMm;
  }
  
  public final double getTipDistance()
  {
    return this.mTipDistance;
  }
  
  public final OsteotomyCutType getType()
  {
    return this.mCut.getType();
  }
  
  public final int getCutNumber()
  {
    return this.mCut == null ? -1 : this.mCut.getCutNumber();
  }
  
  public abstract I18NString getCutName();
  
  public abstract I18NString getCutShorthandName();
  
  public final TemplatingView getTemplatingView()
  {
    return this.mView;
  }
  
  public final boolean isVisible()
  {
    return this.mCut == null ? false : this.mCut.isVisible();
  }
  
  public boolean isActive()
  {
    return isVisible();
  }
  
  public final boolean isManuallySized()
  {
    return this.mManuallySized;
  }
  
  public final void killRotatePoints()
  {
    if (this.mFigure != null) {
      this.mFigure.killRotatePoints();
    }
  }
  
  public final void setConstraint(ULine constraint)
  {
    this.mConstraint = constraint;
  }
  
  public final void setCutAngle(double angle)
  {
    this.mProjectedAngulation = angle;
  }
  
  public final void setDistanceFromProximal(double distance)
  {
    this.mDistanceFromProximal = distance;
  }
  
  public final void setHandleIDs(CutHandleIDs handleIDs)
  {
    this.mHandleIDs = handleIDs;
  }
  
  public final void setManuallySized(boolean manual)
  {
    this.mManuallySized = manual;
  }
  
  /**
   * Refreshes the cut's views only when the selection actually changes, so repeating the same
   * value does nothing.
   */
  public final void setViewSelected(boolean selected)
  {
    boolean changed = this.mThisViewSelected != selected;
    this.mThisViewSelected = selected;
    if (changed) {
      this.mCut.refreshViews();
    }
  }
  
  public final boolean isViewSelected()
  {
    return this.mThisViewSelected;
  }
  
  public final boolean isCutSelected()
  {
    return this.mCut.isCutSelected();
  }
  
  public final void setTipDistance(double tipDistance)
  {
    this.mTipDistance = tipDistance;
  }
  
  public final void setRotatePoints(double dragX, double dragY, double centerX, double centerY)
  {
    if (this.mFigure != null) {
      this.mFigure.setRotatePoints(dragX, dragY, centerX, centerY);
    }
  }
  
  public final void setTranslationMm(double translationMm)
  {
    this.mProjectedTranslationMm = translationMm;
  }
  
  /**
   * The angle label is hidden for leveling cuts and shown for every other type.
   */
  public final void setType(OsteotomyCutType type)
  {
    this.mCut.setType(type);
    
    if (this.mAngleLabel != null) {
      this.mAngleLabel.hide(type == OsteotomyCutType.LEVELING);
    }
  }
  
  public void initialiseHandles(Handle[] handles, DrawingModel pad)
  {
    this.mHandleIDs.initialiseHandles(handles, pad);
  }
  
  /**
   * The cut counts as linked when it has more than one view. Delete is editable only when
   * unlinked, and unlink only when linked. The refresh then repaints the panel and clears the
   * planner's moved state.
   */
  public final void refresh()
  {
    boolean isLinked = this.mCut.getViewCount() > 1;
    
    this.mProperties.setEditable(OsteotomyCutViewProperties.ENTRY_KEY_DELETE, !isLinked);
    this.mProperties.setEditable(OsteotomyCutViewProperties.ENTRY_KEY_UNLINK, isLinked);
    
    XRayPanel panel = getTemplatingView().getXRayFrame();
    if (panel != null) {
      panel.repaint();
    }
    AbstractDeformityPlanner planner = getPlanner();
    if (planner != null) {
      planner.clearMoved();
    }
  }
  
  /**
   * Updates property visibility from the subclass hooks before rebuilding measurements, so the
   * rebuilt set matches what is shown.
   */
  public final void updateCutView()
  {
    this.mProperties.setVisible(OsteotomyCutViewProperties.ENTRY_KEY_ANGLE, showAngleProperty());
    this.mProperties.setVisible(OsteotomyCutViewProperties.ENTRY_KEY_DOME_RADIUS_SIZE, showRadiusSizeProperty());
    
    AbstractDeformityPlanner planner = AbstractDeformityPlanner.getDeformityPlanner(this.mView, this);
    if (planner != null) {
      planner.rebuildMeasurements();
    }
  }
  
  protected abstract boolean showAngleProperty();
  
  protected abstract boolean showRadiusSizeProperty();
  
  public final void setColor(Color color)
  {
    if (this.mFigure != null) {
      this.mFigure.setColor(color);
    }
  }
  
  /**
   * Hiding first deselects this view and dissociates every view from the cut, then hides the cut.
   * The figure transparency, the label's measures and the handles all follow vis. Nothing happens
   * when there is no cut.
   */
  public void setVisible(Handle[] handles, boolean vis)
  {
    if (this.mCut != null)
    {
      if (!vis)
      {
        setViewSelected(false);
        this.mCut.dissociateAllViews();
      }
      this.mCut.setVisible(vis);
      if (this.mFigure != null) {
        if (vis) {
          this.mFigure.setTransparency(0.1F, 1.0F);
        } else {
          this.mFigure.setTransparency(0.0F, 0.0F);
        }
      }
      if (this.mAngleLabel != null) {
        this.mAngleLabel.setMeasuresVisible(vis);
      }
      this.mHandleIDs.setVisible(handles, vis);
    }
  }
  
  /**
   * Does nothing; positioning goes through moveRelative.
   */
  public final void moveTo(UPoint loc) {}
  
  /**
   * Tip, base, dist, prox and label handles shift by (dX, dY). The center is recomputed as the
   * midpoint of the moved tip and base. Example: tip (10,10) and base (20,10) with dX=5 become
   * (15,10) and (25,10), and the center becomes (20,10).
   */
  public final void moveRelative(Handle[] handles, double dX, double dY)
  {
    CutHandleIDs handleIDs = getHandleIDs();
    
    DPoint p = handles[handleIDs.getTipID()].getDisplayPoint();
    DPoint movedTip = new DPoint(p.x + dX, p.y + dY);
    handles[handleIDs.getTipID()].setDisplayPoint(movedTip);
    
    p = handles[handleIDs.getBaseID()].getDisplayPoint();
    DPoint movedBase = new DPoint(p.x + dX, p.y + dY);
    handles[handleIDs.getBaseID()].setDisplayPoint(movedBase);
    
    handles[handleIDs.getCenterID()].setDisplayPoint(movedTip.midPoint(movedBase));
    
    p = handles[handleIDs.getDistID()].getDisplayPoint();
    handles[handleIDs.getDistID()].setDisplayPoint(p.x + dX, p.y + dY);
    
    p = handles[handleIDs.getProxID()].getDisplayPoint();
    handles[handleIDs.getProxID()].setDisplayPoint(p.x + dX, p.y + dY);
    
    p = handles[handleIDs.getLabelID()].getDisplayPoint();
    handles[handleIDs.getLabelID()].setDisplayPoint(p.x + dX, p.y + dY);
  }
  
  /**
   * Returns the first view of the shared cut that is not this one, or null when this view is the
   * only one.
   */
  public OsteotomyCutView getAssociateOsteotomyCutView()
  {
    OsteotomyCutView other = null;
    Iterator<OsteotomyCutView> viewIterator = getCut().getViews();
    while (viewIterator.hasNext())
    {
      OsteotomyCutView currentCutView = viewIterator.next();
      if (currentCutView != this)
      {
        other = currentCutView;
        break;
      }
    }
    return other;
  }
  
  /**
   * Lists this view's own properties first, then the shared cut's properties.
   */
  public ItemPropertiesList getPropertiesList()
  {
    ItemPropertiesList list = new ItemPropertiesList();
    list.add(getProperties());
    list.add(this.mCut.getCutProperties());
    return list;
  }
  
  protected ItemProperties getProperties()
  {
    return this.mProperties;
  }
  
  /**
   * An invisible cut is never hit. Otherwise the tip, base, center, dist, prox and label handles
   * are tried in that order, stopping at the first hit, and the figure bounds come last.
   */
  public boolean hitMe(Handle[] handles, int hitX, int hitY)
  {
    boolean isHit = isVisible();
    if (isHit)
    {
      isHit = false;
      CutHandleIDs handleIDs = getHandleIDs();
      if (!isHit) {
        isHit = handles[handleIDs.getTipID()].hitMe(hitX, hitY);
      }
      if (!isHit) {
        isHit = handles[handleIDs.getBaseID()].hitMe(hitX, hitY);
      }
      if (!isHit) {
        isHit = handles[handleIDs.getCenterID()].hitMe(hitX, hitY);
      }
      if (!isHit) {
        isHit = handles[handleIDs.getDistID()].hitMe(hitX, hitY);
      }
      if (!isHit) {
        isHit = handles[handleIDs.getProxID()].hitMe(hitX, hitY);
      }
      if (!isHit) {
        isHit = handles[handleIDs.getLabelID()].hitMe(hitX, hitY);
      }
      if (!isHit)
      {
        Boundary boundary = getBounds(handles);
        if (boundary != null) {
          isHit = boundary.contains(hitX, hitY);
        }
      }
    }
    return isHit;
  }
  
  /**
   * Reports unlocked until the lock entry has a value.
   */
  public boolean isLocked()
  {
    if (this.mProperties.isValueSet(OsteotomyCutViewProperties.ENTRY_KEY_LOCK)) {
      return BooleanPropertyType.getValue(this.mProperties, OsteotomyCutViewProperties.ENTRY_KEY_LOCK);
    }
    return false;
  }
  
  /**
   * Observer callback from mProperties. Unlink acts at once. A dome radius or angle that differs
   * from the last seen value marks a change; since NaN never equals anything, a NaN property value
   * counts as changed on every call.
   */
  public void update(Observable o, Object arg)
  {
    boolean hasChanged = false;
    if (this.mProperties.isValueSet(OsteotomyCutViewProperties.ENTRY_KEY_UNLINK))
    {
      boolean unlink = ActionPropertyType.getValue(this.mProperties, OsteotomyCutViewProperties.ENTRY_KEY_UNLINK);
      if (unlink) {
        this.mCut.unlinkCutView(this);
      }
    }
    if (this.mProperties.isValueSet(OsteotomyCutViewProperties.ENTRY_KEY_DOME_RADIUS_SIZE))
    {
      double size = DoublePropertyType.getValue(this.mProperties, OsteotomyCutViewProperties.ENTRY_KEY_DOME_RADIUS_SIZE);
      if (this.tTemporaryDomeSize != size)
      {
        this.tTemporaryDomeSize = size;
        hasChanged = true;
      }
    }
    if (this.mProperties.isValueSet(OsteotomyCutViewProperties.ENTRY_KEY_ANGLE))
    {
      double angle = DoublePropertyType.getValue(this.mProperties, OsteotomyCutViewProperties.ENTRY_KEY_ANGLE);
      if (this.tTemporaryAngle != angle)
      {
        this.tTemporaryAngle = angle;
        hasChanged = true;
      }
    }
    if (this.mProperties.isValueSet(OsteotomyCutViewProperties.ENTRY_KEY_DELETE))
    {
      boolean delete = ActionPropertyType.getValue(this.mProperties, OsteotomyCutViewProperties.ENTRY_KEY_DELETE);
      // The cut is disposed only when the planner has no animator after removeAnimation.
      // hasChanged is then cleared so the refresh below does not run on the disposed view.
      if (delete)
      {
        AbstractDeformityPlanner planner = getPlanner();
        planner.removeAnimation(mResBundle.getString("unreduce_delete_cut"));
        if (!planner.hasAnimator())
        {
          hasChanged = false;
          dispose();
        }
      }
    }
    // Refresh, measurement rebuild and saving of bounds happen once, after all entries have been
    // read.
    if (hasChanged)
    {
      refresh();
      updateCutView();
      getPlanner().saveUpdatedBounds();
    }
  }
  
  public abstract int getArchiveKey();
  
  /**
   * The clockwise flag is written only when it is known, so a restore leaves it null otherwise.
   * The cut is saved by its unique ID, and the handle IDs and properties are written as nested
   * objects.
   */
  public void saveObjectArchiveData(ObjectArchiveStream save)
    throws IOException, ClassNotFoundException
  {
    save.writeBoolean(this.mManuallySized, DranoRaArchivable.OSTEOTOMY_CUT_IS_MAN_SIZE_ARC);
    save.writeDouble(this.mTipDistance, DranoRaArchivable.OSTEOTOMY_TIP_DIST_ARC);
    save.writeBoolean(this.mThisViewSelected, DranoRaArchivable.OSTEOTOMY_SELECTED_ARC);
    save.writeDouble(this.mDistanceFromProximal, DranoRaArchivable.OSTEOTOMY_DIST_PROX_ARC);
    save.writeDouble(this.mProjectedAngulation, DranoRaArchivable.OSTEOTOMY_PROJ_ANG_ARC);
    save.writeDouble(this.mProjectedTranslationMm, DranoRaArchivable.OSTEOTOMY_PROJ_TRANS_ARC);
    save.writeInt(this.mCut.getUniqueID(), DranoRaArchivable.OSTEOTOMY_VIEW_CUTID_ARC);
    if (this.mClockwise != null) {
      save.writeBoolean(this.mClockwise.booleanValue(), DranoRaArchivable.OSTEOTOMY_VIEW_CLOCKWISE_ARC);
    }
    save.writeSimpleObject(this.mID, DranoRaArchivable.OSTEOTOMY_ID_ARC);
    save.writeSimpleObject(this.mDebugID, DranoRaArchivable.OSTEOTOMY_DEBUGID_ARC);
    this.mHandleIDs.saveObjectArchive(save);
    this.mProperties.saveObjectArchive(save);
  }
  
  public void restoreObjectArchiveData(ObjectRestoreStream restore)
    throws OptionalDataException, ClassNotFoundException, IOException
  {
    // Called for each archived record and dispatched on its class ID; unknown IDs are skipped, so
    // the order of records does not matter.
    switch (restore.getClassID())
    {
    case DranoRaArchivable.OSTEOTOMY_ID_ARC: 
      this.mID = ((String)restore.readObject());
      break;
    case DranoRaArchivable.OSTEOTOMY_DEBUGID_ARC: 
      this.mDebugID = ((String)restore.readObject());
      break;
    case DranoRaArchivable.OSTEOTOMY_CUT_IS_MAN_SIZE_ARC: 
      this.mManuallySized = restore.readBoolean();
      break;
    case DranoRaArchivable.OSTEOTOMY_TIP_DIST_ARC: 
      this.mTipDistance = restore.readDouble();
      break;
    case DranoRaArchivable.OSTEOTOMY_SELECTED_ARC: 
      this.mThisViewSelected = restore.readBoolean();
      break;
    case DranoRaArchivable.OSTEOTOMY_DIST_PROX_ARC: 
      this.mDistanceFromProximal = restore.readDouble();
      break;
    case DranoRaArchivable.OSTEOTOMY_PROJ_ANG_ARC: 
      this.mProjectedAngulation = restore.readDouble();
      break;
    case DranoRaArchivable.OSTEOTOMY_PROJ_TRANS_ARC: 
      this.mProjectedTranslationMm = restore.readDouble();
      break;
    case DranoRaArchivable.OSTEOTOMY_VIEW_CUTID_ARC: 
      this.mCutID = restore.readInt();
      break;
    case DranoRaArchivable.OSTEOTOMY_VIEW_CLOCKWISE_ARC: 
      this.mClockwise = Boolean.valueOf(restore.readBoolean());
      break;
    // This record carries the CutHandleIDs; the cut's own ID arrives under
    // OSTEOTOMY_VIEW_CUTID_ARC.
    case DranoRaArchivable.OSTEOTOMY_CUTID_ARC: 
      this.mHandleIDs = restore.restoreObjectReference(new CutHandleIDs());
      break;
    case DranoRaArchivable.PROPERTIES_OSTEOTOMY_CUTVIEW_ARC: 
      // Replaces the properties built by the no-arg constructor, so the observer must be attached
      // again or property edits would never reach update().
      this.mProperties = restore.restoreObjectReference(new OsteotomyCutViewProperties());
      this.mProperties.addObserver(this);
      break;
    default: 
      restore.skipObject();
    }
  }
  
  public void setFigureList(FigureList figureList)
  {
    makeFigures(figureList);
  }
  
  /**
   * Relies on mCutID already having been restored. The view comes from the current series rather
   * than from the archive.
   */
  public void restoreToAction(Object o)
  {
    this.mView = Series.getCurrentSeries().getCurrentView();
    this.mCut = CutList.linkCutView(this.mCutID, this);
  }
  
  public abstract OsteotomyCutType getDefaultOsteotomyType();
  
  public DPoint getTipPosition(Handle[] handles)
  {
    return handles[getHandleIDs().getTipID()].getDisplayPoint();
  }
  
  /**
   * Places the label separation units beyond the tip, along the direction from base to tip. When
   * tip and base coincide, it uses angle 0 from the base.
   */
  public DPoint getCutIDPosition(Handle[] handles, int separation)
  {
    DPoint tip = handles[getHandleIDs().getTipID()].getDisplayPoint();
    DPoint base = handles[getHandleIDs().getBaseID()].getDisplayPoint();
    
    DPoint labelPos;
    if (Geometry.closeTo(tip, base))
    {
      labelPos = base.polarPoint(0.0D, separation);
    }
    else
    {
      double angle = base.angle(tip);
      labelPos = tip.polarPoint(angle, separation);
    }
    return labelPos;
  }
  
  /**
   * Requires the figures to exist; it is not guarded like setColor.
   */
  public Color getColor()
  {
    return this.mFigure.getColor();
  }
  
  /**
   * The label is tied to the label handle index and shows "???" until a value is set. Each call
   * builds and adds a new label and figure.
   */
  protected void makeFigures(FigureList figList)
  {
    CutHandleIDs handleIDs = getHandleIDs();
    
    this.mAngleLabel = new LabelFigure(handleIDs.getLabelID(), new MeterDisplay("???"));
    this.mAngleLabel.setColor(Color.BLUE);
    figList.addFigure(this.mAngleLabel);
    
    this.mFigure = new OsteotomyCutFigure(this);
    this.mFigure.setColor(Color.RED);
    figList.addFigure(this.mFigure);
  }
  
  /**
   * Returns 0 and ignores its argument; subclasses may override it.
   */
  public double setTipToBaseAngle(double angle)
  {
    return 0.0D;
  }
  
  /**
   * Returns 0 and ignores both arguments; subclasses may override it.
   */
  public double setTipToBaseAngle(UPoint coraPoint, ULine concavityLine)
  {
    return 0.0D;
  }
  
  /**
   * Builds the same four ID-based subkeys that the update*Measurement methods add, so each one is
   * removed for the given laterality. Does nothing without a view.
   */
  protected void disposeMeasurements(MeasurementLaterality laterality)
  {
    if (this.mView != null)
    {
      Measurements measurements = this.mView.getMeasurements();
      MeasurementKey angleKey = DynamicMeasurementKey.getSubKey(StaticMeasurementKey.OSTEOTOMY_ANGLE_MKEY, getID());
      MeasurementKey translationKey = DynamicMeasurementKey.getSubKey(StaticMeasurementKey.OSTEOTOMY_TRANSLATION_MKEY, getID());
      MeasurementKey cutThicknessKey = DynamicMeasurementKey.getSubKey(StaticMeasurementKey.OSTEOTOMY_THICKNESS_MKEY, getID());
      MeasurementKey cutRadiusKey = DynamicMeasurementKey.getSubKey(StaticMeasurementKey.OSTEOTOMY_RADIUS_MKEY, getID());
      
      measurements.removeMeasurement(angleKey, laterality, this.mView);
      measurements.removeMeasurement(translationKey, laterality, this.mView);
      measurements.removeMeasurement(cutThicknessKey, laterality, this.mView);
      measurements.removeMeasurement(cutRadiusKey, laterality, this.mView);
    }
  }
  
  protected abstract boolean showAngulationMeasurement();
  
  protected abstract boolean showTranslationMeasurement();
  
  protected abstract boolean showWedgeThicknessMeasurement();
  
  protected abstract boolean showDomeRadiusMeasurement();
  
  /**
   * When the manual angle is NaN, for example for a leveling cut, it falls back to the projected
   * angulation in degrees and names the deformity from the view and the sign. AP at -0.1 rad gives
   * -5.73 degrees, so "Varus", and 5.73 is recorded. An angle of exactly 0 in AP matches varus
   * first. When the subclass hides this measurement, nothing is written.
   */
  public void updateAngulationMeasurement(MeasurementLaterality laterality, CorrectableBone bone, boolean uncalSpace)
  {
    Measurements measurements = this.mView.getMeasurements();
    MeasurementKey key = DynamicMeasurementKey.getSubKey(StaticMeasurementKey.OSTEOTOMY_ANGLE_MKEY, getID());
    if (showAngulationMeasurement())
    {
      double angle = getCutAngleManual();
      String angleString = "";
      if (getType() == OsteotomyCutType.CLOSED) {
        angleString = mResBundle.getString("Cut_Closed_Angle");
      } else if (getType() == OsteotomyCutType.OPEN) {
        angleString = mResBundle.getString("Cut_Open_Angle");
      } else {
        angleString = mResBundle.getString("Cut_Angle");
      }
      if (Double.isNaN(angle))
      {
        angle = Math.toDegrees(getProjectedAngulation());
        XrayView xrayView = this.mView.getCurrentXrayView();
        // The AP/PA and ML/LM branches are mirrored because PA and LM views show the limb reversed
        // in sign relative to AP and ML.
        if (((xrayView == XrayView.AP) && (angle <= 0.0D)) || ((xrayView == XrayView.PA) && (angle > 0.0D))) {
          angleString = mResBundle.getString("Varus_Deformity");
        } else if (((xrayView == XrayView.AP) && (angle >= 0.0D)) || ((xrayView == XrayView.PA) && (angle < 0.0D))) {
          angleString = mResBundle.getString("Valgus_Deformity");
        } else if (((xrayView == XrayView.ML) && (angle <= 0.0D)) || ((xrayView == XrayView.LM) && (angle > 0.0D))) {
          angleString = mResBundle.getString("Procurvatum_Deformity");
        } else if (((xrayView == XrayView.ML) && (angle >= 0.0D)) || ((xrayView == XrayView.LM) && (angle < 0.0D))) {
          angleString = mResBundle.getString("Recurvatum_Deformity");
        }
      }
      else
      {
        angle = Math.toDegrees(angle);
      }
      String measurementString = mResBundle.getString("Osteotomy_Cut_Angle", new I18NString[] { getCutName(), I18NString.getI18NString(angleString), I18NString.getI18NString(bone.getPlannerName()) });
      
      measurements.addMeasurement(key, laterality, this.mView, measurementString, Math.abs(angle), uncalSpace, 3);
    }
  }
  
  /**
   * The direction starts from the view (AP lateral, PA medial, ML posterior, LM anterior). A
   * negative value is made positive and the direction inverted, so -4 mm in ML is recorded as 4 mm
   * in the inverse of POSTERIOR.
   */
  public final void updateTranslationMeasurement(MeasurementLaterality laterality, CorrectableBone bone, boolean uncalSpace)
  {
    Measurements measurements = this.mView.getMeasurements();
    MeasurementKey key = DynamicMeasurementKey.getSubKey(StaticMeasurementKey.OSTEOTOMY_TRANSLATION_MKEY, getID());
    if (showTranslationMeasurement())
    {
      double translation = getProjectedTranslationMm();
      
      XrayView xrayView = this.mView.getCurrentXrayView();
      LimbRelativeDirection transDirection = LimbRelativeDirection.NOT_SET;
      if (xrayView == XrayView.AP) {
        transDirection = LimbRelativeDirection.LATERAL;
      } else if (xrayView == XrayView.PA) {
        transDirection = LimbRelativeDirection.MEDIAL;
      } else if (xrayView == XrayView.ML) {
        transDirection = LimbRelativeDirection.POSTERIOR;
      } else if (xrayView == XrayView.LM) {
        transDirection = LimbRelativeDirection.ANTERIOR;
      }
      if (translation < 0.0D)
      {
        translation = -translation;
        transDirection = transDirection.invertDirection();
      }
      String translationString = mResBundle.getString("Osteotomy_Cut_Translation", new I18NString[] { getCutName(), I18NString.getI18NString(transDirection.getI18NString()), I18NString.getI18NString(bone.getPlannerName()) });
      
      measurements.addMeasurement(key, laterality, this.mView, translationString, translation, uncalSpace, 1);
    }
  }
  
  /**
   * Records the magnitude of getCutThicknessMm for the current view's scaling.
   */
  public final void updateWedgeThicknessMeasurement(MeasurementLaterality laterality, CorrectableBone bone, Handle[] handles, boolean uncalSpace)
  {
    Measurements measurements = this.mView.getMeasurements();
    MeasurementKey key = DynamicMeasurementKey.getSubKey(StaticMeasurementKey.OSTEOTOMY_THICKNESS_MKEY, getID());
    if (showWedgeThicknessMeasurement())
    {
      Scaling scaling = this.mView.getScaling();
      
      double thickness = getCutThicknessMm(handles, scaling);
      if (thickness < 0.0D) {
        thickness = -thickness;
      }
      String thicknessString = mResBundle.getString("Osteotomy_Cut_Thickness", new I18NString[] { getCutName(), I18NString.getI18NString(bone.getPlannerName()) });
      
      measurements.addMeasurement(key, laterality, this.mView, thicknessString, thickness, uncalSpace, 1);
    }
  }
  
  /**
   * The radius is half the handle distance; for a dome cut that distance runs from base to tip, so
   * 30 mm records as 15 mm.
   */
  public final void updateDomeRadiusMeasurement(MeasurementLaterality laterality, CorrectableBone bone, Handle[] handles, boolean uncalSpace)
  {
    Measurements measurements = this.mView.getMeasurements();
    MeasurementKey key = DynamicMeasurementKey.getSubKey(StaticMeasurementKey.OSTEOTOMY_RADIUS_MKEY, getID());
    if (showDomeRadiusMeasurement())
    {
      Scaling scaling = this.mView.getScaling();
      double radius = getCutThicknessMm(handles, scaling) / 2.0D;
      if (radius < 0.0D) {
        radius = -radius;
      }
      String radiusString = mResBundle.getString("Osteotomy_Cut_Radius", new I18NString[] { getCutName(), I18NString.getI18NString(bone.getPlannerName()) });
      
      measurements.addMeasurement(key, laterality, this.mView, radiusString, radius, uncalSpace, 1);
    }
  }
}
