/*
 * Places ten landmark handles on a full-leg image and derives the leg's joint centres, guide
 * points and angle and distance measurements from them. The ten landmarks are the three femoral
 * head points, the greater trochanter, the femoral condyles, the tibial plateau points and the
 * talus points, each bound to a key point for the side being measured. buildHandlesList creates
 * all 24 handles in mHandles and the figures that draw them. setDerived then repositions the
 * derived handles from the landmarks, recomputes the cached results and rebuilds the hit regions.
 * updateWizardMeasurements and updateBounds both run setDerived first, so what they publish
 * matches the current handles. Body drags use mDraggingComponent and mRefVect: startBodyDrag picks
 * a handle group from the hit regions, and continueBodyDrag translates that group.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.dranora.display.api.Scaling;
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
import com.dranora.ortho.figure.DistanceMeterFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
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
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.util.OVMath;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

/**
 * Inherits mHandles, mFigureList, mDragState and STROKE_FACTORY from DeformityWizard; the index
 * constants below address the slots of mHandles.
 */
public class FullLegMADWizard extends DeformityWizard {
	/**
	 * One bundle shared by all instances; it supplies the wizard's localized name, the measurement
	 * display names and the angle-meter tooltips.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle
			.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");
	/**
	 * Returned by toString and used as the bundle key for the localized name passed to the
	 * superclass.
	 */
	private static final String WIZARD_NAME = "Full_Leg_MAD_Wizard";
	private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

	/**
	 * Indices 0 to 9 are user-placed landmarks bound to key points, 10 to 23 are positioned by
	 * setDerived, and HANDLE_COUNT sizes the handle array. The loops in updateFigureFlip and the
	 * move methods rely on contiguous ranges: FEM_HEAD_A..FEM_HEAD_C,
	 * FEM_HEAD_A..GREATER_TROCHANTER, FEM_CONDYLE_MED..TIB_PLATEAU_LAT, TALUS_LAT..TALUS_MED and
	 * 0..TALUS_MED. Renumbering would silently change what those loops move or rebind.
	 */
	public static final int FEM_HEAD_A = 0, FEM_HEAD_B = 1, FEM_HEAD_C = 2, GREATER_TROCHANTER = 3,
			FEM_CONDYLE_MED = 4, FEM_CONDYLE_LAT = 5, TIB_PLATEAU_MED = 6, TIB_PLATEAU_LAT = 7, TALUS_LAT = 8,
			TALUS_MED = 9,

			TROCH_EXTENSION = 10, PROX_ANATOMICAL_AXIS = 11, KNEE_MECH_CENTER = 12,

			FEM_CONDYLE_MED_GUIDE = 13, FEM_CONDYLE_LAT_GUIDE = 14, TIB_PLATEAU_MED_GUIDE = 15,
			TIB_PLATEAU_LAT_GUIDE = 16, MAD_LABEL = 17,

			CENTER_HEAD = 18, CENTER_KNEE_FEM_MECH = 19, CENTER_KNEE_TIB_MECH = 20, CENTER_ANKLE = 21,

			TALUS_GUIDE_MED = 22, TALUS_GUIDE_LAT = 23, HANDLE_COUNT = 24;

	/**
	 * Values held in mDraggingComponent; each non-zero code names the handle group that a body
	 * drag translates.
	 */
	public static final int NO_DRAG = 0, HEAD_DRAG = 1, PROX_FEM_DRAG = 2, KNEE_DRAG = 3, ANKLE_DRAG = 4;

	/**
	 * Set by buildHandlesList and updateFigureFlip before any getKeyPoint call, because
	 * getKeyPoint chooses between the left and right key-point names from it.
	 */
	private boolean mMeasuringLeft; // side we are in
	/**
	 * NaN marks the offset as not yet set; the first setDerived run replaces it with 10.0.
	 */
	protected double mAnatomicKneeCenterOffsetMM = Double.NaN;

	/**
	 * Results cached by setDerived. Angles are in radians and mMAD is in user units;
	 * updateWizardMeasurements converts both only when publishing.
	 */
	private transient double mM_LPFA;
	private transient double mM_LDFA;
	private transient double mJLCA;
	private transient double mMAD;
	private transient double mMPTA;
	private transient double mLDTA;

	/**
	 * Hit regions in display coordinates, rebuilt on every setDerived run. They stay null until
	 * setDerived has run once, and startBodyDrag dereferences the first four.
	 */
	private transient Boundary mHeadBounds;
	private transient Boundary mProxFemBounds;
	private transient Boundary mKneeBounds;
	private transient GeneralPath mAnkleBounds;
	private transient Boundary mOtherBounds;

	/**
	 * Reset to NO_DRAG by clearBodyDrag and endBodyDrag, so a new press can start a fresh drag.
	 */
	protected transient int mDraggingComponent = NO_DRAG;
	/**
	 * Display-space offset from the press point to the dragged group's reference handle. The
	 * no-argument constructor leaves it null; restoreToAction creates it again because it is
	 * transient.
	 */
	protected transient DPoint mRefVect;

	public FullLegMADWizard(TemplatingView view, int relativeHandleNo, MeasurementLaterality laterality) {
		super(WIZARD_I18N_NAME, view, HANDLE_COUNT, relativeHandleNo, laterality);
		mRefVect = new DPoint();
	}

	/**
	 * Builds only the named shell; the handles and mRefVect are not created here.
	 */
	public FullLegMADWizard() {
		super(WIZARD_I18N_NAME);
	}

	@Override
	public String toString() {
		return WIZARD_NAME;
	}

	@Override
	protected int getArchiveKey() {
		return DEFORMITY_WIZ_FULL_LEG_MAD_ARC;
	}

	/**
	 * mRefVect and the figure list are rebuilt before the superclass restore runs.
	 */
	@Override
	public void restoreToAction(Object view) {
		mRefVect = new DPoint();
		addFigures();

		super.restoreToAction(view);
	}

	@Override
	public BodyAxis[] getAppropriateAxis() {
		return BodyAxis.SAGITTAL.getSingletonArray();
	}

	/**
	 * The procedures, workflow stage, life stage, body area and laterality returned by these
	 * methods define where this wizard is offered.
	 */
	@Override
	public Procedure[] getAppropriateProcedures() {
		return (new Procedure[] { PlanningActivity.PLANNING_DEFORMITY_LIMB, TemplatingActivity.ADULT_OSTEOTOMY,
				TemplatingActivity.CHILD_OSTEOTOMY, TemplatingActivity.INFANT_OSTEOTOMY,
				TemplatingActivity.MISCELLANEOUS_DEFORMITY_PROCEDURE });
	}

	@Override
	protected WorkflowStage[] getAppropriateWorkflowStages() {
		return WorkflowStage.PLANNING.getSingletonArray();
	}

	@Override
	protected LifeStage[] getAppropriateLifeStages() {
		return LifeStage.ALL.getSingletonArray();
	}

	@Override
	protected BodyArea[] getAppropriateBodyArea() {
		return BodyArea.FULL_LEG.getSingletonArray();
	}

	/**
	 * Returning false keeps the wizard out of manual addition.
	 */
	@Override
	public boolean canBeAddedManually() {
		return false;
	}

	@Override
	public MeasurementLaterality[] getAppropriateLaterality() {
		return MeasurementLaterality.LEFT_AND_RIGHT;
	}

	/**
	 * Recomputes everything, then publishes the results. MAD goes from user units to millimetres
	 * through the view's scaling, and the angles go from radians to degrees; the final argument is
	 * the units code passed straight on. Nothing happens without a view.
	 */
	@Override
	public void updateWizardMeasurements() {
		TemplatingView view = getView();
		if (view != null) {
			setDerived();
			updateMeasurement(StaticMeasurementKey.FULL_LEG_OST_MAD_MKEY, "MAD_range", view.getScaling().usrToMm(mMAD),
					1);

			updateMeasurement(StaticMeasurementKey.FULL_LEG_OST_M_LPFA_MKEY, "LEG_mLPFA_range",
					Math.toDegrees(mM_LPFA), 3);
			updateMeasurement(StaticMeasurementKey.FULL_LEG_OST_M_LDFA_MKEY, "LEG_mLDFA_range",
					Math.toDegrees(mM_LDFA), 3);
			updateMeasurement(StaticMeasurementKey.FULL_LEG_OST_MPTA_MAD_MKEY, "MPTA_MAD_range", Math.toDegrees(mMPTA),
					3);
			updateMeasurement(StaticMeasurementKey.FULL_LEG_OST_LDTA_MAD_MKEY, "LDTA_MAD_range", Math.toDegrees(mLDTA),
					3);

			Measurements m = view.getMeasurements();
			MeasurementLaterality lat = getLaterality();
			// Only one of the two JLCA keys exists at a time: the other is removed first, so a
			// sign change swaps the entry instead of leaving both.
			if (mJLCA >= 0) { // Non-negative JLCA is valgus, negative is varus
				m.removeMeasurement(StaticMeasurementKey.FULL_LEG_OST_JLCA_VARUS_MKEY, lat, view);
				updateMeasurement(StaticMeasurementKey.FULL_LEG_OST_JLCA_VALGUS_MKEY, "JLCA_Valgus_range",
						Math.toDegrees(mJLCA), 3);
			} else {
				m.removeMeasurement(StaticMeasurementKey.FULL_LEG_OST_JLCA_VALGUS_MKEY, lat, view);
				// Varus is published as a positive magnitude; for example, mJLCA = -0.05 rad
				// removes the valgus entry and adds a varus entry of about 2.86 degrees.
				updateMeasurement(StaticMeasurementKey.FULL_LEG_OST_JLCA_VARUS_MKEY, "JLCA_Varus_range",
						Math.toDegrees(-mJLCA), 3);
			}
		}
	}

	@Override
	public final HelpContext getHelpContext() {
		return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS, HelpContextSectionID.OSTEOTOMY_MAD);
	}

	/**
	 * Looks up the display name under nameKey and adds or updates the entry for the current
	 * laterality. It needs a non-null view, which its only caller checks first.
	 */
	protected void updateMeasurement(MeasurementKey key, String nameKey, double val, int units) {
		TemplatingView view = getView();
		Measurements m = view.getMeasurements();
		MeasurementLaterality lat = getLaterality();
		String angleString = mResBundle.getString(nameKey);
		m.addMeasurement(key, lat, view, angleString, val, uncalSpace(), units);
	}

	/**
	 * Both branches build the same landmark handles. The side difference comes only through
	 * mMeasuringLeft, which getKeyPoint reads, so that field is assigned before any handle is
	 * created.
	 */
	@Override
	protected void buildHandlesList(boolean beLeftSide) {
		mMeasuringLeft = beLeftSide;
		if (beLeftSide) {
			mHandles[0] = new Handle(getDrawingModel(), getKeyPoint(0));

			mHandles[1] = new Handle(getDrawingModel(), getKeyPoint(1));
			mHandles[2] = new Handle(getDrawingModel(), getKeyPoint(2));
			mHandles[3] = new Handle(getDrawingModel(), getKeyPoint(3));
			mHandles[4] = new Handle(getDrawingModel(), getKeyPoint(4));
			mHandles[5] = new Handle(getDrawingModel(), getKeyPoint(5));
			mHandles[6] = new Handle(getDrawingModel(), getKeyPoint(6));
			mHandles[7] = new Handle(getDrawingModel(), getKeyPoint(7));
			mHandles[9] = new Handle(getDrawingModel(), getKeyPoint(9));
			mHandles[8] = new Handle(getDrawingModel(), getKeyPoint(8));
		} else {
			mHandles[0] = new Handle(getDrawingModel(), getKeyPoint(0));

			mHandles[1] = new Handle(getDrawingModel(), getKeyPoint(1));
			mHandles[2] = new Handle(getDrawingModel(), getKeyPoint(2));
			mHandles[3] = new Handle(getDrawingModel(), getKeyPoint(3));
			mHandles[4] = new Handle(getDrawingModel(), getKeyPoint(4));
			mHandles[5] = new Handle(getDrawingModel(), getKeyPoint(5));
			mHandles[6] = new Handle(getDrawingModel(), getKeyPoint(6));
			mHandles[7] = new Handle(getDrawingModel(), getKeyPoint(7));
			mHandles[9] = new Handle(getDrawingModel(), getKeyPoint(9));
			mHandles[8] = new Handle(getDrawingModel(), getKeyPoint(8));
		}
		// Each landmark handle is bound to its key point but set not to respond to it.
		mHandles[0].setRespondToKeyPoint(false);
		mHandles[1].setRespondToKeyPoint(false);
		mHandles[2].setRespondToKeyPoint(false);
		mHandles[3].setRespondToKeyPoint(false);
		mHandles[4].setRespondToKeyPoint(false);
		mHandles[5].setRespondToKeyPoint(false);
		mHandles[6].setRespondToKeyPoint(false);
		mHandles[7].setRespondToKeyPoint(false);
		mHandles[9].setRespondToKeyPoint(false);
		mHandles[8].setRespondToKeyPoint(false);

		// Only the greater trochanter handle uses the periscope display style.
		mHandles[3].setDisplayStyle(Handle.PERISCOPE_STYLE);

		// Derived handles get no key point; their positions are written by every setDerived run.
		mHandles[TROCH_EXTENSION] = new Handle(getDrawingModel());
		mHandles[PROX_ANATOMICAL_AXIS] = new Handle(getDrawingModel());
		mHandles[KNEE_MECH_CENTER] = new Handle(getDrawingModel());

		mHandles[FEM_CONDYLE_MED_GUIDE] = new Handle(getDrawingModel());
		mHandles[FEM_CONDYLE_LAT_GUIDE] = new Handle(getDrawingModel());
		mHandles[TIB_PLATEAU_MED_GUIDE] = new Handle(getDrawingModel());
		mHandles[TIB_PLATEAU_LAT_GUIDE] = new Handle(getDrawingModel());
		mHandles[MAD_LABEL] = new Handle(getDrawingModel());

		mHandles[CENTER_HEAD] = new Handle(getDrawingModel());
		mHandles[CENTER_KNEE_FEM_MECH] = new Handle(getDrawingModel());
		mHandles[CENTER_KNEE_TIB_MECH] = new Handle(getDrawingModel());
		mHandles[CENTER_ANKLE] = new Handle(getDrawingModel());

		mHandles[TALUS_GUIDE_MED] = new Handle(getDrawingModel());
		mHandles[TALUS_GUIDE_LAT] = new Handle(getDrawingModel());

		// Guide, axis-end, knee-projection and label handles are hidden. They still act as
		// endpoints for line, distance and boundary geometry.
		mHandles[TROCH_EXTENSION].setVisible(false);
		mHandles[PROX_ANATOMICAL_AXIS].setVisible(false);
		mHandles[KNEE_MECH_CENTER].setVisible(false);

		mHandles[FEM_CONDYLE_MED_GUIDE].setVisible(false);
		mHandles[FEM_CONDYLE_LAT_GUIDE].setVisible(false);
		mHandles[TIB_PLATEAU_MED_GUIDE].setVisible(false);
		mHandles[TIB_PLATEAU_LAT_GUIDE].setVisible(false);
		mHandles[MAD_LABEL].setVisible(false);

		mHandles[TALUS_GUIDE_MED].setVisible(false);
		mHandles[TALUS_GUIDE_LAT].setVisible(false);

		// The four joint centres stay visible as cross-hairs but cannot be dragged, because
		// setDerived overwrites them from the landmarks.
		mHandles[CENTER_HEAD].setInteractive(false);
		mHandles[CENTER_KNEE_FEM_MECH].setInteractive(false);
		mHandles[CENTER_KNEE_TIB_MECH].setInteractive(false);
		mHandles[CENTER_ANKLE].setInteractive(false);

		mHandles[CENTER_HEAD].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
		mHandles[CENTER_KNEE_FEM_MECH].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
		mHandles[CENTER_KNEE_TIB_MECH].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
		mHandles[CENTER_ANKLE].setDisplayStyle(Handle.CROSS_HAIR_STYLE);

		addFigures();

		// Handles 0 to 9, the landmarks, are passed to the inherited initial-visibility rule.
		enforceInitialVisibility(0, 9);
	}

	/**
	 * Does nothing until a drawing model exists. All geometry below is in user coordinates, and cm
	 * is 10 mm converted through the view's scaling, so guide lengths stay physical across images.
	 */
	@Override
	protected void setDerived() {
		if (getDrawingModel() != null) {
			Scaling scale = getView().getScaling();
			final double cm = scale.mmToUsr(10.0);

			if (Double.isNaN(mAnatomicKneeCenterOffsetMM)) {
				mAnatomicKneeCenterOffsetMM = 10.0;
			}

			// Positioning of Handles we own....
			UCircle headCirc = new UCircle(mHandles[FEM_HEAD_A].getUserPoint(), mHandles[FEM_HEAD_B].getUserPoint(),
					mHandles[FEM_HEAD_C].getUserPoint());
			UPoint head = headCirc.getCenter();
			UPoint femCondLat = mHandles[FEM_CONDYLE_LAT].getUserPoint();
			UPoint femCondMed = mHandles[FEM_CONDYLE_MED].getUserPoint();

			UPoint tibPlatLat = mHandles[TIB_PLATEAU_LAT].getUserPoint();
			UPoint tibPlatMed = mHandles[TIB_PLATEAU_MED].getUserPoint();
			// The femoral and tibial knee centres and the ankle centre are the midpoints of their
			// two landmark handles.
			UPoint kneeFem = Geometry.midPoint(femCondMed, femCondLat);
			UPoint kneeTib = Geometry.midPoint(tibPlatMed, tibPlatLat);
			UPoint talusLat = mHandles[TALUS_LAT].getUserPoint();
			UPoint talusMed = mHandles[TALUS_MED].getUserPoint();
			UPoint ankle = Geometry.midPoint(talusLat, talusMed);

			// Joint centres are the midpoints of their landmark handles
			mHandles[CENTER_HEAD].setUserPoint(head);
			mHandles[CENTER_KNEE_FEM_MECH].setUserPoint(kneeFem);
			mHandles[CENTER_KNEE_TIB_MECH].setUserPoint(kneeTib);
			mHandles[CENTER_ANKLE].setUserPoint(ankle);

			// Guide handles sit 2 cm from each joint line point, perpendicular to the
			// joint line.
			// First Femur.....
			ULine distFemJointLine = new ULine(femCondMed, femCondLat);
			double distFemShaftAngle;
			// The perpendicular's sign flips with the display side so the guides point the same
			// way anatomically on both legs. Femoral and proximal tibial guides use opposite signs,
			// so for parallel joint lines they extend to opposite sides, each up its own shaft.
			if (getDisplaySide() == Side.LEFT)
				distFemShaftAngle = distFemJointLine.getAngle() - Math.PI / 2;
			else
				distFemShaftAngle = distFemJointLine.getAngle() + Math.PI / 2;

			// Each guide gets a distance of -2 cm along the shaft angle, so it lies 2 cm from its
			// joint-line point on the side opposite that angle. For a joint line at angle 0 on the
			// left display side, the femoral angle is -π/2.
			mHandles[FEM_CONDYLE_MED_GUIDE]
					.setUserPoint(Geometry.getPolarPoint(femCondMed, distFemShaftAngle, -cm * 2.0));
			mHandles[FEM_CONDYLE_LAT_GUIDE]
					.setUserPoint(Geometry.getPolarPoint(femCondLat, distFemShaftAngle, -cm * 2.0));

			// Secondly Proximal Tibia...
			ULine proxTibJointLine = new ULine(tibPlatMed, tibPlatLat);
			double proxTibShaftAngle;
			if (getDisplaySide() == Side.LEFT)
				proxTibShaftAngle = proxTibJointLine.getAngle() + Math.PI / 2;
			else
				proxTibShaftAngle = proxTibJointLine.getAngle() - Math.PI / 2;

			mHandles[TIB_PLATEAU_MED_GUIDE].setUserPoint(Geometry.getPolarPoint(tibPlatMed, proxTibShaftAngle, -cm
					* 2.0));
			mHandles[TIB_PLATEAU_LAT_GUIDE].setUserPoint(Geometry.getPolarPoint(tibPlatLat, proxTibShaftAngle, -cm
					* 2.0));

			// Finally Distal Tibia, from the talus handles; its shaft lies above the ankle, as the
			// femoral shaft lies above the knee, so these guides take the femoral sign.
			ULine ankleJointLine = new ULine(talusMed, talusLat);
			double distTibShaftAngle;
			if (getDisplaySide() == Side.LEFT)
				distTibShaftAngle = ankleJointLine.getAngle() - Math.PI / 2;
			else
				distTibShaftAngle = ankleJointLine.getAngle() + Math.PI / 2;

			mHandles[TALUS_GUIDE_MED].setUserPoint(Geometry.getPolarPoint(talusMed,
					distTibShaftAngle, -cm * 2.0));
			mHandles[TALUS_GUIDE_LAT].setUserPoint(Geometry.getPolarPoint(talusLat,
					distTibShaftAngle, -cm * 2.0));

			// The guard skips the trochanter geometry when the trochanter sits on the head centre,
			// where the head-to-trochanter direction is undefined. In that case TROCH_EXTENSION
			// and PROX_ANATOMICAL_AXIS keep their last positions.
			UPoint troch = mHandles[GREATER_TROCHANTER].getUserPoint();
			if (!troch.isCloseTo(head)) {
				// The extension point lies 2 cm beyond the trochanter, continuing the line from
				// the head centre.
				UPoint trochExt = Geometry.getPolarPoint(troch, Geometry.angle(head, troch), cm * 2.0);
				mHandles[TROCH_EXTENSION].setUserPoint(trochExt);

				// The anatomical-axis end runs from the trochanter, perpendicular to the
				// head-trochanter line, for 0.9 of the head-to-knee distance; a 400-unit femur
				// gives a 360-unit axis. The side of the perpendicular follows the display side.
				double axisLen = head.distance(kneeFem) * 0.9;
				UPoint anatAxisEnd;
				if (getDisplaySide() == Side.LEFT)
					anatAxisEnd = troch.polarPoint(head.angle(troch) - Math.PI / 2, axisLen); // L
				else
					anatAxisEnd = troch.polarPoint(head.angle(troch) + Math.PI / 2, axisLen); // R
				mHandles[PROX_ANATOMICAL_AXIS].setUserPoint(anatAxisEnd);
			}

			// Knee mechanical centre: tibial knee centre projected onto the mechanical axis
			ULine mechAxis = new ULine(head, ankle);
			// Projects the tibial knee centre onto the head-to-ankle line. For example, head
			// (0,0), ankle (0,800) and kneeTib (12,400) give kneeMech (0,400), and mMAD below
			// becomes 12 user units.
			UPoint kneeMech = mechAxis.closestPoint(kneeTib);
			mHandles[KNEE_MECH_CENTER].setUserPoint(kneeMech);

			// Finally MAD Label handle calc.
			double r = Math.max(tibPlatLat.distance(femCondMed), tibPlatLat.distance(tibPlatMed))
					+ scale.pixToUsr(25.0);
			double labelPositionAng = tibPlatLat.angle(tibPlatMed);
			mHandles[MAD_LABEL].setUserPoint(Geometry.getPolarPoint(tibPlatLat, labelPositionAng, r));

			// If neck-shaft error angle of opposite sign to neck-shaft angle then negate
			// the error angle...
			double errAng = Geometry.clockwiseAngle(ankle, head, kneeFem);
			double neckAng = Geometry.clockwiseAngle(kneeFem, head, troch);
			if (OVMath.signum(errAng) != OVMath.signum(neckAng))
				errAng = -errAng;

			// ...Derived Measurements finally calculated here..
			mM_LPFA = getAngle(troch, head, kneeFem);
			mM_LDFA = getAngle(head, kneeFem, femCondLat);

			ULine femKneeLine = new ULine(femCondMed, femCondLat);
			ULine tibKneeLine = new ULine(tibPlatMed, tibPlatLat);
			// Parallel joint lines give 0 directly. Otherwise the normalised difference of the
			// line angles is negated for left laterality, so its sign means the same on both legs;
			// updateWizardMeasurements uses that sign to choose between valgus and varus.
			if (femKneeLine.isParallelTo(tibKneeLine)) {
				mJLCA = 0.0;
			} else {
				mJLCA = Geometry.normaliseAngle(femKneeLine.getAngle() - tibKneeLine.getAngle());
				if (getLaterality() == MeasurementLaterality.LEFT)
					mJLCA = -mJLCA;
			}

			// mMAD is the distance from the tibial knee centre to its projection, so it is never
			// negative and carries no side.
			mMAD = Geometry.distance(kneeTib, kneeMech);
			mMPTA = getAngle(tibPlatMed, kneeTib, ankle);
			mLDTA = getAngle(kneeTib, ankle, talusLat);

			// Calculate the boundaries
			calcProxFemBounds();
			calcHeadBounds();
			calcKneeBounds();
			calcAnkleBounds();
			calcOtherBounds();
		}
	}

	/**
	 * Returns 0 instead of propagating IdenticalPointsException, for example when two landmarks
	 * are dropped on the same spot, so a measurement pass still completes.
	 */
	private double getAngle(UPoint point1, UPoint point2, UPoint point3) {
		try {
			return Geometry.angle(point1, point2, point3);
		} catch (IdenticalPointsException ex) {
			return 0.0;
		}
	}

	/**
	 * Recomputes the derived state first, so the union of the five regions matches the current
	 * handle positions.
	 */
	@Override
	protected Boundary updateBounds() {
		setDerived();

		Boundary bounds = new Boundary();
		bounds.addBoundary(mHeadBounds);
		bounds.addBoundary(mProxFemBounds);
		bounds.addBoundary(mKneeBounds);
		bounds.addPath(mAnkleBounds);
		bounds.addBoundary(mOtherBounds);

		return bounds;
	}

	/**
	 * Rebinds only the landmark handles 0 to 9 to the other side's key points; getKeyPoint throws
	 * for any higher index. mMeasuringLeft is assigned first because getKeyPoint reads it.
	 */
	@Override
	protected void updateFigureFlip(boolean beLeftSide) {
		mMeasuringLeft = beLeftSide;
		// Key-point handles take the key points of the new side.
		for (int hNum = 0; hNum <= TALUS_MED; hNum++) {
			mHandles[hNum].changeKeyPoint(getKeyPoint(hNum));
		}
	}

	/**
	 * A drag starts only when none is in progress. Regions are tested in the order head, proximal
	 * femur, knee, ankle, so a press where regions overlap goes to the first match. mOtherBounds
	 * is not tested: a press there or outside every region sets the inherited mDragState to 1 and
	 * starts no group drag. The offset recorded here is from the group's reference handle.
	 */
	@Override
	protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY) {
		if (mDraggingComponent == NO_DRAG) {
			if (mHeadBounds.contains(hitX, hitY)) {
				mDraggingComponent = HEAD_DRAG;
				mRefVect.x = hitX - mHandles[FEM_HEAD_A].getDisplayPoint().x;
				mRefVect.y = hitY - mHandles[FEM_HEAD_A].getDisplayPoint().y;
			} else if (mProxFemBounds.contains(hitX, hitY)) {
				mDraggingComponent = PROX_FEM_DRAG;
				mRefVect.x = hitX - mHandles[GREATER_TROCHANTER].getDisplayPoint().x;
				mRefVect.y = hitY - mHandles[GREATER_TROCHANTER].getDisplayPoint().y;
			} else if (mKneeBounds.contains(hitX, hitY)) {
				mDraggingComponent = KNEE_DRAG;
				mRefVect.x = hitX - mHandles[FEM_CONDYLE_MED].getDisplayPoint().x;
				mRefVect.y = hitY - mHandles[FEM_CONDYLE_MED].getDisplayPoint().y;
			} else if (mAnkleBounds.contains(hitX, hitY)) {
				mDraggingComponent = ANKLE_DRAG;
				mRefVect.x = hitX - mHandles[TALUS_LAT].getDisplayPoint().x;
				mRefVect.y = hitY - mHandles[TALUS_LAT].getDisplayPoint().y;
			} else {
				mDragState = 1;
				mDraggingComponent = NO_DRAG;
			}
		}
	}

	/**
	 * Each call moves the group by the change in the offset between the pointer and the reference
	 * handle. With a press at (105,200) and FEM_HEAD_A at (100,190), mRefVect is (5,10). A pointer
	 * at (120,205) then gives (20,15) minus (5,10), a move of (15,5), which restores the original
	 * grab offset. The reference handle is read again on every call, so moves do not accumulate.
	 */
	@Override
	protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
		// Move the component picked in startBodyDrag
		setHasBeenManipulated(true);
		DPoint ref;
		double relX, relY;

		switch (mDraggingComponent) {
		case HEAD_DRAG:
			ref = mHandles[FEM_HEAD_A].getDisplayPoint();
			relX = hitX - ref.x;
			relY = hitY - ref.y;

			moveHead((relX - mRefVect.x), (relY - mRefVect.y));
			break;
		case PROX_FEM_DRAG:
			ref = mHandles[GREATER_TROCHANTER].getDisplayPoint();
			relX = hitX - ref.x;
			relY = hitY - ref.y;

			moveProxFem((relX - mRefVect.x), (relY - mRefVect.y));
			break;
		case KNEE_DRAG:
			ref = mHandles[FEM_CONDYLE_MED].getDisplayPoint();
			relX = hitX - ref.x;
			relY = hitY - ref.y;

			moveKnee((relX - mRefVect.x), (relY - mRefVect.y));
			break;
		case ANKLE_DRAG:
			ref = mHandles[TALUS_LAT].getDisplayPoint();
			relX = hitX - ref.x;
			relY = hitY - ref.y;

			moveAnkle((relX - mRefVect.x), (relY - mRefVect.y));
			break;

		case NO_DRAG:
		default:
			// do nothing
		}
	}

	@Override
	protected void clearBodyDrag(boolean shiftDown) {
		mDraggingComponent = NO_DRAG;
	}

	@Override
	protected void endBodyDrag(boolean shiftDown) {
		mDraggingComponent = NO_DRAG;
	}

	/**
	 * The head region is the ellipse filling the bounding box of the circle through the three head
	 * points, which is that circle's disc in display coordinates.
	 */
	private void calcHeadBounds() {
		UCircle circ = new UCircle(mHandles[FEM_HEAD_A].getDisplayPoint(), mHandles[FEM_HEAD_B].getDisplayPoint(),
				mHandles[FEM_HEAD_C].getDisplayPoint());
		URectangle rect = circ.getBounds();
		Shape bounds = new Ellipse2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
		mHeadBounds = new Boundary(bounds);
	}

	/**
	 * Built from an open head-to-trochanter segment with its stroked outline added, so presses
	 * near the segment hit it even though the segment itself has no area.
	 */
	private void calcProxFemBounds() {
		DPoint hd = mHandles[CENTER_HEAD].getDisplayPoint();
		DPoint tr = mHandles[GREATER_TROCHANTER].getDisplayPoint();
		GeneralPath path = new GeneralPath();
		path.moveTo((float) hd.x, (float) hd.y);
		path.lineTo((float) tr.x, (float) tr.y);
		mProxFemBounds = new Boundary(path);
		GeneralPath bounds = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		bounds.append(STROKE_FACTORY.createStrokedShape(path), false);
		mProxFemBounds.addPath(bounds);
	}

	/**
	 * The closed quadrilateral of the condyle and plateau points plus its stroked edge, so both
	 * the inside and a band around the outline count as hits.
	 */
	private void calcKneeBounds() {
		GeneralPath path = new GeneralPath();
		DPoint fcm = mHandles[FEM_CONDYLE_MED].getDisplayPoint();
		DPoint fcl = mHandles[FEM_CONDYLE_LAT].getDisplayPoint();
		DPoint tcm = mHandles[TIB_PLATEAU_MED].getDisplayPoint();
		DPoint tcl = mHandles[TIB_PLATEAU_LAT].getDisplayPoint();
		path.moveTo((float) fcm.x, (float) fcm.y);
		path.lineTo((float) fcl.x, (float) fcl.y);
		path.lineTo((float) tcl.x, (float) tcl.y);
		path.lineTo((float) tcm.x, (float) tcm.y);
		path.closePath();
		mKneeBounds = new Boundary(path);
		GeneralPath bounds = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		bounds.append(STROKE_FACTORY.createStrokedShape(path), false);
		mKneeBounds.addPath(bounds);
	}

	/**
	 * Only the stroked outline of the open guide-talus-talus-guide polyline is kept, so the hit
	 * area is a band along those three segments, not the space they enclose.
	 */
	private void calcAnkleBounds() {
		GeneralPath path = new GeneralPath();
		DPoint tlg = mHandles[TALUS_GUIDE_LAT].getDisplayPoint();
		DPoint tl = mHandles[TALUS_LAT].getDisplayPoint();
		DPoint tm = mHandles[TALUS_MED].getDisplayPoint();
		DPoint tmg = mHandles[TALUS_GUIDE_MED].getDisplayPoint();
		path.moveTo((float) tlg.x, (float) tlg.y);
		path.lineTo((float) tl.x, (float) tl.y);
		path.lineTo((float) tm.x, (float) tm.y);
		path.lineTo((float) tmg.x, (float) tmg.y);
		mAnkleBounds = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		mAnkleBounds.append(STROKE_FACTORY.createStrokedShape(path), false);
	}

	/**
	 * Covers the mechanical axis chain from the trochanter extension through the joint centres
	 * back to the head, the anatomical-axis line and a trochanter-to-knee segment, as a stroked
	 * outline only. It is used by updateBounds but not by drag hit testing.
	 */
	private void calcOtherBounds() {
		GeneralPath path = new GeneralPath();
		DPoint ch = mHandles[CENTER_HEAD].getDisplayPoint();
		DPoint ckf = mHandles[CENTER_KNEE_FEM_MECH].getDisplayPoint();
		DPoint ckt = mHandles[CENTER_KNEE_TIB_MECH].getDisplayPoint();
		DPoint ca = mHandles[CENTER_ANKLE].getDisplayPoint();
		DPoint gte = mHandles[TROCH_EXTENSION].getDisplayPoint();
		DPoint paa = mHandles[PROX_ANATOMICAL_AXIS].getDisplayPoint();
		DPoint gt = mHandles[GREATER_TROCHANTER].getDisplayPoint();
		DPoint kn = mHandles[CENTER_KNEE_FEM_MECH].getDisplayPoint();
		path.moveTo((float) gte.x, (float) gte.y);
		path.lineTo((float) ch.x, (float) ch.y);
		path.lineTo((float) ckf.x, (float) ckf.y);
		path.lineTo((float) ckt.x, (float) ckt.y);
		path.lineTo((float) ca.x, (float) ca.y);
		path.lineTo((float) ch.x, (float) ch.y);
		path.moveTo((float) gt.x, (float) gt.y);
		path.lineTo((float) paa.x, (float) paa.y);
		path.moveTo((float) gt.x, (float) gt.y);
		path.lineTo((float) kn.x, (float) kn.y);

		GeneralPath bounds = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		bounds.append(STROKE_FACTORY.createStrokedShape(path), false);
		mOtherBounds = new Boundary(bounds);
	}

	/**
	 * moveHead, moveProxFem, moveKnee and moveAnkle shift their landmark groups in display
	 * coordinates. Derived handles are not moved here; they follow on the next setDerived run.
	 */
	private void moveHead(double dX, double dY) {
		// Translate the three femoral head points together
		for (int i = FEM_HEAD_A; i <= FEM_HEAD_C; i++) {
			double newX = mHandles[i].getDisplayPoint().x + dX;
			double newY = mHandles[i].getDisplayPoint().y + dY;
			mHandles[i].setDisplayPoint(newX, newY);
		}
	}

	private void moveProxFem(double dX, double dY) {
		// Head points and greater trochanter move together
		for (int i = FEM_HEAD_A; i <= GREATER_TROCHANTER; i++) {
			DPoint ref = mHandles[i].getDisplayPoint();
			mHandles[i].setDisplayPoint(ref.x + dX, ref.y + dY);
		}
	}

	private void moveKnee(double dX, double dY) {
		// Femoral condyle and tibial plateau points move together
		for (int i = FEM_CONDYLE_MED; i <= TIB_PLATEAU_LAT; i++) {
			DPoint ref = mHandles[i].getDisplayPoint();
			mHandles[i].setDisplayPoint(ref.x + dX, ref.y + dY);
		}
	}

	private void moveAnkle(double dX, double dY) {
		// Both talus points move together
		for (int i = TALUS_LAT; i <= TALUS_MED; i++) {
			DPoint ref = mHandles[i].getDisplayPoint();
			mHandles[i].setDisplayPoint(ref.x + dX, ref.y + dY);
		}
	}

	/**
	 * Figures refer to handles by index, so they rely on the index constants above. Only the
	 * mechanical axis gets an explicit colour, red.
	 */
	private void addFigures() {
		// Mechanical axis
		addLineFig(CENTER_ANKLE, CENTER_HEAD, Figure.STANDARD_STYLE, Color.RED, 1.0f);

		addLineFig(TIB_PLATEAU_LAT, MAD_LABEL, Figure.GUIDE_LINE_STYLE, null, 0.6f);
		mFigureList.addFigure(new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, CENTER_HEAD, 0));

		mFigureList.addFigure(new AngleMeterFigure(GREATER_TROCHANTER, CENTER_HEAD, CENTER_KNEE_FEM_MECH, mResBundle
				.getString("LPFA_tip")));
		mFigureList.addFigure(new AngleMeterFigure(CENTER_HEAD, CENTER_KNEE_FEM_MECH, FEM_CONDYLE_LAT, mResBundle
				.getString("mLDFA_tip")));
		mFigureList.addFigure(new AngleMeterFigure(CENTER_ANKLE, CENTER_KNEE_TIB_MECH, TIB_PLATEAU_MED, mResBundle
				.getString("MPTA_tip")));
		mFigureList.addFigure(new AngleMeterFigure(CENTER_KNEE_TIB_MECH, CENTER_ANKLE, TALUS_LAT, mResBundle
				.getString("LDTA_tip")));
		mFigureList.addFigure(new DistanceMeterFigure(CENTER_KNEE_TIB_MECH, KNEE_MECH_CENTER, MAD_LABEL, mResBundle
				.getString("MAD_tip")));

		addLineFig(FEM_CONDYLE_MED, FEM_CONDYLE_LAT, Figure.STANDARD_STYLE, null, 1f);

		addLineFig(TIB_PLATEAU_MED, TIB_PLATEAU_LAT, Figure.STANDARD_STYLE, null, 1f);
		addLineFig(TALUS_LAT, TALUS_MED, Figure.STANDARD_STYLE, null, 1f);

		addLineFig(TALUS_MED, TALUS_GUIDE_MED, Figure.GUIDE_LINE_STYLE, null, 1f);
		addLineFig(TALUS_LAT, TALUS_GUIDE_LAT, Figure.GUIDE_LINE_STYLE, null, 1f);

		addLineFig(FEM_CONDYLE_MED, FEM_CONDYLE_MED_GUIDE, Figure.GUIDE_LINE_STYLE, null, 1f);
		addLineFig(FEM_CONDYLE_LAT, FEM_CONDYLE_LAT_GUIDE, Figure.GUIDE_LINE_STYLE, null, 1f);

		addLineFig(TIB_PLATEAU_MED, TIB_PLATEAU_MED_GUIDE, Figure.GUIDE_LINE_STYLE, null, 1f);
		addLineFig(TIB_PLATEAU_LAT, TIB_PLATEAU_LAT_GUIDE, Figure.GUIDE_LINE_STYLE, null, 1f);

		addLineFig(TROCH_EXTENSION, CENTER_HEAD, Figure.GUIDE_LINE_STYLE, null, 1f);

		addLineFig(GREATER_TROCHANTER, PROX_ANATOMICAL_AXIS, Figure.DASHED_STYLE, null, 0.7f);

		addLineFig(CENTER_HEAD, CENTER_KNEE_FEM_MECH, Figure.STANDARD_STYLE, null, 1f);
		addLineFig(CENTER_KNEE_TIB_MECH, CENTER_ANKLE, Figure.STANDARD_STYLE, null, 1f);
	}

	/**
	 * Colour and transparency are applied together, only when a colour is given.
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
	 * Maps a landmark index and mMeasuringLeft to that side's key-point name. Any index outside 0
	 * to 9 throws IllegalArgumentException, so derived handles can never be bound to key points.
	 */
	private String getKeyPoint(int handle) {
		switch (handle) {
		case FEM_HEAD_A:
			return mMeasuringLeft ? "LegOstHeadSagALeft" : "LegOstHeadSagARight";
		case FEM_HEAD_B:
			return mMeasuringLeft ? "LegOstHeadSagBLeft" : "LegOstHeadSagBRight";
		case FEM_HEAD_C:
			return mMeasuringLeft ? "LegOstHeadSagCLeft" : "LegOstHeadSagCRight";
		case GREATER_TROCHANTER:
			return mMeasuringLeft ? "LegOstTrochSagLeft" : "LegOstTrochSagRight";
		case FEM_CONDYLE_MED:
			return mMeasuringLeft ? "LegOstFemCondSagMedLeft" : "LegOstFemCondSagMedRight";
		case FEM_CONDYLE_LAT:
			return mMeasuringLeft ? "LegOstFemCondSagLatLeft" : "LegOstFemCondSagLatRight";
		case TIB_PLATEAU_MED:
			return mMeasuringLeft ? "LegOstTibCondSagMedLeft" : "LegOstTibCondSagMedRight";
		case TIB_PLATEAU_LAT:
			return mMeasuringLeft ? "LegOstTibCondSagLatLeft" : "LegOstTibCondSagLatRight";
		case TALUS_LAT:
			return mMeasuringLeft ? "LegOstTalusSagLatLeft" : "LegOstTalusSagLatRight";
		case TALUS_MED:
			return mMeasuringLeft ? "LegOstTalusSagMedLeft" : "LegOstTalusSagMedRight";
		}

		throw new IllegalArgumentException("Unsupported handle number");
	}
}
