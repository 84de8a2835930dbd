/*
 * Measures the angle between two quadrilateral parts, A and B, that the user places on an image.
 * Each part has four corner handles: two distal and two proximal. The midpoint of each pair gives
 * one end of that part's center line. The angle between the two center lines, folded into 0..pi,
 * is shown in degrees on a label and stored in the view's measurements. setDerived places the
 * hidden helper handles and rebuilds the hit boundaries from the corners, and updateBounds calls
 * it before combining those boundaries. A body drag translates the part under the press point, or
 * rotates it when shift or command is held; startBodyDrag must run first because it picks the part
 * and records the reference offset.
 */
package com.dranora.ortho.wizard;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LabelFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.MeterDisplay;
import com.dranora.ortho.figure.PolygonFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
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

import java.awt.Color;
import java.awt.geom.GeneralPath;

public class ShaftBreakAngleWizard extends ProsthesisWizard {

	// Wizard nomenclature
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");
	/**
	 * Used both as the toString result and as the resource key for the localized wizard name.
	 */
	private static final String WIZARD_NAME = "Shaft_Break_Angle_Wizard";
	private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);
	
	// Handles
	private static final int PARTA_D1 = 0;			// 1st distal corner Part A
	private static final int PARTA_D2 = 1;			// 2nd distal corner Part A
	private static final int PARTA_P1 = 2;			// 1st proximal corner Part A
	private static final int PARTA_P2 = 3;			// 2nd proximal corner Part A
	private static final int PARTB_D1 = 4;			// 1st distal corner Part B
	private static final int PARTB_D2 = 5;			// 2nd distal corner Part B
	private static final int PARTB_P1 = 6;			// 1st proximal corner Part B
	private static final int PARTB_P2 = 7;			// 2nd proximal corner Part B
	private static final int CENTER_A = 8;			// Center Part A
	private static final int CENTER_B = 9;			// Center Part B
	private static final int ANGLE_LABEL = 10;		// Angle Label
	private static final int CENTER_LINEA_D = 11;	// Center line Part A Distal
	private static final int CENTER_LINEA_P = 12;	// Center line Part A Proximal
	private static final int CENTER_LINEB_D = 13;	// Center line Part B Distal
	private static final int CENTER_LINEB_P = 14;	// Center line Part B Proximal
	/**
	 * Passed to the superclass as the handle count. The loops in this class rely on A's corners
	 * being indices 0..3 and B's corners being indices 4..7.
	 */
	private static final int HANDLE_COUNT = 15;		// number of handles
	
	// Drag states
	private static final int NO_DRAG = 0;
	private static final int A_DRAG = 1;
	/**
	 * Stored in mDraggingComponent when the press happens and read on every later move or rotate
	 * step.
	 */
	private static final int B_DRAG = 2;
	
	//instance variables - transient
	private transient DPoint mRefVect;
	private transient int mDraggingComponent;
	private transient Boundary mNetABounds;
	private transient Boundary mNetBBounds;
	private transient GeneralPath mGuideBounds;
	
	/**
	 * Angle between the two center lines in radians, always folded into the range 0..pi.
	 */
	private transient double mAngle;
	private transient LabelFigure mAngleLabel;
	/**
	 * Set at the press when shift or command is held, and cleared by endRotate.
	 */
	private transient boolean mRotating;
	private transient PolygonFigure mPolygonA;
	private transient PolygonFigure mPolygonB;

	//constructors
	public ShaftBreakAngleWizard(TemplatingView templatingView, int wizardNumber, MeasurementLaterality laterality) {
		// Sets up transient drag state here; the no-argument constructor leaves it unset until
		// restoreToAction.
		super(WIZARD_I18N_NAME, templatingView, HANDLE_COUNT, wizardNumber, laterality);
		mDraggingComponent = NO_DRAG;
		mRefVect = new DPoint();
	}// constructors
	
	/**
	 * Leaves mRefVect null and adds no figures, so restoreToAction has to run before the wizard
	 * can be dragged.
	 */
	public ShaftBreakAngleWizard() {
		super(WIZARD_I18N_NAME);
	}// constructors
	
	public String toString() {
		return WIZARD_NAME;
	}
	
	protected int getArchiveKey() {
		return WIZARD_SHAFT_BREAK_ANGLE_ARC;
	}
	
	/**
	 * Rebuilds the transient drag state and figures before the superclass applies the restored
	 * settings.
	 */
	public void restoreToAction(Object settings) {
		mDraggingComponent = NO_DRAG;
		mRefVect = new DPoint();
		addFigures();
		super.restoreToAction(settings);
	}
	
	protected WorkflowStage[] getAppropriateWorkflowStages() {
		return new WorkflowStage[] { WorkflowStage.PLANNING, WorkflowStage.TEMPLATING };
	}
	
	protected LifeStage[] getAppropriateLifeStages() {
		return LifeStage.ALL.getSingletonArray();
	}
	
	protected BodyArea[] getAppropriateBodyArea() {
		return new BodyArea[] { BodyArea.UPPER_ARM, BodyArea.LOWER_ARM, BodyArea.THIGH, BodyArea.LOWER_LEG };
	}
	
	public BodyAxis[] getAppropriateAxis() {
		return BodyAxis.ALL.getSingletonArray();
	}
	
	public Procedure[] getAppropriateProcedures() {
		return PlanningActivity.PLANNING.getSingletonArray();
	}

	public MeasurementLaterality[] getAppropriateLaterality() {
		return MeasurementLaterality.LEFT_AND_RIGHT;
	}

	public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS, HelpContextSectionID.SHAFT_BREAK_ANGLE);
	}

	/**
	 * Repeats the angle calculation from setDerived using user-space handle points, then records
	 * the result in degrees. For example, center-line angles of 1.5 and 4.9 give a difference of
	 * 3.4; that exceeds pi, so the stored angle becomes 2pi − 3.4 ≈ 2.88 rad.
	 */
	public void updateWizardMeasurements() {
		TemplatingView tView = getView();
		if (tView != null) {
			UPoint centerA_D, centerA_P, centerB_D, centerB_P;
			centerA_D = Geometry.midPoint(mHandles[PARTA_D1].getUserPoint(), mHandles[PARTA_D2].getUserPoint());
			centerA_P = Geometry.midPoint(mHandles[PARTA_P1].getUserPoint(), mHandles[PARTA_P2].getUserPoint());
			centerB_D = Geometry.midPoint(mHandles[PARTB_D1].getUserPoint(), mHandles[PARTB_D2].getUserPoint());
			centerB_P = Geometry.midPoint(mHandles[PARTB_P1].getUserPoint(), mHandles[PARTB_P2].getUserPoint());

			// Angle of each center line
			double lineAAngle = Geometry.angle(centerA_D, centerA_P);
			double lineBAngle = Geometry.angle(centerB_D, centerB_P);
			// get difference of angles.
			if (lineAAngle > lineBAngle) {
				mAngle = lineAAngle - lineBAngle;
			}
			else {
				mAngle = lineBAngle - lineAAngle;
			}
			// Differences above pi are folded back so the smaller of the two angles between the
			// lines is reported.
			if (mAngle > Math.PI) {
				mAngle = 2 * Math.PI - mAngle;
			}
			Measurements measurements = tView.getMeasurements();
			measurements.addMeasurement(StaticMeasurementKey.SHAFT_BREAK_ANGLE_MKEY, getLaterality(), tView, mResBundle.getString("Shaft_Break_Angle"), Math.toDegrees(mAngle), uncalSpace(), 8);
		}
	}
	
	/**
	 * Gives the eight corner handles fixed starting coordinates, green for A and VIOLET_COLOR for
	 * B. The seven helper handles get no position, because setDerived computes them from the
	 * corners.
	 */
	protected void buildHandlesList(boolean beLeftSide) {
		// PART A Handles
		mHandles[PARTA_D1] = new Handle(getDrawingModel(), 0.3, 0.7);
		mHandles[PARTA_D2] = new Handle(getDrawingModel(), 0.35, 0.7);
		mHandles[PARTA_P1] = new Handle(getDrawingModel(), 0.35, 0.5);
		mHandles[PARTA_P2] = new Handle(getDrawingModel(), 0.4, 0.5);

		// PART B Handles
		mHandles[PARTB_D1] = new Handle(getDrawingModel(), 0.35, 0.45);
		mHandles[PARTB_D2] = new Handle(getDrawingModel(), 0.4, 0.45);
		mHandles[PARTB_P1] = new Handle(getDrawingModel(), 0.3, 0.2);
		mHandles[PARTB_P2] = new Handle(getDrawingModel(), 0.35, 0.2);

		// Set A handle colour
		mHandles[PARTA_D1].setColor(Color.GREEN);
		mHandles[PARTA_D2].setColor(Color.GREEN);
		mHandles[PARTA_P1].setColor(Color.GREEN);
		mHandles[PARTA_P2].setColor(Color.GREEN);

		// Set B handle colour
		mHandles[PARTB_D1].setColor(VIOLET_COLOR);
		mHandles[PARTB_D2].setColor(VIOLET_COLOR);
		mHandles[PARTB_P1].setColor(VIOLET_COLOR);
		mHandles[PARTB_P2].setColor(VIOLET_COLOR);

		// Other handles
		mHandles[ANGLE_LABEL] = new Handle(getDrawingModel());
		mHandles[CENTER_A] = new Handle(getDrawingModel());
		mHandles[CENTER_B] = new Handle(getDrawingModel());
		mHandles[CENTER_LINEA_D] = new Handle(getDrawingModel());
		mHandles[CENTER_LINEA_P] = new Handle(getDrawingModel());
		mHandles[CENTER_LINEB_D] = new Handle(getDrawingModel());
		mHandles[CENTER_LINEB_P] = new Handle(getDrawingModel());

		// Helper handles only anchor the guide lines, the connecting line and the label, so they
		// are hidden.
		mHandles[ANGLE_LABEL].setVisible(false);
		mHandles[CENTER_A].setVisible(false);
		mHandles[CENTER_B].setVisible(false);
		mHandles[CENTER_LINEA_D].setVisible(false);
		mHandles[CENTER_LINEA_P].setVisible(false);
		mHandles[CENTER_LINEB_D].setVisible(false);
		mHandles[CENTER_LINEB_P].setVisible(false);

		// Figures refer to handles by index, so they are added only after every handle exists. The
		// visibility call is given the corner range PARTA_D1..PARTB_P2.
		addFigures();
		enforceInitialVisibility(PARTA_D1, PARTB_P2);
	}// buildHandlesList
	
	/**
	 * Derives every helper handle from the eight corners, then updates the angle label and the hit
	 * boundaries.
	 */
	protected void setDerived() {
		URectangle imageBoundary = getDrawingModel().getDrawingPanelUBoundary();
		UPoint centerA_D, centerA_P, centerB_D, centerB_P;
		centerA_D = Geometry.midPoint(mHandles[PARTA_D1].getUserPoint(), mHandles[PARTA_D2].getUserPoint());
		centerA_P = Geometry.midPoint(mHandles[PARTA_P1].getUserPoint(), mHandles[PARTA_P2].getUserPoint());

		// Center line through A
		ULine centerA = new ULine(centerA_D, centerA_P);
		// Clips the center line to the drawing panel's boundary, so the guide runs across the
		// image rather than only between the two midpoints.
		ULine centerAGuide = centerA.clippedLine(imageBoundary);
		mHandles[CENTER_LINEA_D].setUserPoint(centerAGuide.getStartPoint());
		mHandles[CENTER_LINEA_P].setUserPoint(centerAGuide.getEndPoint());

		// Proximal end of center line
		UPoint midA = centerA_P;
		mHandles[CENTER_A].setUserPoint(midA);

		centerB_D = Geometry.midPoint(mHandles[PARTB_D1].getUserPoint(), mHandles[PARTB_D2].getUserPoint());
		centerB_P = Geometry.midPoint(mHandles[PARTB_P1].getUserPoint(), mHandles[PARTB_P2].getUserPoint());

		// Center line through B
		ULine centerB = new ULine(centerB_D, centerB_P);
		ULine centerBGuide = centerB.clippedLine(imageBoundary);
		mHandles[CENTER_LINEB_D].setUserPoint(centerBGuide.getStartPoint());
		mHandles[CENTER_LINEB_P].setUserPoint(centerBGuide.getEndPoint());

		// Distal end of center line
		UPoint midB = centerB_D;
		mHandles[CENTER_B].setUserPoint(midB);

		// place angle handle
		mHandles[ANGLE_LABEL].setUserPoint(Geometry.midPoint(midA, midB));

		// Angle of each center line
		double lineAAngle = Geometry.angle(centerA_D, centerA_P);
		double lineBAngle = Geometry.angle(centerB_D, centerB_P);
		// get difference of angles, folded into the range 0..pi
		if (lineAAngle > lineBAngle) {
			mAngle = lineAAngle - lineBAngle;
		}
		else {
			mAngle = lineBAngle - lineAAngle;
		}
		if (mAngle > Math.PI) {
			mAngle = 2 * Math.PI - mAngle;
		}

		// mAngleLabel stays null until addFigures has run.
		if (mAngleLabel != null) {
			mAngleLabel.setForcedText(Measurements.formatValue(Math.toDegrees(mAngle), 8, true));
			mAngleLabel.setToolTipText(mResBundle.getString("Shaft_Break_Angle"));
		}

		// calcGuideBounds reads the guide-line handles set above, so these calls have to come
		// after them.
		calcNetABounds();
		calcNetBBounds();
		calcGuideBounds();
	}// setDerived
	
	// updateBounds
	protected Boundary updateBounds() {
		// Create the bounds and return
		setDerived();
		Boundary b = new Boundary();
		b.addBoundary(mNetABounds);
		b.addBoundary(mNetBBounds);
		b.addPath(mGuideBounds);
		return b;
	}// updateBounds

	// startBodyDrag
	protected void startBodyDrag(boolean shiftDown, boolean commandDown, int x, int y) {
		// The command down touch is the same as a shift.
		mRotating = shiftDown || commandDown;
		if (mRotating) {
			startRotate(x, y);
		}
		else {
			if (mNetABounds.contains(x, y)) {
				mDraggingComponent = A_DRAG;
				// offset of the hit point from the part's first handle
				mRefVect.x = x - mHandles[PARTA_D1].getDisplayPoint().x;
				mRefVect.y = y - mHandles[PARTA_D1].getDisplayPoint().y;
			}
			else if (mNetBBounds.contains(x, y)) {
				mDraggingComponent = B_DRAG;
				// offset of the hit point from the part's first handle
				mRefVect.x = x - mHandles[PARTB_D1].getDisplayPoint().x;
				mRefVect.y = y - mHandles[PARTB_D1].getDisplayPoint().y;
			}
			else {
				mDragState = 1;
			}
		}
	}

	// clearBodyDrag
	protected void clearBodyDrag(boolean shiftDown) {
		// Deal with the status once a body drag has occurred
		if (mRotating) {
			endRotate();
		}
	}// clearBodyDrag

	/**
	 * Moves the grabbed part so its first corner stays at the stored offset from the pointer. For
	 * example, with offset (20,30), pointer (130,90) and PARTA_D1 at (100,50): dx,dy = (30,40),
	 * minus the offset gives (10,10). All four corners shift by (10,10), and D1 moves to (110,60).
	 */
	protected void continueBodyDrag(boolean shiftDown, int x, int y) {
		setHasBeenManipulated(true);
		if (mRotating) {
			rotate(x, y);
		}
		else {
			double dx, dy;
			// NO_DRAG (the press missed both parts) falls through to default and moves nothing.
			switch (mDraggingComponent) {
				case A_DRAG:
					dx = x - mHandles[PARTA_D1].getDisplayPoint().x;
					dy = y - mHandles[PARTA_D1].getDisplayPoint().y;
					moveNetA(dx - mRefVect.x, dy - mRefVect.y);
					break;
				case B_DRAG:
					dx = x - mHandles[PARTB_D1].getDisplayPoint().x;
					dy = y - mHandles[PARTB_D1].getDisplayPoint().y;
					moveNetB(dx - mRefVect.x, dy - mRefVect.y);
					break;
				default:
					break;
			}
		}
	}// continueBodyDrag

	/**
	 * Ends any rotation before the superclass finishes the drag.
	 */
	protected void endBodyDrag(boolean shiftDown) {
		// Deal with the status once a body drag has occurred
		if (mRotating) {
			endRotate();
		}
		super.endBodyDrag(shiftDown);
	}// endBodyDrag
	
	/**
	 * The arrays have 8 slots so they can be indexed directly by corner handle number 0..7. Each
	 * corner's radius and angle around the part's center handle are recorded, together with the
	 * pointer's starting angle.
	 */
	protected void startRotate(int x, int y) {
		if (mRadii == null) {
			mRadii = new double[8];
			mAngles = new double[8];
		}

		if (mNetABounds.contains(x, y)) {
			mDraggingComponent = A_DRAG;
			mRotCtr = mHandles[CENTER_A].getDisplayPoint();
			mStartDragAngle = Geometry.angle(mRotCtr, new DPoint(x, y));

			for (int i = PARTA_D1; i <= PARTA_P2; i++) {
				mRadii[i] = Geometry.distance(mHandles[i].getDisplayPoint(), mRotCtr);
				mAngles[i] = Geometry.angle(mRotCtr, mHandles[i].getDisplayPoint());
			}

			mPolygonA.setRotatePoints(x, y, mRotCtr.x, mRotCtr.y);
		}
		else if (mNetBBounds.contains(x, y)) {
			mDraggingComponent = B_DRAG;
			mRotCtr = mHandles[CENTER_B].getDisplayPoint();
			mStartDragAngle = Geometry.angle(mRotCtr, new DPoint(x, y));

			for (int i = PARTB_D1; i <= PARTB_P2; i++) {
				mRadii[i] = Geometry.distance(mHandles[i].getDisplayPoint(), mRotCtr);
				mAngles[i] = Geometry.angle(mRotCtr, mHandles[i].getDisplayPoint());
			}

			mPolygonB.setRotatePoints(x, y, mRotCtr.x, mRotCtr.y);
		}
		else {
			mDragState = 1;
		}
	}// startRotate
	
	/**
	 * Adds the pointer's angular change since the press to each corner's recorded angle and keeps
	 * its radius, so the part turns rigidly. For example, a start angle of 0.2 and a current angle
	 * of 0.5 put every corner at its own angle + 0.3.
	 */
	protected void rotate(int x, int y) {
		double newAngle, diff;

		switch (mDraggingComponent) {
			case A_DRAG:
				mPolygonA.setRotatePoints(x, y, mRotCtr.x, mRotCtr.y);
				newAngle = Geometry.angle(mRotCtr, new DPoint(x, y));
				diff = newAngle - mStartDragAngle;
				for (int i = PARTA_D1; i <= PARTA_P2; i++) {
					mHandles[i].setDisplayPoint(Geometry.getPolarPoint(mRotCtr, mAngles[i] + diff, mRadii[i]));
				}
				break;
			case B_DRAG:
				mPolygonB.setRotatePoints(x, y, mRotCtr.x, mRotCtr.y);
				newAngle = Geometry.angle(mRotCtr, new DPoint(x, y));
				diff = newAngle - mStartDragAngle;
				for (int i = PARTB_D1; i <= PARTB_P2; i++) {
					mHandles[i].setDisplayPoint(Geometry.getPolarPoint(mRotCtr, mAngles[i] + diff, mRadii[i]));
				}
				break;
			default:
				break;
		}
	}// rotate

	/**
	 * Clears the rotate point on both polygons, whichever part was rotated.
	 */
	protected void endRotate() {
		mPolygonA.killRotatePoints();
		mPolygonB.killRotatePoints();
		mRotating = false;
	}// endRotate
	
	/**
	 * The path runs D1, D2, P2, P1 so it traces the perimeter instead of crossing a diagonal.
	 * While rotating, the segment from the center to the polygon's rotate point is added so it
	 * lies inside the boundary.
	 */
	private void calcNetABounds() {
		Boundary b = new Boundary();
		GeneralPath p = new GeneralPath();
		DPoint d1, d2, d3, d4;
		d1 = mHandles[PARTA_D1].getDisplayPoint();
		d2 = mHandles[PARTA_D2].getDisplayPoint();
		d3 = mHandles[PARTA_P2].getDisplayPoint();
		d4 = mHandles[PARTA_P1].getDisplayPoint();
		p.moveTo((float) d1.x, (float) d1.y);
		p.lineTo((float) d2.x, (float) d2.y);
		p.lineTo((float) d3.x, (float) d3.y);
		p.lineTo((float) d4.x, (float) d4.y);
		p.closePath();
		b.addPath(p);

		// Rotate bounds
		if (mRotating && mRotCtr != null) {
			DPoint rp = mPolygonA.getRotatePoint();
			if (rp != null) {
				p = new GeneralPath();
				p.moveTo((float) mRotCtr.x, (float) mRotCtr.y);
				p.lineTo((float) rp.x, (float) rp.y);
				b.addPath(p);
			}
		}

		mNetABounds = b;
	}// calcNetABounds

	/**
	 * Same construction as calcNetABounds, applied to B's corners and polygon.
	 */
	private void calcNetBBounds() {
		Boundary b = new Boundary();
		GeneralPath p = new GeneralPath();
		DPoint d1, d2, d3, d4;
		d1 = mHandles[PARTB_D1].getDisplayPoint();
		d2 = mHandles[PARTB_D2].getDisplayPoint();
		d3 = mHandles[PARTB_P2].getDisplayPoint();
		d4 = mHandles[PARTB_P1].getDisplayPoint();
		p.moveTo((float) d1.x, (float) d1.y);
		p.lineTo((float) d2.x, (float) d2.y);
		p.lineTo((float) d3.x, (float) d3.y);
		p.lineTo((float) d4.x, (float) d4.y);
		p.closePath();
		b.addPath(p);

		// Rotate bounds
		if (mRotating && mRotCtr != null) {
			DPoint rp = mPolygonB.getRotatePoint();
			if (rp != null) {
				p = new GeneralPath();
				p.moveTo((float) mRotCtr.x, (float) mRotCtr.y);
				p.lineTo((float) rp.x, (float) rp.y);
				b.addPath(p);
			}
		}
		mNetBBounds = b;
	}// calcNetBBounds
	
	/**
	 * Builds two separate subpaths, one per guide line, from the clipped endpoints that setDerived
	 * stored.
	 */
	private void calcGuideBounds() {
		mGuideBounds = new GeneralPath();
		DPoint d1, d2;
		d1 = mHandles[CENTER_LINEA_D].getDisplayPoint();
		d2 = mHandles[CENTER_LINEA_P].getDisplayPoint();
		mGuideBounds.moveTo((float) d1.x, (float) d1.y);
		mGuideBounds.lineTo((float) d2.x, (float) d2.y);

		d1 = mHandles[CENTER_LINEB_D].getDisplayPoint();
		d2 = mHandles[CENTER_LINEB_P].getDisplayPoint();
		mGuideBounds.moveTo((float) d1.x, (float) d1.y);
		mGuideBounds.lineTo((float) d2.x, (float) d2.y);
	}// calcGuideBounds
	
	/**
	 * Shifts A's four corners by the same display-space delta.
	 */
	private void moveNetA(double dx, double dy) {
		double x, y;
		for (int i = PARTA_D1; i <= PARTA_P2; i++) {
			x = mHandles[i].getDisplayPoint().x + dx;
			y = mHandles[i].getDisplayPoint().y + dy;

			mHandles[i].setDisplayPoint(x, y);
		}
	}// moveNetA

	/**
	 * Shifts B's four corners by the same display-space delta.
	 */
	private void moveNetB(double dx, double dy) {
		double x, y;
		for (int i = PARTB_D1; i <= PARTB_P2; i++) {
			x = mHandles[i].getDisplayPoint().x + dx;
			y = mHandles[i].getDisplayPoint().y + dy;
			mHandles[i].setDisplayPoint(x, y);
		}
	}// moveNetB
	
	/**
	 * Left empty: flipping sides changes nothing in this wizard's figures.
	 */
	protected void updateFigureFlip(boolean beLeftSide) {
	}
	
	/**
	 * The polygons use the same corner order as the hit boundaries. The label starts with
	 * placeholder text until setDerived sets the angle.
	 */
	private void addFigures() {
		// Add the guide lines
		addLineFig(CENTER_LINEA_D, CENTER_LINEA_P, Figure.GUIDE_LINE_STYLE, Color.GREEN, 1.0f);

		int[] handles = new int[4];
		handles[0] = PARTA_D1;
		handles[1] = PARTA_D2;
		handles[2] = PARTA_P2;
		handles[3] = PARTA_P1;

		mPolygonA = new PolygonFigure(handles, Figure.DASHED_STYLE);
		mPolygonA.setColor(Color.GREEN);
		mPolygonA.setTransparency(0.1f, 1.0f);
		mFigureList.addFigure(mPolygonA);

		// Add the B guide lines
		addLineFig(CENTER_LINEB_D, CENTER_LINEB_P, Figure.GUIDE_LINE_STYLE, VIOLET_COLOR, 1.0f);

		handles = new int[4];
		handles[0] = PARTB_D1;
		handles[1] = PARTB_D2;
		handles[2] = PARTB_P2;
		handles[3] = PARTB_P1;
		mPolygonB = new PolygonFigure(handles, Figure.DASHED_STYLE);
		mPolygonB.setColor(VIOLET_COLOR);
		mPolygonB.setTransparency(0.1f, 1.0f);
		mFigureList.addFigure(mPolygonB);

		// Calc line
		addLineFig(CENTER_A, CENTER_B, Figure.STANDARD_STYLE, Color.BLUE, 0.3f);

		// Amount
		mAngleLabel = new LabelFigure(ANGLE_LABEL, new MeterDisplay("???"));
		mAngleLabel.setToolTipText(mResBundle.getString("Angle_of_broken_Shaft"));
		mAngleLabel.setColor(Color.BLUE);
		mFigureList.addFigure(mAngleLabel);
	}// addFigures

	/**
	 * The stroke transparency is applied only when a color is given.
	 */
	private void addLineFig(int h1, int h2, int style, Color color, float transparency) {
		Figure lf = new LineFigure(h1, h2, style);

		if (color != null) {
			lf.setColor(color);
			lf.setStrokeTransparency(transparency);
		}
		mFigureList.addFigure(lf);
	}// addLineFig
}// class ShaftBreakAngleWizard
