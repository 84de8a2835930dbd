package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.CircleFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.PolygonFigure;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ParallelLinesException;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.Polygon;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**A planning wizard that measures the femoral neck angle.
 * <p>Besides the neck angle it measures the femoral offset, the femoral head diameter and the proximal
 * femoral canal diameter.</p>
 * */

public class NeckAngleWizard extends ProsthesisWizard {
  /**The resource names for various templating widgets.*/
  private static final OVResourceBundle mResBundle = 
      OVResourceBundle.getBundle("com.dranora.ortho.postop.ResBundle");
  /**The internal name of the wizard.*/
  private static final String WIZARD_NAME = "Femoral_Neck_Angle_Wizard";
  /**The internationalized name of the wizard that will be shown on screen and archived.*/
  private static final String WIZARD_I18N_NAME = NeckAngleWizard.mResBundle.getString(WIZARD_NAME);

  /**The shaft handle index. The lower medial handle.*/
  private static final int SHAFT_LOW_MEDIAL = 0;
  /**The shaft handle index. The lower lateral handle.*/
  private static final int SHAFT_LOW_LATERAL = 1;
  /**The shaft handle index. The upper medial handle.*/
  private static final int SHAFT_HI_MEDIAL = 2;
  /**The shaft handle index. The upper lateral handle.*/
  private static final int SHAFT_HI_LATERAL= 3;
  /**The neck measure vertex.*/
  private static final int NECK_ANGLE_VERTEX= 4;
  /**The neck measure width.*/
  private static final int NECK_WIDTH_GUIDE = 5;

  /**The first guide point on the circle of the femoral head.*/
  private static final int ACETABULUM_A = 6;
  /**The second guide point on the circle of the femoral head.*/
  private static final int ACETABULUM_B = 7;
  /**The third guide point on the circle of the femoral head.*/
  private static final int ACETABULUM_C = 8;
  /**The center of the femoral head circle.*/
  private static final int NATURAL_CENTER_ROTATION  = 9;
  /**The point along the axis of the femur where the offset is to be measured.*/
  private static final int OFFSET_MEASURE = 10;
  /**The point opposite A through the center of the circle, used to measure the head diameter.*/
  private static final int OPPOSITE_A = 11;
  /**The point at the lower end of the center line.*/
  private static final int CENTER_LINE_LO= 12;
  /**The point at the upper end of the center line.*/
  private static final int CENTER_LINE_HI = 13;
  /**The lateral measure point of the shaft diameter.*/
  private static final int SHAFT_MEASURE_LAT = 14;
  /**The medial measure point of the shaft diameter.*/
  private static final int SHAFT_MEASURE_MED = 15;
  /**The midpoint measure of the figure.*/
  private static final int SHAFT_MEASURE_MID = 16;
  /**The display handle that shows the diameter as text.*/
  private static final int SHAFT_DIAM_DISPLAY = 17;
  /**The first of the four handles that function as control points for the guide lines displayed at the neck.
   (point A)*/
  private static final int NECK_GUIDE_MED_A = 18;
  /**The second of the four handles that function as control points for the guide lines displayed at the neck.
  (point B)*/
  private static final int NECK_GUIDE_MED_B= 19;
  /**The third of the four handles that function as control points for the guide lines displayed at the neck.
  (point C)*/
  private static final int NECK_GUIDE_LAT_A = 20;
  /**The fourth of the four handles that function as control points for the guide lines displayed at the neck.
  (point D)*/
  private static final int NECK_GUIDE_LAT_B= 21;
  /**Total array size.*/
  private static final int HANDLE_COUNT = 22;

  /**Nothing is selected on the figure for dragging.*/
  private static final int NO_DRAG = 0;
  /**The shell is selected on the figure for dragging.*/
  private static final int SHELL_DRAG = 1;
  /**The shaft is selected on the figure for dragging.*/
  private static final int CANAL_DRAG = 2;
  /**The neck lines are selected on the figure for dragging.*/
  private static final int NECK_DRAG = 3;

  /**Flag indicating whether we're using the measurements for a left hip or a right hip.*/
  private boolean mMeasuringLeft;
  /**The radius of the femoral head circle in user space.*/
  private transient double mRadius;
  /**Unit vectors from the circle center to each of the three circle handles, captured when a resize starts.*/
  private transient UVector[] mCircVec;
  /**The circle center captured when a resize starts.*/
  private transient UPoint mCenterRef;
  /**During dragging holds the offset between the click point and the handle center at startBodyDrag time.*/
  private transient DPoint mRefVect;
  /**Contains the value of which component parts as being dragged.*/
  private transient int mDraggingComponent;
  /**Set true while resizing the shell or rotating the shaft.*/
  private transient boolean mSpecialDrag;
  /**When dragging the handle the radius to handle is kept.*/
  private transient double mNeckGuideRadius;
  /**When dragging the handle with the initial offset angle is kept.*/
  private transient double mNeckGuideAngle;

  /**An approximate boundary for the shell.*/
  private transient Ellipse2D mShellBounds;
  /**An approximate boundary for the femoral shaft guide lines.*/
  private transient Boundary mShaftBounds;
  /**An approximate boundary for the offset and neckLine.*/
  private transient GeneralPath mGuideBounds;
  /**An approximate boundary for the neck guide lines.*/
  private transient Boundary mNeckBounds;
  /**The polygon outlining the femoral shaft.*/  
  private transient PolygonFigure mShaftPoly;
  /**The angle measurement tool.*/
  private transient AngleMeterFigure mAngleMeterFigure;

  /**Set once the user has dragged the neck vertex or the neck width handle.*/
  private transient boolean mManuallySetNeckHandles = false;
  
  /**Regular constructor.
   * @param canvas The view the wizard is placed on.
   * @param layer The wizard id.
   * @param laterality The laterality of the measurement.
   * **/

  public NeckAngleWizard(TemplatingView canvas, int layer, MeasurementLaterality laterality) {
    super(WIZARD_I18N_NAME, canvas, HANDLE_COUNT, layer, laterality);
    mDraggingComponent = NO_DRAG;
    mRefVect = new DPoint();
    mSpecialDrag = false;
  }

  /**Instantiation used for archive restoration.*/
  public NeckAngleWizard() {
    super(WIZARD_I18N_NAME);
  }

  /**Return the name of the Wizard.*/
  public String toString() {
    return WIZARD_NAME;
  }

  /**Get the workflow stages of the wizard.*/
  protected WorkflowStage[] getAppropriateWorkflowStages() {
    return new WorkflowStage[] { WorkflowStage.PLANNING, WorkflowStage.TEMPLATING };
  }
  /**Get the lifestage that the wizard applies to.*/
  protected LifeStage[] getAppropriateLifeStages() {
    return LifeStage.ADULT.getSingletonArray();
  }
  /**Get the body region that the wizard applies to.*/
  protected BodyArea[] getAppropriateBodyArea() {
    return BodyArea.HIP.getSingletonArray();
  }
  /**Get the names of the activities that wizard applies to.*/
  public Procedure[] getAppropriateProcedures(){
    return new Procedure[] {PlanningActivity.PLANNING,
        TemplatingActivity.TOTAL_HIP_REPLACEMENT, TemplatingActivity.FEMORAL_NECK_REPLACEMENT};
  }

  /**Get the body axis that the wizard applies to.*/
  public BodyAxis[] getAppropriateAxis() {
    return BodyAxis.SAGITTAL.getSingletonArray();
  }
  /**Get the laterality that the wizard applies to.*/
  public MeasurementLaterality[] getAppropriateLaterality() {
    return MeasurementLaterality.LEFT_AND_RIGHT;
  }

  public HelpContext getHelpContext() {
    HelpContextCategoryID categoryID = HelpContextCategoryID.PLANNING_WIZARDS;
    HelpContextSectionID sectionID = HelpContextSectionID.NECK_ANGLE;
    HelpContextElementID elementID = HelpContextElementID.NONE;
    // The dragged handle decides the help topic first. Only when it does not match is the dragged
    // component consulted.
    switch (mDragHandleIndex) {
      case SHAFT_LOW_MEDIAL:
        elementID = HelpContextElementID.HANDLE_STEM_LOWER_MEDIAL;
        break;
      case SHAFT_LOW_LATERAL:
        elementID = HelpContextElementID.HANDLE_STEM_LOWER_LATERAL;
        break;
      case SHAFT_HI_MEDIAL:
        elementID = HelpContextElementID.HANDLE_STEM_UPPER_MEDIAL;
        break;
      case SHAFT_HI_LATERAL:
        elementID = HelpContextElementID.HANDLE_STEM_UPPER_LATERAL;
        break;
      case ACETABULUM_A:
      //$FALL-THROUGH$
      case ACETABULUM_B:
      case ACETABULUM_C:
        elementID = HelpContextElementID.FEMORAL_HEAD;
        break;
      default:
        switch (mDraggingComponent) {
          case SHELL_DRAG:
            elementID = HelpContextElementID.FEMORAL_HEAD;
            break;
          case CANAL_DRAG:
            elementID = HelpContextElementID.FEMORAL_CANAL;
            break;
          default:
            break;
      }
    }
    return Help.getContextInstance(categoryID, sectionID, elementID);
  }

  /**Push the latest version of the measurements to the template.
   * */
  public void updateWizardMeasurements() {
    double stemDiam = measureMM(SHAFT_MEASURE_LAT, SHAFT_MEASURE_MED);
    double offset = measureMM(NATURAL_CENTER_ROTATION,OFFSET_MEASURE);
    double acetabulum = measureMM(OPPOSITE_A,ACETABULUM_A);
    // Without a view there is no place to put measurements. 
    TemplatingView view = getView();
    // Without a view the measurements are computed but not stored.
    if (view != null) {
      Measurements m =  view.getMeasurements();
      boolean uncal = uncalSpace();
      m.addMeasurement(StaticMeasurementKey.FEMORAL_HEAD_OFFSET_MKEY,
          getLaterality(), view,
          mResBundle.getString("Femoral_Offset"), offset, uncal);
      m.addMeasurement(StaticMeasurementKey.ACETABULAR_SHELL_DIAMETER_MKEY,
          getLaterality(), view,
          mResBundle.getString("Femoral_Head_Diameter"), acetabulum, uncal);
      double shaftAngle = Geometry.angle(
          (mHandles[CENTER_LINE_LO].getUserPoint()),
          (mHandles[CENTER_LINE_HI].getUserPoint()));
      double neckAngle = Geometry.angle(
          (mHandles[NECK_ANGLE_VERTEX].getUserPoint()),
          (mHandles[NATURAL_CENTER_ROTATION].getUserPoint()));
      m.addMeasurement(StaticMeasurementKey.FEMORAL_NECK_ANGLE_MKEY,
          getLaterality(), view,
          mResBundle.getString("Femoral_Neck_Angle1"),
          Math.PI - Math.abs(neckAngle - shaftAngle), uncal, 4);
      m.addMeasurement(StaticMeasurementKey.FEMORAL_CANAL_DIAMETER_MKEY,
          getLaterality(), view,
          mResBundle.getString("Proximal_Femoral"), stemDiam, uncal);
    }
  }

  /**What is the angle of a precisely placed center line?
   * @return The angle of the center line in radians.
   * */
  public double getCanalAxisLineAngle() {
    UPoint lo = mHandles[CENTER_LINE_LO].getUserPoint();
    UPoint hi = mHandles[CENTER_LINE_HI].getUserPoint();
    // This direction runs from the proximal to the distal end, the reverse of the shaft angle used
    // in updateWizardMeasurements, so the two values differ by PI.
    return Geometry.angle(hi,lo);
  }

  /**Where is the offset measured on the canal axis?
   * @return The User Point of the offset measure point.
   * */
  public UPoint getStemRefPoint() {
    return mHandles[OFFSET_MEASURE].getUserPoint();
  }

  /**Where is the center of the shell?
   * @return The User Point at the center of the shell.
   * */
  public UPoint getShellRefPoint() {
    return mHandles[NATURAL_CENTER_ROTATION].getUserPoint();
  }

  /**Returns the handle[index] if (x,y) is on the handle index of the handle, otherwise returns -1.
   * @param  x x-coordinate
   * @param  y y-coordinate
   * @return   handle index
   */
  public int hitHandle(int x, int y) {
    int hit = super.hitHandle(x, y);
    // Also allow picking the center of the head.
    if (hit == -1)  {      
      // If no regular handle is hit, the head centre can still be picked within a tolerance of
      // HDimension.size(4).
      boolean shaftHit = mHandles[NATURAL_CENTER_ROTATION].hitMe(x, y,HDimension.size(4));
      if (shaftHit) {
        hit = NATURAL_CENTER_ROTATION;
      }
    }
    return hit;
  }

  /**Save instance-specific information by its specific type.
   * @param save The stream to which data should be written.
   * @exception IOException 
   * @exception ClassNotFoundException 
   * */
  public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
    super.saveObjectArchiveData(save);
    // Tag 7161 must match the case in restoreObjectArchiveData, or the laterality flag is lost on
    // restore.
    save.writeBoolean(mMeasuringLeft,NECKANGLE_WIZ_FLIPPED_ARC);
  }

  /**Used in restoration to determine the correct factory to instantiate. 
   * @return An integer corresponding to an internal class saving identifier.
   */
  protected int getArchiveKey() {
     // Restoration picks the factory by this key, so it must stay constant for archived data to
     // load.
     return WIZARD_NECK_ANGLE_ARC;
  }

  /**Complete the restore process in a type-specific manner. 
   * @exception OptionalDataException 
   * @exception ClassNotFoundException 
   * @exception IOException 
   */
  public void restoreObjectArchiveData(ObjectRestoreStream restoreStream)
    throws OptionalDataException, ClassNotFoundException, IOException {
    switch (restoreStream.getClassID()) {
      // Any class ID other than this wizard's own tag is handed to the superclass.
      case(7161):
        mMeasuringLeft = restoreStream.readBoolean();
        break;
      default:  
        super.restoreObjectArchiveData(restoreStream); 
        break;
    }    
  }

  /**Things to be done when returning to an action from the archive. 
   * */
  public void restoreToAction(Object view) {
    // Transient drag state is not archived, so it is reset and the figures are rebuilt before the
    // superclass restores the action.
    mDraggingComponent = NO_DRAG;
    mSpecialDrag = false;
    mRefVect = new DPoint();
    addFigures();
    super.restoreToAction(view);
  }

  /**Creates a set of Handles identifying the functional area on the object.
   * @param beLeftSide true if this is left side hip.
   */
  protected void buildHandlesList(boolean beLeftSide) {
    mMeasuringLeft = beLeftSide;
    mHandles[ACETABULUM_A] = new Handle(getDrawingModel(),getKeyPoint(ACETABULUM_A));
    mHandles[ACETABULUM_B] = new Handle(getDrawingModel(),getKeyPoint(ACETABULUM_B));
    mHandles[ACETABULUM_C] = new Handle(getDrawingModel(),getKeyPoint(ACETABULUM_C));
    mHandles[SHAFT_LOW_MEDIAL] = new Handle(getDrawingModel(),getKeyPoint(SHAFT_LOW_MEDIAL));
    mHandles[SHAFT_LOW_LATERAL] = new Handle(getDrawingModel(),getKeyPoint(SHAFT_LOW_LATERAL));
    mHandles[SHAFT_HI_MEDIAL] = new Handle(getDrawingModel(),getKeyPoint(SHAFT_HI_MEDIAL));
    mHandles[SHAFT_HI_LATERAL] = new Handle(getDrawingModel(),getKeyPoint(SHAFT_HI_LATERAL));
    mHandles[NECK_ANGLE_VERTEX] = new Handle(getDrawingModel(),getKeyPoint(NECK_ANGLE_VERTEX));
    mHandles[NECK_WIDTH_GUIDE] = new Handle(getDrawingModel(),getKeyPoint(NECK_WIDTH_GUIDE));
    if (!mMeasuringLeft) {
      // Right-side handles mirror the left ones, so the stored offset angle between the neck axis
      // and the width handle changes sign.
      mNeckGuideAngle =- mNeckGuideAngle;
    }
    mHandles[NECK_WIDTH_GUIDE].setDisplayStyle(Handle.ROTATOR_STYLE);
    mHandles[NATURAL_CENTER_ROTATION] = new Handle(getDrawingModel(),getKeyPoint(NATURAL_CENTER_ROTATION));
    // These handles have no key points. setDerived computes their positions from the placed
    // handles.
    mHandles[OFFSET_MEASURE] =  new Handle(getDrawingModel());
    mHandles[OPPOSITE_A] = new Handle(getDrawingModel());
    mHandles[CENTER_LINE_LO] = new Handle(getDrawingModel());
    mHandles[CENTER_LINE_HI] = new Handle(getDrawingModel());
    mHandles[SHAFT_MEASURE_LAT] = new Handle(getDrawingModel());
    mHandles[SHAFT_MEASURE_MED] = new Handle(getDrawingModel());
    mHandles[SHAFT_MEASURE_MID] = new Handle(getDrawingModel());
    mHandles[SHAFT_DIAM_DISPLAY] = new Handle(getDrawingModel());
    mHandles[NECK_GUIDE_MED_A] = new Handle(getDrawingModel());
    mHandles[NECK_GUIDE_MED_B] = new Handle(getDrawingModel());
    mHandles[NECK_GUIDE_LAT_A] = new Handle(getDrawingModel());
    mHandles[NECK_GUIDE_LAT_B] = new Handle(getDrawingModel());
    mHandles[NATURAL_CENTER_ROTATION].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
    mHandles[OFFSET_MEASURE].setInteractive(false);
    mHandles[OFFSET_MEASURE].setVisible(false);
    mHandles[CENTER_LINE_LO].setVisible(false);
    mHandles[CENTER_LINE_HI].setVisible(false);
    mHandles[SHAFT_MEASURE_LAT].setVisible(false);
    mHandles[SHAFT_MEASURE_MED].setVisible(false);
    mHandles[SHAFT_MEASURE_MID].setVisible(false);
    mHandles[SHAFT_DIAM_DISPLAY].setVisible(false);
    mHandles[OPPOSITE_A].setVisible(false);
    mHandles[NECK_GUIDE_MED_A].setVisible(false);
    mHandles[NECK_GUIDE_MED_B].setVisible(false);
    mHandles[NECK_GUIDE_LAT_A].setVisible(false);
    mHandles[NECK_GUIDE_LAT_B].setVisible(false);
    addFigures();
    // The visibility range covers indices 0 to 8: the shaft, neck and three head handles that the
    // user places.
    enforceInitialVisibility(SHAFT_LOW_MEDIAL, ACETABULUM_C);
  }

  /** Set the values of the secondary key points. These values are derived from the previous set as acetabular rotation center, component angles and offset.
   *  Boundaries for the various components are also updated.
   */
  protected void setDerived() {
    final UPoint centerLo = Geometry.midPoint(
              mHandles[SHAFT_LOW_MEDIAL].getUserPoint(),mHandles[SHAFT_LOW_LATERAL].getUserPoint());
    final UPoint centerHi = Geometry.midPoint(
              mHandles[SHAFT_HI_MEDIAL].getUserPoint(),mHandles[SHAFT_HI_LATERAL].getUserPoint());
    // First extend the center line to the edge of the image.
    final URectangle imageBoundary = getDrawingModel().getDrawingPanelUBoundary();
    final ULine centerNet = new ULine(centerLo,centerHi);
    // The axis is stretched to the image edges so the drawn centre line spans the whole image.
    final ULine centerGuide = centerNet.clippedLine(imageBoundary);
    final UPoint centerLineLo = centerGuide.getStartPoint();
    final UPoint centerLineHi = centerGuide.getEndPoint();
    final DrawingModel model = getDrawingModel();
    mHandles[CENTER_LINE_LO].setUserPoint(centerLineLo);
    // The drawing model's key location is kept equal to the handle position.
    model.getKeyLocation(getKeyPoint(CENTER_LINE_LO)).setPosition(centerLineLo);
    mHandles[CENTER_LINE_HI].setUserPoint(centerLineHi);
    model.getKeyLocation(getKeyPoint(CENTER_LINE_HI)).setPosition(centerLineHi);
    // Recalculate the Acetabular Cup handle.
    calcAcetabularCircle();
    // Set the offset measure point at the distance of the offset perpendicular to the center line
    final UPoint centerRot = mHandles[NATURAL_CENTER_ROTATION].getUserPoint();
    // The offset point is the foot of the perpendicular from the head centre onto the clipped
    // canal axis. The femoral offset is measured between these two points.
    final UPoint offsetPoint = centerGuide.closestPoint(centerRot);
    mHandles[OFFSET_MEASURE].setUserPoint(offsetPoint);
    getDrawingModel().getKeyLocation(getKeyPoint(OFFSET_MEASURE)).setPosition(offsetPoint);
    // Measure the shaft width perpendicular to the center line at its upper end.
    final ULine shaftMeasureLocator = centerNet.perpendicularThroughPoint(centerHi);
    // Thirty display units are converted to a user-space length, and the negated length is passed
    // to extend. For example, a transform result of (3,4) gives -5.
    final UDimension offs = (mHandles[SHAFT_DIAM_DISPLAY].getScaling()).iDTransform(0.0, 30.0);
    final double offset = -Math.sqrt(offs.width * offs.width + offs.height * offs.height);
    mHandles[SHAFT_DIAM_DISPLAY].setUserPoint(centerNet.extend(centerHi,offset));
    final ULine shaftEdgeMed = new ULine(
        mHandles[SHAFT_LOW_MEDIAL].getUserPoint(), mHandles[SHAFT_HI_MEDIAL].getUserPoint());
    final ULine shaftEdgeLat = new ULine(
        mHandles[SHAFT_LOW_LATERAL].getUserPoint(), mHandles[SHAFT_HI_LATERAL].getUserPoint());
    // Shaft width is taken where the perpendicular through the upper midpoint crosses each shaft
    // edge.
    mHandles[SHAFT_MEASURE_LAT].setUserPoint(Geometry.crossingPoint(shaftMeasureLocator, shaftEdgeLat));
    mHandles[SHAFT_MEASURE_MED].setUserPoint(Geometry.crossingPoint(shaftMeasureLocator, shaftEdgeMed));
    // The mid measure point equals the midpoint of the upper shaft handles, the same point as
    // centerHi.
    mHandles[SHAFT_MEASURE_MID].setUserPoint(
        Geometry.midPoint(mHandles[SHAFT_HI_MEDIAL].getUserPoint(), mHandles[SHAFT_HI_LATERAL].getUserPoint()));
    // The neck vertex is pulled onto the canal axis where the line from the head centre through
    // the current vertex crosses it.
    final UPoint neckRoot = constrainedNeckAngleVertex(mHandles[NECK_ANGLE_VERTEX].getUserPoint());
    // While the user drags the vertex itself, the handle follows the mouse freely. The constrained
    // point is still used for the neck line and the guides below.
    if (mDragHandleIndex != NECK_ANGLE_VERTEX) {
      mHandles[NECK_ANGLE_VERTEX].setUserPoint(neckRoot);
    }
    final ULine neckLine = new ULine(centerRot,neckRoot);
    final double neckAngle = Geometry.angle(centerRot,neckRoot); // Radians
    // The width handle marker is oriented from the neck angle. A neck angle of 0.5 gives a display
    // angle of 1.07.
    mHandles[NECK_WIDTH_GUIDE].setDisplayAngle(Math.PI / 2 - neckAngle);
    final UPoint neckGuidePoint = mHandles[NECK_WIDTH_GUIDE].getUserPoint();
    final double neckSemiWidth = neckLine.distance(neckGuidePoint);
    // The guide lines overhang both ends of the neck by 15% of its length. For example, a neck 40
    // units long extends them by 6 units at each end.
    final double extension = Geometry.distance(neckRoot, centerRot) * 0.15;
    final UPoint shaftEnd = Geometry.getPolarPoint(neckRoot, neckAngle,extension);
    // The neck angle points from the head centre towards the root, so subtracting PI points beyond
    // the head, away from the root.
    final UPoint headEnd = Geometry.getPolarPoint(centerRot,neckAngle - Math.PI,extension);
    // The medial guide is offset at -PI/2 and the lateral guide at +PI/2. Both lie parallel to the
    // neck axis, at the width handle's distance from it.
    mHandles[NECK_GUIDE_MED_A].setUserPoint(
        Geometry.getPolarPoint(shaftEnd, neckAngle - Math.PI / 2, neckSemiWidth));
    mHandles[NECK_GUIDE_LAT_A].setUserPoint(
        Geometry.getPolarPoint(shaftEnd, neckAngle + Math.PI / 2, neckSemiWidth));
    mHandles[NECK_GUIDE_MED_B].setUserPoint(
        Geometry.getPolarPoint(headEnd, neckAngle - Math.PI / 2, neckSemiWidth));
    mHandles[NECK_GUIDE_LAT_B].setUserPoint(
        Geometry.getPolarPoint(headEnd, neckAngle + Math.PI / 2, neckSemiWidth));
    // Now set the boundaries for the three movable components.
    calcShellBoundary();
    calcFemoralNetBounds();
    calcNeckNetBounds();
    calcGuideBounds();
  }

  /** Update the boundaries for this object. These boundaries are approximations.
   * @return The updated boundaries for this object.
   */
  protected Boundary updateBounds() {
    // Derived points are recomputed first, so the bounds describe the current handle positions.
    setDerived();
    Boundary bounds = new Boundary();
    bounds.addShape(mShellBounds);
    bounds.addBoundary(mShaftBounds);
    bounds.addPath(mGuideBounds);
    bounds.addBoundary(mNeckBounds);
    bounds.addShape(mAngleMeterFigure.getDisplay().getBounds());
    return bounds;  
  }

  /** Build an implant circle from the three handle locations around the cup guides. If the points
   * are collinear then a center midway between the first and third points is assumed.
   */
  private void calcAcetabularCircle() {
    final UPoint p = mHandles[ACETABULUM_A].getUserPoint();
    final UPoint q = mHandles[ACETABULUM_B].getUserPoint();
    final UPoint r = mHandles[ACETABULUM_C].getUserPoint();
    UPoint center;
    // get our circle.
    try {
      final UCircle circ = new UCircle(p,q,r);
      mRadius = circ.getRadius();
      center = circ.getCenter();
    }
    // The measures are collinear so use mid point of a rectangle.
    catch (ParallelLinesException e) {
      // For collinear points the centre is the middle of the box spanned by A and C, and only the
      // horizontal spread sets the radius. For example, A=(10,0) and C=(30,20) give centre (20,10)
      // and radius 10.
      UPoint lowerLeft = new UPoint(Math.min(p.x, r.x), Math.min(p.y, r.y));
      UPoint upperRight = new UPoint(Math.max(p.x, r.x), Math.max(p.y, r.y));
      center = Geometry.midPoint(lowerLeft, upperRight);
      mRadius = (upperRight.x - lowerLeft.x) / 2;
    }
    // The point p coincides with point q.
    catch (IdenticalPointsException e) {
      // The same fallback applies when A and B coincide, using A and B instead of A and C.
      UPoint lowerLeft = new UPoint(Math.min(p.x, q.x),  Math.min(p.y, q.y));
      UPoint upperRight = new UPoint(Math.max(p.x, q.x), Math.max(p.y, q.y));   
      center = Geometry.midPoint(lowerLeft, upperRight);
      mRadius = (upperRight.x - lowerLeft.x) / 2;
    }
    mHandles[NATURAL_CENTER_ROTATION].setUserPoint(center);
    // The point opposite A through the center.
    mHandles[OPPOSITE_A].setUserPoint(center.x + center.x - p.x, center.y + center.y - p.y);
  }

  /**Place the neck vertex where the line from the head center through the probe crosses the canal axis.
   * If that fails the probe itself is returned.*/
  protected UPoint constrainedNeckAngleVertex(UPoint probe) {
    try {
      final ULine canalAxis
        = new ULine(mHandles[CENTER_LINE_LO].getUserPoint(), mHandles[CENTER_LINE_HI].getUserPoint());
      final ULine neckAxis = new ULine(mHandles[NATURAL_CENTER_ROTATION].getUserPoint(), probe);
      return Geometry.crossingPoint(canalAxis, neckAxis);
    }
    catch (Exception ex) {
      return probe;
    }
  }

  /**What has the user clicked on for dragging?
   * @param shiftDown true if the shift key is down.
   * @param specialDrag true if right-clicking or control clicking.
   * @param hitX The X coordinate of the drag position.
   * @param hitY The Y coordinate of the drag position.
   * */
  protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY){
    // Hit testing checks the shell first, then the shaft, then the neck guides, so where the
    // bounds overlap the shell wins.
    if (mShellBounds.contains(hitX, hitY)) {
      mDraggingComponent = SHELL_DRAG;
      mSpecialDrag = specialDrag;
      if (mSpecialDrag) {
        calcAcetabularCircle();
        // Resizing the shell: capture the unit vectors from the center to the handles.
        if (mCircVec == null) {
          mCircVec = new UVector[3];
          mCircVec[0] = new UVector();
          mCircVec[1] = new UVector();
          mCircVec[2] = new UVector();
        }
        mCenterRef = mHandles[NATURAL_CENTER_ROTATION].getUserPoint();
        int ref = 0;
        for (int handle = ACETABULUM_A; handle <= ACETABULUM_C; handle++) {
          final UPoint p = mHandles[handle].getUserPoint();
          // These unit vectors divide by the radius that calcAcetabularCircle just refreshed, so
          // that call must stay ahead of this loop. A handle at (30,10) around centre (20,10) with
          // radius 10 stores (1,0).
          final double x = (p.x - mCenterRef.x) / mRadius;
          final double y = (p.y - mCenterRef.y) / mRadius;
          mCircVec[ref].set(x, y);
          ref++;
        }
      } 
      else {
        // The click offset from the head centre is kept in display pixels, for use in
        // continueBodyDrag.
        mRefVect.x = hitX - (mHandles[NATURAL_CENTER_ROTATION].getDisplayPoint()).x;
        mRefVect.y = hitY - (mHandles[NATURAL_CENTER_ROTATION].getDisplayPoint()).y;
      }
    }
    else if (mShaftBounds.contains(hitX, hitY)) {
      mDraggingComponent = CANAL_DRAG;
      // Special Drag is a call for rotation
      if (shiftDown || specialDrag) {
        mSpecialDrag = true;
        startRotate(hitX, hitY);
      }
      else {
        mSpecialDrag = false;
      }
      mRefVect.x = hitX - (mHandles[SHAFT_LOW_MEDIAL].getDisplayPoint()).x;
      mRefVect.y = hitY - (mHandles[SHAFT_LOW_MEDIAL].getDisplayPoint()).y;
    }
    else if (mNeckBounds.contains(hitX, hitY)) {
      mDraggingComponent = NECK_DRAG;
      mSpecialDrag = false;
    } 
    else {    
      // A click outside every component sets the same drag state that endRotate sets.
      mDragState = 1;
    }
  }

  /**Overrides clearDrag to halt rotation if in progress.
   * @param shiftDown Whether the shift key is held down to enlarge the drag
   * point from a point to a cross.
   */
  protected void clearBodyDrag(boolean shiftDown){
    // Rotation mode is ended before the superclass clears the drag.
    endRotate();
    super.clearBodyDrag(shiftDown);
  }

  /**Called to terminate dragging on the element including rotation.
   * Overrides clearDrag to halt rotation if in progress.
   * @param shiftDown Whether the shift key is held down to enlarge the drag
   * point from a point to a cross.
   */
  protected void endBodyDrag(boolean shiftDown) {
    // Rotation mode is ended before the superclass ends the drag.
    endRotate();
    super.endBodyDrag(shiftDown);
  }

  /**Stop the rotation mode.
   * */
  protected void endRotate() {
    mShaftPoly.killRotatePoints();
    mSpecialDrag = false;
    mDragState = 1;
  }

  /**Start the rotation mode of the shaft.
   * */
  protected void startRotate(int hitX, int hitY) {
     // Radii and angles are allocated on first use, one slot for each shaft handle.
     if (mRadii == null) {
      mRadii = new double[4];
      mAngles = new double[4];
    }
    // only move canal component with the special rotate option.
    if (mShaftBounds.contains(hitX, hitY)) {
      mDraggingComponent = CANAL_DRAG;
      // Rotation pivots about the middle of the lower edge, between handles 0 and 1, the lower
      // medial and lower lateral handles.
      mRotCtr = Geometry.midPoint(mHandles[0].getDisplayPoint(),mHandles[1].getDisplayPoint());
      mStartDragAngle = Geometry.angle(mRotCtr, new DPoint(hitX, hitY));
      // This relies on the four shaft handles occupying indices 0 to SHAFT_HI_LATERAL.
      for (int i = 0; i <= SHAFT_HI_LATERAL; i++) {
        mRadii[i] = Geometry.distance(mHandles[i].getDisplayPoint(), mRotCtr);
        mAngles[i] = Geometry.angle(mRotCtr, mHandles[i].getDisplayPoint());
      }
      mShaftPoly.setRotatePoints(hitX, hitY, mRotCtr.x, mRotCtr.y);
    }
    else {
      mDragState = 1;
    }
  }
  
  /**Move, rotate or resize the dragged component.
   * @param shiftDown Whether the shift key is held down to enlarge the drag point
   * from a point to a cross.
   * @param hitX  The x Coordinate in display space.
   * @param hitY  The y Coordinate in display space.
   */
  protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY){
    setHasBeenManipulated(true);
    if (mSpecialDrag) {
      if (mDraggingComponent == CANAL_DRAG) {
        mShaftPoly.setRotatePoints(hitX, hitY, mRotCtr.x, mRotCtr.y);
        final double hitAngle = Geometry.angle(mRotCtr, new DPoint(hitX,hitY));
        // Every shaft handle turns by the same angle about the fixed rotation centre while keeping
        // its distance. A start angle of 0.2 and a current angle of 0.5 turn all four by 0.3 rad.
        final double angleDelta = hitAngle - mStartDragAngle;
        for (int i = 0; i <= SHAFT_HI_LATERAL; i++) {
          mHandles[i].setDisplayPoint(Geometry.getPolarPoint(mRotCtr, mAngles[i] + angleDelta,mRadii[i]));
        }      
      }
      else {
        expandCircle(hitX, hitY);
      }
    }
    else {
      double relX;
      double relY;
      switch (mDraggingComponent) {
      case CANAL_DRAG:
        relX = hitX - (mHandles[SHAFT_LOW_MEDIAL].getDisplayPoint()).x;
        relY = hitY - (mHandles[SHAFT_LOW_MEDIAL].getDisplayPoint()).y;
        // Subtracting the offset captured at grab time stops the net from jumping to the cursor.
        // For example, grabbed 5 px right of the handle with the cursor now 12 px right, the net
        // moves 7 px.
        moveShaftNet(relX - mRefVect.x, relY - mRefVect.y);
        break;
        
      case SHELL_DRAG:
        relX = hitX - (mHandles[NATURAL_CENTER_ROTATION].getDisplayPoint()).x;
        relY = hitY - (mHandles[NATURAL_CENTER_ROTATION].getDisplayPoint()).y;
        // The same grab-offset correction applies to the circle, measured from the head centre.
        moveCircle(relX - mRefVect.x, relY - mRefVect.y);
          break;
    
        // Calculate the position of the neck guide lines along a perpendicular in the neck line
        case NECK_DRAG:
          moveNeckNet(hitX, hitY);
          break;
    
        default:
          break;
      }
    }
  }

  /**Actions to be taken when starting to move the referenced handle.
   * 
   * @param shiftDown Whether the shift key is held down to enlarge the drag point from a point to a cross.
   * @param specialDrag Whether the control key is held down,
   *  which has been translated to special dragging option for right-click dragging.
   * @param hitX The location of the mouse click in reference panel ("image") coordinates.
   * @param hitY The location of the mouse click in reference panel ("image") coordinates.
   */
  protected void startHandleDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY){
    super.startHandleDrag(shiftDown,specialDrag,hitX,hitY);
    if (mDragHandleIndex == NECK_ANGLE_VERTEX) {
      final UPoint probe = getDrawingModel().getScaling().iTransform(hitX, hitY);
      // The width handle's distance and angle are recorded relative to the neck axis at the
      // constrained root. continueHandleDrag then carries the handle along rigidly as the root
      // moves.
      final UPoint root = constrainedNeckAngleVertex(probe);
      mNeckGuideRadius = Geometry.distance(root, mHandles[NECK_WIDTH_GUIDE].getUserPoint());
      final double neckGuideHandleAngle = Geometry.angle(root, mHandles[NECK_WIDTH_GUIDE].getUserPoint());
      final double neckAngle = Geometry.angle(root, mHandles[NATURAL_CENTER_ROTATION].getUserPoint()); 
      mNeckGuideAngle = neckAngle - neckGuideHandleAngle;
      // From now on moveCircle leaves both neck handles where the user put them.
      mManuallySetNeckHandles = true;
    }
    else if (mDragHandleIndex == NECK_WIDTH_GUIDE) {
      mManuallySetNeckHandles = true;
    }
  }

  /**Move the dragged handle; dragging the neck vertex carries the neck width handle along.
   * @param shiftDown Whether the shift key is held down to enlarge the drag point from a point
   * to a cross.
   * @param hitX  The x Coordinate in display space.
   * @param hitY  The y Coordinate in display space.
   */
  protected void continueHandleDrag(boolean shiftDown, int hitX, int hitY){
    super.continueHandleDrag(shiftDown,hitX,hitY);
    setHasBeenManipulated(true);
    if (mDragHandleIndex == NECK_ANGLE_VERTEX) {
      final UPoint probe = getDrawingModel().getScaling().iTransform(hitX, hitY);
      final UPoint root = constrainedNeckAngleVertex(probe);
      final double neckAngle = Geometry.angle(root, mHandles[NATURAL_CENTER_ROTATION].getUserPoint());      
      // This rebuilds the width handle from the recorded offset angle and radius. If the neck
      // turns by 0.1 rad, the handle turns with it.
      final double neckGuideAngle = neckAngle - mNeckGuideAngle;
      mHandles[NECK_WIDTH_GUIDE].setUserPoint(Geometry.getPolarPoint(root, neckGuideAngle, mNeckGuideRadius));
    }
  }

  /**Convert the current position of the shaft handles to the boundary of the shaft.
   * */
  private void calcFemoralNetBounds() {
    final DPoint loMed = mHandles[SHAFT_LOW_MEDIAL].getDisplayPoint();
    final DPoint hiMed = mHandles[SHAFT_HI_MEDIAL].getDisplayPoint();
    final DPoint hiLat = mHandles[SHAFT_HI_LATERAL].getDisplayPoint();
    final DPoint loLat = mHandles[SHAFT_LOW_LATERAL].getDisplayPoint();
    Polygon poly = new Polygon();
    // Display coordinates are truncated to int. This point order traces the quadrilateral without
    // crossing.
    poly.addPoint((int) loMed.x, (int) loMed.y);
    poly.addPoint((int) hiMed.x, (int) hiMed.y);
    poly.addPoint((int) hiLat.x, (int) hiLat.y);
    poly.addPoint((int) loLat.x, (int) loLat.y);
    // The stroked outline and the filled interior are combined, so a click on an edge or inside
    // the shaft both hit.
    mShaftBounds = new Boundary(STROKE_FACTORY.createStrokedShape(poly));
    mShaftBounds.addShape(poly);
  }

  /**Convert the current position of the neck handles to the boundary of the neck guide lines.
   * */
  private void calcNeckNetBounds() {
    GeneralPath neckBounds = new GeneralPath();
    DPoint p1 = mHandles[NECK_GUIDE_MED_A].getDisplayPoint();
    DPoint p2 = mHandles[NECK_GUIDE_MED_B].getDisplayPoint();
    neckBounds.moveTo((float) p1.x, (float) p1.y);
    neckBounds.lineTo((float) p2.x, (float) p2.y);
    // Each neck guide line contributes only its stroked outline, so the space between the two
    // lines is not a hit.
    mNeckBounds = new Boundary(STROKE_FACTORY.createStrokedShape(neckBounds));
    neckBounds = new GeneralPath();
    p1 = mHandles[NECK_GUIDE_LAT_A].getDisplayPoint();
    p2 = mHandles[NECK_GUIDE_LAT_B].getDisplayPoint();
    neckBounds.moveTo((float) p1.x, (float) p1.y);
    neckBounds.lineTo((float) p2.x, (float) p2.y);
    mNeckBounds.addShape(STROKE_FACTORY.createStrokedShape(neckBounds));
  }

  /**Convert the display points for quick use in painting.
   * */
  private void calcGuideBounds() {
    mGuideBounds = new GeneralPath();
    DPoint p1 = mHandles[CENTER_LINE_LO].getDisplayPoint();
    DPoint p2 = mHandles[CENTER_LINE_HI].getDisplayPoint();
    mGuideBounds.moveTo((float) p1.x, (float) p1.y);
    mGuideBounds.lineTo((float) p2.x, (float) p2.y);
    p1 = mHandles[NATURAL_CENTER_ROTATION].getDisplayPoint();
    p2 = mHandles[OFFSET_MEASURE].getDisplayPoint();
    mGuideBounds.moveTo((float) p1.x, (float) p1.y);
    mGuideBounds.lineTo((float) p2.x, (float) p2.y);
  }

  /**Derive the display geometry for the circular shell.
   * */
  private void calcShellBoundary() {
    DDimension dim
        = getDrawingModel().getScaling().dTransform(new UDimension(mRadius + mRadius, mRadius + mRadius));
    final DPoint ref = new DPoint (mHandles[NATURAL_CENTER_ROTATION].getDisplayPoint());
    ref.x -= dim.width / 2;
    ref.y -= dim.height  / 2;
    // The ellipse is padded by 4 display units on each side plus 1. A diameter of 100 gives a box
    // 109 wide, starting 4 to the left.
    mShellBounds = new Ellipse2D.Double(ref.x - 4, ref.y - 4, dim.width + 1 + 8, dim.height + 1 + 8);
  }

  /**Move the acetabular circle in reference panel space.
   * If the neck handles have not been set manually, they move along with the circle.
   * @param dX x axis displacement in panel space.
   * @param dY y axis displacement in panel space.
   * */
  private void moveCircle(double  dX,double dY) {
    // Move the handles and recalculate the Acetabular Circle center
    final UDimension userV
      = getDrawingModel().getScaling().iDTransform(new DDimension(dX,dY));
    for (int i = ACETABULUM_A; i <= ACETABULUM_C; i++) {
        mHandles[i].setUserPoint(
            mHandles[i].getUserPoint().x + userV.width,
            mHandles[i].getUserPoint().y - userV.height);
    }
    // The neck handles follow the circle only until the user has dragged the vertex or the width
    // handle.
    if (!mManuallySetNeckHandles) {
      mHandles[NECK_ANGLE_VERTEX].setUserPoint(
          mHandles[NECK_ANGLE_VERTEX].getUserPoint().x + userV.width,
          mHandles[NECK_ANGLE_VERTEX].getUserPoint().y - userV.height);
      mHandles[NECK_WIDTH_GUIDE].setUserPoint(
          mHandles[NECK_WIDTH_GUIDE].getUserPoint().x + userV.width,
          mHandles[NECK_WIDTH_GUIDE].getUserPoint().y - userV.height);
    }
  }

  /**Move the handles that define the femoral canal shape in the reference panel space
   * without resizing.
   * @param dX x axis displacement in reference panel space.
   * @param dY y axis displacement in reference panel space.
   * */
  private void moveShaftNet(double dX, double dY) {
    // move the Femoral Canal outline.
    for (int i = SHAFT_LOW_MEDIAL; i <= SHAFT_HI_LATERAL; i++) {
      final double newX = mHandles[i].getDisplayPoint().x + dX;
      final double newY = mHandles[i].getDisplayPoint().y + dY;
      mHandles[i].setDisplayPoint(newX, newY);
    }
  }

  /**Get the new location of the guide lines, based on the current width.
   * @param hitX current x hit location of the mouse in reference panel space.
   * @param hitY current y hit location of the mouse in reference panel space.
   * */
  private void moveNeckNet(double hitX, double hitY) {
    final UPoint hitPoint = getDrawingModel().getScaling().iTransform(hitX, hitY);
    final ULine refLine = new ULine((mHandles[NECK_ANGLE_VERTEX]).getUserPoint(),
        (mHandles[NATURAL_CENTER_ROTATION]).getUserPoint());
    // The handle stays on its current perpendicular and on the same side of the neck axis. Its
    // distance from the axis becomes the cursor's distance. A cursor 8 units off the axis puts the
    // handle 8 units out.
    final double semiWidth = refLine.distance(hitPoint);
    final UPoint axisPoint = refLine.closestPoint(mHandles[NECK_WIDTH_GUIDE].getUserPoint());
    final double ang = Geometry.angle(axisPoint, mHandles[NECK_WIDTH_GUIDE].getUserPoint());
    mHandles[NECK_WIDTH_GUIDE].setUserPoint(Geometry.getPolarPoint(axisPoint, ang, semiWidth));
  }
  
  /**3 point resizing in reference panel space.
   * @param hitX The x click location.
   * @param hitY The y click location.
   */
  private void expandCircle(int hitX, int hitY) {
    final UPoint hitPoint = getDrawingModel().getScaling().iTransform(hitX, hitY);
    final double rX =  mCenterRef.x - hitPoint.x;
    final double rY =  mCenterRef.y - hitPoint.y;
    final double requiredR = Math.sqrt(rX * rX + rY * rY);
    int ref = 0;
    for (int handle = ACETABULUM_A; handle <= ACETABULUM_C; handle++) {
      final double x = mCenterRef.x + mCircVec[ref].getX() * requiredR;
      final double y = mCenterRef.y + mCircVec[ref].getY() * requiredR;
      mHandles[handle].setUserPoint(x,y);
      ref++;
    }
  }
  
  /**Tell Java to clear for Garbage Collection.
   * */
  public void dispose() {
    super.dispose();
    mShaftPoly = null;
    mCircVec = null;
    mCenterRef = null;
    mRefVect = null;
    mShellBounds = null;
    mShaftBounds = null;
    mGuideBounds = null;
    mNeckBounds = null;
    mShaftPoly = null;
    mAngleMeterFigure = null;
  }

  /**Build this figure from its components.
   * */
  private void addFigures() {
    mFigureList.addFigure( new LineFigure(CENTER_LINE_LO,CENTER_LINE_HI));
    final int[] handlesA = {SHAFT_LOW_MEDIAL,SHAFT_LOW_LATERAL,SHAFT_HI_LATERAL,SHAFT_HI_MEDIAL};
    mShaftPoly = new PolygonFigure(handlesA);
    mShaftPoly.setTransparency(0.04f,1.0f);
    mFigureList.addFigure(mShaftPoly);
    // The circle is drawn around the head centre through handle A, so its radius is the distance
    // from the centre to A.
    final CircleFigure circ = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES,NATURAL_CENTER_ROTATION,ACETABULUM_A);
    circ.setTransparency(0.04f,1.0f);
    mFigureList.addFigure(circ);
    mAngleMeterFigure = new AngleMeterFigure(NATURAL_CENTER_ROTATION,NECK_ANGLE_VERTEX,CENTER_LINE_LO,
        mResBundle.getString("The_angle_between_the"));
    mFigureList.addFigure(mAngleMeterFigure);
    mFigureList.addFigure( new LineFigure(NATURAL_CENTER_ROTATION,NECK_ANGLE_VERTEX));
    mFigureList.addFigure( new LineFigure(NECK_GUIDE_MED_A,NECK_GUIDE_MED_B,Figure.DASHED_STYLE));
    mFigureList.addFigure( new LineFigure(NECK_GUIDE_LAT_A,NECK_GUIDE_LAT_B,Figure.DASHED_STYLE));
  }
  /**Flip the handles relevant after a flip of the laterality.
   * @param beLeftSide True if our laterality needs to be photographic left.
   * */
  @Override
  protected void updateFigureFlip(boolean beLeftSide) {
    mMeasuringLeft = beLeftSide;
    // A laterality flip mirrors the figure, so the recorded neck guide offset angle changes sign
    // with it.
    mNeckGuideAngle =- mNeckGuideAngle;
    // Only indices 0 to 8 are re-keyed, the four shaft, two neck and three head handles.
    for (int hNum = 0; hNum <= 8; hNum++) {
      mHandles[hNum].changeKeyPoint(getKeyPoint(hNum));
    }
  }

  /**Accessor for the key point name that fits the specified handle.
   * @param handle the handle index.
   **/
  private String getKeyPoint(int handle) {
    switch (handle) {
    case(SHAFT_LOW_MEDIAL):
      return mMeasuringLeft?"FemoralShaftLoMedLeft":"FemoralShaftLoMedRight";
    case(SHAFT_LOW_LATERAL):
      return mMeasuringLeft?"FemoralShaftLoLatLeft":"FemoralShaftLoLatRight";
    case(SHAFT_HI_MEDIAL):
      return mMeasuringLeft?"FemoralShaftHiMedLeft":"FemoralShaftHiMedRight";
    case(SHAFT_HI_LATERAL):
      return mMeasuringLeft?"FemoralShaftHiLatLeft":"FemoralShaftHiLatRight";
    case(NECK_ANGLE_VERTEX):
      return mMeasuringLeft?"FemoralNeckRootLeft":"FemoralNeckRootRight";
    case(NECK_WIDTH_GUIDE):
      return mMeasuringLeft?"FemoralNeckWidthLeft":"FemoralNeckWidthRight";
    case(ACETABULUM_A):
      return mMeasuringLeft?"AcetabularCupRefALeft":"AcetabularCupRefARight";
    case(ACETABULUM_B):
      return mMeasuringLeft?"AcetabularCupRefBLeft":"AcetabularCupRefBRight";
    case(ACETABULUM_C):
      return mMeasuringLeft?"AcetabularCupRefCLeft":"AcetabularCupRefCRight";
    case(NATURAL_CENTER_ROTATION):
      return mMeasuringLeft?"FemoralHeadCtrLeft":"FemoralHeadCtrRight";
    case(OFFSET_MEASURE):
      return mMeasuringLeft?"HipOffsetPointLeft":"HipOffsetPointRight";
    case(CENTER_LINE_LO):
      return mMeasuringLeft?"FemShaftDistalLeft":"FemShaftDistalRight";
    case(CENTER_LINE_HI):
      return mMeasuringLeft?"FemShaftProxLeft":"FemShaftProxRight";
    default:
      // Only indices 0 to 13 have key point names. Any other index throws.
      throw new IllegalArgumentException("Unsupported handle number");
    }
  }
}
