package com.dranora.ortho.wizard.osteotomy;

import com.dranora.ortho.figure.Figure;
import com.pellarix.archive.ArchivableMetaData;
import com.pellarix.archive.ArchivableType;
import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.display.api.VectorPad;
import com.dranora.env.commands.OVArgument;
import com.dranora.env.commands.OVArgumentAction;
import com.dranora.env.commands.OVArgumentException;
import com.dranora.env.commands.OVArgumentValue;
import com.dranora.env.commands.OVCommand;
import com.dranora.env.commands.OVCommandExecutor;
import com.dranora.env.commands.OVCommandKey;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.OsteotomyCutType;
import com.dranora.env.typelists.Side;
import com.dranora.env.typelists.Species;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.CircleFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.Angle;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.DynamicMeasurementKey;
import com.dranora.ortho.series.KeyLocations;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.ortho.wizard.WizardProperties;
import com.dranora.ortho.wizard.osteotomy.saws.DomeCutter;
import com.dranora.ortho.wizard.osteotomy.saws.OsteotomyCutter;
import com.dranora.ortho.wizard.osteotomy.saws.StraightCutter;
import com.dranora.region.version1.AutoRegion;
import com.dranora.region.version1.ImageRegion;
import com.dranora.util.DebugUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * Wizard that animates the planned osteotomy: the bone outline of its partner planner is split at
 * each cut into fragments that the user can rotate and translate by dragging handles. Each
 * fragment owns a block of seven handles laid out as origin, proximal axis, proximal cut, drag,
 * rotator, distal cut and pivot (offsets 0 to 6).
 */
public abstract class AbstractDeformityAnimator extends Wizard implements OsteotomyAnimator, OVCommandExecutor, MTLDisposable {
  /**
   * Written first in the archive. Archives without it restore with mArchiveVersion left at 0,
   * which triggers the handle migration in restoreToAction().
   */
  private static final int ARCHIVE_VERSION = 1;
  private int mArchiveVersion = 0;
  /**
   * Only read from the archive; restoreToAction() uses it with the laterality to find the partner
   * planner again.
   */
  private int mPlannerID;

  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle
          ("com.dranora.ortho.wizard.osteotomy.ResBundle");

  public static final OVCommandKey UN_REDUCE = new OVCommandKey();
  public static final String UNREDUCE_ARG = "unreduce_arg";
  public static final I18NString UNREDUCE_TEXT =
          I18NString.getI18NString(mResBundle.getString("reduce_back_text"));
  public static final I18NString UNREDUCE_TIP =
          I18NString.getI18NString(mResBundle.getString("reduce_back_tip"));

  /** Extension of the levelling cut outline, in millimetres.*/
  private static final int LEVELING_CUT_EXTENSION_MM = 3;

  /** Fragments of the broken bone, start proximal and successively add fragments to the distal.*/
  private OsteotomyFragment[] mFragments;

  /**
   * Transient, so after a restore it is null until restoreToAction() finds the matching planner in
   * the drawing model.
   */
  private transient AbstractDeformityPlanner mPartnerPlanner;


  /** Value for {@link #mDraggingComponent} that indicates that no component is being dragged.*/
  protected static final int NO_DRAG = 0;

  /** Value for {@link #mDraggingComponent} that indicates that a fragment is being dragged.*/
  protected static final int FRAGMENT_DRAG = 1;

  /** The current compenent being dragged. {@link #NO_DRAG} indicates that no dragging
   * is taking place.
   */
  protected transient int mDraggingComponent = NO_DRAG;

  /** Indicates if the currently dragged fragment is being rotated or corrected.*/
  protected transient boolean mRotating;

  /** The reference point for the drag.*/
  protected transient UPoint mDragRef = new UPoint();

  /** The boundary on this figure. Set in {@link #setBoundary(Boundary)}.
   */
  private transient Boundary mBounds;

  /**
   * Built lazily by getCommands(); executeCommand() matches against these exact instances by
   * identity.
   */
  private transient OVCommand [] mCommandSet;

  /**
   * Only filled while restoring: sized by the fragment count record, then filled one region per
   * region record, then consumed by addFragment() in fragment order.
   */
  private transient ImageRegion[] mRegions;

  // Set when the animator is being restored from an archive
  // (rather than being created for the first time).
  private transient boolean mRestoring;

  private transient ArchivableMetaData mArchivableMetaData;

  /**
   * Constructor for the AbstractDeformityAnimator.
   * @param i18NName Name of the animator.
   * @param view The view this animator is part of.
   * @param id The identifier for this animator.
   * @param numHandles The number of handles required by this animator.
   * @param laterality The laterality that this animator appies to.
   * @param partner The corresponding planner that this animator was created beside.
   */
  protected AbstractDeformityAnimator(String i18NName, TemplatingView view, int id, int numHandles,
  MeasurementLaterality laterality, AbstractDeformityPlanner partner) {
    super(i18NName, view, numHandles, id, laterality);
    mPartnerPlanner = partner;
  }

  /**
   * Constructs a AbstractDeformityAnimator with only a name.
   * @param i18NName The displayable name of the tool.
   */
  protected AbstractDeformityAnimator(String i18NName) {
    super(i18NName);
  }

  public void dispose() {
    // Measurements go first because their dynamic keys are built from the fragment count, which is
    // lost once the fragments are disposed below.
    disposeMeasurements();
    getView().removeDeformityAnimator(this);
    super.dispose();
    // Hidden before disposal, because disposeFragments() nulls the array and later calls would
    // have nothing to reach.
    setFragmentVisibilities(false);
    disposeFragments();
    mFragments = null;
    mPartnerPlanner = null;
    mCommandSet = null;
  }

  /**
   * Add a drawing layer so that this will be added to the drawing model.
   * @param lid ID of the layer to add.
   */
  public void addDrawingLayer(DrawingLayerID lid) {
    // Fragments are drawn separately, so each layer change is passed on to them to keep them in
    // the same layers as this figure.
    super.addDrawingLayer(lid);
    if (mFragments != null) {
      for (int i = 0; i < mFragments.length; i++) {
        if (mFragments[i] != null) {
          mFragments[i].addDrawingLayer(lid);
        }
      }
    }
  }

  /**
   * Remove a drawing layer so that this will no loner be added to the drawing
   * model.
   * @param lid ID of the layer to remove.
   */
  public void removeDrawingLayer(DrawingLayerID lid) {
    super.removeDrawingLayer(lid);
    if (mFragments != null) {
      for (int i = 0; i < mFragments.length; i++) {
        if (mFragments[i] != null) {
          mFragments[i].removeDrawingLayer(lid);
        }
      }
    }
  }

  /**
   * Clear all drawing layers from this and from its fragments.
   */
  public void clearDrawingLayers() {
    super.clearDrawingLayers();
    if (mFragments != null) {
      for (int i = 0; i < mFragments.length; i++) {
        if (mFragments[i] != null) {
          mFragments[i].clearDrawingLayers();
        }
      }
    }
  }

  public AbstractDeformityPlanner getPartner() {
    return mPartnerPlanner;
  }

  /**
   * Define the active area, for selections. This area encloses the area that needs
   * to be made active to display this item.
   * @return The boundary that will, by itself, ensure that this is active.
   */
  public Boundary getActiveDisplayBounds() {
    Boundary bounds = super.getActiveDisplayBounds();
    if (mFragments != null) {
      for (int i = 0; i < mFragments.length; i++) {
        if (mFragments[i] != null) {
          bounds.addShape(mFragments[i].getFragmentOutline());
        }
      }
    }

    Rectangle maxRectangle = bounds.getBounds();

    // An empty 0 x 0 rectangle at the origin gives maxX = maxY = 0, so the spacer becomes a 10 x
    // 10 rectangle at the origin and the active area is never empty.
    if (maxRectangle != null && maxRectangle.equals(new Rectangle())) {
      int maxX = (int) maxRectangle.getMaxX();
      int maxY = (int) maxRectangle.getMaxY();
      Rectangle spacer = new Rectangle(maxX, maxY, maxX + 10, maxY + 10);
      bounds.addShape(spacer);
    }

    return bounds;
  }

  /**
   * Always throws; fragments are built through buildFragments() instead.
   */
  public void reset(UPoint originOfSeg[], boolean closedOsteotomy) throws OsteotomyException {
    throw new OsteotomyException("this form of reset is not allowed.");
  }

  /** Write the current object data to the archive.
   * The data of the super classes is written first, followed by the data of this class.
   * @param save The stream to write to.
   * @throws IOException If there is an error with the object write.
   * @throws ClassNotFoundException If there is an error with the archive.
   */
  public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException,
  ClassNotFoundException {
    // Ensure data from super classes gets stored - followed by my data.
    super.saveObjectArchiveData(save);
    // The integer tags must match the cases in restoreObjectArchiveData(). The fragment count is
    // written before the regions so the region array exists when the regions arrive.
    save.writeInt(ARCHIVE_VERSION, OSTEOTOMY_ANIM_VERSION_ID_ARC);
    // Requires a partner planner; this throws a NullPointerException if it has been cleared.
    save.writeInt(mPartnerPlanner.getID(), OSTEOTOMY_ANIM_PLANNER_ID_ARC);

    // The fragment count is written first so that the regions can be collected on restore.
    save.writeInt(mFragments.length, OSTEOTOMY_ANIM_FRAG_COUNT_ARC);

    for (int i = 0; i < mFragments.length; i++) {
      // Each region must be an AutoRegion, otherwise the cast throws a ClassCastException.
      ImageRegion region = (AutoRegion) mFragments[i].getRegion();
      save.writePluginClassObject(region, OSTEOTOMY_FRAGMENT_REGION_ARC);
    }
  }

  /** Restore this object from the supplied archive.
   * @param restore The stream that represents the archive that we are reading
   * from.
   * @throws OptionalDataException Thrown by
   * {@link com.dranora.archive.ObjectRestoreStream#readUnreadObjectData()}
   * invoked several levels down.
   */
  public void restoreObjectArchiveData(ObjectRestoreStream restore) throws
  OptionalDataException, ClassNotFoundException, IOException {
    switch (restore.getClassID()) {
      case OSTEOTOMY_ANIM_VERSION_ID_ARC:
        mArchiveVersion = restore.readInt();
        break;
      case OSTEOTOMY_ANIM_PLANNER_ID_ARC:
        mPlannerID = restore.readInt();
        break;
      // Relies on the count record having been read first, since it creates mRegions. If there are
      // more region records than the count, the search runs past the end and throws an
      // ArrayIndexOutOfBoundsException.
      case OSTEOTOMY_FRAGMENT_REGION_ARC: {
        // Store the region in the first free slot.
        ImageRegion region = restore.restoreObjectReference(new AutoRegion());
        for (int i = 0; true; i++)
          if (mRegions[i] == null) {
            mRegions[i] = region;
            break;
          }
      }
      break;

      case OSTEOTOMY_ANIM_FRAG_COUNT_ARC: {
        int frags = restore.readInt();
        mRegions = new AutoRegion[frags];
      }
      break;

      default:
        super.restoreObjectArchiveData(restore);
        break;
    }
  }

  public void restoreToAction(Object componentView) {
    // Set before super.restoreToAction() so that any fragment rebuilding it triggers uses the
    // restored regions and handle positions.
    mRestoring = true;
    super.restoreToAction(componentView);
    if (mArchiveVersion == 0) {
      // Archives of version 0 have no rotator pivot handles, so add one to each fragment.
      int newHandleCount = 1 + 7 * mFragments.length;
      Handle[] newHandles = new Handle[newHandleCount];
      int srcH = 0;
      int dstH = 0;
      // Copies handle 0 unchanged. Both indexes advance together, so srcH and dstH are both 1
      // afterwards.
      while (dstH < 1) {
        newHandles[srcH++] = mHandles[dstH++];
      }
      for (int f = 0; f < mFragments.length; f++) {
        newHandles[dstH++] = mHandles[srcH++]; // origin
        newHandles[dstH++] = mHandles[srcH++]; // prox axis
        newHandles[dstH++] = mHandles[srcH++]; // prox cut
        newHandles[dstH++] = mHandles[srcH++]; // drag
        newHandles[dstH++] = mHandles[srcH++]; // dist rotator
        newHandles[dstH++] = mHandles[srcH++]; // dist cut

        Handle pivotHandle = new Handle(getDrawingModel());
        // We position this on the previous frag's last rotator.
        if (f > 0) {
          // After the six copies, srcH is 1 + 6 * (f + 1), so this is 6f - 1. For f = 1 that is
          // old handle 5, the rotator of the previous fragment's old block. For f = 0 the pivot
          // keeps its default position.
          int prevRotatorH = srcH - 12 + 4;
          pivotHandle.setUserPoint(mHandles[prevRotatorH].getUserPoint());
        }
        newHandles[dstH++] = pivotHandle; // Pivot
      }
      mHandles = newHandles;
    }

    // When we restore we have no reference to our previous partner.
    // We must search for it in the model. We do this by looking for the planner and
    // getting it to resurrect us.
    Iterator<Displayable> i =
    getView().getDrawingModel().getDisplayblesIterator(DrawingLayerID.NO_LAYER_ID);
    while (i.hasNext()) {
      Displayable item = i.next();
      if (!(item instanceof AbstractDeformityPlanner)) {
        continue;
      }
      AbstractDeformityPlanner planner = (AbstractDeformityPlanner) item;
      // Both the ID and the laterality must match. If no planner matches, mPartnerPlanner stays
      // null.
      if (planner.getID() == mPlannerID && planner.getLaterality() == getLaterality()) {
        mPartnerPlanner = planner;
        // Tells the planner this is its animator again.
        mPartnerPlanner.resetAnimator(this);
        planner.restoreAsscoiatedAnimator(this);
        break;
      }
    }
    DebugUtils.println("AbstractDeformityAnimateor.restoreToAction() Incomplete. Fragment regions need " +
            "to be re-connected here. They are restored by the model.");

    // A size mismatch is only logged; the loop below stops at the shorter array.
    if (mFragments.length != mRegions.length) {
      Log.reportError("AbstractDeformityPlanner.restoreToAction(), Fragment array = " +
              mFragments.length + ", Region array = " + mRegions.length);
    }

    for (int fragN = 0; fragN < mFragments.length && fragN < mRegions.length; fragN++) {
    }

    // Cleared before the measurements are updated so that later rebuilds position handles
    // normally.
    mRestoring = false;
    updateMeasurements();
  }

  public OVCommand[] getCommands() {
    // Built once. If the argument cannot be created, the exception is swallowed, null is returned
    // and the next call tries again.
    if (mCommandSet == null) {
      try {
        OVArgument unreduceArg = new OVArgumentAction(UNREDUCE_ARG, UNREDUCE_TEXT,
                UNREDUCE_TIP, UNREDUCE_TEXT);
        mCommandSet =
        new OVCommand[]{new OVCommand(this, UN_REDUCE, unreduceArg)};
      } catch (OVArgumentException ex) {
      }
    }
    return mCommandSet;
  }

  public void executeCommand(JComponent executedComponent, OVCommand command,
  OVArgument argument, OVArgumentValue argValue) {

    DrawingModel model = getView().getDrawingModel();
    boolean executed = false;
    OVCommand[] commands = getCommands();
    for (int c = 0; c < commands.length; c++) {
      // Commands are compared by identity with the cached set, so a command from another figure is
      // rejected even if it has the same key.
      if (commands[c] == command) {
        if (command.getKey() == UN_REDUCE) {
          // The partner planner is an AbstractOsteotomyWizard; it is told to remove the animation.
          // The command still counts as executed when there is no partner.
          AbstractOsteotomyWizard wiz = getPartner();
          if (wiz != null) {
            wiz.removeAnimation(executedComponent, null);
          }
          executed = true;
          break;
        }
      }
    }
    if (!executed) {
      // An unknown command throws here, before any repaint.
      throw new IllegalArgumentException("unrecognised command " + command);
    }
    model.repaint();
  }

  /**
   * Return the help context to which this figure is relevant.
   *
   * @return the HelpContext to use with this instance.
   */
  public final HelpContext getHelpContext() {
    return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
    HelpContextSectionID.OSTEOTOMY_ANIMATOR);
  }

  public void showExecutor() {
    notifyHelp();
    getProperties().setEntry(WizardProperties.ENTRY_KEY_SHOW, "true");
  }

  /**
   * Obtain the list of species for which this figure is appropriate. This implementation
   * returns the singleton array of human only.
   *
   * @return an array of Species where this is allowed to be used.
   */
  protected Species[] getAppropriateSpecies() {
    return Species.HUMAN.getSingletonArray();
  }

  /**
   * Obtain the body axes for which this figure is appropriate.
   *
   * @return the value of {@code BodyAxis.ALL.getSingletonArray()}
   */
  public BodyAxis[] getAppropriateAxis() {
    return BodyAxis.ALL.getSingletonArray();
  }

  /**
   * Return the Procedures for which this figure is relevant.
   *
   * @return an array of Procedure where this is allowed to be used.
   */
  public Procedure[] getAppropriateProcedures() {
    return new Procedure[]{PlanningActivity.PLANNING_DEFORMITY_LIMB, TemplatingActivity
            .ADULT_OSTEOTOMY, TemplatingActivity.CHILD_OSTEOTOMY, TemplatingActivity
            .INFANT_OSTEOTOMY};
  }

  /**
   * Obtain the list of laterality for which this figure is appropriate. This implementation
   * returns {@code LEFT_AND_RIGHT}, indicating that this figure is appropriate for both left
   * and right.
   *
   * @return an array of MeasurementLaterality values where this is allowed to be used.
   */
  public MeasurementLaterality[] getAppropriateLaterality() {
    return MeasurementLaterality.LEFT_AND_RIGHT;
  }

  /**
   * Set the visibilities of the fragments to the indicated value. This allows the fragments
   * themselves to become hidden when we stop drawing this instance or become visible when we
   * start drawing this instance again.
   *
   * @param visibility the requested visibility for those fragments that we manage.
   */
  public void setFragmentVisibilities(boolean visibility) {
    if (mFragments != null) {
      for (int i = 0; i < mFragments.length; i++) {
        if (mFragments[i] != null) {
          mFragments[i].setVisible(visibility);
        }
      }
    }
  }



  /**
   * The animator is active only while limb deformity is enabled for the current series.
   *
   * @return true if limb deformity is enabled for the current series.
   */
  public boolean isActive() {
    return Series.isLimbDeformityEnabled(Series.getCurrentSeries());
  }

  /**
   * True only when the user answers yes.
   */
  protected boolean okToRemoveReduction(JComponent parent, String msg) {
    return OVDialogFactory.showConfirmationYesNo(parent, msg, "", OVDialogType.QUESTION);
  }

  protected void setBoundary(Boundary b) {
    mBounds = b;
  }

  protected Boundary getBoundary() {
    return mBounds;
  }

  /**
   * Recalculates the values that depend on the handle positions and returns the stored
   * boundary.
   */
  protected Boundary updateBounds() {
    // Handle positions feed each fragment's derived geometry, which the stored boundary depends
    // on.
    setDerived();
    return mBounds;
  }

  protected List buildWidgets() {
    return new ArrayList();
  }

  protected Boundary calcBounds() {
    AffineTransform u2d = getView().getScaling().getToDisplayTransform();
    Boundary b = new Boundary();
    if (mFragments != null) {
      for (int i = 0; i < mFragments.length; i++) {
        if (mFragments[i] != null) {
          Shape s = mFragments[i].getBoundary();

          // Fragment boundaries are in user space; the boundary is collected in display
          // coordinates.
          Shape d = u2d.createTransformedShape(s);

          b.addShape(d);
        }
      }
    }
    return b;
  }

  protected void disposeFragments() {
    DisposeUtils.disposeArray(mFragments);
    mFragments = null;
  }

  protected UPoint[] proximalShape(UPoint[] outline, Cut c, UPoint cutPoint) {
    // Callers pass a point on the side of the cut they want. The proximal fragment gets a point
    // beyond the proximal pivot, the distal fragment gets the distal rotator.
    UPoint[] cutout = new UPoint[0];

    CutLocation cutLoc = c.getCutLocation();

    if (c.getType() == OsteotomyCutType.CLOSED) {
      OsteotomyCutter cutter = new StraightCutter();
      // A closed wedge has two edges, so the proximal piece is cut along tip to mBaseProx while
      // distalShape() uses tip to mBaseDist.
      cutout = cutter.cutOut(outline, new ULine(cutLoc.mTip, cutLoc.mBaseProx), cutPoint);
    } else if (c.getType() == OsteotomyCutType.DOME) {
      OsteotomyCutter cutter = new DomeCutter();
      // Dome cuts run from base to tip; straight cuts below run from tip to base.
      cutout = cutter.cutOut(outline, new ULine(cutLoc.mBase, cutLoc.mTip), cutPoint);
    } else {
      OsteotomyCutter cutter = new StraightCutter();
      cutout = cutter.cutOut(outline, new ULine(cutLoc.mTip, cutLoc.mBase), cutPoint);
    }
    return cutout;

  }

  protected UPoint[] distalShape(UPoint[] outline, Cut c, UPoint cutPoint) {
    UPoint[] cutout = new UPoint[0];

    CutLocation cutLoc = c.getCutLocation();

    if (c.getType() == OsteotomyCutType.CLOSED) {
      OsteotomyCutter cutter = new StraightCutter();
      cutout = cutter.cutOut(outline, new ULine(cutLoc.mTip, cutLoc.mBaseDist), cutPoint);
    } else if (c.getType() == OsteotomyCutType.DOME) {
      OsteotomyCutter cutter = new DomeCutter();
      cutout = cutter.cutOut(outline, new ULine(cutLoc.mBase, cutLoc.mTip), cutPoint);
    } else {
      OsteotomyCutter cutter = new StraightCutter();
      cutout = cutter.cutOut(outline, new ULine(cutLoc.mTip, cutLoc.mBase), cutPoint);
    }
    return cutout;
  }

  protected void setupProperties() {
    setProperties(new DeformityAnimatorProperties(this));
  }

  /**
   * Add a fragment to the set of fragments that are known about by this figure.
   *
   * @param originID        the handle ID that is the origin of the fragment.
   * @param proxAxisID      the proximal axis handle ID.
   * @param rotationPivotID the handle ID of the rotation pivot - can be -1.
   * @param proxCutID       the handle ID of the proximal endpoint of the cutting line - can be -1.
   * @param proxCut         the proximal cut - can be null.
   * @param proxDragID      the drag handle ID - can be -1.
   * @param rotID           the distal rotation handle ID.
   * @param distCutID       the handle ID of the distal endpoint of the cutting line - can be -1.
   * @param distCut         the distal cut - can be null.
   * @param outline         the outline of this fragment. Ignored while restoring.
   * @return the index of the newly created fargment.
   */
  protected int addFragment(int originID, int proxAxisID, int rotationPivotID,
  int proxCutID, OsteotomyCutView proxCut,
  int proxDragID,
  int rotID, int distCutID, OsteotomyCutView distCut, UPoint[] outline)
  throws OsteotomyException {
    // The array grows by one for each call, so the returned index equals the previous fragment
    // count.
    if (mFragments == null) {
      mFragments = new OsteotomyFragment[0];
    }
    int existingCount = mFragments.length;
    OsteotomyFragment[] fragments = new OsteotomyFragment[existingCount + 1];
    for (int i = 0; i < existingCount; i++) {
      fragments[i] = mFragments[i];
    }


    // Don't care about the outline when we are restoring. It will be redrawn
    // Satisfy the implmentation by passing a null outline.
    if (mRestoring) {
      outline = null;
      // During a restore the fragments must be added in archive order, because fragment N takes
      // region N.
      fragments[existingCount] = new OsteotomyFragment(proxCut, distCut,
      mRegions[existingCount].getRegionTransform(),
      mRegions[existingCount].getHandles());
    } else {
      fragments[existingCount] = new OsteotomyFragment(proxCut, distCut);
    }
    // Argument order is origin, proximal axis, pivot, proximal cut, drag, rotator, distal cut; -1
    // marks an unused handle.
    fragments[existingCount].setHandleIDs(originID, proxAxisID, rotationPivotID,
    proxCutID, proxDragID, rotID, distCutID);

    fragments[existingCount].setOutline(getDrawingModel(), getDrawingLayersIterator(), outline);
    mFragments = fragments;
    addFigures(existingCount);
    return existingCount;
  }

  /**
   * Add a fragment that uses a levelling cut.
   * @param centerID This is the center of the blade in the levelling cut.
   * @param freeEndID This is the second endpoint of the line to use as the outline
   * for  this levelling osteotomy.
   * @param cut Contains the cutting location and angle.
   * @param rotID Used to control the angle of the osteotomy.
   * @param isProx True if the cutting blade is on the proximal edge.
   * @return the index of the fragment added.
   * @throws OsteotomyException if we trip up on the osteotomy shape.
   */
  protected int addLevellingFragment(int centerID, int freeEndID, Cut cut, int rotID, boolean
  isProx) throws OsteotomyException {
    if (mFragments == null) {
      mFragments = new OsteotomyFragment[0];
    }
    int existingCount = mFragments.length;
    OsteotomyFragment[] fragments = new OsteotomyFragment[existingCount + 1];
    System.arraycopy(mFragments, 0, fragments, 0, existingCount);

    CutLocation cutLoc = cut.getCutLocation();

    if (isProx) {
      fragments[existingCount] = new LevelingOsteotomyFragment(cut.getOsteotomyCutView(), null);
      // For the proximal blade the center handle stands in as origin, axis, pivot and drag. The
      // free end serves as the proximal cut handle and there is no distal cut.
      fragments[existingCount].setHandleIDs(centerID, centerID, centerID, freeEndID,
      centerID, rotID, -1);
    } else {
      fragments[existingCount] = new LevelingOsteotomyFragment(null, cut.getOsteotomyCutView());
      // The distal form has no origin handle.
      fragments[existingCount].setHandleIDs(-1, centerID, centerID, freeEndID,
      centerID, rotID, -1);
    }

    // Calculate an arc for the outline.
    double radius = cutLoc.mCenter.distance(cutLoc.mTip);
    UCircle bladeCirc = new UCircle(radius, cutLoc.mCenter);
    UPoint startBlade = cutLoc.mTip;
    UPoint endBlade = cutLoc.mBase;
    boolean clockWise = cut.getOsteotomyCutView().isClockwise();
    // The arc goes from the base back to the tip around the blade center, in the direction of the
    // cut view.
    UPoint[] arc = bladeCirc.getArc(endBlade, startBlade, clockWise);
    final int ADDITIONAL_POINTS = 4;

    // Four construction points come before the arc, so an arc of n points gives an outline of n +
    // 4 points.
    UPoint[] outline = new UPoint[arc.length + ADDITIONAL_POINTS];

    // The 3 mm extension is converted to user units. Its sign follows the blade direction so the
    // outline grows on the same side for either direction.
    double distance = getView().getScaling().mmToUsr(LEVELING_CUT_EXTENSION_MM);
    distance = clockWise ? distance : -distance;
    ULine horizonalEdge = new ULine(startBlade, cutLoc.mCenter);
    // Points 0 and 1 offset the tip and the center at right angles to the tip-to-center edge.
    outline[0] = startBlade.polarPoint(horizonalEdge.getAngle() + (Math.PI / 2), distance);
    outline[1] = cutLoc.mCenter.polarPoint(horizonalEdge.getAngle() + (Math.PI / 2), distance);

    // This is the rear of the saw. It is not parallel to the blade but once we know it in
    // terms of the cut-line angle we are OK.
    ULine center2HandleLine = new ULine(endBlade, cutLoc.mCenter);
    final double OSTEOTOMY_ANGLE = Math.PI / 4;
    double angleExtention = center2HandleLine.getAngle() +
            (clockWise ? OSTEOTOMY_ANGLE : -OSTEOTOMY_ANGLE);
    // The rear corner lies one radius from the center, rotated 45 degrees from the base-to-center
    // line toward the blade direction.
    outline[2] = cutLoc.mCenter.polarPoint(angleExtention, -radius);
    // Extend from that rear-bottom point parallel to the rotator line, but on the
    // same side as the top edge on clockwise osteotomies.
    double angleExtention2 = center2HandleLine.getAngle() + (Math.PI);
    // Point 3 steps from the rear corner along the reversed base-to-center line, closing the
    // outline toward the arc.
    outline[3] = outline[2].polarPoint(angleExtention2, clockWise ? distance : -distance);

    System.arraycopy(arc, 0, outline, ADDITIONAL_POINTS, arc.length);

    fragments[existingCount].setOutline(getDrawingModel(), getDrawingLayersIterator(), outline);
    mFragments = fragments;
    addFigures(existingCount);

    return existingCount;
  }

  protected void resetFragment(int indx, UPoint[] outline) throws OsteotomyException {
    mFragments[indx].reset(outline);
  }

  /**
   * Handles rotation of fragments by telling us which handle to rotate with.
   *
   * @param handleId The handle ID to respond to.
   */
  protected abstract void setDistalRotatorID(int handleId);

  /**
   * Create all the fragments for the set of cut locations that are passed in.
   * Each fragment uses a block of 7 handles starting at the given base handle.
   * Levelling cuts are only supported proximally and only as the sole cut.
   *
   * @param fragmentBaseHandleId the first handle index used by the fragments.
   * @param cuts the cuts that split the bone.
   * @param proxPivot the Initial proximal pivot.
   * @param distRot the Initial distal rotator. This is used for the very last fragment.
   * @param isLeftSide true on the left side of the body.
   * @return an array of index values of the fragments created.
   * @throws OsteotomyException thrown on validation errors.
   */
  protected int[] buildFragments(int fragmentBaseHandleId, Cut[] cuts, UPoint proxPivot,
  UPoint distRot, boolean isLeftSide) throws OsteotomyException {

    // Check for non-osteotomy cut entries in the cut set.
    int numberOfOsteotomyCuts = cuts.length;
    // A levelling cut is taken off only from the first and last positions. For example, [LEVELING,
    // OPEN] leaves one osteotomy cut plus a proximal levelling cut, which then fails in the final
    // else.
    int firstNonLevelingCut = 0;
    int lastNonLevelingCut = numberOfOsteotomyCuts - 1;
    Cut proxLevelingCut = null;
    Cut distLevelingCut = null;
    if (cuts.length > 0) {
      if (cuts[firstNonLevelingCut].getType() == OsteotomyCutType.LEVELING) {
        proxLevelingCut = cuts[firstNonLevelingCut];
        firstNonLevelingCut++;
        numberOfOsteotomyCuts--;
      }
      // The bounds check stops a single levelling cut from also counting as the distal one. Two
      // levelling cuts reach the distal branch and throw below.
      if (lastNonLevelingCut >= firstNonLevelingCut && cuts[lastNonLevelingCut].getType() ==
      OsteotomyCutType.LEVELING) {
        distLevelingCut = cuts[lastNonLevelingCut];
        lastNonLevelingCut--;
        numberOfOsteotomyCuts--;
      }
    }

    Cut[] prunedCuts = new Cut[numberOfOsteotomyCuts];
    int pruned = 0;
    for (int c = firstNonLevelingCut; c <= lastNonLevelingCut; c++) {
      if (cuts[c].getType() == OsteotomyCutType.LEVELING) {
        // A levelling cut anywhere between the first and the last cut is rejected.
        throw new IllegalStateException("Levelling cuts MUST be first or last");
      } else {
        prunedCuts[pruned] = cuts[c];
        pruned++;
      }
    }
    cuts = prunedCuts;

    if (distLevelingCut != null) {
      throw new IllegalStateException("DistalLevelling not implemented.");
    }


    // In user units, not millimetres.
    final double VERY_SMALL_DISTANCE = 10;
    // A point on the line from the rotator through the pivot, extended beyond the pivot,
    // away from the rotator.
    UPoint veryProximal = distRot.extend(proxPivot, VERY_SMALL_DISTANCE);

    // Fragments are always rebuilt from scratch, and n osteotomy cuts give n + 1 fragments.
    disposeFragments();

    int fragmentIdentifiers[] = new int[cuts.length + 1];

    if (cuts.length == 0) {
      if (proxLevelingCut == null) {

        // No cuts: a single fragment covering the whole bone outline.
        int originH = fragmentBaseHandleId + 0;
        int proxAxisH = -1;
        int proxPivotH = -1;
        int proxCutH = -1;
        int proxDragH = -1;
        int rotatorH = fragmentBaseHandleId + 4;
        int distCutH = -1;

        if (!mRestoring) {
          mHandles[originH].setUserPoint(proxPivot);
          mHandles[rotatorH].setUserPoint(distRot);
        }

        UPoint[] outline = getPartner().calculateBoneOutline(isLeftSide);

        fragmentIdentifiers[0] = addFragment(originH, proxAxisH,
        proxPivotH, proxCutH, null,
        proxDragH, rotatorH, distCutH, null, outline);
        setDistalRotatorID(rotatorH);
      } else {

        int originH = fragmentBaseHandleId + 0;
        // Uses offsets 0, 2 and 4 of the first handle block.
        int freeEndH = fragmentBaseHandleId + 2;
        int rotatorH = fragmentBaseHandleId + 4;
        if (!mRestoring) {
          mHandles[originH].setUserPoint(proxPivot);
          mHandles[rotatorH].setUserPoint(distRot);
        }
        fragmentIdentifiers[0] = addLevellingFragment(originH, freeEndH, proxLevelingCut,
        rotatorH, true);
        setDistalRotatorID(rotatorH);
      }
    } else if ((proxLevelingCut == null) && (distLevelingCut == null)) {
      // The whole lot splits itself neatly into segments that all have the same number
      // of handles.
      // Each fragment starts from the whole bone outline of the partner planner.
      UPoint[] outline = getPartner().calculateBoneOutline(isLeftSide);

      int originH = fragmentBaseHandleId + 0;
      // The first fragment has no separate proximal axis, so its axis shares the origin handle.
      // With base 1 and two cuts, the blocks start at 1, 8 and 15, so 22 handles are needed.
      int proxAxisH = fragmentBaseHandleId + 0;
      int proxPivotH = -1;
      int proxCutH = -1;
      int proxDragH = -1;
      int rotatorH = fragmentBaseHandleId + 4;
      int distCutH = fragmentBaseHandleId + 5;
      fragmentBaseHandleId += 7;
      int fragN = 0;
      int cutN = 0;

      if (!mRestoring) {
        mHandles[originH].setUserPoint(proxPivot);
      }

      CutLocation cutLocation = cuts[cutN].getCutLocation();
      OsteotomyCutView proxCut = null;
      OsteotomyCutView distCut = cuts[cutN].getOsteotomyCutView();
      OsteotomyCutType cutType = distCut.getType();
      if (!mRestoring) {
        if (cutType == OsteotomyCutType.OPEN) {
          mHandles[distCutH].setUserPoint(cutLocation.mBase);
          // For a straight cut the fragment above rotates about the tip. For a dome cut it rotates
          // about the midpoint of base and tip.
          mHandles[rotatorH].setUserPoint(cutLocation.mTip);
        } else if (cutType == OsteotomyCutType.CLOSED) {
          mHandles[distCutH].setUserPoint(cutLocation.mBaseProx);
          mHandles[rotatorH].setUserPoint(cutLocation.mTip);
        } else if (cutType == OsteotomyCutType.DOME) {
          mHandles[distCutH].setUserPoint(cutLocation.mBase);
          mHandles[rotatorH].setUserPoint(cutLocation.mBase.midPoint(cutLocation.mTip));
        } else if (cutType == OsteotomyCutType.LEVELING) {
          // The settings do not matter for this instance. There is no real distal cut.

        }
      }

      fragmentIdentifiers[fragN] = addFragment(originH, proxAxisH, proxPivotH,
      proxCutH, proxCut, proxDragH,
      rotatorH, distCutH, distCut, proximalShape(outline, cuts[cutN], veryProximal));
      // Whatever lies below the current cut is always taken from the whole outline. Trimming it at
      // the next cut then gives exactly the piece between the two cuts.
      UPoint[] distalShape = distalShape(outline, cuts[cutN], distRot);

      // Skip the first and the last of the fragmentIdentifiers.
      fragN++;

      for (; fragN < (fragmentIdentifiers.length - 1); fragN++) {

        // The proximal handles use the previous cut, which is still in cutLocation. The distal
        // handles use the next cut once cutN has advanced.
        originH = fragmentBaseHandleId + 0;
        proxAxisH = fragmentBaseHandleId + 1;
        proxPivotH = fragmentBaseHandleId + 6;
        proxCutH = fragmentBaseHandleId + 2;
        proxDragH = fragmentBaseHandleId + 3;
        rotatorH = fragmentBaseHandleId + 4;
        distCutH = fragmentBaseHandleId + 5;

        proxCut = cuts[cutN].getOsteotomyCutView();
        cutType = proxCut.getType();
        if (!mRestoring) {
          if (cutType == OsteotomyCutType.OPEN) {
            mHandles[originH].setUserPoint(cutLocation.mTip);
            mHandles[proxCutH].setUserPoint(cutLocation.mBase);
            mHandles[proxAxisH].setUserPoint(cutLocation.mTip);
            // The pivot is the planner's CORA handle when the cut has one, otherwise the cut
            // center.
            mHandles[proxPivotH].setUserPoint(calculatePivot(cutLocation, proxCut));
          } else if (cutType == OsteotomyCutType.CLOSED) {
            mHandles[originH].setUserPoint(cutLocation.mTip);
            // The lower wedge edge is used here, pairing with the upper edge mBaseProx on the
            // fragment above.
            mHandles[proxCutH].setUserPoint(cutLocation.mBaseDist);
            mHandles[proxAxisH].setUserPoint(cutLocation.mTip);
            mHandles[proxPivotH].setUserPoint(calculatePivot(cutLocation, proxCut));
          } else if (cutType == OsteotomyCutType.DOME) {
            mHandles[originH].setUserPoint(cutLocation.mTip);
            mHandles[proxCutH].setUserPoint(cutLocation.mBase);
            mHandles[proxAxisH].setUserPoint(cutLocation.mBase.midPoint(cutLocation.mTip));
            mHandles[proxPivotH].setUserPoint(cutLocation.mBase.midPoint(cutLocation.mTip));
          } else if (cutType == OsteotomyCutType.LEVELING) {
            mHandles[originH].setUserPoint(cutLocation.mBase.midPoint(cutLocation.mTip));
          }
        }
        cutN++;
        Cut cut = cuts[cutN];
        if (cut != null) {
          cutLocation = cut.getCutLocation();
          distCut = cut.getOsteotomyCutView();
          cutType = distCut.getType();
          if (!mRestoring) {
            if (cutType == OsteotomyCutType.OPEN) {
              mHandles[distCutH].setUserPoint(cutLocation.mBase);
              mHandles[rotatorH].setUserPoint(cutLocation.mTip);
            } else if (cutType == OsteotomyCutType.CLOSED) {
              mHandles[distCutH].setUserPoint(cutLocation.mBaseProx);
              mHandles[rotatorH].setUserPoint(cutLocation.mTip);
            } else if (cutType == OsteotomyCutType.DOME) {
              mHandles[distCutH].setUserPoint(cutLocation.mBase);
              mHandles[rotatorH].setUserPoint(cutLocation.mBase.midPoint(cutLocation.mTip));
            } else if (cutType == OsteotomyCutType.LEVELING) {
              mHandles[distCutH].setUserPoint(cutLocation.mBase);
              mHandles[rotatorH].setUserPoint(cutLocation.mTip);
            }
          }

          // Advanced only after this block's IDs have been taken, so the next fragment gets the
          // next seven handles.
          fragmentBaseHandleId += 7;

          fragmentIdentifiers[fragN] = addFragment(originH, proxAxisH, proxPivotH, proxCutH,
          proxCut, proxDragH, rotatorH, distCutH, distCut,
          proximalShape(distalShape, cuts[cutN], veryProximal));
          distalShape = distalShape(outline, cuts[cutN], distRot);
          // Each fragment is linked to the one above it as it is created.
          connectFragments(fragmentIdentifiers[fragN - 1], fragmentIdentifiers[fragN]);
        }
      }

      originH = fragmentBaseHandleId + 0;
      proxAxisH = fragmentBaseHandleId + 1;
      proxPivotH = fragmentBaseHandleId + 6;
      proxCutH = fragmentBaseHandleId + 2;
      proxDragH = fragmentBaseHandleId + 3;
      rotatorH = fragmentBaseHandleId + 4;
      distCutH = -1;

      if (!mRestoring) {
        // At this point cutLocation and cutType belong to the last cut.
        mHandles[originH].setUserPoint(cutLocation.mTip);
      }

      proxCut = cuts[cutN].getOsteotomyCutView();

      if (!mRestoring) {
        if (cutType == OsteotomyCutType.OPEN) {
          mHandles[proxCutH].setUserPoint(cutLocation.mBase);
          mHandles[proxAxisH].setUserPoint(cutLocation.mTip);
          mHandles[proxPivotH].setUserPoint(calculatePivot(cutLocation, proxCut));
        } else if (cutType == OsteotomyCutType.CLOSED) {
          mHandles[proxCutH].setUserPoint(cutLocation.mBaseDist);
          mHandles[proxAxisH].setUserPoint(cutLocation.mTip);
          mHandles[proxPivotH].setUserPoint(calculatePivot(cutLocation, proxCut));
        } else if (cutType == OsteotomyCutType.DOME) {
          mHandles[proxCutH].setUserPoint(cutLocation.mBase);
          mHandles[proxAxisH].setUserPoint(cutLocation.mBase.midPoint(cutLocation.mTip));
          mHandles[proxPivotH].setUserPoint(cutLocation.mBase.midPoint(cutLocation.mTip));
        } else if (cutType == OsteotomyCutType.LEVELING) {
          // The default positioning is fine.
        }

        // The last fragment's rotator always starts at the distal rotator given by the caller.
        mHandles[rotatorH].setUserPoint(distRot);
      }

      distCut = null;
      fragmentIdentifiers[fragN] = addFragment(originH, proxAxisH, proxPivotH, proxCutH,
      proxCut, proxDragH, rotatorH,
      distCutH, distCut, distalShape);

      connectFragments(fragmentIdentifiers[fragN - 1], fragmentIdentifiers[fragN]);
      setDistalRotatorID(rotatorH);

    } else {
      throw new IllegalStateException("Levelling with other cuts not implemented.");
    }

    return fragmentIdentifiers;
  }

  private UPoint calculatePivot(CutLocation cutLocation, OsteotomyCutView proxCut) {
    UPoint pivot;
    int coraHandleID = proxCut.getCoraID();
    // -1 means the cut has no CORA handle.
    if (coraHandleID == -1) {
      pivot = cutLocation.mCenter;
    } else {
      pivot = mPartnerPlanner.getCoraUPoint(coraHandleID);
    }
    return pivot;
  }

  public void reScale() {
    // Don't bother while we are zero sized (or negative).
    if ((getDrawingModel().getDrawingPanelUBoundary().getWidth() > 0) && (getDrawingModel().
    getDrawingPanelUBoundary().getHeight() > 0)) {
      for (int i = 0; i < mHandles.length; i++) {
        if (mHandles[i] == null) {
          // Every handle slot must be filled before rescaling; a null slot raises a
          // DisplayListException naming its index.
          throw new DisplayListItem.DisplayListException(this, "Handle[" + i +
          "] is null");
        }
        mHandles[i].reScale(getDrawingModel());
      }
      for (int i = 0; i < mFragments.length; i++) {
        if (mFragments[i] != null) {
          mFragments[i].reScale();
        }
      }
      saveUpdatedBounds(); // changes to display positions change bounds.
    }
  }

  /**
   * Render the image of this item.
   * @param panel the panel to render this item into.
   * @param gc the graphics context to use to render the image.
   * @param selected true if this item is currently selected.
   */
  public void draw(VectorPad panel, Graphics gc, boolean selected) {
    super.draw(panel, gc, selected);

    // Debug rendering of the bone and fragment outlines.
    if (DebugUtils.isSignatureActive(DranoRaDebugControl.SHOW_BOUNDARIES)) {
      Graphics2D g2d = (Graphics2D) gc;
      Color saved = g2d.getColor();

      final boolean isLeft = (getDisplaySide() == Side.LEFT);
      UPoint[] outline = getPartner().calculateBoneOutline(isLeft);
      if (outline.length > 0) {
        GeneralPath path = new GeneralPath();
        path.moveTo((float) outline[0].x, (float) outline[0].y);
        for (int i = 1; i < outline.length; i++) {
          path.lineTo((float) outline[i].x, (float) outline[i].y);
        }
        path.closePath();
        Shape dShape =
        getDrawingModel().getScaling().getToDisplayTransform().createTransformedShape(path);
        g2d.setColor(Color.BLUE);
        ((Graphics2D) gc).draw(dShape);
      }
      if (mFragments != null) {
        int count = 0;
        for (int i = 0; i < mFragments.length; i++) {

          // Change Fragments colour on each iteration.
          if (count == 0) {
            g2d.setColor(Color.RED);
          } else if (count == 1) {
            g2d.setColor(Color.GREEN);
          } else if (count == 2) {
            g2d.setColor(Color.YELLOW);
          } else if (count == 3) {
            g2d.setColor(Color.ORANGE);
            count = -1;
          }

          // Assumes every fragment slot is filled.
          g2d.draw(mFragments[i].getFragmentOutline());

          count++;
        }
      }
      g2d.setColor(saved);
    }
  }

  /**
   * Connects the proximal and distal fragments to each other.
   *
   * @param proxID the index of the proximal fragment.
   * @param distalID the index of the distal fragment.
   */
  protected void connectFragments(int proxID, int distalID) {

    // Each call links both directions: the upper fragment gets a distal neighbour and the lower
    // one a proximal neighbour.
    mFragments[proxID].connectTo(null, mFragments[distalID]);
    mFragments[distalID].connectTo(mFragments[proxID], null);
  }

  protected void buildHandlesList(boolean isLeftSide) {
    for (int i = 0; i < mHandles.length; i++) {
      mHandles[i] = new Handle(getDrawingModel());
      // Handles start invisible; the ones in use are made visible in buildDisplay().
      mHandles[i].setVisible(false);
    }
  }

  public void updateWizardMeasurements() {
    TemplatingView view = getView();
    if (view != null) {
      setDerived();
      Measurements m = view.getMeasurements();
      MeasurementLaterality lat = getLaterality();
      Scaling scaling = view.getScaling();

      updateAnimatorMeasurements(m, lat, scaling);

      if (mFragments.length > 1) {
        // The fragment below cut N is fragment N + 1. The key suffix is the display name plus N,
        // and it must match the keys removed in disposeMeasurements().
        for (int cutN = 0; cutN < mFragments.length - 1; cutN++) {
          OsteotomyFragment frag = mFragments[cutN + 1];
          if (frag != null) {
            String cutIDName = getDisplayName() + cutN;

            int cutProxNumber = frag.getProxCutNumber();

            int cutProxStartID = frag.getProxFragRotatorHandleId();
            int cutProxEndID = frag.getProxFragDistalCutHandleId();
            int prevCutProxStartID = frag.getPrevProxAxisHandleId();
            int cutDistStartID = frag.getProxAxisHandleId();
            int cutDistEndID = frag.getProxCutHandleId();
            int translationOriginID = frag.getTranslationOriginHandleId();
            if (cutProxNumber == -1 || cutProxStartID == -1 || cutProxEndID == -1
            || cutDistStartID == -1 || cutDistEndID == -1 || translationOriginID == -1) {
              // The first incomplete fragment stops all later cuts from being measured too.
              break;
            }

            I18NString animator = I18NString.getI18NString(getDisplayName());
            I18NString seq = I18NString.getI18NString(Integer.toString(cutProxNumber));
            UPoint cutDistStart = mHandles[cutDistStartID].getUserPoint();
            UPoint cutDistEnd = mHandles[cutDistEndID].getUserPoint();
            UPoint cutProxStart = mHandles[cutProxStartID].getUserPoint();
            UPoint cutProxEnd = mHandles[cutProxEndID].getUserPoint();

            if (!cutProxStart.isCloseTo(cutProxEnd)) {
              Angle prox = new Angle(cutProxStart.angle(cutProxEnd));

              // If we don't have a valid angle for the distal cut, it's no angulation.
              if (!cutDistStart.isCloseTo(cutDistEnd)) {
                double dist = cutDistStart.angle(cutDistEnd);
                // Reported in degrees as the absolute value of the smaller arc between the two cut
                // directions.
                double cutAng = prox.arcSmall(dist);
                MeasurementKey angleKey = DynamicMeasurementKey.getSubKey
                (StaticMeasurementKey.CUT_ANIM_ANGULATION_MKEY, cutIDName);
                String angleString =
                mResBundle.getString("Corrected_Angulation", new I18NString[]{seq, animator});
                m.addMeasurement(angleKey, lat, view, angleString,
                Math.toDegrees(Math.abs(cutAng)), uncalSpace(), 3);
              }
            }

            // Translation and shortening / extension are not measured for dome cuts.
            if (frag.getProxCutType() != OsteotomyCutType.DOME) {
              UPoint translationOrigin = mHandles[translationOriginID].getUserPoint();
              MeasurementKey translationKey = DynamicMeasurementKey.getSubKey
              (StaticMeasurementKey.CUT_ANIM_TRANSLATION_MKEY, cutIDName);
              String translationString =
              mResBundle.getString("Corrected_Translation", new I18NString[]{seq, animator});
              // The distance is converted from user units to millimetres. It is never negative.
              double translation = scaling.usrToMm(translationOrigin.distance
              (cutDistStart));
              m.addMeasurement(translationKey, lat, view, translationString,
              translation, uncalSpace(), 15);

              MeasurementKey extensionKey = DynamicMeasurementKey.getSubKey
              (StaticMeasurementKey.CUT_ANIM_EXTENSION_MKEY, cutIDName);
              double extension = scaling.usrToMm(translationOrigin.distance
              (cutProxStart));
              UPoint prevCutProxStart = mHandles[prevCutProxStartID].getUserPoint();
              String extensionString;
              // It is labelled an extension when the proximal rotator is farther from the previous
              // axis than the translation origin is, and a shortening otherwise. The value itself
              // is the same unsigned distance in both cases.
              if (cutProxStart.distance(prevCutProxStart) > translationOrigin.distance
              (prevCutProxStart)) {
                extensionString =
                mResBundle.getString("Corrected_Extension", new I18NString[]{seq, animator});
              } else {
                extensionString =
                mResBundle.getString("Corrected_Shortening", new I18NString[]{seq, animator});
              }

              m.addMeasurement(extensionKey, lat, view, extensionString,
              extension, uncalSpace(), 15);
            }
          }
        }
      }
      refreshTooltips();
    }
  }



  /**
   * Update the measurements for this animator.
   *
   * @param m The measurements object where the measurements are stored.
   * @param lat The laterality that we are representing.
   * @param scaling The ruler wrapped in a scaling interface.
   */
  protected abstract void updateAnimatorMeasurements(Measurements m,
  MeasurementLaterality lat, Scaling scaling);

  protected void disposeMeasurements() {
    TemplatingView view = getView();
    if (view != null) {
      Measurements m = view.getMeasurements();
      MeasurementLaterality lat = getLaterality();
      if (lat != null) {
        m.removeMeasurement(StaticMeasurementKey.FULL_LEG_ANIM_LENGTH_MKEY, lat, view);
        m.removeMeasurement(StaticMeasurementKey.FEMUR_BONE_ANIM_LENGTH_MKEY, lat, view);
        m.removeMeasurement(StaticMeasurementKey.TIBIA_BONE_ANIM_LENGTH_MKEY, lat, view);
        m.removeMeasurement(StaticMeasurementKey.GENERAL_ANIM_LENGTH_MKEY, lat, view);

        // The keys here must match the ones created in updateWizardMeasurements(). mFragments must
        // still be set at this point.
        if (mFragments != null && mFragments.length > 1) {
          for (int cutN = 0; cutN < mFragments.length - 1; cutN++) {

            String cutIDName = getDisplayName() + cutN;
            MeasurementKey angleKey = DynamicMeasurementKey.getSubKey
            (StaticMeasurementKey.CUT_ANIM_ANGULATION_MKEY, cutIDName);
            m.removeMeasurement(angleKey, lat, view);

            MeasurementKey translationKey = DynamicMeasurementKey.getSubKey
            (StaticMeasurementKey.CUT_ANIM_TRANSLATION_MKEY, cutIDName);
            m.removeMeasurement(translationKey, lat, view);

            MeasurementKey extensionKey = DynamicMeasurementKey.getSubKey
            (StaticMeasurementKey.CUT_ANIM_EXTENSION_MKEY, cutIDName);
            m.removeMeasurement(extensionKey, lat, view);
          }
        }
      }
    }
  }

  private void refreshTooltips() {
    for (int fragN = 0; fragN < mFragments.length; fragN++) {
      OsteotomyFragment frag = mFragments[fragN];
      if (frag != null) {
        // The Frag cut number is one less than the ordinal Frag-prox number.
        // There is one cut to generate two fragments, however the fragments are N
        // and N+1 for cut number N.
        int fragNumber = frag.getProxCutNumber();
        int dragH = frag.getDragHandleId();
        int rotH = frag.getRotHandleId();
        int pivotH = frag.getPivotHandleId();

        // The first fragment's rotator moves the whole bone, so it gets its own tip.
        if (fragN == 0) {
          setHandleTip(rotH, "rotator_whole", fragNumber);
        } else {
          setHandleTip(rotH, "rotator_frag_x", fragNumber);
        }

        if (dragH != -1) {
          setHandleTip(pivotH, "pivot_point_frag_x", fragNumber);
        }

        if (dragH != -1) {
          setHandleTip(dragH, "dragger_frag_x", fragNumber);
        }
      }
    }
  }

  protected void buildDisplay() {

    // place the fragments. No fracture means that we just rotate the whole into position.
    for (int fragN = 0; fragN < mFragments.length; fragN++) {
      OsteotomyFragment frag = mFragments[fragN];
      if (frag != null) {
        frag.getProxCutNumber();
        int prevRotator = frag.getProxFragRotatorHandleId();
        int origin = frag.getTranslationOriginHandleId();
        int proxAxis = frag.getProxAxisHandleId();
        int proxCut = frag.getProxCutHandleId();
        int dragH = frag.getDragHandleId();
        int rotH = frag.getRotHandleId();
        int distCut = frag.getDistCutHandleId();
        int pivotH = frag.getPivotHandleId();

        OsteotomyCutType proxType = frag.getProxCutType();
        OsteotomyCutType distType = frag.getDistCutType();

        // Circular cuts have no drag handle.
        if (proxType.isCircular()) {
          dragH = -1;
        }

        // Make the Translation Origin visible for debug.
        mHandles[origin].setVisible(true);
        mHandles[origin].setVisible(false);
        // Displays the rotation or drag point, we rotate the whole fragment
        // relative to that.
        mHandles[rotH].setVisible(true);
        mHandles[rotH].setDisplayStyle(Handle.ROTATOR_STYLE);

        if (dragH != -1) {
          mHandles[pivotH].setVisible(true);
          mHandles[pivotH].setDisplayStyle(Handle.BIG_CIRCLE_STYLE);
          mHandles[pivotH].setColor(VIOLET_COLOR);
        }

        if (dragH != -1) {
          mHandles[dragH].setVisible(true);
          mHandles[dragH].setDisplayStyle(Handle.DRAG_HANDLE_STYLE);
        }

        // For the very fist fragment we have no proximal rotator.
        if (prevRotator != -1) {
          addLineFig(prevRotator, origin, Figure.DASHED_STYLE, Color.ORANGE, 1.0f);
        }

        // Without a proximal axis, connect the origin directly to the rotator.
        if (proxAxis == -1) {
          addLineFig(origin, rotH, Figure.STANDARD_STYLE, Color.ORANGE, 1.0f);
          if (proxCut != -1) {
            addLineFig(origin, proxCut, Figure.STANDARD_STYLE, Color.RED, 1.0f);
          }
        } else {
          addLineFig(origin, proxAxis, Figure.DASHED_STYLE, Color.ORANGE, 1.0f);
          addLineFig(proxAxis, rotH, Figure.STANDARD_STYLE, Color.ORANGE, 1.0f);

          if (proxCut != -1) {
            // Only straight cuts show a proximal cut line.
            if (proxType == OsteotomyCutType.CLOSED || proxType == OsteotomyCutType.OPEN) {
              addLineFig(proxAxis, proxCut, Figure.STANDARD_STYLE, Color.RED, 1.0f);
            }
          }
        }

        if (distCut != -1) {
          // Straight cuts are drawn as lines, other cuts as circles.
          if (distType == OsteotomyCutType.CLOSED || distType == OsteotomyCutType.OPEN) {
            addLineFig(rotH, distCut, Figure.STANDARD_STYLE, Color.RED, 1.0f);
          } else {
            addCircleFig(rotH, distCut, Figure.DASHED_STYLE, Color.RED, 0.8f);
          }
        }
      }
    }
    refreshTooltips();
  }

  private void setHandleTip(int hNum, String resKey, int fragN) {
    I18NString fragNumStr = I18NString.getI18NString(fragN);
    String cutLabel = mResBundle.getString(resKey, fragNumStr);
    I18NString tooltip = I18NString.getI18NString(cutLabel);
    mHandles[hNum].setTooltip(tooltip);
  }

  protected void addLineFig(int h1, int h2, int style, Color color, float transparency) {
    LineFigure fig = new LineFigure(h1, h2, style);
    if (color != null) {
      fig.setColor(color);
      fig.setStrokeTransparency(transparency);
    }
    mFigureList.addFigure(fig);
  }

  protected void addCircleFig(int center, int edge, int style, Color color, float transparency) {
    CircleFigure fig = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, center, edge);
    // Style, colour and transparency are only applied when a colour is given.
    if (color != null) {
      fig.setStyle(style);
      fig.setColor(color);
      fig.setStrokeTransparency(transparency);
    }
    mFigureList.addFigure(fig);
  }

  protected int getFragmentRef(OsteotomyFragment fragment) {
    for (int i = 0; i < mFragments.length; i++) {
      // Compared by identity. Returns -1 if the fragment is not held here.
      if (mFragments[i] == fragment) {
        return i;
      }
    }
    return -1;
  }

  protected void addFigures(int fragIndx) {
  }

  protected WorkflowStage[] getAppropriateWorkflowStages() {
    return new WorkflowStage[]{WorkflowStage.PLANNING, WorkflowStage.REDUCTION};
  }

  protected LifeStage[] getAppropriateLifeStages() {
    return LifeStage.ALL.getSingletonArray();
  }

  protected BodyArea[] getAppropriateBodyArea() {
    return new BodyArea[]{BodyArea.UPPER_ARM, BodyArea.LOWER_ARM, BodyArea.THIGH, BodyArea.KNEE,
    BodyArea.LOWER_LEG};
  }

  protected void updateFigureFlip(boolean isLeft) {
  }

  protected void setDerived() {
    if (getDrawingModel() != null && mFragments != null) {
      for (int i = 0; i < mFragments.length; i++) {
        OsteotomyFragment frag = mFragments[i];
        if (frag != null) {
          // Each fragment is told which handle is being dragged, so it can update its geometry
          // from the current handle positions.
          frag.setDerived(mDragHandleIndex, mHandles);
        }
      }
    }
  }

  /**
   * Nudging is not supported by the animator; the request is ignored.
   *
   * @param dx the amount to nudge left or right.
   * @param dy the amount to nudge up or down.
   */
  public void nudgeMe(int dx, int dy) {
  }

  protected void startBodyDrag(boolean shiftDown, boolean rotate, int x, int y) {
    // Dragging the body is not supported, so no component is marked as dragged.
    mDraggingComponent = NO_DRAG;
  }

  protected void continueBodyDrag(boolean shiftDown, int x, int y) {

  }

  protected void startHandleDrag(boolean shiftDown, boolean rotate, int x, int y) {
    // Read before super.startHandleDrag(), which may move the handle.
    UPoint initialPos = mHandles[mDragHandleIndex].getUserPoint();
    super.startHandleDrag(shiftDown, rotate, x, y);

    OsteotomyFragment frag = hitFragmentHandle(mDragHandleIndex);
    if (frag != null) {
      // We prevent external requests from altering the user point of this sort of handle.
      // Set it back afterwards.
      mHandles[mDragHandleIndex].setUserPoint(initialPos);

      // The fragment decides whether this handle rotates it or translates it.
      mRotating = frag.rotatesWith(mDragHandleIndex);
      frag.startDrag(mHandles, mRotating);

    }
  }

  protected void continueHandleDrag(boolean shiftDown, int x, int y) {
    OsteotomyFragment frag = hitFragmentHandle(mDragHandleIndex);
    if (frag == null) {
      // The handle does not belong to a fragment, so just let it move.
      super.continueHandleDrag(shiftDown, x, y);
      setHasBeenManipulated(true);
    } else {
      if (mRotating) {
        // We prevent external requests from altering the user point of this sort of handle.
        // Set it back afterwards.
        UPoint initialPos = mHandles[mDragHandleIndex].getUserPoint();
        super.continueHandleDrag(shiftDown, x, y);
        // The target position is taken from the display point super has just computed. The user
        // point is then put back so the fragment moves the handle itself when it rotates.
        DPoint newPosition = mHandles[mDragHandleIndex].getDisplayPoint();
        mHandles[mDragHandleIndex].setUserPoint(initialPos);
        frag.rotate(newPosition, mHandles);
      } else {
        super.continueHandleDrag(shiftDown, x, y);
        // Translation follows the raw mouse position.
        DPoint hit = new DPoint(x, y);
        frag.translate(hit, mHandles);
      }
    }
  }

  protected void printPointList(UPoint[] list) {
    StringBuffer buff = new StringBuffer("  ");
    // The list must not be empty, otherwise this throws an ArrayIndexOutOfBoundsException.
    buff.append(list[0]);
    for (int i = 1; i < list.length; i++) {
      buff.append(", ");
      buff.append(list[i]);
    }
    DebugUtils.println(buff.toString());
  }

  private OsteotomyFragment hitFragmentHandle(int hitHandle) {
    OsteotomyFragment hitFrag = null;
    // The first fragment that rotates or drags with the handle wins. Assumes every slot holds a
    // fragment.
    for (int i = 0; i < mFragments.length; i++) {
      OsteotomyFragment frag = mFragments[i];
      if (frag.rotatesWith(hitHandle) || frag.dragsWith(hitHandle)) {
        hitFrag = frag;
        break;
      }
    }
    return hitFrag;
  }

  /**
   * Return a key point if we can find it, otherwise returns null.
   *
   * @param key the key of the location to look up.
   * @return the point for this key, or null if we were unable to find it.
   */
  protected final UPoint getKeyPoint(String key) {
    UPoint pt = null;
    KeyLocations.Location loc = getDrawingModel().getKeyLocation(key);
    if (loc != null) {
      pt = loc.getPosition();
    }
    return pt;
  }

  /**
   * Archive meta data retrieve function
   * @return the meta data object
   */
  public final ArchivableMetaData getArchivableMetaData() {
    // Built once per instance, keyed by the subclass archive key.
    if (mArchivableMetaData == null) {
      mArchivableMetaData = new DeformityAnimatorArchivableMetaData(getArchiveKey());
    }
    return mArchivableMetaData;
  }

  /**
   * Return the key used to archive the specific animator.
   */
  protected abstract int getArchiveKey();

  private static class DeformityAnimatorArchivableMetaData implements ArchivableMetaData {

    private final int mDeformityAnimatorArchiveKey;

    private DeformityAnimatorArchivableMetaData(int deformityAnimatorArchiveKey) {
      mDeformityAnimatorArchiveKey = deformityAnimatorArchiveKey;
    }

    public int getArchiveKey() {
      return mDeformityAnimatorArchiveKey;
    }

    public int getFactoryType() {
      return DEFORMITY_ANM_RESTORER_KEY_ARC;
    }

    public ArchivableType getArchivableType() {
      return ArchivableType.REFERENCE;
    }

  }

  /**
   * Pairs the location of a cut with its view; the cut type is always read from the view.
   */
  public static class Cut {
    private CutLocation mCutLocation;
    private OsteotomyCutView mCutView;

    public Cut( CutLocation cutLoc, OsteotomyCutView cutView) {
      mCutLocation = cutLoc;
      mCutView = cutView;
    }

    public final CutLocation getCutLocation() {
      return mCutLocation;
    }

    public final OsteotomyCutView getOsteotomyCutView() {
      return mCutView;
    }

    public final OsteotomyCutType getType() {
      return mCutView.getType();
    }
  }

}
