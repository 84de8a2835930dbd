/*
 * Measures a center-edge angle on each side of a pelvis image from ten user-placed handles. On
 * each side, three acetabular points define a circle, and its center (found in calcCircles) is the
 * vertex of the angle. One arm of the angle runs to the lateral roof point; the other runs along
 * the perpendicular from the center to the line through the two pelvis points. setDerived
 * recomputes every derived handle from the placed ones and then rebuilds the display-space hit
 * areas. startBodyDrag tests those hit areas to decide whether a body drag moves the transverse
 * line, moves a circle together with its roof point, or resizes a circle about its center.
 * updateWizardMeasurements converts the two angles to degrees and records them as left and right
 * measurements, choosing which is which from the view's orientation to the patient.
 */
package com.dranora.ortho.wizard;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Orientation;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.PostOpActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.CircleFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UCircle;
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
import com.dranora.ortho.series.WorkflowStage;

import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

/**
 *
 * Calculate center-edge angle.
 */
public class CenterEdgeAngleWizard extends ProsthesisWizard {
   /**
    * Loaded once for the class; it supplies the translated wizard name and the two angle labels,
    * which are shared by the measurements and the angle meters.
    */
   private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");

	/**
	 * Used both as the key for the translated name and as the untranslated text returned by
	 * toString.
	 */
	private static final String WIZARD_NAME = "Center_Edge_Angle_Wizard";
	private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

	// handle index
	private static final int ACETAB_A_LEFT = 0;
	/**
	 * The left placed points occupy indices 0 to 4 and the right ones 5 to 9, in the same order,
	 * so A through ROOF forms a contiguous range on each side that the move and resize loops walk.
	 */
	private static final int ACETAB_B_LEFT = 1;
	private static final int ACETAB_C_LEFT = 2;
	private static final int ROOF_LEFT = 3;
	private static final int PELVIS_LEFT = 4;
	private static final int ACETAB_A_RIGHT = 5;
	private static final int ACETAB_B_RIGHT = 6;
	private static final int ACETAB_C_RIGHT = 7;
	private static final int ROOF_RIGHT = 8;
	private static final int PELVIS_RIGHT = 9;
	/**
	 * From here on every handle is derived, and each has its left index immediately followed by
	 * its right index.
	 */
	private static final int ACETAB_CTR_LEFT = 10;
	private static final int ACETAB_CTR_RIGHT = 11;
	private static final int PERP_INTERCEPT_LEFT = 12;
	private static final int PERP_INTERCEPT_RIGHT = 13;
	private static final int PERP_TOP_LEFT = 14;
	private static final int PERP_TOP_RIGHT = 15;
	private static final int ROOF_EXT_LEFT = 16;
	private static final int ROOF_EXT_RIGHT = 17;
	private static final int INNER_CIRC_LEFT = 18;
	private static final int INNER_CIRC_RIGHT = 19;
	private static final int OUTER_CIRC_LEFT = 20;
	private static final int OUTER_CIRC_RIGHT = 21;
	private static final int TRANSVERSE_GUIDE_LEFT = 22;
	private static final int TRANSVERSE_GUIDE_RIGHT = 23;

	/**
	 * Tied to the last index so that it sizes the handle array given to the superclass and the
	 * per-handle mAngles and mRadii arrays; a handle added after the last one must also move this
	 * definition.
	 */
	private static final int HANDLE_COUNT = TRANSVERSE_GUIDE_RIGHT + 1;

	/**
	 * Drag modes are chosen by startBodyDrag and read by continueBodyDrag; NO_DRAG matches no
	 * case, so such a drag only sets the manipulated flag.
	 */
	private static final int NO_DRAG = 0;
	private static final int TRANS_PELVIS_DRAG = 1;
	private static final int LEFT_CIRC_DRAG = 2;
	private static final int RIGHT_CIRC_DRAG = 3;

	// drag components
	private transient DPoint mRefVect;
	/**
	 * mRefVect holds the display offset from the grab point to the anchor handle (PELVIS_LEFT or
	 * ACETAB_A of the side) recorded at drag start; continueBodyDrag uses it to keep that offset
	 * constant.
	 */
	private transient int mDraggingComponent = NO_DRAG;

	// bounds areas
	private transient Boundary mTransPelvicBounds;
	/**
	 * Display-space hit areas; setDerived rebuilds all of them, and startBodyDrag tests them.
	 */
	private transient Boundary mGuideBounds;
	private transient Boundary mLeftLineBounds;
	private transient Boundary mRightLineBounds;
	private transient Boundary mLeftCircBounds;
	private transient Boundary mRightCircBounds;
	/**
	 * Indexed by handle index; at the start of a resize drag only the three acetabular entries of
	 * the chosen side are filled, each holding that point's direction from the circle center.
	 */
	private transient double[] mAngles;
	private transient double[] mRadii;
	/**
	 * True when a circle drag began as a special drag, which makes continueBodyDrag resize the
	 * circle instead of translating it.
	 */
	private transient boolean mBallooning;

	// dynamic figures
	private transient CircleFigure mOuterCircLeft;
	private transient CircleFigure mOuterCircRight;
	/**
	 * The center-to-intercept segments are kept as fields so setDerived can switch their
	 * transparency depending on which side of the center the transverse line lies.
	 */
	private transient LineFigure mLowPerpLeft;
	private transient LineFigure mLowPerpRight;

	/*************************************************************************
	 * Instantiates the <code>centerEdgeAngleWizard</code>.
	 *
	 * @param  view  the templating view to use.
	 * @param  id    the wizard id.
	 *************************************************************************/
	public CenterEdgeAngleWizard(TemplatingView view, int id) {
		// The drag vector and the per-handle arrays are transient, so they are created here as
		// well as on restore.
		super(WIZARD_I18N_NAME, view, HANDLE_COUNT, id,
				MeasurementLaterality.BILATERAL);
		mRefVect = new DPoint();
		mAngles = new double[HANDLE_COUNT];
		mRadii = new double[HANDLE_COUNT];
	}

	/**
	 * Leaves mRefVect unset; restoreToAction creates it before any drag can read it.
	 */
	public CenterEdgeAngleWizard() {
		super(WIZARD_I18N_NAME);
		mAngles = new double[HANDLE_COUNT];
		mRadii = new double[HANDLE_COUNT];
	}

	public String toString() {
		// return the untranslated wizard name
		return WIZARD_NAME;
	}

	/**
	 * These getters state where the wizard applies: planning and post-op stages, infants and
	 * children, hip or pelvis, a single axis and bilateral laterality.
	 */
	protected WorkflowStage[] getAppropriateWorkflowStages() {
		return new WorkflowStage[] {WorkflowStage.PLANNING, WorkflowStage.POSTOP};
	}

	protected LifeStage[] getAppropriateLifeStages() {
		return new LifeStage[] {LifeStage.INFANT, LifeStage.CHILD};
	}

	protected BodyArea[] getAppropriateBodyArea() {
		return new BodyArea[] {BodyArea.HIP, BodyArea.PELVIS};
	}

	public Procedure[] getAppropriateProcedures() {
		return new Procedure[] {PlanningActivity.PLANNING, PostOpActivity.ALL};
	}

	public BodyAxis[] getAppropriateAxis() {
		return BodyAxis.SAGITTAL.getSingletonArray();
	}

	public MeasurementLaterality[] getAppropriateLaterality() {
		return MeasurementLaterality.BILATERAL.getSingletonArray();
	}

	/***********************************************
     *  Gets the help context for the wizard.
     ***********************************************/
	public HelpContext getHelpContext() {
		return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS, HelpContextSectionID.CENTER_EDGE_ANGLE);
	}

	/***********************************************
     *  Sets the calculated measurement value.
     ***********************************************/
	public void updateWizardMeasurements() {
		// NaN means not computed; the values stay NaN when there is no view or when the
		// orientation is neither anterior nor posterior, and in that case nothing is recorded.
		double anatomicalLeft = Double.NaN;
		double anatomicalRight = Double.NaN;
		double screenLeft = Double.NaN;
		double screenRight = Double.NaN;
		Measurements m  = null;

		TemplatingView view = getView();
	 	if (view != null) {
	 		m = view.getMeasurements();
	 		// A three-point angle with the acetabular center as the middle argument, made
	 		// non-negative by abs; the angle from the LEFT-indexed handles is stored as
	 		// screenRight and the one from the RIGHT-indexed handles as screenLeft, and the
	 		// orientation switch below maps these to anatomical sides.
	 		UPoint p1 = mHandles[PERP_TOP_LEFT].getUserPoint();
	 		UPoint p2 = mHandles[ACETAB_CTR_LEFT].getUserPoint();
	 		UPoint p3 = mHandles[ROOF_LEFT].getUserPoint();
	 		screenRight = Math.abs(Geometry.angle(p1, p2, p3));
	 		p1 = mHandles[PERP_TOP_RIGHT].getUserPoint();
	 		p2 = mHandles[ACETAB_CTR_RIGHT].getUserPoint();
	 		p3 = mHandles[ROOF_RIGHT].getUserPoint();
	 		screenLeft = Math.abs(Geometry.angle(p1, p2, p3));
	 		Orientation toPat = view.getOrientationToPatient(getLaterality());
	 		// Anterior swaps the screen names (anatomicalLeft takes screenRight), while posterior
	 		// keeps them as they are.
	 		if (toPat == Orientation.ANTERIOR) {
	 			anatomicalLeft = screenRight;
	 			anatomicalRight = screenLeft;
	 		} else if (toPat == Orientation.POSTERIOR) {
	 			anatomicalLeft = screenLeft;
	 			anatomicalRight = screenRight;
	 		}
	 	}

	 	// Checking the left value alone is enough because both anatomical values are set in the
	 	// same branch, and m is non-null whenever this passes because it is assigned inside the
	 	// view check; the stored angles are converted from radians to degrees.
	 	if (!Double.isNaN(anatomicalLeft)) {
	 		m.addMeasurement(StaticMeasurementKey.CENTER_EDGE_ANGLE_LEFT_MKEY,
	 				MeasurementLaterality.LEFT, view,
	 				mResBundle.getString("Center_edge_ang_left"),
	 				Math.toDegrees(anatomicalLeft), uncalSpace(), 8);
	 		m.addMeasurement(StaticMeasurementKey.CENTER_EDGE_ANGLE_RIGHT_MKEY,
	 				MeasurementLaterality.RIGHT, view,
	 				mResBundle.getString("Center_edge_ang_right"),
	 				Math.toDegrees(anatomicalRight), uncalSpace(), 8);
	 	}
	}

	protected int getArchiveKey() { return WIZARD_CENTER_EDGE_ANGLE_ARC; }

	/***********************************************
     *  Set references that could not be archived prior to being
     *  restored.
     ***********************************************/
	public void restoreToAction(Object view) {
		// Drag state and the transient reference vector are reset, and the figures are rebuilt so
		// that mLowPerpLeft and mLowPerpRight, which setDerived dereferences, exist before the
		// superclass restore continues.
		mDraggingComponent = NO_DRAG;
		mRefVect = new DPoint();
		addFigures();
		super.restoreToAction(view);
	}

	protected boolean isMeasurementsActive() {
		return true;
	}

	/**
	   Build up the list of handles.
	 */
	protected void buildHandlesList(boolean beLeftSide) {
		// ang is the direction from the right pelvis point to the left; the default right roof
		// sits 0.2 user units from the right pelvis point at ang plus 135 degrees, so with a
		// horizontal ang of 0 it lies at 135 degrees.
		mHandles[PELVIS_LEFT] = new Handle(getDrawingModel(), "HipTransverseLineA");
		mHandles[PELVIS_RIGHT] = new Handle(getDrawingModel(), "HipTransverseLineB");
		UPoint pL = mHandles[PELVIS_LEFT].getUserPoint();
		UPoint pR = mHandles[PELVIS_RIGHT].getUserPoint();
		double ang = Geometry.angle(pR, pL);
		UPoint dfltRoofRight = Geometry.getPolarPoint(pR, ang + 3 * Math.PI / 4, 0.2);
		mHandles[ROOF_RIGHT] = new Handle(getDrawingModel(), "AcetRoofLatRight", dfltRoofRight);

		// default acetabular points around the midpoint of pelvis and roof
		UPoint ctrR = Geometry.midPoint(pR, mHandles[ROOF_RIGHT].getUserPoint());
		// The defaults sit 0.05 user units from the midpoint of pelvis and roof, at ang minus 54,
		// plus 22.5 and plus 108 degrees; three distinct directions on one circle keep them from
		// being collinear, so calcCircles can fit a circle through them.
		mHandles[ACETAB_A_RIGHT] = new Handle(getDrawingModel(), 
				Geometry.getPolarPoint(ctrR, ang - 3 * Math.PI / 10, 0.05));
		mHandles[ACETAB_B_RIGHT] = new Handle(getDrawingModel(), 
				Geometry.getPolarPoint(ctrR, ang + Math.PI / 8, 0.05));
		mHandles[ACETAB_C_RIGHT] = new Handle(getDrawingModel(), 
				Geometry.getPolarPoint(ctrR, ang + 3 * Math.PI / 5, 0.05));

		// mirror the right side across the pelvic midline
		UPoint mid = Geometry.midPoint(pL, pR);
		// The mirror line passes through the pelvic midpoint perpendicular to the pelvis line, so
		// each left default is the reflection of its right counterpart.
		ULine axis = new ULine(mid, ang + Math.PI / 2);
		mHandles[ROOF_LEFT] = new Handle(getDrawingModel(), "AcetRoofLatLeft",
				axis.reflect(mHandles[ROOF_RIGHT].getUserPoint()));
		mHandles[ACETAB_A_LEFT] = new Handle(getDrawingModel(), 
				axis.reflect(mHandles[ACETAB_A_RIGHT].getUserPoint()));
		mHandles[ACETAB_B_LEFT] = new Handle(getDrawingModel(), 
				axis.reflect(mHandles[ACETAB_B_RIGHT].getUserPoint()));
		mHandles[ACETAB_C_LEFT] = new Handle(getDrawingModel(), 
				axis.reflect(mHandles[ACETAB_C_RIGHT].getUserPoint()));
		// The centers start empty and are filled by calcCircles, which needs all six acetabular
		// points to exist first.
		mHandles[ACETAB_CTR_LEFT] = new Handle(getDrawingModel());
		mHandles[ACETAB_CTR_RIGHT] = new Handle(getDrawingModel());
		calcCircles();

		// further derived handles -- just need defaults
		mHandles[INNER_CIRC_LEFT] = new Handle(getDrawingModel());
		mHandles[INNER_CIRC_RIGHT] = new Handle(getDrawingModel());
		mHandles[OUTER_CIRC_LEFT] = new Handle(getDrawingModel());
		mHandles[OUTER_CIRC_RIGHT] = new Handle(getDrawingModel());
		mHandles[ROOF_LEFT].setDisplayStyle(Handle.ROTATOR_STYLE);
		mHandles[ROOF_RIGHT].setDisplayStyle(Handle.ROTATOR_STYLE);
		mHandles[TRANSVERSE_GUIDE_LEFT] = new Handle(getDrawingModel());
		mHandles[TRANSVERSE_GUIDE_RIGHT] = new Handle(getDrawingModel());
		mHandles[PERP_INTERCEPT_LEFT] = new Handle(getDrawingModel());
		mHandles[PERP_INTERCEPT_RIGHT] = new Handle(getDrawingModel());
		mHandles[PERP_TOP_LEFT] = new Handle(getDrawingModel());
		mHandles[PERP_TOP_RIGHT] = new Handle(getDrawingModel());
		mHandles[ROOF_EXT_LEFT] = new Handle(getDrawingModel());
		mHandles[ROOF_EXT_RIGHT] = new Handle(getDrawingModel());
		// Hidden derived handles serve only as anchors for figures and hit areas.
		mHandles[TRANSVERSE_GUIDE_LEFT].setVisible(false);
		mHandles[TRANSVERSE_GUIDE_RIGHT].setVisible(false);
		mHandles[PERP_INTERCEPT_LEFT].setVisible(false);
		mHandles[PERP_INTERCEPT_RIGHT].setVisible(false);
		mHandles[PERP_TOP_LEFT].setVisible(false);
		mHandles[PERP_TOP_RIGHT].setVisible(false);
		mHandles[ROOF_EXT_LEFT].setVisible(false);
		mHandles[ROOF_EXT_RIGHT].setVisible(false);
		mHandles[INNER_CIRC_LEFT].setVisible(false);
		mHandles[INNER_CIRC_RIGHT].setVisible(false);
		mHandles[OUTER_CIRC_LEFT].setVisible(false);
		mHandles[OUTER_CIRC_RIGHT].setVisible(false);
		// circle centers
		mHandles[ACETAB_CTR_LEFT].setInteractive(false);
		mHandles[ACETAB_CTR_RIGHT].setInteractive(false);
		mHandles[ACETAB_CTR_LEFT].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
		mHandles[ACETAB_CTR_RIGHT].setDisplayStyle(Handle.CROSS_HAIR_STYLE);

		// Must follow handle creation because it assigns the mLowPerp fields that setDerived uses.
		addFigures();

		// Only handles 0..9 (acetabular, roof and pelvis points) are user-placed. Higher indices
		// are all derived.
		enforceInitialVisibility(ACETAB_A_LEFT, PELVIS_RIGHT);
	}

	/**
	   Determine the centers of the acetabular circles.
	 */
	private void calcCircles() {
		// circle through the three acetabular points
		UPoint pA = mHandles[ACETAB_A_RIGHT].getUserPoint();
		UPoint pB = mHandles[ACETAB_B_RIGHT].getUserPoint();
		UPoint pC = mHandles[ACETAB_C_RIGHT].getUserPoint();
		// Only the center is kept; the radius is recomputed elsewhere as the distance to the A
		// point, which lies on this circle.
		UCircle circ = new UCircle(pA, pB, pC);
		mHandles[ACETAB_CTR_RIGHT].setUserPoint(circ.getCenter());
		pA = mHandles[ACETAB_A_LEFT].getUserPoint();
		pB = mHandles[ACETAB_B_LEFT].getUserPoint();
		pC = mHandles[ACETAB_C_LEFT].getUserPoint();
		circ = new UCircle(pA, pB, pC);
		mHandles[ACETAB_CTR_LEFT].setUserPoint(circ.getCenter());
	}

	/***********************************************
     *  Calculates the derived points and bounds, then updates bounds.
     ***********************************************/
	protected void setDerived() {
		// Centers come first because every other derived point below depends on them.
		calcCircles();

		// transverse line tangent to the pelvis
		UPoint pelvLeft = mHandles[PELVIS_LEFT].getUserPoint();
		UPoint pelvRight = mHandles[PELVIS_RIGHT].getUserPoint();
		URectangle imageBoundary = getDrawingModel().getDrawingPanelUBoundary();
		// The pelvis line is clipped to the drawing panel boundary so the guide handles sit at the
		// image edges; the end point becomes the left guide and the start point the right.
		ULine transFemTangent = (new ULine(pelvLeft, pelvRight)).clippedLine(imageBoundary);
		mHandles[TRANSVERSE_GUIDE_LEFT].setUserPoint(transFemTangent.getEndPoint());
		mHandles[TRANSVERSE_GUIDE_RIGHT].setUserPoint(transFemTangent.getStartPoint());

		// intercepts and perpendiculars
		UPoint ctrRotLeft = mHandles[ACETAB_CTR_LEFT].getUserPoint();
		UPoint ctrRotRight = mHandles[ACETAB_CTR_RIGHT].getUserPoint();
		// closestPoint gives the foot of the perpendicular from each center to the transverse
		// line.
		UPoint perpInterLeft = transFemTangent.closestPoint(ctrRotLeft);
		UPoint perpInterRight = transFemTangent.closestPoint(ctrRotRight);
		mHandles[PERP_INTERCEPT_LEFT].setUserPoint(perpInterLeft);
		mHandles[PERP_INTERCEPT_RIGHT].setUserPoint(perpInterRight);
		// The screen length HDimension.size(40) is converted through millimetres into user units,
		// so the lines extend by the same screen amount at any scale.
		double extensionMM = getDrawingModel().getScaling().pixToMm(HDimension.size(40));
		double extensionU = getDrawingModel().getScaling().mmToUsr(extensionMM);
		UPoint roofL = mHandles[ROOF_LEFT].getUserPoint();
		double angL = Geometry.angle(ctrRotLeft, roofL);
		// The roof extension lies on the center-to-roof ray, extensionU beyond the roof; the same
		// distance is reused as the length of the perpendicular arm.
		double distL = Geometry.distance(ctrRotLeft, roofL) + extensionU;
		mHandles[ROOF_EXT_LEFT].setUserPoint(
				Geometry.getPolarPoint(ctrRotLeft, angL, distL));
		UPoint roofR = mHandles[ROOF_RIGHT].getUserPoint();
		double angR = Geometry.angle(ctrRotRight, roofR);
		double distR = Geometry.distance(ctrRotRight, roofR) + extensionU;
		mHandles[ROOF_EXT_RIGHT].setUserPoint(
				Geometry.getPolarPoint(ctrRotRight, angR, distR));
		// In the first branch the top point lies distL beyond the center along the
		// intercept-to-center direction; in the other, the negated distance flips it, so except
		// when the y values are equal it always ends at a larger y than the center. For example,
		// intercept y 10 and center y 20 take the first branch, and the top point lands beyond y
		// 20.
		if (perpInterLeft.y < ctrRotLeft.y) {
			mHandles[PERP_TOP_LEFT].setUserPoint(Geometry.getPolarPoint(ctrRotLeft,
					Geometry.angle(perpInterLeft, ctrRotLeft), distL));
			mLowPerpLeft.setTransparency(0, 0);
		} else {
			mHandles[PERP_TOP_LEFT].setUserPoint(Geometry.getPolarPoint(ctrRotLeft,
					Geometry.angle(perpInterLeft, ctrRotLeft), -distL));
			mLowPerpLeft.setTransparency(0, 1.0F);
		}
		if (perpInterRight.y < ctrRotRight.y) {
			mHandles[PERP_TOP_RIGHT].setUserPoint(Geometry.getPolarPoint(ctrRotRight,
					Geometry.angle(perpInterRight, ctrRotRight), distR));
			mLowPerpRight.setTransparency(0, 0);
		} else {
			mHandles[PERP_TOP_RIGHT].setUserPoint(Geometry.getPolarPoint(ctrRotRight,
					Geometry.angle(perpInterRight, ctrRotRight), -distR));
			mLowPerpRight.setTransparency(0, 1.0F);
		}

		// The rotator handles are turned to pi/2 minus the direction from the roof to its center,
		// so their display follows the roof line.
		double ang = Geometry.angle(mHandles[ROOF_LEFT].getUserPoint(), ctrRotLeft);
		mHandles[ROOF_LEFT].setDisplayAngle(Math.PI / 2 - ang);
		ang = Geometry.angle(mHandles[ROOF_RIGHT].getUserPoint(), ctrRotRight);
		mHandles[ROOF_RIGHT].setDisplayAngle(Math.PI / 2 - ang);

		// inner and outer rings 5 mm either side of the acetabular circle
		double mm5 = getDrawingModel().getScaling().mmToUsr(5.0);
		// Radius is the distance to the A handle; edge handles placed at angle 0 give the dashed
		// rings radius minus and plus 5 mm, and a radius of 3 mm puts the inner handle 2 mm away
		// on the opposite side.
		double radius = Geometry.distance(ctrRotLeft, mHandles[ACETAB_A_LEFT].getUserPoint());
		mHandles[INNER_CIRC_LEFT].setUserPoint(Geometry.getPolarPoint(ctrRotLeft, 0, radius-mm5));
		mHandles[OUTER_CIRC_LEFT].setUserPoint(Geometry.getPolarPoint(ctrRotLeft, 0, radius+mm5));
		radius = Geometry.distance(ctrRotRight, mHandles[ACETAB_A_RIGHT].getUserPoint());
		mHandles[INNER_CIRC_RIGHT].setUserPoint(Geometry.getPolarPoint(ctrRotRight, 0, radius-mm5));
		mHandles[OUTER_CIRC_RIGHT].setUserPoint(Geometry.getPolarPoint(ctrRotRight, 0, radius+mm5));

		// update the shape strokes
		calcTransPelvicBounds();
		calcGuideBounds();
		calcLeftNetBounds();
		calcRightNetBounds();
	}

	/***********************************************
     *  Updates the shapes drawn to represent the bounds of this shape.
     ***********************************************/
	protected Boundary updateBounds() {
		// The union includes the line and guide areas, and the guide area already carries the
		// padded outer rings; the per-circle drag areas are left out.
		setDerived();

		Boundary bounds = new Boundary();
		bounds.addBoundary(mLeftLineBounds);
		bounds.addBoundary(mRightLineBounds);
		bounds.addBoundary(mTransPelvicBounds);
		bounds.addBoundary(mGuideBounds);

		return bounds;
	}

	/***********************************************
     * Begin dragging at the specified point.
     ***********************************************/
	protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY) {
		// Tested in order transverse line, left circle, right circle, so a hit that lies on the
		// line inside a circle drags the line.
		if (mTransPelvicBounds.contains(hitX, hitY)) {
			DPoint transLeft = mHandles[PELVIS_LEFT].getDisplayPoint();
			mDraggingComponent = TRANS_PELVIS_DRAG;
			// Offset from PELVIS_LEFT to the grab point, kept so the line does not jump to the
			// cursor.
			mRefVect.x = hitX - transLeft.x;
			mRefVect.y = hitY - transLeft.y;
		} else if (mLeftCircBounds.contains(hitX, hitY)) {
			mDraggingComponent = LEFT_CIRC_DRAG;
			// A special drag records the direction of each acetabular point from the center, so
			// resizing keeps the points on their rays.
			if (specialDrag) {
				mBallooning = true;
				DPoint ctr = mHandles[ACETAB_CTR_LEFT].getDisplayPoint();
				for (int i = ACETAB_A_LEFT; i <= ACETAB_C_LEFT; i++) {
					mAngles[i] = Geometry.angle(ctr, mHandles[i].getDisplayPoint());
				}
			} else {
				mBallooning = false;
				DPoint pA = mHandles[ACETAB_A_LEFT].getDisplayPoint();
				mRefVect.x = hitX - pA.x;
				mRefVect.y = hitY - pA.y;
			}
		} else if (mRightCircBounds.contains(hitX, hitY)) {
			mDraggingComponent = RIGHT_CIRC_DRAG;
			if (specialDrag) {
				mBallooning = true;
				DPoint ctr = mHandles[ACETAB_CTR_RIGHT].getDisplayPoint();
				for (int i = ACETAB_A_RIGHT; i <= ACETAB_C_RIGHT; i++) {
					mAngles[i] = Geometry.angle(ctr, mHandles[i].getDisplayPoint());
				}
			}  else {
				mBallooning = false;
				DPoint pA = mHandles[ACETAB_A_RIGHT].getDisplayPoint();
				mRefVect.x = hitX - pA.x;
				mRefVect.y = hitY - pA.y;
			}
		} else {
			mDragState = 1;
		}
	}

	/***********************************************
     * Continue dragging at the specified point.
     ***********************************************/
	protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
		double relX, relY;
		// Set on every call, including when no component is being dragged.
		setHasBeenManipulated(true);
		switch (mDraggingComponent) {
		case TRANS_PELVIS_DRAG:
			// Subtracting mRefVect gives the move needed to restore the grab offset: grabbed 10 px
			// right of PELVIS_LEFT and now 15 px right gives a 5 px shift.
			relX = hitX - mHandles[PELVIS_LEFT].getDisplayPoint().x;
			relY = hitY - mHandles[PELVIS_LEFT].getDisplayPoint().y;
			moveTransPelvicNet(
					relX - mRefVect.x,
					relY - mRefVect.y);
			break;
		case LEFT_CIRC_DRAG:
			if (mBallooning) {
				sizeLeftCircle(new DPoint(hitX, hitY));
			} else {
				relX = hitX - mHandles[ACETAB_A_LEFT].getDisplayPoint().x;
				relY = hitY - mHandles[ACETAB_A_LEFT].getDisplayPoint().y;
				moveLeftCirc(
						relX - mRefVect.x,
						relY - mRefVect.y);
			}
			break;
		case RIGHT_CIRC_DRAG:
			if (mBallooning) {
				sizeRightCircle(new DPoint(hitX, hitY));
			} else {
				relX = hitX - mHandles[ACETAB_A_RIGHT].getDisplayPoint().x;
				relY = hitY - mHandles[ACETAB_A_RIGHT].getDisplayPoint().y;
				moveRightCirc(
						relX - mRefVect.x,
						relY - mRefVect.y);
			}
			break;
		};
	}

	/***********************************************
     * Calculates the left circle bounds and the
     * <code>mLeftLineBounds</code> shape.
     ***********************************************/
	private void calcLeftNetBounds() {
		// it is basically a line with fat ends, so a stroked L works fine
		calcLeftCircleBounds();
		// An L-shaped path from roof extension to center to intercept is stroked into an area, so
		// a hit anywhere along either arm selects it.
		GeneralPath bounds = new GeneralPath();
		DPoint p1 = mHandles[ROOF_EXT_LEFT].getDisplayPoint();
		DPoint p2 = mHandles[ACETAB_CTR_LEFT].getDisplayPoint();
		DPoint p3 = mHandles[PERP_INTERCEPT_LEFT].getDisplayPoint();
		bounds.moveTo((float)p1.x, (float)p1.y);
		bounds.lineTo((float)p2.x, (float)p2.y);
		bounds.lineTo((float)p3.x, (float)p3.y);
		mLeftLineBounds = new Boundary(STROKE_FACTORY.createStrokedShape(bounds));
	}

	/***********************************************
     * Calculates the right circle bounds and the
     * <code>mRightLineBounds</code> shape.
     ***********************************************/
	private void calcRightNetBounds() {
		// it is basically a line with fat ends, so a stroked L works fine
		calcRightCircleBounds();
		GeneralPath bounds = new GeneralPath();
		DPoint p1 = mHandles[ROOF_EXT_RIGHT].getDisplayPoint();
		DPoint p2 = mHandles[ACETAB_CTR_RIGHT].getDisplayPoint();
		DPoint p3 = mHandles[PERP_INTERCEPT_RIGHT].getDisplayPoint();
		bounds.moveTo((float)p1.x, (float)p1.y);
		bounds.lineTo((float)p2.x, (float)p2.y);
		bounds.lineTo((float)p3.x, (float)p3.y);
		mRightLineBounds = new Boundary(STROKE_FACTORY.createStrokedShape(bounds));
	}

	/***********************************************
     *  Calculates the <code>mLeftCircBounds</code> shape.
     ***********************************************/
	private void calcLeftCircleBounds() {
		DPoint c = mHandles[ACETAB_CTR_LEFT].getDisplayPoint();
		// Four display units are added to the radius to give a margin for hits on or just outside
		// the circle.
		double r = Geometry.distance(c, mHandles[ACETAB_A_LEFT].getDisplayPoint()) + 4;
		mLeftCircBounds = new Boundary(new Ellipse2D.Double(c.x - r, c.y - r, 2 * r, 2 * r));
	}

	/***********************************************
     *  Calculates the <code>mRightCircBounds</code> shape.
     ***********************************************/
	private void calcRightCircleBounds() {
		DPoint c = mHandles[ACETAB_CTR_RIGHT].getDisplayPoint();
		double r = Geometry.distance(c, mHandles[ACETAB_A_RIGHT].getDisplayPoint()) + 4;
		mRightCircBounds = new Boundary(new Ellipse2D.Double(c.x - r, c.y - r, 2 * r, 2 * r));
	}

	/***********************************************
     * Calculates the transverse pelvis line bounds.
     ***********************************************/
	private void calcTransPelvicBounds() {
		GeneralPath bounds = new GeneralPath();
		DPoint p1 = mHandles[TRANSVERSE_GUIDE_LEFT].getDisplayPoint();
		DPoint p2 = mHandles[TRANSVERSE_GUIDE_RIGHT].getDisplayPoint();
		bounds.moveTo((float)p1.x, (float)p1.y);
		bounds.lineTo((float)p2.x, (float)p2.y);
		mTransPelvicBounds = new Boundary(STROKE_FACTORY.createStrokedShape(bounds));
	}

	/***********************************************
     * Calculates the guide line bounds.
     ***********************************************/
	private void calcGuideBounds() {
		// Covers both guide polylines from transverse guide to intercept to perpendicular top,
		// plus padded disks out to each outer ring.
		GeneralPath bounds = new GeneralPath();
		DPoint p1 = mHandles[TRANSVERSE_GUIDE_LEFT].getDisplayPoint();
		DPoint p2 = mHandles[PERP_INTERCEPT_LEFT].getDisplayPoint();
		DPoint p3 = mHandles[PERP_TOP_LEFT].getDisplayPoint();
		bounds.moveTo((float)p1.x, (float)p1.y);
		bounds.lineTo((float)p2.x, (float)p2.y);
		bounds.lineTo((float)p3.x, (float)p3.y);
		p1 = mHandles[TRANSVERSE_GUIDE_RIGHT].getDisplayPoint();
		p2 = mHandles[PERP_INTERCEPT_RIGHT].getDisplayPoint();
		p3 = mHandles[PERP_TOP_RIGHT].getDisplayPoint();
		bounds.moveTo((float)p1.x, (float)p1.y);
		bounds.lineTo((float)p2.x, (float)p2.y);
		bounds.lineTo((float)p3.x, (float)p3.y);
		mGuideBounds = new Boundary(STROKE_FACTORY.createStrokedShape(bounds));
		DPoint ctr = mHandles[ACETAB_CTR_LEFT].getDisplayPoint();
		double r = Geometry.distance(ctr, mHandles[OUTER_CIRC_LEFT].getDisplayPoint()) + 4;
		mGuideBounds.addShape(new Ellipse2D.Double(ctr.x - r, ctr.y - r, 2 * r, 2 * r));
		ctr = mHandles[ACETAB_CTR_RIGHT].getDisplayPoint();
		r = Geometry.distance(ctr, mHandles[OUTER_CIRC_RIGHT].getDisplayPoint()) + 4;
		mGuideBounds.addShape(new Ellipse2D.Double(ctr.x - r, ctr.y - r, 2 * r, 2 * r));
	}

	/***********************************************
     * Moves the transverse pelvic line.
     ***********************************************/
	private void moveTransPelvicNet(double dX, double dY) {
		// Both pelvis points shift by the same delta, so the line keeps its direction; the guides
		// follow when setDerived runs.
		int i = PELVIS_LEFT;
		double newX = mHandles[i].getDisplayPoint().x + dX;
		double newY = mHandles[i].getDisplayPoint().y + dY;
		mHandles[i].setDisplayPoint(newX, newY);
		i = PELVIS_RIGHT;
		newX = mHandles[i].getDisplayPoint().x + dX;
		newY = mHandles[i].getDisplayPoint().y + dY;
		mHandles[i].setDisplayPoint(newX, newY);
	}


	/***********************************************
     * Size the left circle.
     ***********************************************/
	private void sizeLeftCircle(DPoint hit) {
		DPoint ctr = mHandles[ACETAB_CTR_LEFT].getDisplayPoint();
		// All three points move to the cursor's distance along their recorded directions, so they
		// stay concyclic about the same center and only the radius changes.
		double rad = Geometry.distance(ctr, hit);
		for (int i = ACETAB_A_LEFT; i <= ACETAB_C_LEFT; i++) {
			mHandles[i].setDisplayPoint(Geometry.getPolarPoint(ctr, mAngles[i], rad));
		}
	}

	/***********************************************
     * Size the right circle.
     ***********************************************/
	private void sizeRightCircle(DPoint hit) {
		DPoint ctr = mHandles[ACETAB_CTR_RIGHT].getDisplayPoint();
		double rad = Geometry.distance(ctr, hit);
		for (int i = ACETAB_A_RIGHT; i <= ACETAB_C_RIGHT; i++) {
			mHandles[i].setDisplayPoint(Geometry.getPolarPoint(ctr, mAngles[i], rad));
		}
	}

	/***********************************************
     * Moves the left circle handles.
     ***********************************************/
	private void moveLeftCirc(double dX, double dY) {
		// The loop covers A through ROOF, so the roof point moves with the circle and the angle is
		// preserved, while the pelvis point is left in place.
		for (int i = ACETAB_A_LEFT; i <= ROOF_LEFT; i++) {
			DPoint a = mHandles[i].getDisplayPoint();
			DPoint b = new DPoint(a.x + dX, a.y + dY);
			mHandles[i].setDisplayPoint(b);
		}
	}

	/***********************************************
     * Moves the right circle handles.
     ***********************************************/
	private void moveRightCirc(double dX, double dY) {
		for (int i = ACETAB_A_RIGHT; i <= ROOF_RIGHT; i++) {
			DPoint a = mHandles[i].getDisplayPoint();
			DPoint b = new DPoint(a.x + dX, a.y + dY);
			mHandles[i].setDisplayPoint(b);
		}
	}

	/***********************************************
     * Adds the visible figures.
     ***********************************************/
	private void addFigures() {
		// lines
		mFigureList.addFigure(new LineFigure(TRANSVERSE_GUIDE_LEFT, PELVIS_LEFT, true));
		mFigureList.addFigure(new LineFigure(TRANSVERSE_GUIDE_RIGHT, PELVIS_RIGHT, true));
		mFigureList.addFigure(new LineFigure(PELVIS_LEFT, PELVIS_RIGHT));
		mFigureList.addFigure(new LineFigure(ACETAB_CTR_LEFT, ROOF_LEFT));
		mFigureList.addFigure(new LineFigure(ACETAB_CTR_RIGHT, ROOF_RIGHT));
		mFigureList.addFigure(new LineFigure(PERP_TOP_LEFT, PERP_INTERCEPT_LEFT, Figure.DASHED_STYLE));
		mFigureList.addFigure(new LineFigure(PERP_TOP_RIGHT, PERP_INTERCEPT_RIGHT, Figure.DASHED_STYLE));
		mFigureList.addFigure(new LineFigure(ROOF_LEFT, ROOF_EXT_LEFT, true));
		mFigureList.addFigure(new LineFigure(ROOF_RIGHT, ROOF_EXT_RIGHT, true));
		mLowPerpLeft = new LineFigure(ACETAB_CTR_LEFT, PERP_INTERCEPT_LEFT, Figure.DASHED_STYLE);
		mFigureList.addFigure(mLowPerpLeft);
		mLowPerpRight = new LineFigure(ACETAB_CTR_RIGHT, PERP_INTERCEPT_RIGHT, Figure.DASHED_STYLE);
		mFigureList.addFigure(mLowPerpRight);

		// circles
		CircleFigure fig = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, ACETAB_CTR_LEFT, INNER_CIRC_LEFT);
		fig.setStyle(Figure.DASHED_STYLE);
		mFigureList.addFigure(fig);
		fig = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, ACETAB_CTR_RIGHT, INNER_CIRC_RIGHT);
		fig.setStyle(Figure.DASHED_STYLE);
		mFigureList.addFigure(fig);
		fig = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, ACETAB_CTR_LEFT, OUTER_CIRC_LEFT);
		fig.setStyle(Figure.DASHED_STYLE);
		mFigureList.addFigure(fig);
		fig = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, ACETAB_CTR_RIGHT, OUTER_CIRC_RIGHT);
		fig.setStyle(Figure.DASHED_STYLE);
		mFigureList.addFigure(fig);
		// This solid circle through the A handle is the fitted acetabular circle itself.
		mOuterCircLeft = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, ACETAB_CTR_LEFT, ACETAB_A_LEFT);
		mFigureList.addFigure(mOuterCircLeft);
		mOuterCircRight = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, ACETAB_CTR_RIGHT, ACETAB_A_RIGHT);
		mFigureList.addFigure(mOuterCircRight);

		// angle meters
		AngleMeterFigure angLeft = new AngleMeterFigure(ROOF_LEFT, ACETAB_CTR_LEFT, PERP_TOP_LEFT,
				mResBundle.getString("Center_edge_ang_left"));
		AngleMeterFigure angRight = new AngleMeterFigure(ROOF_RIGHT, ACETAB_CTR_RIGHT, PERP_TOP_RIGHT,
				mResBundle.getString("Center_edge_ang_right"));
		angLeft.setLabelPositionHandle(ROOF_EXT_LEFT);
		angRight.setLabelPositionHandle(ROOF_EXT_RIGHT);
		mFigureList.addFigure(angLeft);
		mFigureList.addFigure(angRight);
	}

	/**
	 * Does nothing when the side flips.
	 */
	protected void updateFigureFlip(boolean beLeftSide) {}

}
