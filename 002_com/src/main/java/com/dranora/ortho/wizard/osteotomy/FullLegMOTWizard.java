/*
 * Lets the user fit a hip-to-ankle model to a full-length leg radiograph and turns it into knee
 * flexion or hyperextension and three joint angles. The user places nine handles: three on the
 * femoral head rim, two on each of the femoral condyle, tibial plateau and talus lines. setDerived
 * builds six calculated handles from them: head, knee and ankle centres and two talus guide
 * points. It also computes the angles and rebuilds display-space hit regions. Those regions decide
 * which group of handles a body drag moves. updateWizardMeasurements then stores the angles, in
 * degrees, in the view's measurement set.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.CircleFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

/**
 * Lateral radiograph of complete lower limb. Used to calculate mechanical
 * axis changes for osteotomies.
 */

public class FullLegMOTWizard extends DeformityWizard {
	//========================================
	// Private data
	//========================================
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");
	private static final String WIZARD_NAME = "Full_Leg_MOT_Wizard";
	private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);
	

	//----------------------------------------
	// Confirmed handles
	//----------------------------------------
	public static final int FEM_HEAD_A = 0;
	public static final int FEM_HEAD_B = 1;
	public static final int FEM_HEAD_C = 2;
	/**
	 * User-placed handles take indices 0 to 8, with the condyle, plateau and talus pairs following
	 * the three head points.
	 */
	public static final int FEM_CONDYLE_ANT = FEM_HEAD_C + 1;
	public static final int FEM_CONDYLE_POST = FEM_HEAD_C + 2;
	public static final int TIB_PLATEAU_ANT = FEM_HEAD_C + 3;
	public static final int TIB_PLATEAU_POST = FEM_HEAD_C + 4;
	public static final int TALUS_ANT = FEM_HEAD_C + 5;
	public static final int TALUS_POST = FEM_HEAD_C + 6;
	
	//----------------------------------------
	// Calculated handles
	//----------------------------------------
	public static final int CENTER_HEAD = TALUS_POST + 1;
	/**
	 * Calculated handles take indices 9 to 14; setDerived sets their positions, and the user never
	 * places them.
	 */
	public static final int CENTER_KNEE_FEM = TALUS_POST + 2;
	public static final int CENTER_KNEE_TIB = TALUS_POST + 3;
	public static final int CENTER_ANKLE = TALUS_POST + 4;
	public static final int TALUS_GUIDE_ANT = TALUS_POST + 5;
	public static final int TALUS_GUIDE_POST = TALUS_POST + 6;

	/**
	 * Gives 15 handle slots, passed to the superclass as the size of the handle array.
	 */
	public static final int HANDLE_COUNT = TALUS_POST + 7;
	
	//----------------------------------------
	// Drag states
	//----------------------------------------
	public static final int NO_DRAG = 0;
	
	/**
	 * Values for mDraggingComponent; each names the group of user handles that a body drag
	 * translates together.
	 */
	public static final int HEAD_DRAG = 1;
	public static final int PROX_FEM_DRAG = 2;
	public static final int KNEE_FEM_DRAG = 3;
	public static final int KNEE_TIB_DRAG = 4;
	public static final int ANKLE_DRAG = 5;

	//========================================
	// Private data
	//========================================
	private boolean mMeasuringLeft;

	// Derived measurements
	private transient double mPDFA; // Posterior Distal Femoral Angle
	/**
	 * Like the other three derived angles this is in radians; setDerived writes it, and
	 * updateWizardMeasurements converts it to degrees. Being transient, it is recomputed rather
	 * than archived.
	 */
	private transient double mFlexionAng; // +ve for flexion, -ve for hyperextension
	private transient double mPPTA; // Posterior Proximal Tibial Angle
	private transient double mADTA; // Anterior Distal Tibial Angle

	// Bounds
	private transient Boundary mHeadBounds;
	/**
	 * Hit regions in display coordinates, rebuilt at the end of each setDerived; the ankle region
	 * is a bare path, so updateBounds adds it with addPath.
	 */
	private transient Boundary mKneeFemBounds;
	private transient Boundary mKneeTibBounds;
	private transient GeneralPath mAnkleBounds;
	private transient Boundary mOtherBounds;

	// Component being dragged (if a component drag)
	protected transient int mDraggingComponent = NO_DRAG;
	/**
	 * Offset in display pixels from the dragged group's anchor handle to the grab point, captured
	 * when a body drag starts.
	 */
	protected transient DPoint mRefVect;

	//========================================
	// Constructors
	//========================================

	public FullLegMOTWizard(TemplatingView view, int id, MeasurementLaterality laterality) {
		super(WIZARD_I18N_NAME, view, HANDLE_COUNT, id,  laterality);
		mRefVect = new DPoint();
	}

	public FullLegMOTWizard() {
		// mRefVect stays null on this path; restoreToAction creates it.
		super(WIZARD_I18N_NAME);
	}

	@Override
	public String toString() {
		return WIZARD_NAME;
	}

	//========================================
	// Overriden methods
	//========================================

	/**
	 * Return the Archive key for the object.
	 */
	@Override
	protected int getArchiveKey() {
		return DEFORMITY_WIZ_FULL_LEG_MOT_ARC;
	}

	/**
	 * Restore Menu objects etc.. Some are set to transient in order to
	 * keep the size of the archive file down. Restore themn here.
	 *
	 * @param view the Templating view
	 */
	@Override
	public void restoreToAction(Object view) {
		// mRefVect and the figure list are transient, so both are rebuilt here before the
		// superclass restore runs.
		mRefVect = new DPoint();
		addFigures();
		super.restoreToAction(view);
	}

	/**
	 * Must be transverse - north/south/horizontal orientation is implied.
	 */
	@Override
	public BodyAxis[] getAppropriateAxis() {
		return BodyAxis.TRANSVERSE.getSingletonArray();
	}

	/**
	 * @see BrowserObject
	 */
	@Override
	public Procedure[] getAppropriateProcedures() {
		return new Procedure[] { PlanningActivity.PLANNING_DEFORMITY_LIMB, TemplatingActivity.ADULT_OSTEOTOMY,
				TemplatingActivity.CHILD_OSTEOTOMY, TemplatingActivity.INFANT_OSTEOTOMY,
				TemplatingActivity.MISCELLANEOUS_DEFORMITY_PROCEDURE };
	}

	/**
	 * @see BrowserObject
	 */
	@Override
	protected WorkflowStage[] getAppropriateWorkflowStages() {
		return WorkflowStage.PLANNING.getSingletonArray();
	}

	/**
	 * @see BrowserObject
	 */
	@Override
	protected LifeStage[] getAppropriateLifeStages() {
		return LifeStage.ALL.getSingletonArray();
	}

	/**
	 * @see BrowserObject
	 */
	@Override
	protected BodyArea[] getAppropriateBodyArea() {
		return BodyArea.FULL_LEG.getSingletonArray();
	}

	/**
	 * @see BrowserObject
	 */
	@Override
	public boolean canBeAddedManually() {
		return false;
	}
	
	
	/**
	 * To allow determination of what laterality selections should/can be made
	 * available.
	 *
	 * @return array of acceptable laterality's
	 */
	@Override
	public MeasurementLaterality[] getAppropriateLaterality() {
		return MeasurementLaterality.LEFT_AND_RIGHT;
	}


	/**
	 * Update measurements.
	 */
	@Override
	public void updateWizardMeasurements() {
		TemplatingView view = getView();

		if (view != null) {
			// Refreshes the derived angles first, so the stored measurements match the current
			// handle positions.
			setDerived();
			Measurements m = view.getMeasurements();
			MeasurementLaterality lat = getLaterality();

			// Flexion or extension angles
			if (mFlexionAng > 0.0d) {
				m.removeMeasurement(StaticMeasurementKey.FULL_LEG_OST_HE_MKEY, lat, view);
				updateMeasurement(StaticMeasurementKey.FULL_LEG_OST_FFD_MKEY, "FFD_range", Math.toDegrees(mFlexionAng), 3);
			}
			else {
				m.removeMeasurement(StaticMeasurementKey.FULL_LEG_OST_FFD_MKEY, lat, view);
				updateMeasurement(StaticMeasurementKey.FULL_LEG_OST_HE_MKEY, "HE_range", Math.toDegrees(-mFlexionAng), 3);
			}

			// Proximal and distal angles
			updateMeasurement(StaticMeasurementKey.FULL_LEG_OST_PDFA_MOT_MKEY, "PDFA_MOT_range", Math.toDegrees(mPDFA), 3);
			updateMeasurement(StaticMeasurementKey.FULL_LEG_OST_PPTA_MOT_MKEY, "PPTA_MOT_range", Math.toDegrees(mPPTA), 3);
			updateMeasurement(StaticMeasurementKey.FULL_LEG_OST_ADTA_MOT_MKEY, "ADTA_MOT_range", Math.toDegrees(mADTA), 3);
		}
	}

	/**
	 * Public method to allow the help framework to set a help context for this object.
	 *
	 * @return The help context for this object, null if not available.
	 */
	@Override
	public final HelpContext getHelpContext() {
		return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS, HelpContextSectionID.OSTEOTOMY_MOT);
	}

	//----------------------------------------
	// Protected methods
	//----------------------------------------

	/**
	 * Convenience method to reduce duplication
	 *
	 * @param key          the Measurement key
	 * @param nameKey      key for localisation
	 * @param val          the value to set
	 * @param units        the DimensionType for dimensioning
	 */
	protected void updateMeasurement(MeasurementKey key, String nameKey, double val, int units) {
		// Assumes a non-null view; the only shown caller checks this first. nameKey is looked up
		// in the resource bundle to give the measurement's label.
		TemplatingView view = getView();
		Measurements m = view.getMeasurements();
		MeasurementLaterality lat = getLaterality();

		String angleString = mResBundle.getString(nameKey);
		m.addMeasurement(key, lat, view, angleString, val, uncalSpace(), units);
	}

	/**
	 * Build the handles
	 */
	@Override
	protected void buildHandlesList(boolean beLeftSide) {
		// Must be set before any getKeyPoint call, because that method picks the left or right
		// key-point name from this flag.
		mMeasuringLeft = beLeftSide;
		if (beLeftSide) {
			getDrawingModel().getFlipAxis();
			mHandles[FEM_HEAD_A] = new Handle(getDrawingModel(), getKeyPoint(FEM_HEAD_A));
			mHandles[FEM_HEAD_B] = new Handle(getDrawingModel(), getKeyPoint(FEM_HEAD_B));
			mHandles[FEM_HEAD_C] = new Handle(getDrawingModel(), getKeyPoint(FEM_HEAD_C));
			mHandles[FEM_CONDYLE_ANT] = new Handle(getDrawingModel(), getKeyPoint(FEM_CONDYLE_ANT));
			mHandles[FEM_CONDYLE_POST] = new Handle(getDrawingModel(), getKeyPoint(FEM_CONDYLE_POST));
			mHandles[TIB_PLATEAU_ANT] = new Handle(getDrawingModel(), getKeyPoint(TIB_PLATEAU_ANT));
			mHandles[TIB_PLATEAU_POST] = new Handle(getDrawingModel(), getKeyPoint(TIB_PLATEAU_POST));
			mHandles[TALUS_ANT] = new Handle(getDrawingModel(), getKeyPoint(TALUS_ANT));
			mHandles[TALUS_POST] = new Handle(getDrawingModel(), getKeyPoint(TALUS_POST));
		}
		else {
			mHandles[FEM_HEAD_A] = new Handle(getDrawingModel(), getKeyPoint(FEM_HEAD_A));
			mHandles[FEM_HEAD_B] = new Handle(getDrawingModel(), getKeyPoint(FEM_HEAD_B));
			mHandles[FEM_HEAD_C] = new Handle(getDrawingModel(), getKeyPoint(FEM_HEAD_C));
			mHandles[FEM_CONDYLE_ANT] = new Handle(getDrawingModel(), getKeyPoint(FEM_CONDYLE_ANT));
			mHandles[FEM_CONDYLE_POST] = new Handle(getDrawingModel(), getKeyPoint(FEM_CONDYLE_POST));
			mHandles[TIB_PLATEAU_ANT] = new Handle(getDrawingModel(), getKeyPoint(TIB_PLATEAU_ANT));
			mHandles[TIB_PLATEAU_POST] = new Handle(getDrawingModel(), getKeyPoint(TIB_PLATEAU_POST));
			mHandles[TALUS_ANT] = new Handle(getDrawingModel(), getKeyPoint(TALUS_ANT));
			mHandles[TALUS_POST] = new Handle(getDrawingModel(), getKeyPoint(TALUS_POST));
		}
		
		

		// Configure
		mHandles[FEM_HEAD_A].setRespondToKeyPoint(false);
		mHandles[FEM_HEAD_B].setRespondToKeyPoint(false);
		mHandles[FEM_HEAD_C].setRespondToKeyPoint(false);
		mHandles[FEM_CONDYLE_ANT].setRespondToKeyPoint(false);
		mHandles[FEM_CONDYLE_POST].setRespondToKeyPoint(false);
		mHandles[TIB_PLATEAU_ANT].setRespondToKeyPoint(false);
		mHandles[TIB_PLATEAU_POST].setRespondToKeyPoint(false);
		mHandles[TALUS_ANT].setRespondToKeyPoint(false);
		mHandles[TALUS_POST].setRespondToKeyPoint(false);

		// Support handles
		mHandles[CENTER_HEAD] = new Handle(getDrawingModel());
		// Calculated handles get no key point; setDerived alone sets their positions.
		mHandles[CENTER_KNEE_FEM] = new Handle(getDrawingModel());
		mHandles[CENTER_KNEE_TIB] = new Handle(getDrawingModel());
		mHandles[CENTER_ANKLE] = new Handle(getDrawingModel());
		mHandles[TALUS_GUIDE_ANT] = new Handle(getDrawingModel());
		mHandles[TALUS_GUIDE_POST] = new Handle(getDrawingModel());

		// The guide handles are hidden. They only serve as line ends for the talus guide lines and
		// the ankle hit region.
		mHandles[TALUS_GUIDE_ANT].setVisible(false);
		mHandles[TALUS_GUIDE_POST].setVisible(false);

		// The four centre handles are shown as cross-hairs but cannot be grabbed, since setDerived
		// would overwrite any move on the next update.
		mHandles[CENTER_HEAD].setInteractive(false);
		mHandles[CENTER_KNEE_FEM].setInteractive(false);
		mHandles[CENTER_KNEE_TIB].setInteractive(false);
		mHandles[CENTER_ANKLE].setInteractive(false);

		mHandles[CENTER_HEAD].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
		mHandles[CENTER_KNEE_FEM].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
		mHandles[CENTER_KNEE_TIB].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
		mHandles[CENTER_ANKLE].setDisplayStyle(Handle.CROSS_HAIR_STYLE);

		// Figures refer to handles by index, so they are added only after all 15 handles exist.
		addFigures();

		enforceInitialVisibility(0, 8);
	}

	/**
	 * Update any derived points and set measured values and stats.
	 */
	@Override
	protected void setDerived() {
		// Does nothing until a drawing model exists, which leaves the previous angles and bounds
		// in place.
		if (getDrawingModel() != null) {
			// User-space length of 10 mm, used to set the length of the talus guide lines.
			double cm = getView().getScaling().mmToUsr(10.0d);

			// Make some shapes
			UCircle headCirc = new UCircle(mHandles[FEM_HEAD_A].getUserPoint(), mHandles[FEM_HEAD_B]
					.getUserPoint(), mHandles[FEM_HEAD_C].getUserPoint());

			// Destructure
			UPoint head = headCirc.getCenter();
			// Geometry here uses user-space points. The bound calculations at the end read display
			// points of the same handles.
			UPoint femCondAnt = mHandles[FEM_CONDYLE_ANT].getUserPoint();
			UPoint femCondPost = mHandles[FEM_CONDYLE_POST].getUserPoint();
			UPoint tibPlatAnt = mHandles[TIB_PLATEAU_ANT].getUserPoint();
			UPoint tibPlatPost = mHandles[TIB_PLATEAU_POST].getUserPoint();
			UPoint talusAnt = mHandles[TALUS_ANT].getUserPoint();
			UPoint talusPost = mHandles[TALUS_POST].getUserPoint();

			// Construct extra points
			UPoint kneeFem = Geometry.getPolarPoint(femCondAnt, femCondAnt.angle(femCondPost), femCondAnt.distance(femCondPost)/3.0d);
			// Knee centres lie along each joint line from its anterior point: one third of the way
			// to the posterior condyle for the femur, one fifth for the tibia. For example,
			// condyle points (0,0) to (30,0) give (10,0), and plateau points (0,0) to (50,0) also
			// give (10,0). The ankle centre is the talus midpoint.
			UPoint kneeTib = Geometry.getPolarPoint(tibPlatAnt, tibPlatAnt.angle(tibPlatPost), tibPlatAnt.distance(tibPlatPost)/5.0d);
			UPoint ankle = Geometry.midPoint(talusAnt, talusPost);

			// Set handles
			mHandles[CENTER_HEAD].setUserPoint(head);
			// Centres are written into the calculated handles so that the figures and the
			// display-space bounds below can read them.
			mHandles[CENTER_KNEE_FEM].setUserPoint(kneeFem);
			mHandles[CENTER_KNEE_TIB].setUserPoint(kneeTib);
			mHandles[CENTER_ANKLE].setUserPoint(ankle);

			// Derived points for figure
			boolean beLeft = (getDisplaySide() == Side.LEFT);
			double guideAngle;
			if (beLeft) {
				guideAngle = talusAnt.angle(talusPost) + Math.PI / 2.0d;				
			}
			else {
				guideAngle = talusAnt.angle(talusPost) - Math.PI / 2.0d;				
			}				
			mHandles[TALUS_GUIDE_ANT].setUserPoint(Geometry.getPolarPoint(talusAnt, guideAngle, 2.0d*cm));
			mHandles[TALUS_GUIDE_POST].setUserPoint(Geometry.getPolarPoint(talusPost, guideAngle, 2.0d*cm));

			// Angles
			mPDFA = Geometry.angle(head, kneeFem, femCondPost);
			// Each angle is measured at its middle point: PDFA at the femoral knee centre, PPTA at
			// the tibial knee centre, and ADTA at the ankle centre.
			mPPTA = Geometry.angle(tibPlatPost, kneeTib, ankle);
			mADTA = Geometry.angle(kneeTib, ankle, talusAnt);

			// femAng points from head to femoral knee, and tibAng points from ankle up to tibial
			// knee. In a straight leg they differ by half a turn, so π + tibAng − femAng is a
			// whole turn. What remains after normalisation is the bend at the knee.
			double femAng = head.angle(kneeFem);
			double tibAng = ankle.angle(kneeTib);
			double ang = Geometry.normaliseAngle(Math.PI + tibAng - femAng);
			// The sign is flipped for the left display side, so flexion comes out positive on
			// either side.
			mFlexionAng = beLeft ? -ang : ang;

			// Bounds
			calcHeadBounds();
			// These must run last: they read the display points of the centre and guide handles
			// that were just set above.
			calcFemKneeBounds();
			calcTibKneeBounds();
			calcAnkleBounds();
			calcOtherBounds();
		} // if model exists
	}

	/**
	 * Update bounds of figure.
	 *
	 * @return the Boundary
	 */
	@Override
	protected Boundary updateBounds() {
		// Recomputes derived points first, so the union below is built from up-to-date component
		// regions.
		setDerived();
		Boundary bounds = new Boundary();
		bounds.addBoundary(mHeadBounds);
		bounds.addBoundary(mKneeFemBounds);
		bounds.addBoundary(mKneeTibBounds);
		bounds.addPath(mAnkleBounds);
		bounds.addBoundary(mOtherBounds);

		return bounds;
	}

	/**
	 * Update the displayed points on a left/right side switch
	 *
	 * @param beLeftSide  true for left, false for right
	 */
	@Override
	protected void updateFigureFlip(boolean beLeftSide) {
		mMeasuringLeft = beLeftSide;
		// Only the user-placed handles 0 to 8 have key points. The calculated ones follow on the
		// next setDerived.
		for (int hNum = FEM_HEAD_A; hNum <= TALUS_POST; ++hNum) {
			mHandles[hNum].changeKeyPoint(getKeyPoint(hNum));
		}
	}

	/**
	 * Start dragging
	 *
	 * @param shiftDown  true if shift key is down
	 * @param specialDrag true if the special key (modifier) is down
	 * @param hitX x coord of hit in display space
	 * @param hitY y coord of hit in display space
	 */
	@Override
	protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY) {
		// Picks a component only when no component drag is in progress. The hit is tested in a
		// fixed order: head, femoral knee, tibial knee, ankle. Where regions overlap, the earlier
		// one wins. mOtherBounds is never tested, so the axis lines cannot start a component drag.
		if (mDraggingComponent == NO_DRAG) {
			if (mHeadBounds.contains(hitX, hitY)) {
				mDraggingComponent = HEAD_DRAG;
				mRefVect.x = hitX - mHandles[FEM_HEAD_A].getDisplayPoint().x;
				mRefVect.y = hitY - mHandles[FEM_HEAD_A].getDisplayPoint().y;
			}
			else if (mKneeFemBounds.contains(hitX, hitY)) {
				mDraggingComponent = KNEE_FEM_DRAG;
				mRefVect.x = hitX - mHandles[FEM_CONDYLE_ANT].getDisplayPoint().x;
				mRefVect.y = hitY - mHandles[FEM_CONDYLE_ANT].getDisplayPoint().y;
			}
			else if (mKneeTibBounds.contains(hitX, hitY)) {
				mDraggingComponent = KNEE_TIB_DRAG;
				mRefVect.x = hitX - mHandles[TIB_PLATEAU_ANT].getDisplayPoint().x;
				mRefVect.y = hitY - mHandles[TIB_PLATEAU_ANT].getDisplayPoint().y;
			}
			else if (mAnkleBounds.contains(hitX, hitY)) {
				mDraggingComponent = ANKLE_DRAG;
				mRefVect.x = hitX - mHandles[TALUS_ANT].getDisplayPoint().x;
				mRefVect.y = hitY - mHandles[TALUS_ANT].getDisplayPoint().y;
			}
			else {
				// A hit outside all four regions leaves the component at NO_DRAG, so
				// continueBodyDrag ignores the drag.
				mDragState = 1;
				mDraggingComponent = NO_DRAG;
			}
		}
	}

	/**
	 * Continue dragging.
	 *
	 * @param shiftDown  true if shift key is down
	 * @param hitX x coord of hit in display space
	 * @param hitY y coord of hit in display space
	 */
	@Override
	protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
		// Marks the wizard as manipulated on every call, even when no component is being dragged.
		setHasBeenManipulated(true);

		double relX, relY;
		DPoint ref;

		// Takes the cursor's current offset from the anchor handle and subtracts the offset stored
		// at drag start. The result is how far the group must move to keep the grab point under
		// the cursor. For example, grab at (105,103) with the anchor at (100,100) stores (5,3).
		// Moving to (115,108) gives (15,8) − (5,3) = (10,5).
		switch (mDraggingComponent) {
			case HEAD_DRAG:
				ref = mHandles[FEM_HEAD_A].getDisplayPoint();
				relX = hitX - ref.x;
				relY = hitY - ref.y;
				moveHead(relX - mRefVect.x, relY - mRefVect.y);
				break;
			case KNEE_FEM_DRAG:
				ref = mHandles[FEM_CONDYLE_ANT].getDisplayPoint();
				relX = hitX - ref.x;
				relY = hitY - ref.y;
				moveFemKnee(relX - mRefVect.x, relY - mRefVect.y);
				break;
			case KNEE_TIB_DRAG:
				ref = mHandles[TIB_PLATEAU_ANT].getDisplayPoint();
				relX = hitX - ref.x;
				relY = hitY - ref.y;
				moveTibKnee(relX - mRefVect.x, relY - mRefVect.y);
				break;
			case ANKLE_DRAG:
				ref = mHandles[TALUS_ANT].getDisplayPoint();
				relX = hitX - ref.x;
				relY = hitY - ref.y;
				moveAnkle(relX - mRefVect.x, relY - mRefVect.y);
				break;
			default:
				// NOOP
				break;
		}
	}

	/**
	 * Clear dragging (no mouse up)
	 *
	 * @param shiftDown  true if shift key is down
	 */
	@Override
	protected void clearBodyDrag(boolean shiftDown) {
		// Only the component is cleared here; the inherited drag state is left to the superclass.
		mDraggingComponent = NO_DRAG;
	}

	/**
	 * End dragging. Clear drag state.
	 *
	 * @param shiftDown  true if shift key is down
	 */
	@Override
	protected void endBodyDrag(boolean shiftDown) {
		mDraggingComponent = NO_DRAG;
	}

	/**
	 * Calculate bounds for each component of the figure.
	 */
	private void calcHeadBounds() {
		// Femoral head circle
		UCircle circ = new UCircle(mHandles[FEM_HEAD_A].getDisplayPoint(), mHandles[FEM_HEAD_B].getDisplayPoint(),
					mHandles[FEM_HEAD_C].getDisplayPoint());
		// Uses an ellipse filling the circle's bounding box, so the whole head disc, not just its
		// rim, starts a head drag.
		URectangle rect = circ.getBounds();
		Shape bounds = new Ellipse2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
		mHeadBounds = new Boundary(bounds);
	}
	
	private void calcFemKneeBounds() {
		// Femoral condyle line
		GeneralPath path = new GeneralPath();
		DPoint fca = mHandles[FEM_CONDYLE_ANT].getDisplayPoint();
		DPoint fcp = mHandles[FEM_CONDYLE_POST].getDisplayPoint();
		path.moveTo((float) fca.x, (float) fca.y);
		path.lineTo((float) fcp.x, (float) fcp.y);
		// A closed two-point path covers no area. The stroked outline added below is what gives
		// the line a width that can be hit.
		path.closePath();
		mKneeFemBounds = new Boundary(path);

		// And thicken
		GeneralPath bounds = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		// STROKE_FACTORY widens the line into a filled outline so clicks near it fall inside.
		bounds.append(STROKE_FACTORY.createStrokedShape(path), false);
		mKneeFemBounds.addPath(bounds);
	}
	
	private void calcTibKneeBounds() {
		// Tibial plateau line
		GeneralPath path = new GeneralPath();
		DPoint tca = mHandles[TIB_PLATEAU_ANT].getDisplayPoint();
		DPoint tcp = mHandles[TIB_PLATEAU_POST].getDisplayPoint();
		path.moveTo((float) tca.x, (float) tca.y);
		path.lineTo((float) tcp.x, (float) tcp.y);
		path.closePath();
		mKneeTibBounds = new Boundary(path);

		// And thicken
		GeneralPath bounds = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		bounds.append(STROKE_FACTORY.createStrokedShape(path), false);
		mKneeTibBounds.addPath(bounds);
	}

	private void calcAnkleBounds() {
		// Talus
		GeneralPath path = new GeneralPath();
		// Open polyline from the anterior guide point through both talus points to the posterior
		// guide point; only its stroked outline is kept.
		DPoint tag = mHandles[TALUS_GUIDE_ANT].getDisplayPoint();
		DPoint ta = mHandles[TALUS_ANT].getDisplayPoint();
		DPoint tp = mHandles[TALUS_POST].getDisplayPoint();
		DPoint tpg = mHandles[TALUS_GUIDE_POST].getDisplayPoint();

		path.moveTo((float) tag.x, (float) tag.y);
		path.lineTo((float) ta.x, (float) ta.y);
		path.lineTo((float) tp.x, (float) tp.y);
		path.lineTo((float) tpg.x, (float) tpg.y);

		mAnkleBounds = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		mAnkleBounds.append(STROKE_FACTORY.createStrokedShape(path), false);
	}

	private void calcOtherBounds() {
		// Support handles
		GeneralPath path = new GeneralPath();
		// Covers the femoral and tibial axis lines, the parts of the figure not covered by the
		// other four regions.
		DPoint ch = mHandles[CENTER_HEAD].getDisplayPoint();
		DPoint ckf = mHandles[CENTER_KNEE_FEM].getDisplayPoint();
		DPoint ckt = mHandles[CENTER_KNEE_TIB].getDisplayPoint();
		DPoint ca = mHandles[CENTER_ANKLE].getDisplayPoint();

		path.moveTo((float) ch.x, (float) ch.y);
		path.lineTo((float) ckf.x, (float) ckf.y);
		// Starts a new subpath, so the femoral and tibial axes stay two separate segments rather
		// than one line joined across the knee.
		path.moveTo((float) ckt.x, (float) ckt.y);
		path.lineTo((float) ca.x, (float) ca.y);

		// And thicken
		GeneralPath bounds = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		bounds.append(STROKE_FACTORY.createStrokedShape(path), false);
		mOtherBounds = new Boundary(bounds);
	}

	private void moveHead(double dX, double dY) {
		// Moves handles 0 to 2, the three femoral head rim points. The head centre then follows on
		// the next setDerived.
		for (int i = 0; i <= 2; i++) {
			double newX = mHandles[i].getDisplayPoint().x + dX;
			double newY = mHandles[i].getDisplayPoint().y + dY;
			mHandles[i].setDisplayPoint(newX, newY);
		}
	}

	private void moveFemKnee(double dX, double dY) {
		// Each move helper shifts both handles of its pair by the same display delta, which keeps
		// the line's length and angle.
		for (int i = FEM_CONDYLE_ANT; i <= FEM_CONDYLE_POST; i++) {
			DPoint ref = mHandles[i].getDisplayPoint();
			mHandles[i].setDisplayPoint(ref.x + dX, ref.y + dY);
		}
	}

	private void moveTibKnee(double dX, double dY) {
		for (int i = TIB_PLATEAU_ANT; i <= TIB_PLATEAU_POST; i++) {
			DPoint ref = mHandles[i].getDisplayPoint();
			mHandles[i].setDisplayPoint(ref.x + dX, ref.y + dY);
		}
	}

	private void moveAnkle(double dX, double dY) {
		for (int i = TALUS_ANT; i <= TALUS_POST; i++) {
			DPoint ref = mHandles[i].getDisplayPoint();
			mHandles[i].setDisplayPoint(ref.x + dX, ref.y + dY);
		}
	}

	//----------------------------------------
	// Private methods
	//----------------------------------------
	private void addFigures() {
		// The head circle is centred on the calculated head centre, and FEM_HEAD_A gives its edge.
		mFigureList.addFigure(new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, CENTER_HEAD, FEM_HEAD_A));
		// Dashed line from head centre to ankle centre, spanning the whole limb.
		addLineFig(CENTER_HEAD, CENTER_ANKLE, Figure.DASHED_STYLE, null, 1.0f);
		// The three angle meters share the vertices and arms of the PDFA, PPTA and ADTA
		// calculations in setDerived, so the drawn arcs match the stored values.
		mFigureList.addFigure(new AngleMeterFigure(CENTER_HEAD, CENTER_KNEE_FEM, FEM_CONDYLE_POST,
									mResBundle.getString("PDFA_tip")));
		mFigureList.addFigure(new AngleMeterFigure(CENTER_ANKLE, CENTER_KNEE_TIB, TIB_PLATEAU_POST,
									mResBundle.getString("PPTA_tip")));
		mFigureList.addFigure(new AngleMeterFigure(CENTER_KNEE_TIB, CENTER_ANKLE, TALUS_ANT,
									mResBundle.getString("ADTA_tip")));

		addLineFig(FEM_CONDYLE_ANT, FEM_CONDYLE_POST, Figure.STANDARD_STYLE, null, 1.0f);
		addLineFig(TIB_PLATEAU_ANT, TIB_PLATEAU_POST, Figure.STANDARD_STYLE, null, 1.0f);
		addLineFig(TALUS_ANT, TALUS_POST, Figure.STANDARD_STYLE, null, 1.0f);
		addLineFig(TALUS_ANT, TALUS_GUIDE_ANT, Figure.GUIDE_LINE_STYLE, null, 1.0f);
		addLineFig(TALUS_POST, TALUS_GUIDE_POST, Figure.GUIDE_LINE_STYLE, null, 1.0f);		
		addLineFig(CENTER_HEAD, CENTER_KNEE_FEM, Figure.STANDARD_STYLE, null, 1.0f);
		addLineFig(CENTER_KNEE_TIB, CENTER_ANKLE, Figure.STANDARD_STYLE, null, 1.0f);
	}

	/**
	 * A null colour keeps the figure's default colour and ignores the transparency; every shown
	 * caller passes null.
	 */
	private void addLineFig(int h1, int h2, int style, Color color, float transparency) {
		Figure fig = new LineFigure(h1, h2, style);
		if (color != null) {
			fig.setColor(color);
			fig.setStrokeTransparency(transparency);
		}
		mFigureList.addFigure(fig);
	}

	/**
	 * Maps each user-placed handle to its key-point name for the current side, as set by
	 * mMeasuringLeft.
	 */
	private String getKeyPoint(int handle) {
		switch (handle) {
			case FEM_HEAD_A:
				return (mMeasuringLeft ? "LegOstHeadLatALeft" : "LegOstHeadLatARight");
			case FEM_HEAD_B:
				return (mMeasuringLeft ? "LegOstHeadLatBLeft" : "LegOstHeadLatBRight");
			case FEM_HEAD_C:
				return (mMeasuringLeft ? "LegOstHeadLatCLeft" : "LegOstHeadLatCRight");
			case FEM_CONDYLE_ANT:
				return (mMeasuringLeft ? "LegOstFemCondLatAntLeft" : "LegOstFemCondLatAntRight");
			case FEM_CONDYLE_POST:
				return (mMeasuringLeft ? "LegOstFemCondLatPostLeft" : "LegOstFemCondLatPostRight");
			case TIB_PLATEAU_ANT:
				return (mMeasuringLeft ? "LegOstTibCondLatAntLeft" : "LegOstTibCondLatAntRight");
			case TIB_PLATEAU_POST:
				return (mMeasuringLeft ? "LegOstTibCondLatPostLeft" : "LegOstTibCondLatPostRight");
			case TALUS_ANT:
				return (mMeasuringLeft ? "LegOstTalusLatAntLeft" : "LegOstTalusLatAntRight");
			case TALUS_POST:
				return (mMeasuringLeft ? "LegOstTalusLatPostLeft" : "LegOstTalusLatPostRight");
			default: {
				// Calculated handles 9 to 14, or any other index, have no key point and end up
				// here.
				throw new IllegalArgumentException("Unsupported handle number");
			}
		}
	}
}
