package com.dranora.ortho.wizard.osteotomy.axes;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.PolygonFigure;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;

/**
 * Class representing Tibia axis in the distal diaphysis area.
 */

public class TibDistDiaphysisAxis extends DiaphysisAxisDefiner {

  private static final OVResourceBundle mResBundle = OVResourceBundle
      .getBundle("com.dranora.ortho.wizard.osteotomy.axes.ResBundle");

  private static final String WIZARD_NAME = "tib_dist_diaphysis_axis";

  private static final I18NString WIZARD_I18N_NAME = I18NString
      .getI18NString(mResBundle.getString(WIZARD_NAME));

  /**
   * Nine handles: initialiseHandles fills indices 0 to 8, so this count must match those indices.
   */
  public TibDistDiaphysisAxis(AbstractDeformityPlanner parent,
      TemplatingView view, Integer helpId, MeasurementLaterality laterality) {
    // Pass parameters to superclass
    super(parent, WIZARD_I18N_NAME, view, 9, helpId, laterality);

  }// End Constructor

  public TibDistDiaphysisAxis() {
    super(WIZARD_I18N_NAME);
  }

  @Override
  protected int getPositionOnBone() {
    return 12;
  }

  @Override
  public BodyArea getAppropriateBone() {
    return BodyArea.LOWER_LEG;
  }

  @Override
  public String toString() {
    return WIZARD_NAME;
  }

  @Override
  public BodyAxis[] getAppropriateAxis() {
    return BodyAxis.ALL.getSingletonArray();
  }

  /**
   * Returns the HelpContextElementID for this AxisDefiner.
   * 
   * 
   * @return HelpContextElementID for this AxisDefiner.
   */
  @Override
  public final HelpContextElementID getHelpContextElementID() {
    return HelpContextElementID.PLANNING_WIZARDS_TIB_DIST_DIA_AXIS;
  }// End getHelpContextElementID

  /**
   * Creates the Handles.
   * 
   * 
   */

  @Override
  protected void initialiseHandles() {
    // Determine side
    boolean lLeftSide = (getDisplaySide() == Side.LEFT);
    // lStdLen is 10 mm in user units. Every offset below is a multiple of it, so the box keeps its
    // size in millimetres at any image scaling.
    double lStdLen = getView().getScaling().mmToUsr(10.0);

    ULine lAxis = getShaftLine(getAppropriateBone());
    UPoint lRef = lAxis.getEndPoint();
    // Tilts the box by PI/100 (1.8 degrees) off the shaft line. The tilt is subtracted on the left
    // side and added on the right, so the two sides mirror each other.
    double lAngle = lAxis.getAngle()
        + (lLeftSide ? -(Math.PI / 100) : (Math.PI / 100));
    // The perpendicular also flips with the side. The negative offsets (handles 0, 2) and positive
    // offsets (handles 1, 3) therefore swap sides of the shaft between left and right.
    double lAngle90 = (lLeftSide ? lAngle + (Math.PI / 2) : lAngle
        - (Math.PI / 2));

    // Box centre lies 5 cm back from the shaft line's end point, along the
    // shaft direction; the box spans 2 cm either side of it
    UPoint lO = Geometry.getPolarPoint(lRef, lAngle, -5 * lStdLen);
    UPoint lOD = Geometry.getPolarPoint(lO, lAngle, 2 * lStdLen);
    UPoint lOU = Geometry.getPolarPoint(lO, lAngle, -2 * lStdLen);

    // Corners of a box 4 cm along the shaft and 3 cm across (1.5 cm each side). Handles 0 and 1
    // sit at the lOU end, and 2 and 3 at the lOD end.
    mHandles[0] = new Handle(getDrawingModel(),
        Geometry.getPolarPoint(lOU, lAngle90, -1.5 * lStdLen));
    mHandles[1] = new Handle(getDrawingModel(),
        Geometry.getPolarPoint(lOU, lAngle90, 1.5 * lStdLen));
    mHandles[2] = new Handle(getDrawingModel(),
        Geometry.getPolarPoint(lOD, lAngle90, -1.5 * lStdLen));
    mHandles[3] = new Handle(getDrawingModel(),
        Geometry.getPolarPoint(lOD, lAngle90, +1.5 * lStdLen));

    // Handles 4 to 8 are created without a position here. 4, 5, 7 and 8 start hidden, and 6 is
    // shown but cannot be dragged.
    mHandles[4] = new Handle(getDrawingModel());
    mHandles[5] = new Handle(getDrawingModel());
    mHandles[6] = new Handle(getDrawingModel());
    mHandles[7] = new Handle(getDrawingModel());
    mHandles[8] = new Handle(getDrawingModel());

    // Make some handles invisible
    mHandles[7].setVisible(false);
    mHandles[8].setVisible(false);
    mHandles[4].setVisible(false);
    mHandles[5].setVisible(false);
    mHandles[6].setInteractive(false);
    mHandles[6].setDisplayStyle(Handle.BULLSEYE_STYLE);

    addFigures();

    enforceInitialVisibility(0, 3);
  }// End initialiseHandles

  /**
   * Add the figures for this Axis.
   * 
   * 
   */
  @Override
  protected void addFigures() {
    // Make a quad poly
    int[] lOrder = { 0, 2, 3, 1 };
    // {0, 2, 3, 1} visits the corners in turn around the box: 0→2 and 3→1 are the long sides, and
    // 2→3 and 1→0 are the ends. The plain order 0, 1, 2, 3 would draw a crossed shape.
    PolygonFigure lPoly = new PolygonFigure(lOrder);
    lPoly.setTransparency(0.1f, 0.0f);
    mFigureList.addFigure(lPoly);

    // Arrows along the long sides, plain lines across the ends
    addArrowFig(2, 0, Figure.DASHED_STYLE, null, 1.0f);
    addLineFig(2, 3, Figure.STANDARD_STYLE, null, 1.0f);
    addArrowFig(3, 1, Figure.DASHED_STYLE, null, 1.0f);
    addLineFig(1, 0, Figure.DASHED_STYLE, null, 1.0f);

  }// End addFigures

}// End class TibDistDiaphysisAxis
