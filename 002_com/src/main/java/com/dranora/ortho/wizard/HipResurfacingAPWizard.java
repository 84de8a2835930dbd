/*
 * Places and edits an AP hip-resurfacing overlay on a templating view, in which six handles are
 * bound to side-specific key points and six more are computed from them. setDerived fits a circle
 * through the three acetabular handles to get the center of rotation and a point opposite the
 * first. It then builds two dashed guide lines parallel to the center-to-lateral-cortex axis and
 * refreshes the picking shapes that updateBounds joins. startBodyDrag chooses a component and
 * continueBodyDrag moves or rescales handles to match, while updateWizardMeasurements records the
 * head diameter and the landmark-to-cortex distance. This class archives only the side flag, so
 * restoreToAction rebuilds the figures and the transient drag state.
 */
package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.CircleMeterFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ParallelLinesException;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UVector;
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

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Wizard specializing in assisting in the identification of anatomic
 * features for templating and planning hip resurfacing procedures (AP view).
 */

public class HipResurfacingAPWizard extends ProsthesisWizard {

    /**
     * Shared by the class for the wizard name, the tooltips, the figure labels and the measurement
     * labels.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");

    private static final String WIZARD_NAME = "Hip_Resurfacing_Wizard_AP";
    /**
     * Resolved once when the class loads, so both constructors pass the same localized name to the
     * superclass.
     */
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    public HipResurfacingAPWizard(TemplatingView iTemplatingView, int iInstanceNumber, MeasurementLaterality iLaterality) {
        // HANDLE_COUNT (12) sizes the handle array that every index constant below addresses.
        super(WIZARD_I18N_NAME, iTemplatingView, HANDLE_COUNT, iInstanceNumber, iLaterality);
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        mSpecialDrag = false;
    }

    /**
     * Sets only the name; restoreToAction later sets the drag state, the reference vector and the
     * figures.
     */
    public HipResurfacingAPWizard() {
        super(WIZARD_I18N_NAME);
    }

    @Override
    public String toString() {
        return WIZARD_NAME;
    }

    /**
     * These lists declare where the wizard applies: planning and templating stages, adults, the
     * hip, and both sides.
     */
    protected WorkflowStage[] getAppropriateWorkflowStages() {
        return new WorkflowStage[] { WorkflowStage.PLANNING, WorkflowStage.TEMPLATING };
    }

    protected LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ADULT.getSingletonArray();
    }

    protected BodyArea[] getAppropriateBodyArea() {
        return BodyArea.HIP.getSingletonArray();
    }

    public Procedure[] getAppropriateProcedures() {
        return new Procedure[] { PlanningActivity.PLANNING, TemplatingActivity.HIP_RESURFACING };
    }

    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.SAGITTAL.getSingletonArray();
    }

    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

    public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS, HelpContextSectionID.HIP_RESURF_AP);
    }

    public void updateWizardMeasurements() {
        // OPPOSITE_A is ACETABULUM_A reflected through the circle center, so their distance is the
        // full diameter of the fitted circle.
        double lHeadDia = measureMM(OPPOSITE_A, ACETABULUM_A);
        double lDrillDistMM = measureMM(LANDMARK, LAT_CORTEX);

        TemplatingView lView = getView();
        // With no view there is nowhere to store results, so the computed values are dropped.
        if( lView != null ) {
            Measurements lMes = lView.getMeasurements();
            boolean lUncal = uncalSpace();

            // Both values go in under the wizard's laterality, together with the uncalibrated flag
            // of the current space.
            lMes.addMeasurement(StaticMeasurementKey.FEM_RESURF_DRILLPOSITION_MKEY, getLaterality(), lView, mResBundle.getString("LatDrillExitPosition"), lDrillDistMM, lUncal);
            // The head diameter is stored under the acetabular shell diameter key.
            lMes.addMeasurement(StaticMeasurementKey.ACETABULAR_SHELL_DIAMETER_MKEY, getLaterality(), lView, mResBundle.getString("Femoral_Head_Diameter"), lHeadDia, lUncal);
        }
    }

	/**
	 * Get the angle of the neck axis, measured from vertical, or here
	 * the medial direction (x-axis).
	 *
	 * @return The angle of the neck axis; radians measured CCW (in user space)
	 *         from the anatomic medial (x+).
	 *
	 * @precond The measurement is valid.
	 */

	public double getNeckAxisAngle() {
		UPoint lCortex = mHandles[LAT_CORTEX].getUserPoint();
		UPoint lRot = mHandles[CENTER_ROTATION].getUserPoint();

		return Geometry.angle(lRot, lCortex);
	}

	/**
	 * Retrieves the location of the cup's center of rotation.
	 *
	 * @return Location of the center of rotation of the cup, in user space.
	 *
	 * @precond The measurement is valid.
	 */

	public UPoint getCenterOfRotation() {
		return mHandles[CENTER_ROTATION].getUserPoint();
	}

	public int hitHandle(int iX, int iY) {
		int lHitHandle = super.hitHandle(iX, iY);
		// The center handle is tested only when the superclass reports no hit (-1), using a
		// tolerance of HDimension.size(4), so any handle the superclass finds takes priority.
		if( (lHitHandle == -1)
			&& mHandles[CENTER_ROTATION].hitMe(iX, iY, HDimension.size(4))) {
			lHitHandle = CENTER_ROTATION;
	 	}
	 	return lHitHandle;
	}

	protected int getArchiveKey() {
		return WIZARD_HIP_RESURF_AP_ARC;
	}

	public void saveObjectArchiveData(ObjectArchiveStream save)
 			throws IOException, ClassNotFoundException {
		// The superclass data is written first and the side flag after it; restore tells records
		// apart by class ID, not by position.
		super.saveObjectArchiveData(save);
		save.writeBoolean(mMeasuringLeft, FEMRESURFAP_WIZ_FLIPPED_ARC);
	}

	public void restoreObjectArchiveData(ObjectRestoreStream restore)
			throws OptionalDataException, ClassNotFoundException, IOException {
		// Records are dispatched by class ID: the flipped-side record sets mMeasuringLeft and
		// every other ID goes to the superclass.
		switch (restore.getClassID()) {
			case FEMRESURFAP_WIZ_FLIPPED_ARC:
				mMeasuringLeft = restore.readBoolean();
				break;
			default:
				super.restoreObjectArchiveData(restore);
				break;
		}
	}

	public void restoreToAction(Object iStudyApp) {
		// These fields are transient and this class does not archive them, so they are reset here
		// before the superclass restore runs.
		mDraggingComponent = NO_DRAG;
		mSpecialDrag = false;
		mRefVect = new DPoint();

    	// Figures refer to handles by index and are not part of this class's archive, so they are
    	// added again on restore.
    	addFigures();
		super.restoreToAction(iStudyApp);
	}



//*********************************************************************************
// Internal Workings
//*********************************************************************************





	// Constants:

		private static final int LANDMARK = 0;
		/**
		 * Indices 0 to 5 are placed handles tied to key points, and 6 to 11 are computed. Loops
		 * depend on this order, since ACETABULUM_A..C and LANDMARK..ACETABULUM_C must stay
		 * contiguous.
		 */
		private static final int LAT_CORTEX = 1;
		private static final int NECK_WIDTH_GUIDE = 2;
		private static final int ACETABULUM_A = 3;
		private static final int ACETABULUM_B = 4;
		private static final int ACETABULUM_C = 5;
		private static final int CENTER_ROTATION = 6;
		private static final int OPPOSITE_A = 7;
		private static final int NECK_GUIDE_MED_A = 8;
		private static final int NECK_GUIDE_MED_B = 9;
		private static final int NECK_GUIDE_LAT_A = 10;
		private static final int NECK_GUIDE_LAT_B = 11;
		private static final int HANDLE_COUNT = 12;

	    /**
	     * Values for mDraggingComponent, chosen in startBodyDrag and used by continueBodyDrag.
	     */
	    private static final int NO_DRAG = 0;
	    private static final int HEAD_DRAG = 1;
	    private static final int NECK_DRAG = 2;
	    private static final int AXIS_DRAG = 3;
	    private static final int LANDMARK_DRAG = 4;

	// Members:

		// Persistent:
        private boolean mMeasuringLeft;

		// Temporary:

      //Drawing:
        private transient double mRadius;

      //Interaction:
        private transient UVector mCircVec[];
        /**
         * mCenterRef and mCircVec hold the circle center and the unit offsets of the three
         * acetabular handles, taken when a resize drag starts.
         */
        private transient UPoint mCenterRef;
        /**
         * Offset in display pixels from the grab point to the handle being moved, kept so the
         * handle follows the pointer without jumping.
         */
        private transient DPoint mRefVect;
        private transient int mDraggingComponent;
        private transient boolean mSpecialDrag;
        private transient double mNeckGuideAngle;

        /**
         * Picking shapes in display coordinates, rebuilt by setDerived each time bounds are
         * updated.
         */
        private transient Ellipse2D mShellBounds;
        // Picking Bounds:
        private transient Shape mAxisBounds;
        private transient Shape mLandmarkBounds;
        private transient Boundary mNeckBounds;



	protected void buildHandlesList(boolean iIsOnLeft) {

		// Must be set before getKeyPoint is called below, because the key-point names depend on
		// the side.
		mMeasuringLeft = iIsOnLeft;

	//Create handles:

     // Object Handles:
      // Anatomical:
        mHandles[ACETABULUM_A] = new Handle(getDrawingModel(), getKeyPoint(ACETABULUM_A));
        mHandles[ACETABULUM_B] = new Handle(getDrawingModel(), getKeyPoint(ACETABULUM_B));
        mHandles[ACETABULUM_C] = new Handle(getDrawingModel(), getKeyPoint(ACETABULUM_C));
        mHandles[LANDMARK] = new Handle(getDrawingModel(), getKeyPoint(LANDMARK));
        mHandles[LAT_CORTEX] = new Handle(getDrawingModel(), getKeyPoint(LAT_CORTEX));
        mHandles[NECK_WIDTH_GUIDE] = new Handle(getDrawingModel(), getKeyPoint(NECK_WIDTH_GUIDE));

      // Calculated:
        if( !mMeasuringLeft ) {
        	// On the right side the sign of mNeckGuideAngle is reversed; updateFigureFlip reverses
        	// it again on each flip.
        	mNeckGuideAngle = -mNeckGuideAngle;
        }
        mHandles[NECK_WIDTH_GUIDE].setDisplayStyle(Handle.ROTATOR_STYLE);
        // Computed handles get no key point; setDerived sets their positions from the placed
        // handles.
        mHandles[CENTER_ROTATION] = new Handle(getDrawingModel());
        mHandles[OPPOSITE_A] = new Handle(getDrawingModel());
        mHandles[NECK_GUIDE_MED_A] = new Handle(getDrawingModel());
        mHandles[NECK_GUIDE_MED_B] = new Handle(getDrawingModel());
        mHandles[NECK_GUIDE_LAT_A] = new Handle(getDrawingModel());
        mHandles[NECK_GUIDE_LAT_B] = new Handle(getDrawingModel());

     // Tooltips:
        mHandles[LANDMARK].setTooltip(mResBundle.getI18NString("Surgical_Landmark"));
        mHandles[LAT_CORTEX].setTooltip(mResBundle.getI18NString("Drill_Exit_Fem_Lat"));
        mHandles[NECK_WIDTH_GUIDE].setTooltip(mResBundle.getI18NString("Femoral_Neck_Guide"));

     // Display Properties:
        mHandles[CENTER_ROTATION].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        mHandles[LAT_CORTEX].setDisplayStyle(Handle.PERISCOPE_STYLE);
        mHandles[LANDMARK].setDisplayStyle(Handle.BULLSEYE_STYLE);
        // The opposite point and the four guide endpoints are hidden, but they still anchor the
        // head circle and the dashed guide figures.
        mHandles[OPPOSITE_A].setVisible(false);
        mHandles[NECK_GUIDE_MED_A].setVisible(false);
        mHandles[NECK_GUIDE_MED_B].setVisible(false);
        mHandles[NECK_GUIDE_LAT_A].setVisible(false);
        mHandles[NECK_GUIDE_LAT_B].setVisible(false);

	//Add Objects to Drawing:
		addFigures();

	//Neaten File:
        enforceInitialVisibility(LANDMARK, ACETABULUM_C);
	}



	protected void setDerived() {
		// Runs first because every later step reads the CENTER_ROTATION position that it sets.
		calcAcetabularCircle();

	// Neck Guide:
	  //Axis, current width:
		UPoint lCenterRot = mHandles[CENTER_ROTATION].getUserPoint();
		UPoint lLatCortex = mHandles[LAT_CORTEX].getUserPoint();
		ULine lAxis = new ULine(lCenterRot, lLatCortex);
		double lAngle = Geometry.angle(lCenterRot, lLatCortex);
		// Turns the neck-width handle's rotator glyph to match the axis direction: the glyph angle
		// is a quarter turn minus the axis angle.
		mHandles[NECK_WIDTH_GUIDE].setDisplayAngle((Math.PI/2) - lAngle);

	  //Current distance:
		UPoint lNeckStrut = mHandles[NECK_WIDTH_GUIDE].getUserPoint();
		// The guide offset is the perpendicular distance of the neck-width handle from the axis,
		// so one handle sets the width on both sides.
		double lStrutDist = lAxis.distance(lNeckStrut);

	  //Axis point:
		double lNeckAxisLen = Geometry.distance(lLatCortex, lCenterRot)*0.15d;
		// The guide segments span the axis inset by 15% of its length at each end. For an axis 100
		// units long, one endpoint is 15 units from the lateral cortex along lAngle and the other
		// is 15 units from the center in the opposite direction.
		UPoint lNeckPoint = Geometry.getPolarPoint(lLatCortex, lAngle, lNeckAxisLen);
		UPoint lHeadPoint = Geometry.getPolarPoint(lCenterRot, lAngle - Math.PI, lNeckAxisLen);

	  //Guide points:
		mHandles[NECK_GUIDE_MED_A].setUserPoint(Geometry.getPolarPoint(lNeckPoint, lAngle - (Math.PI/2), lStrutDist));
		mHandles[NECK_GUIDE_LAT_A].setUserPoint(Geometry.getPolarPoint(lNeckPoint, lAngle + (Math.PI/2), lStrutDist));
		mHandles[NECK_GUIDE_MED_B].setUserPoint(Geometry.getPolarPoint(lHeadPoint, lAngle - (Math.PI/2), lStrutDist));
		mHandles[NECK_GUIDE_LAT_B].setUserPoint(Geometry.getPolarPoint(lHeadPoint, lAngle + (Math.PI/2), lStrutDist));

// Shape
		calcShellBoundary();

// Measurement Boundary:
		calcNeckNetBounds();

	// Other Interaction Boundaries:
		calcOtherBoundaries();
	}



	protected Boundary updateBounds() {
		// Recomputes the derived handles and shapes first, so the union below matches the current
		// handle positions.
		setDerived();

		Boundary lBoundary = new Boundary();
		lBoundary.addShape(mAxisBounds);
		lBoundary.addShape(mLandmarkBounds);
		lBoundary.addBoundary(mNeckBounds);
		lBoundary.addShape(mShellBounds);
		return lBoundary;
	}



	private void calcAcetabularCircle() {

	//Get circle points:
		UPoint lA = mHandles[ACETABULUM_A].getUserPoint();
		UPoint lB = mHandles[ACETABULUM_B].getUserPoint();
		UPoint lC = mHandles[ACETABULUM_C].getUserPoint();
		UPoint lCenter;
		try {
			// Fits the circle through all three points. The catches below handle inputs that do
			// not define a circle.
			UCircle lCirc = new UCircle(lA, lB, lC);
			mRadius = lCirc.getRadius();
			lCenter = lCirc.getCenter();
		} catch (ParallelLinesException e) {
		//Identical x or y. Use bounding box:
			UPoint lLowerLeft = new UPoint(Math.min(lA.x, lC.x), Math.min(lA.y, lC.y));
			UPoint lUpperRight = new UPoint(Math.max(lA.x, lC.x), Math.max(lA.y, lC.y));
			lCenter = Geometry.midPoint(lLowerLeft, lUpperRight);
			mRadius = (lUpperRight.x - lLowerLeft.x)/2;
		} catch (IdenticalPointsException e) {
		//Identical x and y coordinates. Use AB diameter:
			UPoint lLowerLeft = new UPoint(Math.min(lA.x, lB.x), Math.min(lA.y, lB.y));
			UPoint lUpperRight = new UPoint(Math.max(lA.x, lB.x), Math.max(lA.y, lB.y));
			lCenter = Geometry.midPoint(lLowerLeft, lUpperRight);
			mRadius = (lUpperRight.x - lLowerLeft.x)/2;
		}

	//Set center of rotation:
		mHandles[CENTER_ROTATION].setUserPoint(lCenter);
		// Reflects A through the center: with center (5,0) and A (0,0), OPPOSITE_A is placed at
		// (10,0).
		mHandles[OPPOSITE_A].setUserPoint((lCenter.x+lCenter.x)-lA.x, (lCenter.y+lCenter.y)-lA.y);
	}



	protected void startBodyDrag(boolean iIsMove, boolean iPanningMode, int iX, int iY) {

		// The regions are tested in a fixed order (head shell, neck guides, axis, landmark line),
		// so where shapes overlap the earlier one wins.
		if( mShellBounds.contains(iX, iY) ) {
			mDraggingComponent = HEAD_DRAG;
			// Panning mode turns a head drag into a resize about the current center instead of a
			// move.
			mSpecialDrag = iPanningMode;
			if( mSpecialDrag ) {
			//Main circle drag:
		  	//Get expected circle:
				calcAcetabularCircle();
			//Make vectors:
				if( mCircVec == null ) {
					mCircVec = new UVector[3];
					mCircVec[0] = new UVector();
					mCircVec[1] = new UVector();
					mCircVec[2] = new UVector();
				}
			//Set reference point:
				mCenterRef = mHandles[CENTER_ROTATION].getUserPoint();
			//Make and normalize vectors:
				int cVecIndex = 0;
				UPoint cPoint;
				double cX;
				double cY;
				for(int cHandle = ACETABULUM_A; cHandle <= ACETABULUM_C; cHandle++, cVecIndex++) {
					cPoint = mHandles[cHandle].getUserPoint();
					// Stores each acetabular handle as a unit offset from the center. With radius
					// 20, a handle 20 units to the right becomes (1,0).
					cX = (cPoint.x - mCenterRef.x)/mRadius;
					cY = (cPoint.y - mCenterRef.y)/mRadius;
					mCircVec[cVecIndex].set(cX, cY);
				}
			} else {
			//Main circle move:
		  	//Find reference vector:
				mRefVect.x = iX - mHandles[CENTER_ROTATION].getDisplayPoint().x;
				mRefVect.y = iY - mHandles[CENTER_ROTATION].getDisplayPoint().y;
			}

		} else if( mNeckBounds.contains(iX, iY) ) {
			mDraggingComponent = NECK_DRAG;
			mSpecialDrag = false;

		} else if( mAxisBounds.contains(iX, iY) ) {
		//Find reference vector:
			mRefVect.x = iX - mHandles[LAT_CORTEX].getDisplayPoint().x;
			mRefVect.y = iY - mHandles[LAT_CORTEX].getDisplayPoint().y;
			mDraggingComponent = AXIS_DRAG;
			mSpecialDrag = false;

		} else if( mLandmarkBounds.contains(iX, iY) ) {
			mDraggingComponent = LANDMARK_DRAG;
			mSpecialDrag = false;

		} else {
			// A press outside every picking shape sets no drag component and leaves the rest to
			// the superclass drag state.
			mDragState = 1;
		}
	}



	protected void continueBodyDrag(boolean iExtendOnly, int iX, int iY) {
		// Any drag step flags the wizard as edited, even when no handle moves, as with a landmark
		// drag.
		setHasBeenManipulated(true);

		// mSpecialDrag is set only for a head drag in panning mode, so this branch always means a
		// resize.
		if( mSpecialDrag ) {
		//Main circle drag:
			expandCircle(iX, iY);

		} else {
			switch( mDraggingComponent ) {
				case HEAD_DRAG:
				//Main circle move:
					double cX = iX - mHandles[CENTER_ROTATION].getDisplayPoint().x;
					double cY = iY - mHandles[CENTER_ROTATION].getDisplayPoint().y;
					// Movement is the live offset minus the grab offset. If the grab was 5 px
					// right of the center and the pointer is now 8 px right of it, the circle
					// moves 3 px.
					moveCircle(cX - mRefVect.x, cY - mRefVect.y);
					break;

				case NECK_DRAG:
				//Neck strut move:
					moveNeckNet(iX, iY);
					break;

				case AXIS_DRAG:
				//Neck axis change:
					cX = iX - mHandles[LAT_CORTEX].getDisplayPoint().x;
					cY = iY - mHandles[LAT_CORTEX].getDisplayPoint().y;
					moveAxisNet(cX - mRefVect.x, cY - mRefVect.y);
					break;

				case LANDMARK_DRAG:
				//Nothing special with landmark. For neatening only.
					break;
			}
		}
	}



//********
	private void calcNeckNetBounds() {
		GeneralPath lPath = new GeneralPath();
		DPoint lP1 = mHandles[NECK_GUIDE_MED_A].getDisplayPoint();
		DPoint lP2 = mHandles[NECK_GUIDE_MED_B].getDisplayPoint();

		lPath.moveTo((float) lP1.x, (float) lP1.y);
		lPath.lineTo((float) lP2.x, (float) lP2.y);
		// Each guide line becomes a stroked outline, so a click near either dashed line lands
		// inside the neck boundary.
		mNeckBounds = new Boundary(STROKE_FACTORY.createStrokedShape(lPath));

		lPath = new GeneralPath();
		lP1 = mHandles[NECK_GUIDE_LAT_A].getDisplayPoint();
		lP2 = mHandles[NECK_GUIDE_LAT_B].getDisplayPoint();
		lPath.moveTo((float) lP1.x, (float) lP1.y);
		lPath.lineTo((float) lP2.x, (float) lP2.y);

		mNeckBounds.addShape(STROKE_FACTORY.createStrokedShape(lPath));
	}

	private void calcShellBoundary() {
		// Converts the user-space diameter to display units so the ellipse can be tested against
		// mouse coordinates.
		DDimension lDia = getDrawingModel().getScaling().dTransform(
							new UDimension(mRadius+mRadius, mRadius+mRadius)
						 );
		DPoint lCenter = new DPoint(mHandles[CENTER_ROTATION].getDisplayPoint());
		lCenter.x -= (lDia.width/2d);
		lCenter.y -= (lDia.height/2d);
		// Pads by 4 px on every side. For a 40 px diameter centered at cx the ellipse starts at
		// cx-24 and is 49 px wide.
		mShellBounds = new Ellipse2D.Double(
								lCenter.x-4d, lCenter.y-4d,
								lDia.width+1d+8d, lDia.height+1d+8d // +1d ensures non-zero area
		);
	}

	private void calcOtherBoundaries() {
	//Neck axis:
		GeneralPath lPath = new GeneralPath();
		DPoint lP1 = mHandles[CENTER_ROTATION].getDisplayPoint();
		DPoint lP2 = mHandles[LAT_CORTEX].getDisplayPoint();
		lPath.moveTo((float) lP1.x, (float) lP1.y);
		lPath.lineTo((float) lP2.x, (float) lP2.y);
		// The stroked line from center to lateral cortex is the region for axis drags.
		mAxisBounds = STROKE_FACTORY.createStrokedShape(lPath);

	//Landmark reference:
		lPath = new GeneralPath();
		lP1 = mHandles[LANDMARK].getDisplayPoint();
		lP2 = mHandles[LAT_CORTEX].getDisplayPoint();
		lPath.moveTo((float) lP1.x, (float) lP1.y);
		lPath.lineTo((float) lP2.x, (float) lP2.y);
		// The stroked line from landmark to lateral cortex is the region for landmark drags.
		mLandmarkBounds = STROKE_FACTORY.createStrokedShape(lPath);
	}

//********
	private void moveCircle(double iXDV, double iYDV) {
		// Turns the display delta into a user-space delta. The vertical part is subtracted below,
		// so display y and user y are applied with opposite signs.
		UDimension lUserV = getDrawingModel().getScaling().iDTransform(new DDimension(iXDV, iYDV));
		// Only the three acetabular handles move; the center and opposite point follow at the next
		// setDerived.
		for(int cNum = ACETABULUM_A; cNum <= ACETABULUM_C; cNum++) {
			mHandles[cNum].setUserPoint(
				mHandles[cNum].getUserPoint().x + lUserV.width,
				mHandles[cNum].getUserPoint().y - lUserV.height
			);
		}
	}

	private void moveAxisNet(double iXDV, double iYDV) {
		UDimension lUserV = getDrawingModel().getScaling().iDTransform(new DDimension(iXDV, iYDV));
		// Covers indices 1 to 5: the lateral cortex, the neck-width handle and all three
		// acetabular handles move together by the same delta.
		for(int cNum = LAT_CORTEX; cNum <= ACETABULUM_C; cNum++) {
			mHandles[cNum].setUserPoint(
				mHandles[cNum].getUserPoint().x + lUserV.width,
				mHandles[cNum].getUserPoint().y - lUserV.height
			);
		}
	}

	private void moveNeckNet(double iX, double iY) {
		UPoint lTarget = getDrawingModel().getScaling().iTransform(iX, iY);
		ULine lNeckAxis = new ULine(mHandles[LAT_CORTEX].getUserPoint(),
											 mHandles[CENTER_ROTATION].getUserPoint());
		// The new guide width is the pointer's perpendicular distance from the neck axis.
		double lDist = lNeckAxis.distance(lTarget);
		UPoint lNeckPoint = lNeckAxis.closestPoint(mHandles[NECK_WIDTH_GUIDE].getUserPoint());
		double lAngle = Geometry.angle(lNeckPoint, mHandles[NECK_WIDTH_GUIDE].getUserPoint());
		// Keeps the neck-width handle on its existing perpendicular from the axis and changes only
		// its distance. A pointer 12 units from the axis puts the handle 12 units out in its
		// current direction.
		mHandles[NECK_WIDTH_GUIDE].setUserPoint(Geometry.getPolarPoint(lNeckPoint, lAngle, lDist));
	}

	private void expandCircle(int iXDI, int iYDI) {
		UPoint lTarget = getDrawingModel().getScaling().iTransform(iXDI, iYDI);
		double lX = mCenterRef.x - lTarget.x;
		double lY = mCenterRef.y - lTarget.y;
		// The new radius is the pointer's distance from the center stored when the drag started.
		double lRad = Math.sqrt((lX*lX)+(lY*lY));

		int cVecIndex = 0;
		for(int cHandle = ACETABULUM_A; cHandle <= ACETABULUM_C; cHandle++, cVecIndex++) {
			// Scales each stored unit offset by the new radius. The handle stored as (1,0) moves
			// to 30 units right of the center when the pointer is 30 units away.
			lX = mCenterRef.x + (mCircVec[cVecIndex].getX()*lRad);
			lY = mCenterRef.y + (mCircVec[cVecIndex].getY()*lRad);
			mHandles[cHandle].setUserPoint(lX, lY);
		}
	}

//********
	private void addFigures() {
		// The head figure uses the center, A and the point opposite A, so it follows the fitted
		// circle.
		CircleMeterFigure lHead = new CircleMeterFigure(CENTER_ROTATION, ACETABULUM_A, OPPOSITE_A, mResBundle.getString("The_femoral_head"));
		lHead.setTransparency(.1f, 1.0f);
		mFigureList.addFigure(lHead);
		mFigureList.addFigure(new LineFigure(CENTER_ROTATION, LAT_CORTEX));
		// The labelled line meter from landmark to lateral cortex shows the drill exit distance
		// that updateWizardMeasurements stores.
		mFigureList.addFigure(new LineMeterFigure(LANDMARK, LAT_CORTEX, mResBundle.getString("LatDrillExitPosition")));
		mFigureList.addFigure(new LineFigure(NECK_GUIDE_MED_A, NECK_GUIDE_MED_B, Figure.DASHED_STYLE));
		mFigureList.addFigure(new LineFigure(NECK_GUIDE_LAT_A, NECK_GUIDE_LAT_B, Figure.DASHED_STYLE));
	}

	protected void updateFigureFlip(boolean iMeasuringLeft) {
		mMeasuringLeft = iMeasuringLeft;
		mNeckGuideAngle = -mNeckGuideAngle;
		// Rebinds every placed handle (indices 0 to 5) to its key point for the new side; computed
		// handles have no key point to change.
		for(int cHandle = LANDMARK; cHandle <= ACETABULUM_C; cHandle++) {
			mHandles[cHandle].changeKeyPoint(getKeyPoint(cHandle));
		}
	}

    private String getKeyPoint(int aHandleNum) {
        // Only the six placed handles have key-point names; any other index throws
        // IllegalArgumentException.
        switch (aHandleNum) {
            case LANDMARK:
                return (mMeasuringLeft ? "FemResurfLandmarkLeft"
                                      : "FemResurfLandmarkRight");
            case LAT_CORTEX:
                return (mMeasuringLeft ? "FemResurfDrillLeft"
                                      : "FemResurfDrillRight");
            case NECK_WIDTH_GUIDE:
                return (mMeasuringLeft ? "FemoralNeckWidthLeft"
                                      : "FemoralNeckWidthRight");
            case ACETABULUM_A:
                return (mMeasuringLeft ? "AcetabularCupRefALeft"
                                      : "AcetabularCupRefARight");
            case ACETABULUM_B:
                return (mMeasuringLeft ? "AcetabularCupRefBLeft"
                                      : "AcetabularCupRefBRight");
            case ACETABULUM_C:
                return (mMeasuringLeft ? "AcetabularCupRefCLeft"
                                      : "AcetabularCupRefCRight");
            default:
                throw new IllegalArgumentException("Unsupported handle number");
        }
    }
}
