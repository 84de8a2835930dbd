package com.dranora.ortho.wizard.osteotomy.axes;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * <CODE>FemDistMetaphysisAPAnatAxis</CODE> defines the femoral
 * anatomical axis.
 */
public class FemDistMetaphysisAPAnatAxis extends MetaphysisAxisDefiner {
  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.axes.ResBundle");
  private static final String WIZARD_NAME = "fem_dist_metaphysis_ap_anat_axis";
  private static final I18NString WIZARD_I18N_NAME = I18NString.getI18NString(mResBundle.getString(WIZARD_NAME));

  //-- Key positions
  public static final int FEM_CONDYLE_MED = 0;
  public static final int FEM_CONDYLE_LAT = 1;
  public static final int GUIDE_MED = 2;
  public static final int GUIDE_LAT = 3;
  public static final int ANGLE_LABEL = 4;
  public static final int CENTER_KNEE = 5;
  public static final int AXIS_END = 6;
  public static final int HANDLE_COUNT = 7;
  //Indexes of dragable components not controlled by the handles
  public static final int KNEE_DRAG = 2;
  /**
   * Default aLDFA of 81 degrees, kept in radians.
   */
  private double mALDFAAngle = Math.toRadians(81.0);

  private transient Boundary mKneeBounds;

  //-- remembered knee position
  private transient UPoint tCondyleMed = null;
  private transient UPoint tCondyleLat = null;
  private transient UPoint tCenterKnee = null;

  /**
   * Construct a a Femoral anatomical axis wizard for the given model.
   *
   * @param pWizard Creating wizard.
   * @param p15x3TemplateView Templating view.
   * @param pSeries Wizard identifier.
   * @param pDisplaySide Measurement laterality for wizard graphics.
   */
  public FemDistMetaphysisAPAnatAxis(AbstractDeformityPlanner pWizard, TemplatingView p15x3TemplateView, Integer pSeries, MeasurementLaterality pDisplaySide) {
    super(pWizard, WIZARD_I18N_NAME, p15x3TemplateView, HANDLE_COUNT, pSeries, pDisplaySide);
  }

  /**
   * Default constructor for XMLEncoding compliance only.
   */
  public FemDistMetaphysisAPAnatAxis() {
    super(WIZARD_I18N_NAME);
  }

  /**
   * There is no Proximal ant anatomical point for this axis.
   */
  public final UPoint getProximalShaftAxisPoint() {
    return null;
  }

  /**
   * There is no Proximal ant anatomical point for this axis.
   */
  public final UPoint getProximalShaftScreenPoint() {
    return null;
  }

  /**
   * There is no Proximal H-R point for this axis.
   */
  public final UPoint getProximalPivotPoint() {
    return null;
  }

  /**
   * Return the knee centre point of the anatomical axis.
   */
  public final UPoint getDistalShaftAxisPoint() {
    return mHandles[5].getUserPoint(); // The mid-point of the femoral condyles
  }

  /**
   * Return the end point of the anatomical axis.
   */
  public final UPoint getDistalShaftScreenPoint() {
    return mHandles[6].getUserPoint(); // The axis end clipped to the view
  }

  /**
   * Return the distal pivot point, or null if the planner corrects the lower leg.
   */
  public final UPoint getDistalPivotPoint() {
    // Returns null when the planner corrects the lower leg, so no distal pivot is offered.
    if (plannerUsesCorrectableBone(BodyArea.LOWER_LEG)) {
    	return null;
    }
    return getDistalShaftAxisPoint(); // The same like this since it's an anatomical axis
  }

  public String toString() {
    return WIZARD_NAME;
  }

  public BodyAxis[] getAppropriateAxis() {
    return BodyAxis.SAGITTAL.getSingletonArray();
  }

  /**
   * @return <code>HelpContextElementID</code> associated with this panel.
   */
  public final HelpContextElementID getHelpContextElementID() {
    return HelpContextElementID.PLANNING_WIZARDS_FEM_DIST_META_ANAT_AXIS;
  }

  /**
   * Update the aLDFA measurement for this wizard.
   */
  public void updateWizardMeasurements() {
    final TemplatingView TV = getView();
    if (TV != null) {
      setDerived();
      updateMeasurement(StaticMeasurementKey.FULL_LEG_OST_A_LDFA_MKEY, "FEM_aLDFA_range", Math.toDegrees(mALDFAAngle), 3);
    }
    super.updateWizardMeasurements();
  }

  /**
   * Set the angle for this axis.
   * @param pAngInRadians Angle to set.
   */
  public void setAngle(double pAngInRadians) {
    // Setting the angle recomputes the derived handles through updateWizardMeasurements.
    mALDFAAngle = pAngInRadians;
    updateWizardMeasurements();
  }

  /**
   * Get the angle for this axis.
   * @return Current femoral shaft's anatomical axis angle (radians).
   */
  public double getAngle() {
    return mALDFAAngle;
  }

  //------------ Parameters for the (complex) distal outline drawing ----------
  public UPoint[] calculateDistalOutline(boolean bLeft) {

    UPoint p1 = mHandles[0].getUserPoint();
    UPoint p2 = mHandles[1].getUserPoint();
    double a = (bLeft) ? p2.angle(p1) : p1.angle(p2);
    // d is negated for the left side, so the outline points are mirrored along the condylar line.
    double d = (bLeft) ? -p2.distance(p1) : p1.distance(p2);

    UPoint ctr = p1.midPoint(p2);
    // With condyles 60 apart, c2 and c3 lie 30 off the midpoint perpendicular to the line and 84
    // (1.4 x 60) either side along it.
    UPoint c1 = ctr.polarPoint(a + Math.PI / 2, p1.distance(p2) / 2);
    UPoint c2 = c1.polarPoint(a, -d * 1.4);
    UPoint c3 = c1.polarPoint(a, d * 1.4);

    // The second row is 90 (1.5 x 60) off the midpoint and 54 (0.9 x 60) either side, which gives
    // a narrower, further shape.
    c1 = ctr.polarPoint(a + Math.PI / 2, p1.distance(p2) * 1.5);
    UPoint c4 = c1.polarPoint(a, -d * 0.9);
    UPoint c5 = c1.polarPoint(a, d * 0.9);

    return new UPoint[] {
            c2, c4, c5, c3
    };
  }

  //------------ Parameters for the bone-down outline drawing ----------
  public UPoint[] calculateBoneDownOutline(boolean bLeft) {

    UPoint p1 = mHandles[0].getUserPoint();
    UPoint p2 = mHandles[1].getUserPoint();

    // The point lies 0.6 of the condyle separation from p1, for example 36 for condyles 60 apart.
    UPoint newPoint = p1.polarPoint(p2.angle(p1), p2.distance(p1) * 0.6);

    return new UPoint[] {
      newPoint,
    };
  }

  //------------ Parameters for the bone-up outline drawing ----------
  public UPoint[] calculateBoneUpOutline(boolean bLeft) {

    UPoint p1 = mHandles[0].getUserPoint();
    UPoint p2 = mHandles[1].getUserPoint();

    UPoint newPoint = p2.polarPoint(p1.angle(p2), p1.distance(p2) * 0.6);

    return new UPoint[] {
      newPoint,
    };
  }

  /**
   * Initialise the X and Y plane coords of the condylar points based on the
   * current bone line.
   * @param bLeft Whether to use the left side condyles.
   */
  public void initialiseKeyPoints(boolean bLeft) {

    //-- Allocate initial positions to the key points -------------------------------------------
    double sp = this.getView().getScaling().mmToUsr(10.0);

    ULine boneLine = getMechanicalAxis(getAppropriateBone());
    double ang1 = boneLine.getAngle();
    double ang2 = (bLeft) ? ang1 - Math.PI / 2 : ang1 + Math.PI / 2;

    UPoint t1 = boneLine.getEndPoint();
    // Start 3 mm (0.3 x 10 mm) back along the bone line from its end, then place the condyles 30
    // mm either side of it, 60 mm apart.
    t1 = t1.polarPoint(ang1, -sp * 0.3);
    double l = sp * 3;
    UPoint medPoint = t1.polarPoint(ang2, l);
    UPoint latPoint = t1.polarPoint(ang2, -l);

    // Set positions on the handles / key points
    if (bLeft) {
      // New positions are written only if either condyle location is unset, so existing ones are
      // left as they are. The midpoint is seeded at the same time so the centre handle starts
      // between them.
      if ((!getDrawingModel().isKeyLocationSet("LegOstFemCondSagMedLeft")) || (!getDrawingModel().isKeyLocationSet("LegOstFemCondSagLatLeft"))) {
        addKeyLocation("LegOstFemCondSagMedLeft", medPoint);
        addKeyLocation("LegOstFemCondSagLatLeft", latPoint);
        UPoint midPoint = medPoint.midPoint(latPoint);
        addKeyLocation("LegOstFemCondSagMidLeft", midPoint);
      }
    } else {
      if ((!getDrawingModel().isKeyLocationSet("LegOstFemCondSagMedRight")) || (!getDrawingModel().isKeyLocationSet("LegOstFemCondSagLatRight"))) {
        addKeyLocation("LegOstFemCondSagMedRight", medPoint);
        addKeyLocation("LegOstFemCondSagLatRight", latPoint);
        UPoint midPoint = medPoint.midPoint(latPoint);
        addKeyLocation("LegOstFemCondSagMidRight", midPoint);
      }
    }
  }

  public void saveObjectArchiveData(ObjectArchiveStream pOut) throws ClassNotFoundException, IOException {
    super.saveObjectArchiveData(pOut);
    // The class ID 8310 must match the case in restoreObjectArchiveData, or the angle is handed to
    // the superclass on restore.
    pOut.writeDouble(mALDFAAngle, OSTEOTOMY_FDMAP_AXIS_ANGLE_ARC);
  }

  public void restoreObjectArchiveData(ObjectRestoreStream pIn) throws ClassNotFoundException, IOException, OptionalDataException {
    switch (pIn.getClassID()) {
      case OSTEOTOMY_FDMAP_AXIS_ANGLE_ARC:
        mALDFAAngle = pIn.readDouble();
        break;
      //-- Delegate not locally handled ClassIDs
      default:
        super.restoreObjectArchiveData(pIn);
    }
  }
  /**
   * @see com.dranora.ortho.wizard.osteotomy.axes.MetaphysisAxisDefiner#getAppropriateBone()
   */
  public BodyArea getAppropriateBone() {
    return BodyArea.THIGH;
  }
  /**
   * Calculate derived handle positions.
   */
  protected void setDerived() {
    if (getDrawingModel() != null) {
      // ULine and Geometry.angle are inside the try. If it ends early, the handles after the
      // failing step keep their previous positions and the knee bounds are not recalculated.
      try {
        URectangle pnlBnds = getDrawingModel().getDrawingPanelUBoundary();

        // get the posterior condyles
        UPoint cml = mHandles[FEM_CONDYLE_MED].getUserPoint();
        UPoint ccl = mHandles[FEM_CONDYLE_LAT].getUserPoint();
        // Synced before reading, so a centre moved through its shared key location is seen by the
        // comparison below.
        mHandles[CENTER_KNEE].syncKeyLocation();
        UPoint ctrK = mHandles[CENTER_KNEE].getUserPoint();

        // Establish the distal femoral joint line
        ULine knfLimbMech = new ULine(cml, ccl);
        double joinAngle = 0;
        if (getDisplaySide() == Side.LEFT) {
          // Perpendicular to the condylar line. The guides are placed 20 mm against this
          // direction, for example 2 x 10 mm.
          joinAngle = knfLimbMech.getAngle() - Math.PI / 2;
        } else { // right side
          joinAngle = knfLimbMech.getAngle() + Math.PI / 2;
        }

        double sp = this.getView().getScaling().mmToUsr(10.0);

        //position the dragging guides
        mHandles[GUIDE_MED].setUserPoint(Geometry.getPolarPoint(cml, joinAngle, -sp * 2));
        mHandles[GUIDE_LAT].setUserPoint(Geometry.getPolarPoint(ccl, joinAngle, -sp * 2));

        // Only the knee centre changed since the last call, so both condyles are translated with
        // it. Any other change, including the first call, recentres the knee midway between the
        // condyles instead.
        if (cml.equals(tCondyleMed) && ccl.equals(tCondyleLat) && !ctrK.equals(tCenterKnee)) {
          // Update the condylar positions as the ctrK is moved
          cml = tCondyleMed.move(tCenterKnee, ctrK);
          ccl = tCondyleLat.move(tCenterKnee, ctrK);
          mHandles[FEM_CONDYLE_MED].setUserPoint(cml);
          mHandles[FEM_CONDYLE_LAT].setUserPoint(ccl);
          tCenterKnee = ctrK;
        } else {
          // recentre the knee between the condyles
          tCenterKnee = Geometry.midPoint(cml, ccl);
        }
        mHandles[CENTER_KNEE].setUserPoint(tCenterKnee);

        // Remembered after either branch, so the next call compares against the positions this
        // call settled on.
        tCondyleMed = cml; // update the remembered knee position
        tCondyleLat = ccl;

        // Establish the distal femoral anatomical axis
        ULine femMechAxis = new ULine(cml, ccl);
        if (getDisplaySide() == Side.LEFT) {
          // The aLDFA is measured from the condylar line, and its sign flips with side so the axis
          // mirrors between left and right.
          joinAngle = femMechAxis.getAngle() + mALDFAAngle;
        } else { // right side
          joinAngle = femMechAxis.getAngle() - mALDFAAngle;
        }
        ULine anatomicalFemoralAxis = new ULine(tCenterKnee, joinAngle);

        // clip to the edge of view to provide handle
        if (pnlBnds.getWidth() > 0 && pnlBnds.getHeight() > 0) {
          anatomicalFemoralAxis = anatomicalFemoralAxis.clippedLine(pnlBnds);
        }
        //Now we have a line we need to find its end point most associated with the angle
        double aA = Geometry.angle(tCenterKnee, anatomicalFemoralAxis.getStartPoint());
        double aB = Geometry.angle(tCenterKnee, anatomicalFemoralAxis.getEndPoint());
        // The clipped line runs both ways through the knee centre. Keep the end whose direction
        // from the centre is nearest joinAngle, so the handle sits on the side that carries the
        // angle.
        if (Math.abs(Geometry.normaliseAngle(joinAngle - aA)) < Math.abs(Geometry.normaliseAngle(joinAngle - aB))) {
          mHandles[AXIS_END].setUserPoint(anatomicalFemoralAxis.getStartPoint());
        } else {
          mHandles[AXIS_END].setUserPoint(anatomicalFemoralAxis.getEndPoint());
        }
        calcKneeBounds();
      } catch (IdenticalPointsException E) {
      }
    }
  }

  protected Boundary updateBounds() {
    Boundary displayBounds = new Boundary();
    if (isVisible()) {
      if (mHandles[FEM_CONDYLE_MED] != null) {
        // Recomputed first so mKneeBounds reflects the current condyles.
        setDerived();
        displayBounds.addBoundary(mKneeBounds);
      }
    }
    return displayBounds;
  }

  protected void addFigures() {
    addLineFig(FEM_CONDYLE_MED, FEM_CONDYLE_LAT, Figure.STANDARD_STYLE, null, 1.0F);
    addLineFig(FEM_CONDYLE_MED, GUIDE_MED, Figure.GUIDE_LINE_STYLE, null, 1.0F);
    addLineFig(FEM_CONDYLE_LAT, GUIDE_LAT, Figure.GUIDE_LINE_STYLE, null, 1.0F);
    AngleMeterFigure shaftAngleMeter = new AngleMeterFigure(1, CENTER_KNEE, AXIS_END);
    shaftAngleMeter.addActionListener(new MetaphysisAxisDefiner. AngleActionListener(this));
    shaftAngleMeter.setToolTipText(mResBundle.getString("aLDFA"));
    mFigureList.addFigure(shaftAngleMeter);
  }

  /**
   * Override to start rotating or translating the knee.
   */
  protected void startBodyDrag(boolean pShiftDown, boolean pDoubleClick, int pX, int pY) {
    super.startBodyDrag(pShiftDown, pDoubleClick, pX, pY);
    if (mDraggingComponent == 0) {
      mRotating = pShiftDown || pDoubleClick;
      if (mRotating) {
        startRotate(pX, pY);
      } else {
        // Outside the knee hit area, the drag is handed to state 1 instead of moving the knee.
        if (mKneeBounds.contains(pX, pY)) {
          mDraggingComponent = KNEE_DRAG;
          // Offset from the grab point to the medial condyle. The drag keeps this offset so the
          // knee does not jump to the cursor.
          mRefVect.x = pX - mHandles[FEM_CONDYLE_MED].getDisplayPoint().x;
          mRefVect.y = pY - mHandles[FEM_CONDYLE_MED].getDisplayPoint().y;
        } else {
          mDragState = 1;
        }
      }
    }
  }

  protected void continueBodyDrag(boolean pShiftDown, int pX, int pY) {
    setHasBeenManipulated(true);
    if (mRotating) {
      rotate(pX, pY);
    } else {
      switch (mDraggingComponent) {
        case KNEE_DRAG:
          {
            DPoint spd = mHandles[FEM_CONDYLE_MED].getDisplayPoint();
            double px = pX - spd.x;
            double py = pY - spd.y;
            moveAll(px - mRefVect.x, py - mRefVect.y);
            break;
          }
        default:
          super.continueBodyDrag(pShiftDown, pX, pY);
      }
    }
  }
  protected void initialiseHandles() {
    // Create the handles and associate respective key locations
    boolean leftSide = getDisplaySide() == Side.LEFT;
    initialiseKeyPoints(leftSide);
    if (leftSide) {
      mHandles[FEM_CONDYLE_MED] = new Handle(getDrawingModel(),"LegOstFemCondSagMedLeft");
      mHandles[FEM_CONDYLE_LAT] = new Handle(getDrawingModel(),"LegOstFemCondSagLatLeft");
    } else {
      mHandles[FEM_CONDYLE_MED] = new Handle(getDrawingModel(),"LegOstFemCondSagMedRight");
      mHandles[FEM_CONDYLE_LAT] = new Handle(getDrawingModel(),"LegOstFemCondSagLatRight");
    }
    mHandles[ANGLE_LABEL] = new Handle(getDrawingModel());
    mHandles[GUIDE_MED] = new Handle(getDrawingModel());
    mHandles[GUIDE_LAT] = new Handle(getDrawingModel());
    mHandles[CENTER_KNEE] = new Handle(getDrawingModel(),leftSide?"LegOstFemCondSagMidLeft":"LegOstFemCondSagMidRight");
    mHandles[AXIS_END] = new Handle(getDrawingModel());

    //-- Make some handles invisible initially ---------
    mHandles[ANGLE_LABEL].setVisible(false);
    mHandles[AXIS_END].setVisible(false);
    mHandles[GUIDE_MED].setVisible(false);
    mHandles[GUIDE_LAT].setVisible(false);
    // The centre follows the condyles, or the knee drag, rather than being dragged itself.
    mHandles[CENTER_KNEE].setInteractive(false); // Cannot move directly would normally be moved via condyles
    mHandles[CENTER_KNEE].setDisplayStyle(Handle.CROSS_HAIR_STYLE);

    addFigures();
    // Ensure the condyle handles are visible initially
    enforceInitialVisibility(FEM_CONDYLE_MED, FEM_CONDYLE_LAT);
  }
  private void calcKneeBounds() {
    GeneralPath tShape = new GeneralPath();
    DPoint ca = mHandles[FEM_CONDYLE_MED].getDisplayPoint();
    DPoint cb = mHandles[FEM_CONDYLE_LAT].getDisplayPoint();
    tShape.moveTo((float) ca.x,(float) ca.y);
    tShape.lineTo((float) cb.x,(float) cb.y);
    GeneralPath narrowArrow = new GeneralPath();
    // Stroking turns the zero-width condylar line into an area that can be hit-tested in display
    // coordinates.
    narrowArrow.append(STROKE_FACTORY.createStrokedShape(tShape), false);
    mKneeBounds = new Boundary(narrowArrow);
  }

  private void moveAll(double pXOffset, double pYOffset) {
    // Only the two condyle handles are moved. The other handles are derived from them in
    // setDerived.
    for (int i = FEM_CONDYLE_MED; i <= FEM_CONDYLE_LAT; i += 1) {
      double dx = mHandles[i].getDisplayPoint().x + pXOffset;
      double dy = mHandles[i].getDisplayPoint().y + pYOffset;
      mHandles[i].setDisplayPoint(dx, dy);
    }
  }
}
