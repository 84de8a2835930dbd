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
 * This class represents the proximal Femoral Shaft Axis, which is drawn
 * as a box.
 */
public class FemProxDiaphysisAxis extends DiaphysisAxisDefiner {

  /**
   * Loaded in a static block so it is set before WIZARD_I18N_NAME reads it; Java runs static
   * initialisers in source order, so that field must stay below this block.
   */
  private static final OVResourceBundle mResBundle;
  static {
    mResBundle = OVResourceBundle.getBundle(
        "com.dranora.ortho.wizard.osteotomy.axes.ResBundle");
  }

  /** The name of this axes ('fem_prox_diaphysis_axis'). */
  private static final String WIZARD_NAME = "fem_prox_diaphysis_axis";

  private static final I18NString WIZARD_I18N_NAME =
      I18NString.getI18NString(mResBundle.getString(WIZARD_NAME));


  /**
   * Construct this.
   *
   * @param parentPlanner The owning AbstractDeformityPlanner
   * @param view The view this axis is drawn on.
   * @param id The id of this axis.
   * @param laterality The measurement laterality.
   */
  public FemProxDiaphysisAxis(AbstractDeformityPlanner parentPlanner,
      TemplatingView view, Integer id, MeasurementLaterality laterality) {
    // initialiseHandles fills mHandles[0] through [8], so the 9 passed here has to stay in step
    // with it.
    super(parentPlanner, WIZARD_I18N_NAME, view, 9, id, laterality);
  }

  /** Deserialize. */
  public FemProxDiaphysisAxis() {
    super(WIZARD_I18N_NAME);
  }

  /**
   * Return the name of this Wizard ('fem_prox_diaphysis_axis').
   * @return the wizard name.
   */
  @Override
  public String toString() {
    return WIZARD_NAME;
  }

  /**
   * Get the appropriate axis for this Class (ALL).
   * @return the axis constant in an array.
   */
  @Override
  public BodyAxis[] getAppropriateAxis() {
    return BodyAxis.ALL.getSingletonArray();
  }

  /**
   * Get the ID to use for this wizard's help.
   * @return the ID to use for this wizard's help
   */
  @Override
  public final HelpContextElementID getHelpContextElementID() {
    return HelpContextElementID.PLANNING_WIZARDS_FEM_PROX_DIA_ANAT_AXIS;
  }

  /**
   *  Get the position on the femur.
   *
   * @return the position.
   */
  @Override
  protected int getPositionOnBone() {
    return 10;
  }

  /** {@inheritDoc} */
  @Override
  public BodyArea getAppropriateBone() {
    return BodyArea.THIGH;
  }

  /** Add the 9 Handles in an array.
   * The first 4 are the corners of the box: prox/med, prox/lat,
   * dist/med and dist/lat.
   * Handles 4, 5, 7 and 8 are hidden, handle 6 is non-interactive.
   * Then add the figures and set the initial visibility.
   */
  @Override
  protected void initialiseHandles() {

    // Get the Side
    boolean beLeftSide = getDisplaySide() == Side.LEFT;

    // ss2 is 10 mm in user units, and the box is sized in multiples of it. Its centre is 70 mm
    // along the shaft line from its start point. It runs 20 mm either way (50 to 90 mm) and is 20
    // mm either side of the axis, so 40 mm by 40 mm.
    double ss2 = getView().getScaling().mmToUsr(10.0);
    ULine axis = getShaftLine(getAppropriateBone());
    // angFromVert adds about 0.0314 rad (about 1.8 degrees) on the left and subtracts it on the
    // right, so the tilt is mirrored. angPerpendicular likewise turns +90 degrees on the left and
    // -90 on the right, so the positive halfShaft offset lands on the lateral side for either leg.
    UPoint CircCtr = axis.getStartPoint();
    // Shaft direction, tilted slightly depending on the side.
    double angFromVert = (axis.getAngle() +
        (beLeftSide ? 0.031415926535897934 : -0.031415926535897934));

    // Perpendicular to angFromVert
    double angPerpendicular = (
        beLeftSide ? (angFromVert + Math.PI / 2) :
                     (angFromVert - Math.PI / 2));
    // Get the mid point of the box on the axis.
    UPoint InitPt1 = Geometry.getPolarPoint(CircCtr, angFromVert, 7 * ss2);
    // Distal point on the axis.
    UPoint InitPt2 = Geometry.getPolarPoint(InitPt1, angFromVert, 2 * ss2);
    // Proximal point on the axis.
    UPoint InitPt3 = Geometry.getPolarPoint(InitPt1, angFromVert, -2 * ss2);
    // Half the width of the box.
    double halfShaft = 2 * ss2;

    // Med-Prox
    mHandles[0] = new Handle(getDrawingModel(), getKeyPoint(0),
        Geometry.getPolarPoint(InitPt3, angPerpendicular, -halfShaft));
    // Lat-Prox
    mHandles[1] = new Handle(getDrawingModel(), getKeyPoint(1),
        Geometry.getPolarPoint(InitPt3, angPerpendicular, halfShaft));
    // Med-Dist
    mHandles[2] = new Handle(getDrawingModel(), getKeyPoint(2),
        Geometry.getPolarPoint(InitPt2, angPerpendicular, -halfShaft));
    // Lat-Dist
    mHandles[3] = new Handle(getDrawingModel(), getKeyPoint(3),
        Geometry.getPolarPoint(InitPt2, angPerpendicular, halfShaft));

    // Remaining handles.
    mHandles[4] = new Handle(getDrawingModel());
    // Only the corners 0 to 3 get key points; handles 4 to 8 are created without one.
    mHandles[5] = new Handle(getDrawingModel());
    mHandles[6] = new Handle(getDrawingModel());
    mHandles[7] = new Handle(getDrawingModel());
    mHandles[8] = new Handle(getDrawingModel());

    // Hide handles 4, 5, 7 and 8.
    mHandles[7].setVisible(false);
    // Handle 6 is the only one of 4 to 8 left visible.
    mHandles[8].setVisible(false);
    mHandles[4].setVisible(false);
    mHandles[5].setVisible(false);

    // Handle 6 is non-interactive with its own display style.
    mHandles[6].setInteractive(false);
    mHandles[6].setDisplayStyle(Handle.BULLSEYE_STYLE);

    // Add all Figs.
    addFigures();

    /* Add initial visibility for 0 thru 3*/
    enforceInitialVisibility(0, 3);
  }

  /**
   * Add all figs, (box and line(s)).
   */
  @Override
  public void addFigures() {
    // Corners go med-prox, med-dist, lat-dist, lat-prox to trace the box outline; the order 0, 1,
    // 2, 3 would cross the two long sides into a bow-tie.
    PolygonFigure box = new PolygonFigure(new int[] {0, 2, 3, 1});
    box.setTransparency(0.1F, 0.0F);
    mFigureList.addFigure(box);

    // The long medial (2 to 0) and lateral (3 to 1) sides are arrows from the distal to the
    // proximal corner. The distal (2 to 3) and proximal (1 to 0) ends are plain lines.
    addArrowFig(2, 0, Figure.DASHED_STYLE, null, 1.0F);
    addLineFig(2, 3, Figure.DASHED_STYLE, null, 1.0F);
    addArrowFig(3, 1, Figure.DASHED_STYLE, null, 1.0F);
    addLineFig(1, 0, Figure.STANDARD_STYLE, null, 1.0F);
  }

  /**
   * Get the Key Point.
   *
   * @param handle the Corner Handle, 0 thru 3.
   *
   * @return String the point
   */
  private String getKeyPoint(int handle) {

    // Get the Side
    boolean beLeftSide = getDisplaySide() == Side.LEFT;

    // The key name depends on the display side read at call time. Only 0 to 3 are valid, matching
    // the four corner handles.
    switch (handle) {
      case 0: // Prox-Med
	return (
          beLeftSide ? "LegOstFemBoxProxMedLeft" : "LegOstFemBoxProxMedRight");
      case 1: // Prox-Lat
	return (
          beLeftSide ? "LegOstFemBoxProxLatLeft" : "LegOstFemBoxProxLatRight");
      case 2: // Dist-Med
	return (
          beLeftSide ? "LegOstFemBoxDistMedLeft" : "LegOstFemBoxDistMedRight");
      case 3: // Dist-Lat
	return (
          beLeftSide ?  "LegOstFemBoxDistLatLeft" :
                       "LegOstFemBoxDistLatRight");
      default: // anything not supported
	throw new IllegalArgumentException(
            "Unsupported handle number");
    }
  }
}
