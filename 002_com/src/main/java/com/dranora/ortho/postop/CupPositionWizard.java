package com.dranora.ortho.postop;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ParallelLinesException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/** Acetabular cup position measurement tool. It is a variable length wizard
 * for which the pelvic line is defined by two ischial points.
 */
public class CupPositionWizard extends PostOpWizard {

  private static final OVResourceBundle mResBundle =
    OVResourceBundle.getBundle("com.dranora.ortho.postop.ResBundle");
  private static final String TOOL_NAME = "Cup_Position_Wizard";
  private static final String TOOL_I18N_NAME = mResBundle.getString(TOOL_NAME);

  // handle ID values
  /** The LINE_A point */
  public static final int LINE_A = 0;
  /** The LINE_B point */
  public static final int LINE_B = 1;
  /** The CUP_A point */
  public static final int CUP_A = 2;
  /** The CUP_B point */
  public static final int CUP_B = 3;
  /** The PELVIC point */
  public static final int PELVIC = 4;
  /** The GUIDE_LINE_A point */
  public static final int GUIDE_LINE_A = 5;
  /** The GUIDE_LINE_B point */
  public static final int GUIDE_LINE_B = 6;
  /** The ANGLE_VERTEX point */
  public static final int ANGLE_VERTEX = 7;
  /** The ANGLE_END_CUP point */
  public static final int ANGLE_END_CUP = 8;
  /** The CUP_LINE_TOP point */
  public static final int CUP_LINE_TOP = 9;
  /** The CUP_MOUTH_TOP point */
  public static final int CUP_MOUTH_TOP = 10;
  /** The CUP_MOUTH_BOT point */
  public static final int CUP_MOUTH_BOT = 11;
  /** The CUP_REF point */
  public static final int CUP_REF = 12;
  /** The ANGLE_END_TRANS point */
  public static final int ANGLE_END_TRANS = 13;
  /** The number of points for the cup position wizard */
  public static final int HANDLE_COUNT = 14;

  // transient support
  private static final int NO_DRAG = 0;
  private static final int TRANS_DRAG = 1;
  private static final int CUP_DRAG = 2;

  private boolean mMeasuringLeft;
  private double mCupAngle;
  /** The line angle label */
  protected transient AngleMeterFigure mAngleLabel;
  /**
   * Offset in display coordinates from the anchor handle (LINE_A or CUP_A) to the grab point. It
   * lets a dragged line keep its grab offset instead of jumping to the pointer.
   */
  private transient DPoint mRefVect;
  /**
   * Selects which handle pair continueBodyDrag moves: NO_DRAG, TRANS_DRAG or CUP_DRAG.
   */
  private transient int mDraggingComponent;
  private transient Shape mTransLinePath;
  private transient Shape mCupLinePath;
  
  /** Constructs a new CupPositionWizard with the given view, id, and laterality.
   * @param view the view
   * @param id the id
   * @param laterality the laterality
   */
  public CupPositionWizard(TemplatingView view, int id,
                               MeasurementLaterality laterality) {
    super(TOOL_I18N_NAME, view, HANDLE_COUNT, id, laterality);
    mDraggingComponent = NO_DRAG;
    mRefVect = new DPoint();
    mCupAngle = 0;
  }

  /** Construct a CupPositionWizard for archive extraction. */
  public CupPositionWizard() {
    // mRefVect stays unset here until restoreToAction runs.
    super(TOOL_I18N_NAME);
  }

  /** To string.
   * @return Strign representation of this object
   */
  public String toString() {
    return TOOL_NAME;
  }

  /** Write object to archive.
   * @param save Stream to write this object to
   * @throw IOException on I/O error
   * @throw ClassNotFoundException on class not found
   */
  public void saveObjectArchiveData(ObjectArchiveStream save)
    throws IOException, ClassNotFoundException {
    super.saveObjectArchiveData(save);
    // The IDs written here must match the cases in restoreObjectArchiveData.
    save.writeDouble(mCupAngle, 9004);
    save.writeBoolean(mMeasuringLeft, 9003);
  }

  protected int getArchiveKey() {
    return POSTOP_CUP_POSITION_ARC;
  }

  /** Read the object from the archive. Called automatically by archive system.
   * @param restore Stream to read this object from
   * @throws OptionalDataException Bad data written to the archive
   * @throws ClassNotFoundException Could not instantiate this class
   * @throws IOException On general I/O error
   */
  public void restoreObjectArchiveData(ObjectRestoreStream restore)
    throws OptionalDataException, ClassNotFoundException, IOException {
    // Each entry is dispatched by its ID, so the write order in saveObjectArchiveData does not
    // matter, but IDs 9003 and 9004 must stay paired with the writes there. IDs 9001 and 9002 are
    // still consumed and their values dropped, so the stream keeps its place for the entries that
    // follow.
    switch (restore.getClassID()) {
      case (9001):
        restore.skipKnownObject();
        break;
      case (9002):
        restore.readDouble();
        break;
      case (9003):
        mMeasuringLeft = restore.readBoolean();
        break;
      case (9004):
        mCupAngle = restore.readDouble();
        break;
      default:
        super.restoreObjectArchiveData(restore);
    }
  }

  /** Initialize object after restoring to object archive system execpt for auto
   * values.
   * @param view Object to pass to tranient state restore actions
   */
  public void restoreToAction(Object view) {
    // transient initialization should be in here, not in a default constucter from the transient data;
    mDraggingComponent = NO_DRAG;
    // Transient fields are not archived, so the drag reference vector and the figures must be
    // rebuilt here. The restore path never runs buildHandlesList.
    mRefVect = new DPoint();
    makeLabels();
    super.restoreToAction(view);
  }

  /** Determine the laterality values for this wizard.
   * @return The applicable measurement laterality values
   */
  public MeasurementLaterality[] getAppropriateLaterality() {
    return MeasurementLaterality.LEFT_AND_RIGHT;
  }

  /** Get help context of tool.
   * @return A help context for the current state of this tool
   */
  public HelpContext getHelpContext() {
    return Help.getContextInstance(HelpContextCategoryID.POSTOP,
                                   HelpContextSectionID.CUP_POSITION);
  }

  /** Builds a list of handles to initialize this Measurement tool. You user
   *  coordinates are valid as long as the drawing panel's boundary has been 
   *  set before this method is called.
   */
  protected void buildHandlesList(boolean measuringLeft) {
    mMeasuringLeft = measuringLeft;
    mHandles[LINE_A] = new Handle(getDrawingModel(), 0.3, 0.2);
    mHandles[LINE_B] = new Handle(getDrawingModel(), 0.7, 0.2);
    mHandles[CUP_A] = new Handle(getDrawingModel(), 0.1, 0.5);
    mHandles[CUP_B] = new Handle(getDrawingModel(), 0.15, 0.45);
    mHandles[PELVIC] = new Handle(getDrawingModel(), 0.3, 0.4);
    if (mMeasuringLeft) {
      // Only CUP_A, CUP_B and PELVIC are reflected, so those three must exist before this call.
      // The derived handles are created afterwards and positioned by setDerived.
      flipFigure();
    }
    mHandles[GUIDE_LINE_A] = new Handle(getDrawingModel());
    mHandles[GUIDE_LINE_B] = new Handle(getDrawingModel());
    mHandles[ANGLE_VERTEX] = new Handle(getDrawingModel());
    mHandles[ANGLE_END_CUP] = new Handle(getDrawingModel());
    mHandles[CUP_LINE_TOP] = new Handle(getDrawingModel());
    mHandles[CUP_MOUTH_TOP] = new Handle(getDrawingModel());
    mHandles[CUP_MOUTH_BOT] = new Handle(getDrawingModel());
    mHandles[CUP_REF] = new Handle(getDrawingModel());
    mHandles[ANGLE_END_TRANS] = new Handle(getDrawingModel());
    
    mHandles[LINE_A].setLabel("IschialRefRight");
    mHandles[LINE_B].setLabel("IschialRefLeft");
    mHandles[CUP_A].setLabel("CupMouthSuperior");
    mHandles[CUP_B].setLabel("CupMouthInferior");
    mHandles[PELVIC].setLabel("PelvicMarker");
    mHandles[ANGLE_VERTEX].setLabel("CupAngleVertex");
    
    // keep these points out of the interface to simplify line drawing
    mHandles[GUIDE_LINE_A].setVisible(false);
    mHandles[GUIDE_LINE_B].setVisible(false);
    mHandles[CUP_A].setDisplayStyle(Handle.PERISCOPE_STYLE);
    mHandles[CUP_B].setDisplayStyle(Handle.PERISCOPE_STYLE);

    // hide these points to simplify line drawing and calculations
    mHandles[ANGLE_VERTEX].setVisible(false);
    mHandles[ANGLE_END_CUP].setVisible(false);
    mHandles[CUP_LINE_TOP].setVisible(false);
    mHandles[CUP_MOUTH_TOP].setVisible(false);
    mHandles[CUP_MOUTH_BOT].setVisible(false);
    mHandles[CUP_REF].setVisible(false);
    mHandles[ANGLE_END_TRANS].setVisible(false);

    // create labels
    makeLabels();

    // limit the visible points to the user defined ones
    enforceInitialVisibility(LINE_A, PELVIC);
  }

  /** Update the evaluated measurements included in this wizard. */
  public void updateWizardMeasurements() {
    TemplatingView view = getView();
    // With no view, nothing is recorded.
    if (view != null) {
      Measurements m = view.getMeasurements();
      double cupAngle = Geometry.angle(mHandles[CUP_LINE_TOP].getUserPoint(), mHandles[ANGLE_VERTEX].getUserPoint(), mHandles[ANGLE_END_TRANS].getUserPoint());
      m.addMeasurement(StaticMeasurementKey.POST_CUP_ANGLE_MKEY, getLaterality(),
                       view, mResBundle.getString("Acetabular_Cup_Angle"),
                       Math.toDegrees(cupAngle), uncalSpace(), 3);
      // This distance is taken in millimetre space, unlike the angle, which uses user points and
      // is reported in degrees.
      double cupPosition = Geometry.distance(mHandles[CUP_REF].getMmPoint(), mHandles[PELVIC].getMmPoint());
      m.addMeasurement(StaticMeasurementKey.POST_CUP_POSITION_MKEY,
                       getLaterality(), view, cupPosition, uncalSpace());
    }
  }

  // make the wizard labels
  private void makeLabels() {
    // Figures refer to handles by ID, so each ID used here must lie below HANDLE_COUNT.
    mFigureList.addFigure(new LineFigure(GUIDE_LINE_A, GUIDE_LINE_B));
    mAngleLabel = new AngleMeterFigure(CUP_LINE_TOP, ANGLE_VERTEX, ANGLE_END_TRANS);
    mAngleLabel.setToolTipText(mResBundle.getString("Angle_of_Cup_relative"));
    mFigureList.addFigure(mAngleLabel);
    mFigureList.addFigure(new LineFigure(CUP_LINE_TOP, CUP_MOUTH_TOP, true));
    mFigureList.addFigure(new LineFigure(CUP_MOUTH_TOP, CUP_MOUTH_BOT));
    mFigureList.addFigure(new LineFigure(CUP_MOUTH_BOT, ANGLE_END_CUP, true));
    mFigureList.addFigure(new LineMeterFigure(CUP_REF, PELVIC, mResBundle.getString("Distance_from_the")));
  }

  /** For variable length lines, this method ensures both points in the line
   * remain inside the bounds of the drawing panel.
   * @param userBoundary Boundary of drawing panel
   * @param userOldXmin Old boundary value
   * @param userOldXmax Old boundary value
   * @return Always 0
   */
 protected double adjustWidth(URectangle userBoundary, double userOldXmin,
                         double userOldXmax) {
    double resultXmin;
    double resultXmax;
    double userMinX = 0.01;  /* Min X in user coords */
    double userMaxX = userBoundary.getWidth() - 0.02; 
                                               // Max X in user coords
    resultXmin = userOldXmax;  // Swap to avoid extra check below
    resultXmax = userOldXmin;  // Swap to avoid extra check below
    // Compute the new max and min X's
    for (int i = LINE_A; i <= LINE_B; ++i) {
      UPoint currUserPoint = mHandles[i].getUserPoint();

      // This handles the left side.
      if (currUserPoint.x <= userMinX) {
        mHandles[i].setUserPoint(userMinX, currUserPoint.y);
        resultXmin = userMinX;
      } else if (currUserPoint.x < resultXmin) {
        resultXmin = currUserPoint.x;
      }

      // This handles the right side.
      if (currUserPoint.x >= userMaxX) {
        mHandles[i].setUserPoint(userMaxX, currUserPoint.y);
        resultXmax = userMaxX;
      } else if (currUserPoint.x > resultXmax) {
        resultXmax = currUserPoint.x;
      }
    }
    return 0;
  }

  /** For variable length lines, this method ensures both points in the line
   * remain inside the bounds of the drawing panel.
   * @param userBoundary Boundary of drawing panel
   * @param userOldYmin Old boundary value
   * @param userOldYmax Old boundary value
   * @return Always 0
   */
  protected double adjustHeight(URectangle userBoundary, double userOldYmin,
                         double userOldYmax) {
    double resultYmin;
    double resultYmax;
    double userMinY = 0.01;  /* Min Y in user coords */
    double userMaxY = userBoundary.getHeight() - 0.02; 
                                               // Max Y in user coords
    resultYmin = userOldYmax;  // Swap to avoid extra check below
    resultYmax = userOldYmin;  // Swap to avoid extra check below
    // Compute the new max and min Y's
    for (int i = LINE_A; i <= LINE_B; ++i) {
      UPoint currUserPoint = mHandles[i].getUserPoint();

      // This handles the top side.
      if (currUserPoint.y <= userMinY) {
        mHandles[i].setUserPoint(currUserPoint.x, userMinY);
        resultYmin = userMinY;
      } else if (currUserPoint.y < resultYmin) {
        resultYmin = currUserPoint.y;
      }

      // This handles the bottom side.
      if (currUserPoint.y >= userMaxY) {
        mHandles[i].setUserPoint(currUserPoint.x, userMaxY);
        resultYmax = userMaxY;
      } else if (currUserPoint.y > resultYmax) {
        resultYmax = currUserPoint.y;
      }
    }
    return 0;
  }

  protected void setDerived() {
    // line critical points
    UPoint lineA = mHandles[LINE_A].getUserPoint();
    UPoint lineB = mHandles[LINE_B].getUserPoint();
    // compute clipped guide lines
    URectangle imageBoundary = getDrawingModel().getDrawingPanelUBoundary();
    // The guide line runs the ischial line out to the drawing panel edges, so the angle is
    // measured against the full line rather than the segment between the two points.
    ULine line = new ULine(lineA, lineB).clippedLine(imageBoundary);
    UPoint lineLeft = line.getStartPoint();
    UPoint lineRight = line.getEndPoint();
    mHandles[GUIDE_LINE_A].setUserPoint(lineLeft);
    mHandles[GUIDE_LINE_B].setUserPoint(lineRight);
    // compute cup lines
    ULine cupLine = new ULine(mHandles[CUP_A].getUserPoint(), mHandles[CUP_B].getUserPoint());
    // CUP_REF is set before the try so the cup-to-pelvic distance stays current even when the
    // lines are parallel.
    mHandles[CUP_REF].setUserPoint(cupLine.midPoint());
    try {
      // cup anlge
      UPoint anglePoint = Geometry.crossingPoint(cupLine, line);
      mHandles[ANGLE_VERTEX].setUserPoint(anglePoint);
      ULine AngleExtension = new ULine(mHandles[CUP_A].getUserPoint(), anglePoint);
      mHandles[ANGLE_END_CUP].setUserPoint(AngleExtension.extend(0.1));
      // cup mouth
      double cupLenA = Geometry.distance(mHandles[CUP_A].getUserPoint(), anglePoint);
      double cupLenB = Geometry.distance(mHandles[CUP_B].getUserPoint(), anglePoint);
      // Whichever mouth point lies farther from the vertex becomes CUP_MOUTH_TOP, and CUP_LINE_TOP
      // extends past it. A tie takes the else branch with CUP_B as the top.
      if (cupLenA > cupLenB) {
        ULine mouthExtension = new ULine(anglePoint, mHandles[CUP_A].getUserPoint());
        mHandles[CUP_MOUTH_TOP].setUserPoint(mHandles[CUP_A].getUserPoint());
        mHandles[CUP_MOUTH_BOT].setUserPoint(mHandles[CUP_B].getUserPoint());
        mHandles[CUP_LINE_TOP].setUserPoint(mouthExtension.extend(0.1));
      } else {
        ULine mouthExtension = new ULine(anglePoint, mHandles[CUP_B].getUserPoint());
        mHandles[CUP_MOUTH_TOP].setUserPoint(mHandles[CUP_B].getUserPoint());
        mHandles[CUP_MOUTH_BOT].setUserPoint(mHandles[CUP_A].getUserPoint());
        mHandles[CUP_LINE_TOP].setUserPoint(mouthExtension.extend(0.1));
      }
      // transischial angle
      double transAngle1 = Geometry.angle(lineLeft, lineRight);
      double transAngle2 = Geometry.angle(lineRight, lineLeft);
      UPoint transPoint1 = Geometry.getPolarPoint(anglePoint, transAngle1, 0.1);
      UPoint transPoint2 = Geometry.getPolarPoint(anglePoint, transAngle2, 0.1);
      UPoint cupEnd = mHandles[ANGLE_END_CUP].getUserPoint();
      // Of the two opposite directions along the clipped ischial line, keep the one making the
      // smaller angle with the cup arm at the vertex. mCupAngle therefore holds a direction of the
      // ischial line, not the reported cup angle, which updateWizardMeasurements computes from the
      // handles.
      if (Geometry.angle(cupEnd, anglePoint, transPoint1) < Geometry.angle(cupEnd, anglePoint, transPoint2)) {
        mCupAngle = transAngle1;
      } else {
        mCupAngle = transAngle2;
      }
      mHandles[ANGLE_END_TRANS].setUserPoint(Geometry.getPolarPoint(anglePoint, mCupAngle, -0.1));
    } catch (ParallelLinesException ex) {
      // no crossing point; leave the derived angle handles as they are
    }
  }

  protected Boundary updateBounds() {
    // Derived handles must be recomputed before their display points are read for the paths below.
    setDerived();
    Boundary boundary = new Boundary();
    GeneralPath path = new GeneralPath();
    DPoint p = mHandles[GUIDE_LINE_A].getDisplayPoint();
    path.moveTo((float) p.x, (float) p.y);
    p = mHandles[GUIDE_LINE_B].getDisplayPoint();
    path.lineTo((float) p.x, (float) p.y);
    mTransLinePath = STROKE_FACTORY.createStrokedShape(path);
    boundary.addShape(mTransLinePath);

    path = new GeneralPath();
    p = mHandles[CUP_LINE_TOP].getDisplayPoint();
    path.moveTo((float) p.x, (float) p.y);
    p = mHandles[ANGLE_END_CUP].getDisplayPoint();
    path.lineTo((float) p.x, (float) p.y);
    // The cup hit area spans CUP_LINE_TOP to ANGLE_END_CUP, which reaches beyond the two
    // user-placed cup points.
    mCupLinePath = STROKE_FACTORY.createStrokedShape(path);
    boundary.addShape(mCupLinePath);
    
    path = new GeneralPath();
    p = mHandles[PELVIC].getDisplayPoint();
    path.moveTo((float) p.x, (float) p.y);
    p = mHandles[CUP_REF].getDisplayPoint();
    path.lineTo((float) p.x, (float) p.y);
    // This pelvic-to-cup path counts toward the bounds but is not kept for hit testing, so it
    // cannot start a component drag.
    boundary.addShape(STROKE_FACTORY.createStrokedShape(path));
    
    return boundary;
  }

  /** Called to give the wizard a chance to update its internal representations
   *  or physical sizes when the lateralities associated with the measurement
   *  change. This should be defered to subclasses. 
   *  @param measuringLeft True if now measuring left, false otherwise
   */
  protected void updateFigureFlip(boolean measuringLeft) {
    mMeasuringLeft = measuringLeft;
    flipFigure();
  }

  protected void startBodyDrag(boolean shiftDown, boolean specialDrag,
                             int hitX, int hitY) {
    // mTransLinePath and mCupLinePath are built in updateBounds, so that must have run before a
    // body drag starts. The ischial line is tested first, so where the two stroked shapes overlap
    // it wins.
    if (mTransLinePath.contains(hitX, hitY)) {
      mDraggingComponent = TRANS_DRAG;
      DPoint pointA = mHandles[LINE_A].getDisplayPoint();
      mRefVect.x = hitX - pointA.x;
      mRefVect.y = hitY - pointA.y;
    } else if (mCupLinePath.contains(hitX, hitY)) {
      mDraggingComponent = CUP_DRAG;
      DPoint pointA = mHandles[CUP_A].getDisplayPoint();
      mRefVect.x =  hitX - pointA.x;
      mRefVect.y =  hitY - pointA.y;
    } else {
      // neither line was hit, fall back to the default body drag state
      mDragState = 1;
    }
  }

  protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
    // This is set even when no component drag is active.
    setHasBeenManipulated(true);
    switch (mDraggingComponent) {
    case NO_DRAG:
      break;
    case TRANS_DRAG:
      DPoint lp = mHandles[LINE_A].getDisplayPoint();
      double relXl = hitX - lp.x;
      double relYl = hitY - lp.y;
      // Subtracting the grab offset moves both handles by the same display delta, so the line
      // translates and keeps its angle. For example, grabbed 5 px right of LINE_A with the pointer
      // now 12 px right of it, both handles move 7 px. On the next call the offset is back to 5.
      moveTransischialLine(relXl - mRefVect.x, relYl - mRefVect.y);
      break;
    case CUP_DRAG:
      DPoint cp = mHandles[CUP_A].getDisplayPoint();
      double relXc = hitX - cp.x;
      double relYc = hitY - cp.y;
      moveCupLine(relXc - mRefVect.x, relYc - mRefVect.y);
      break;
    default:
      break;
    }
  }

 // Reflect the cup and pelvic handles across the flip axis
  private void flipFigure() {
    ULine centerScreen = getDrawingModel().getFlipAxis();
    // The ischial points and all derived handles are left unchanged. updateFigureFlip reflects
    // again on every laterality change.
    for (int hNum = 0; hNum < HANDLE_COUNT; ++hNum) {
      switch (hNum) {
        case CUP_A: case CUP_B: case PELVIC:
          UPoint reflected = centerScreen.reflect(mHandles[hNum].getUserPoint());
          mHandles[hNum].setUserPoint(reflected);
          break;
        default:
          break;
      }
    }
  }

  private void moveTransischialLine(double dX, double dY) {
    DPoint p1 = mHandles[LINE_A].getDisplayPoint();
    mHandles[LINE_A].setDisplayPoint(p1.x + dX, p1.y + dY);
    DPoint p2 = mHandles[LINE_B].getDisplayPoint();
    mHandles[LINE_B].setDisplayPoint(p2.x + dX, p2.y + dY);
  }

  private void moveCupLine(double dX, double dY) {
    DPoint p1 = mHandles[CUP_A].getDisplayPoint();
    mHandles[CUP_A].setDisplayPoint(p1.x + dX, p1.y + dY);
    DPoint p2 = mHandles[CUP_B].getDisplayPoint();
    mHandles[CUP_B].setDisplayPoint(p2.x + dX, p2.y + dY);
  }
}
