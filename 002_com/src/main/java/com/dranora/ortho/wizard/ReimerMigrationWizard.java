/*
 * Measures a migration index for each hip from eight user-placed handles: the two ends of a
 * transverse pelvic line, one roof handle per side, and a lateral and a medial handle per side.
 * setDerived does the core work. It clips the pelvic line to the image to form a guide line and
 * projects the lateral, medial and roof handles onto it. It then places the hidden end handles of
 * the perpendicular segments drawn through those projections and stores one index per side.
 * updateBounds runs setDerived and then builds the hit shapes that startBodyDrag tests to choose
 * what a press drags; continueBodyDrag moves that part, and the next bounds update re-derives
 * everything. updateWizardMeasurements publishes the stored indices, swapped or dropped according
 * to the view's orientation.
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
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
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
import com.dranora.ortho.preferences.OVPrefColourProvider;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * Wizard measuring the Reimer migration index of both hips, using a transverse
 * pelvic line, a roof handle per side and lateral and medial handles projected
 * onto that line.
 */
public class ReimerMigrationWizard extends ProsthesisWizard {

	/**
	 * Shared by the wizard-name lookup below and by the "Reimer_Index" label in
	 * updateWizardMeasurements.
	 */
	private static final OVResourceBundle mResBundle =
		OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");
    private static final String WIZARD_NAME = "Reimer_Migration_Wizard";
    /**
     * Resolved once when the class loads and passed to both constructors as the display name,
     * while toString returns the untranslated key.
     */
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);
    
	/**
	 * Indices 0 to 7 are the handles the user positions. The loops in adjustWidth and adjustHeight
	 * run from PELVIS_LEFT to POS_RIGHT_LAT, and buildHandlesList passes the same pair to
	 * enforceInitialVisibility, so any new user handle must stay inside this contiguous range.
	 */
	static public final int PELVIS_LEFT	= 0; 
	static public final int PELVIS_RIGHT	= 1; 
	static public final int POS_LEFT_LAT	= 2;
	static public final int ROOF_LEFT		= 3;
	static public final int POS_LEFT_MED	= 4;
	static public final int POS_RIGHT_MED	= 5;
	static public final int ROOF_RIGHT	= 6;
	static public final int POS_RIGHT_LAT	= 7;
	
	/**
	 * Indices 8 to 19 are hidden handles that setDerived recomputes on every update: the top and
	 * bottom ends of the six perpendicular segments through the projected lateral, roof and medial
	 * points of each side. Figures and hit shapes refer to them only by index.
	 */
	static public final int TOP_LEFT_LAT	= 8;
	static public final int TOP_LEFT			= 9;
	static public final int TOP_LEFT_MED	= 10;
	static public final int BOT_LEFT_LAT	= 11;
	static public final int BOT_LEFT			= 12;
	static public final int BOT_LEFT_MED	= 13;
	static public final int TOP_RIGHT_MED	= 14;
	static public final int TOP_RIGHT			= 15;
	static public final int TOP_RIGHT_LAT	= 16;
	static public final int BOT_RIGHT_MED	= 17;
	static public final int BOT_RIGHT		= 18;
	static public final int BOT_RIGHT_LAT	= 19;

	/**
	 * Ends of the pelvic line after it is extended and clipped to the drawing panel boundary;
	 * setDerived sets them and addFigures draws them dashed.
	 */
	public final static int GUIDE_LINE_LEFT	= 20;
	public final static int GUIDE_LINE_RIGHT	= 21;

	/**
	 * Size of mHandles passed to the superclass, so it must stay one more than the highest index
	 * above.
	 */
	public final static int HANDLE_COUNT	= 22;
	
   /**
    * Records which part a press selected in startBodyDrag; continueBodyDrag switches on it. The L
    * and R names follow the bounds fields, so on the right side RIGHT_LINE_L_DRAG moves the medial
    * handle and RIGHT_LINE_R_DRAG the lateral one.
    */
   private static final int NO_DRAG = 0, TRANSISCHIAL_LINE_DRAG = 1,
   		LEFT_PERKINS_DRAG = 2, RIGHT_PERKINS_DRAG = 3,
   		LEFT_LINE_L_DRAG = 4,RIGHT_LINE_L_DRAG = 5,
   		LEFT_LINE_R_DRAG = 6,RIGHT_LINE_R_DRAG = 7;
   private static final int MIN_DISTANCE = HDimension.size(10);

   
	// Member variables which need not be archived
	private transient DPoint mRefVect;
	/**
	 * Hit shapes are rebuilt by updateBounds on each update and tested in order by startBodyDrag,
	 * so they are null until updateBounds has run once. mRefVect, declared above, holds the
	 * display-space offset from the dragged part's reference handle to the press point.
	 */
	private transient Shape mTrLineBounds, 
									mLeftPerkinsBounds, mLeftLBounds, mLeftRBounds,
									mRightPerkinsBounds, mRightLBounds, mRightRBounds;
	/**
	 * One of the *_DRAG constants; reset to NO_DRAG on construction and on restore.
	 */
	private transient int mDraggingComponent;
	/**
	 * Last values from setDerived, with left and right as laid out on the image. NaN means not yet
	 * computed, or that the lateral and medial points of that side coincide.
	 */
	private transient double  mReimerIndexLeft, mReimerIndexRight;
	/**
	 * Creates Wizard for the supplied view on the drawing model.
	 *
	 * @param view the templating view
	 * @param anId the wizard id
	 */
	public ReimerMigrationWizard(TemplatingView view, int anId) {
		super(WIZARD_I18N_NAME, view, HANDLE_COUNT, anId, MeasurementLaterality.BILATERAL);
		// Transient state is set up here and again in restoreToAction, because archived instances
		// come through the no-argument constructor, which sets only the two indices.
		mDraggingComponent = NO_DRAG;
		mRefVect = new DPoint();
		mReimerIndexLeft = Double.NaN;
		mReimerIndexRight = Double.NaN;
	}
	
	/**
	 * Creates Wizard object to be populated with data from an archived instance.
	 *
	 */
	public ReimerMigrationWizard() {
		super(WIZARD_I18N_NAME);
	    mReimerIndexLeft = Double.NaN;
	    mReimerIndexRight = Double.NaN;
	}

	/**
	 * Returns the 'non-internationalised' name of this wizard.
	 *
	 * @return String
	 */
	@Override
	public String toString() { return WIZARD_NAME; }
	 
	@Override
	protected int getArchiveKey() { return WIZARD_REIMER_MIGRATION_ARC; }
	/**
	* Reconstitute this object's non-image-model-related info from archive.
	*/
	@Override
	public void restoreToAction(Object completeRestorer) {
		// Transient fields are not archived, so they are reset before the superclass restores the
		// archived state. addFigures then rebuilds the figure list, as buildHandlesList does for a
		// new wizard.
		mDraggingComponent = NO_DRAG;
		mRefVect = new DPoint();
		mReimerIndexLeft = Double.NaN;
		mReimerIndexRight = Double.NaN;
		super.restoreToAction(completeRestorer);
		addFigures();
	}
	/**
	* @see Wizard#getAppropriateWorkflowStages().
	*/
	@Override
	protected WorkflowStage[] getAppropriateWorkflowStages() {
		return new WorkflowStage[] { WorkflowStage.PLANNING, WorkflowStage.POSTOP };
	}
		/**
		 * @see Wizard#getAppropriateLifeStages().
		 */
		@Override
		protected LifeStage[] getAppropriateLifeStages() {
			return new LifeStage[] { LifeStage.CHILD, LifeStage.INFANT };
		}

	@Override
	protected BodyArea[] getAppropriateBodyArea() {
		return new BodyArea[] { BodyArea.HIP, BodyArea.PELVIS };
	}

	/**
	 * @see Wizard#getAppropriateProcedures().
	 */
	@Override
	public Procedure[] getAppropriateProcedures() {
		return new Procedure[] { PlanningActivity.PLANNING, PostOpActivity.ALL };
	}
	
	/**
	 * @see Wizard#getAppropriateAxis().
	 */
	@Override
	public BodyAxis[] getAppropriateAxis() { return BodyAxis.SAGITTAL.getSingletonArray(); }

	/**
	 * @see Wizard#getAppropriateLaterality().
	 */
	@Override
	public MeasurementLaterality[] getAppropriateLaterality() {
	    		return MeasurementLaterality.BILATERAL.getSingletonArray();
	}
	
	@Override
	public HelpContext getHelpContext() {
		return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS, HelpContextSectionID.REIMERMIGRATION);
	}

	@Override
	protected void buildHandlesList(boolean peripheralHandlesVisible) {
		// The two pelvis handles are created from named positions, and every other user handle is
		// placed relative to them, so they must be created first.
		mHandles[PELVIS_LEFT] = new Handle(getDrawingModel(), "HipTransverseLineA");
		mHandles[PELVIS_RIGHT] = new Handle(getDrawingModel(), "HipTransverseLineB");
		
		UPoint left = mHandles[PELVIS_LEFT].getUserPoint();
		UPoint right = mHandles[PELVIS_RIGHT].getUserPoint();
		// ang points from the right pelvis handle toward the left one. Each roof handle starts 0.2
		// units from its pelvis handle, at π/4 off ang on the left and 3π/4 on the right. Both
		// sines are positive, so both roofs start on the same side of the line. The cosines have
		// opposite signs, so each roof sits outward past its own end; for example, each lies about
		// 0.141 off the line and 0.141 beyond the end.
		double ang = Geometry.angle(right, left);
		UPoint leftRoof = Geometry.getPolarPoint(left, ang + 0.7853981633974483, 0.2);
		UPoint rightRoof = Geometry.getPolarPoint(right, ang + 2.356194490192345, 0.2);
		mHandles[ROOF_LEFT] = new Handle(getDrawingModel(), "AcetRoofLatLeft", leftRoof);
		mHandles[ROOF_RIGHT] = new Handle(getDrawingModel(), "AcetRoofLatRight", rightRoof);

		// Each lateral and medial pair starts 0.1 units on either side of its roof handle's
		// projection onto the pelvis line, measured along ang. On the left, +0.1 is lateral; on
		// the right the signs are swapped, so on both sides the lateral handle lies on the outer
		// side.
		ULine transition = new ULine(left, right);
		UPoint posLeftLat = transition.closestPoint(mHandles[ROOF_LEFT].getUserPoint());
		mHandles[POS_LEFT_LAT] = new Handle(getDrawingModel(), Geometry.getPolarPoint(posLeftLat, ang, 0.1));
		mHandles[POS_LEFT_MED] = new Handle(getDrawingModel(), Geometry.getPolarPoint(posLeftLat, ang, -0.1));
		UPoint posRightLat = transition.closestPoint(mHandles[ROOF_RIGHT].getUserPoint());
		mHandles[POS_RIGHT_MED] = new Handle(getDrawingModel(), Geometry.getPolarPoint(posRightLat, ang, 0.1));
		mHandles[POS_RIGHT_LAT] = new Handle(getDrawingModel(), Geometry.getPolarPoint(posRightLat, ang, -0.1));
		final Color lateralColor = Color.RED;
		final Color medialColor = Color.GREEN;
		mHandles[PELVIS_LEFT].setColor(Color.MAGENTA);
		mHandles[PELVIS_RIGHT].setColor(Color.MAGENTA);
		mHandles[ROOF_LEFT].setColor(Color.BLUE);
		mHandles[ROOF_RIGHT].setColor(Color.BLUE);
		mHandles[POS_LEFT_LAT].setColor(lateralColor);
		mHandles[POS_RIGHT_MED].setColor(medialColor);
		mHandles[POS_LEFT_MED].setColor(medialColor);
		mHandles[POS_RIGHT_LAT].setColor(lateralColor);
		
		// These guide-line and segment-end handles are created without positions and hidden;
		// setDerived supplies their points.
		mHandles[GUIDE_LINE_LEFT] = new Handle(getDrawingModel());
		mHandles[GUIDE_LINE_RIGHT] = new Handle(getDrawingModel());
		mHandles[TOP_LEFT_LAT] = new Handle(getDrawingModel());
		mHandles[TOP_RIGHT_MED] = new Handle(getDrawingModel());
		mHandles[BOT_LEFT_LAT] = new Handle(getDrawingModel());
		mHandles[BOT_RIGHT_MED] = new Handle(getDrawingModel());
		mHandles[TOP_LEFT] = new Handle(getDrawingModel());
		mHandles[TOP_RIGHT] = new Handle(getDrawingModel());
		mHandles[BOT_LEFT] = new Handle(getDrawingModel());
		mHandles[BOT_RIGHT] = new Handle(getDrawingModel());
		mHandles[TOP_LEFT_MED] = new Handle(getDrawingModel());
		mHandles[TOP_RIGHT_LAT] = new Handle(getDrawingModel());
		mHandles[BOT_LEFT_MED] = new Handle(getDrawingModel());
		mHandles[BOT_RIGHT_LAT] = new Handle(getDrawingModel());
	// Only the six movable handles off the pelvis line get a display style. setDerived later gives
	// the four rotator-style ones a display angle that follows the pelvic line.
	mHandles[POS_LEFT_LAT].setDisplayStyle(Handle.ROTATOR_STYLE);
	mHandles[POS_RIGHT_MED].setDisplayStyle(Handle.ROTATOR_STYLE);
	mHandles[ROOF_LEFT].setDisplayStyle(Handle.PERISCOPE_STYLE);
	mHandles[ROOF_RIGHT].setDisplayStyle(Handle.PERISCOPE_STYLE);
	mHandles[POS_LEFT_MED].setDisplayStyle(Handle.ROTATOR_STYLE);
	mHandles[POS_RIGHT_LAT].setDisplayStyle(Handle.ROTATOR_STYLE);
	mHandles[GUIDE_LINE_LEFT].setVisible(false);
	mHandles[GUIDE_LINE_RIGHT].setVisible(false);
	mHandles[TOP_LEFT_LAT].setVisible(false);
	mHandles[TOP_RIGHT_MED].setVisible(false);
	mHandles[BOT_LEFT_LAT].setVisible(false);
	mHandles[BOT_RIGHT_MED].setVisible(false);
	mHandles[TOP_LEFT].setVisible(false);
	mHandles[TOP_RIGHT].setVisible(false);
	mHandles[BOT_LEFT].setVisible(false);
	mHandles[BOT_RIGHT].setVisible(false);
	mHandles[TOP_LEFT_MED].setVisible(false);
	mHandles[TOP_RIGHT_LAT].setVisible(false);
	mHandles[BOT_LEFT_MED].setVisible(false);
	mHandles[BOT_RIGHT_LAT].setVisible(false);
	
	// Figures refer to handles by index, so they are added only after every slot of mHandles has
	// been filled.
	addFigures();
	enforceInitialVisibility(PELVIS_LEFT, POS_RIGHT_LAT);
	}

	@Override
	public void updateWizardMeasurements() {
		// Both values start as NaN, so with no view neither is recorded and the null measurements
		// reference is never used.
		double indexLeft = Double.NaN, indexRight = Double.NaN;
		Measurements measurements = null;
		TemplatingView currentView = getView();

		if (currentView != null) {
			measurements = currentView.getMeasurements();

			indexLeft = mReimerIndexLeft;
			indexRight = mReimerIndexRight;

			// POSTERIOR swaps the two stored values, ANTERIOR keeps them as laid out on the image,
			// and any other orientation sets both to NaN so that nothing is recorded.
			Orientation view = currentView.getOrientationToPatient(getLaterality());
			if (view == Orientation.POSTERIOR) { // Swap L & R
				double temp = indexLeft;
				indexLeft = indexRight;
				indexRight = temp;
			} else if (view == Orientation.ANTERIOR) { // Do nothing: index already set
			} else {
				indexLeft = indexRight = Double.NaN;
			}
		}
			final String indexString = mResBundle.getString("Reimer_Index");

			// Each side is recorded under its own key and laterality only when it has a value, so
			// a side whose lateral and medial points coincide is left out.
			if(!Double.isNaN(indexLeft)) {
					measurements.addMeasurement(
							StaticMeasurementKey.REIMER_MIGRATION_INDEX_LEFT_MKEY, MeasurementLaterality.LEFT, currentView,
							indexString, indexLeft, uncalSpace(), 13);
			}

			if(!Double.isNaN(indexRight)) {
					measurements.addMeasurement(
							StaticMeasurementKey.REIMER_MIGRATION_INDEX_RIGHT_MKEY, MeasurementLaterality.RIGHT, currentView,
							indexString, indexRight, uncalSpace(), 13);
			}
	}
	

	@Override
	protected boolean isMeasurementsActive() {
		return true;
	}
	
	/**
	 * Builds the drawn figures from handle indices. In colour mode each side gets two translucent
	 * quadrilaterals, one between the lateral segment and the Perkins segment through the roof
	 * projection and one between the medial segment and that Perkins segment, with each outer edge
	 * also drawn as a line. Otherwise only the four lateral and medial segments are drawn. Both
	 * modes add the two Perkins segments, the dashed guide line and the solid pelvis line.
	 */
	private void addFigures() {
		final Color transverseLineColor = Color.MAGENTA;
		final Color perkinsLineColor = Color.BLUE;
		final Color lateralColor = Color.RED;
		final Color medialColor = Color.GREEN;
		// The preference depends on whether the model is being saved, so it is read again on each
		// call. updateBounds reads the same preference, so its hit shapes match these figures.
		final boolean drawInColor = OVPrefColourProvider.getDrawInColor(getDrawingModel().weAreSaving());
		Figure fig;

		if (drawInColor){
			float opacity = 0.03f;
			
		// The vertices go from the bottom and top of the lateral segment to the top and bottom of
		// the Perkins segment, so the outline runs around the quadrilateral without crossing
		// itself.
		int[] handleIndeces = { BOT_LEFT_LAT, TOP_LEFT_LAT, TOP_LEFT, BOT_LEFT };
		fig = new PolygonFigure(handleIndeces);
		fig.setColor(lateralColor);
		fig.setTransparency(opacity, 0);
		mFigureList.addFigure(fig);

		fig = new LineFigure(BOT_LEFT_LAT, TOP_LEFT_LAT);
		fig.setColor(lateralColor);
		mFigureList.addFigure(fig);
		
		handleIndeces = new int[] { BOT_RIGHT_MED, TOP_RIGHT_MED, TOP_RIGHT, BOT_RIGHT };
		fig = new PolygonFigure(handleIndeces);
		fig.setColor(medialColor);
		fig.setTransparency(opacity, 0);
		mFigureList.addFigure(fig);

		fig = new LineFigure(BOT_RIGHT_MED, TOP_RIGHT_MED);
		fig.setColor(medialColor);
		mFigureList.addFigure(fig);
		
		handleIndeces = new int[] { BOT_LEFT_MED, TOP_LEFT_MED, TOP_LEFT, BOT_LEFT };
		fig = new PolygonFigure(handleIndeces);
		fig.setColor(medialColor);
		fig.setTransparency(opacity, 0);
		mFigureList.addFigure(fig);

		fig = new LineFigure(BOT_LEFT_MED, TOP_LEFT_MED);
		fig.setColor(medialColor);
		mFigureList.addFigure(fig);
		
		handleIndeces = new int[] { BOT_RIGHT_LAT, TOP_RIGHT_LAT, TOP_RIGHT, BOT_RIGHT };
		fig = new PolygonFigure(handleIndeces);
		fig.setColor(lateralColor);
		fig.setTransparency(opacity, 0);
		mFigureList.addFigure(fig);

		fig = new LineFigure(BOT_RIGHT_LAT, TOP_RIGHT_LAT);
		fig.setColor(lateralColor);
		mFigureList.addFigure(fig);
		} else {
			fig = new LineFigure(BOT_LEFT_LAT, TOP_LEFT_LAT, Figure.STANDARD_STYLE);
			fig.setColor(lateralColor);
			mFigureList.addFigure(fig);
			
			fig = new LineFigure(BOT_RIGHT_MED, TOP_RIGHT_MED, Figure.STANDARD_STYLE);
			fig.setColor(medialColor);
			mFigureList.addFigure(fig);
			
			fig = new LineFigure(BOT_LEFT_MED, TOP_LEFT_MED, Figure.STANDARD_STYLE);
			fig.setColor(medialColor);
			mFigureList.addFigure(fig);
			
			fig = new LineFigure(BOT_RIGHT_LAT, TOP_RIGHT_LAT, Figure.STANDARD_STYLE);
			fig.setColor(lateralColor);
			mFigureList.addFigure(fig);
		}
	
		fig = new LineFigure(BOT_LEFT, TOP_LEFT);
		fig.setColor(perkinsLineColor);
		mFigureList.addFigure(fig);
		
		fig = new LineFigure(BOT_RIGHT, TOP_RIGHT);
		fig.setColor(perkinsLineColor);
		mFigureList.addFigure(fig);
		
		
		// The dashed figure spans the whole clipped guide line, including the stretch between the
		// pelvis handles that the next solid figure also covers.
		fig = new LineFigure(GUIDE_LINE_LEFT, GUIDE_LINE_RIGHT, Figure.DASHED_STYLE);
		fig.setColor(transverseLineColor);
		mFigureList.addFigure(fig);
		
		fig = new LineFigure(PELVIS_LEFT, PELVIS_RIGHT);
		fig.setColor(transverseLineColor);
		mFigureList.addFigure(fig);
	}

	@Override
	protected double adjustWidth(URectangle userBounds, double minX, double maxX) {
		// Clamps the x of each user handle (indices 0 to 7) into [0.01, width − 0.02] of the user
		// bounds; for example, with a width of 1.0 a handle at x = 1.0 is moved to 0.98. Derived
		// handles are skipped because setDerived recomputes them. The method returns 0 whether or
		// not anything was clamped.
		double min = 0.01, max = userBounds.getWidth() - 0.02, newMin = maxX, newMax = minX;
		for(int i = PELVIS_LEFT; i <= POS_RIGHT_LAT; i++) {
			UPoint curr = mHandles[i].getUserPoint();

			if(curr.x <= min) {
				mHandles[i].setUserPoint(min, curr.y);
				newMin = min;
			} else if(curr.x < newMin) {
				newMin = curr.x;
			}

			if(curr.x >= max) {
				mHandles[i].setUserPoint(max, curr.y);
				newMax = max;
			} else if(curr.x > newMax) {
				newMax = curr.x;
			}
		}
		return 0;
	}
	
	@Override
	protected double adjustHeight(URectangle userBounds, double minY, double maxY) {
		// Applies the same clamping as adjustWidth to y, within [0.01, height − 0.02].
		double min = 0.01, max = userBounds.getHeight() - 0.02;
		double newMin = maxY, newMax = minY;
		for(int i = PELVIS_LEFT; i <= POS_RIGHT_LAT; i++) {
			UPoint curr = mHandles[i].getUserPoint();

			if(curr.y <= min) {
				mHandles[i].setUserPoint(curr.x, min);
				newMin = min;
			} else if(curr.y < newMin) {
				newMin = curr.y;
			}

			if(curr.y >= max) {
				mHandles[i].setUserPoint(curr.x, max);
				newMax = max;
			} else if(curr.y > newMax) {
				newMax = curr.y;
			}
		}
    return 0;
	}
	
	@Override
	protected void setDerived() {
		UPoint transLineLeft = mHandles[PELVIS_LEFT].getUserPoint();
		UPoint transLineRight = mHandles[PELVIS_RIGHT].getUserPoint();
		final URectangle imageBoundary = getDrawingModel().getDrawingPanelUBoundary();
		// Every projection below is onto this clipped line, so all projected points are collinear,
		// which calculateIndex relies on.
		ULine guideLine = new ULine(transLineLeft, transLineRight).clippedLine(imageBoundary);
		mHandles[GUIDE_LINE_LEFT].setUserPoint(guideLine.getStartPoint());
		mHandles[GUIDE_LINE_RIGHT].setUserPoint(guideLine.getEndPoint());
		// ang is perpendicular to the pelvic line (its direction plus π/2), and the segments run
		// along it. If Geometry.angle gives 0 for the two pelvis points, ang is π/2 and each
		// rotator handle gets display angle π/2 − ang = 0.
		double ang = Geometry.angle(transLineLeft, transLineRight) + 1.5707963267948966;
		mHandles[POS_LEFT_LAT].setDisplayAngle(1.5707963267948966 - ang);
		mHandles[POS_RIGHT_MED].setDisplayAngle(1.5707963267948966 - ang);
		mHandles[POS_LEFT_MED].setDisplayAngle(1.5707963267948966 - ang);
		mHandles[POS_RIGHT_LAT].setDisplayAngle(1.5707963267948966 - ang);

		// Lateral and medial handles are snapped onto the guide line, so dragging them only moves
		// them along it. Each segment reaches 0.2 units toward −ang and 0.4 toward +ang from its
		// foot point, making it 0.6 long and not centred on the line.
		UPoint leftPerkinsSHoulder = guideLine.closestPoint(mHandles[POS_LEFT_LAT].getUserPoint());
		mHandles[POS_LEFT_LAT].setUserPoint(leftPerkinsSHoulder);
		mHandles[TOP_LEFT_LAT].setUserPoint(Geometry.getPolarPoint( leftPerkinsSHoulder, ang, -0.2));
		mHandles[BOT_LEFT_LAT].setUserPoint(Geometry.getPolarPoint( leftPerkinsSHoulder, ang, 0.4));
		
		// Roof handles are not moved; only their projection anchors the Perkins segment, so a roof
		// handle stays where the user placed it, off the line.
		UPoint leftRoof = guideLine.closestPoint(mHandles[ROOF_LEFT].getUserPoint());
		mHandles[TOP_LEFT].setUserPoint(Geometry.getPolarPoint( leftRoof, ang, -0.2));
		mHandles[BOT_LEFT].setUserPoint(Geometry.getPolarPoint( leftRoof, ang, 0.4));

		UPoint leftePerkinsRC = guideLine.closestPoint(mHandles[POS_LEFT_MED].getUserPoint());
		mHandles[POS_LEFT_MED].setUserPoint(leftePerkinsRC);
		mHandles[TOP_LEFT_MED].setUserPoint(Geometry.getPolarPoint( leftePerkinsRC, ang, -0.2));
		mHandles[BOT_LEFT_MED].setUserPoint(Geometry.getPolarPoint( leftePerkinsRC, ang, 0.4));
		
		
		UPoint rightPerkinsRC = guideLine.closestPoint(mHandles[POS_RIGHT_MED].getUserPoint());
		mHandles[POS_RIGHT_MED].setUserPoint(rightPerkinsRC);
		mHandles[TOP_RIGHT_MED].setUserPoint(Geometry.getPolarPoint( rightPerkinsRC, ang, -0.2));
		mHandles[BOT_RIGHT_MED].setUserPoint(Geometry.getPolarPoint( rightPerkinsRC, ang, 0.4));
		
		UPoint rightRoof = guideLine.closestPoint(mHandles[ROOF_RIGHT].getUserPoint());
		mHandles[TOP_RIGHT].setUserPoint(Geometry.getPolarPoint( rightRoof, ang, -0.2));
		mHandles[BOT_RIGHT].setUserPoint(Geometry.getPolarPoint( rightRoof, ang, 0.4));
		
		UPoint rightPerkinsLoadBearLine = guideLine.closestPoint(mHandles[POS_RIGHT_LAT].getUserPoint());
		mHandles[POS_RIGHT_LAT].setUserPoint(rightPerkinsLoadBearLine);
		mHandles[TOP_RIGHT_LAT].setUserPoint(Geometry.getPolarPoint( rightPerkinsLoadBearLine, ang, -0.2));
		mHandles[BOT_RIGHT_LAT].setUserPoint(Geometry.getPolarPoint( rightPerkinsLoadBearLine, ang, 0.4));

		// The projections are taken again from the snapped handle positions; for the lateral and
		// medial handles they match the foot points computed above.
		UPoint lateralAcetabulate = guideLine.closestPoint(mHandles[POS_LEFT_LAT].getUserPoint());
		UPoint roofLeft = guideLine.closestPoint(mHandles[ROOF_LEFT].getUserPoint());
		
		UPoint perkinsRCLeft = guideLine.closestPoint(mHandles[POS_LEFT_MED].getUserPoint());
		// Arguments are medial, lateral, roof: calculateIndex measures from the lateral point and
		// divides by the lateral-to-medial width.
		mReimerIndexLeft = calculateIndex(perkinsRCLeft, lateralAcetabulate, roofLeft);
		
		UPoint lateralAcetabulateRight = guideLine.closestPoint(mHandles[POS_RIGHT_LAT].getUserPoint());
		UPoint roofRight = guideLine.closestPoint(mHandles[ROOF_RIGHT].getUserPoint());
		
		UPoint perkinsRCRight = guideLine.closestPoint(mHandles[POS_RIGHT_MED].getUserPoint());
		mReimerIndexRight = calculateIndex(perkinsRCRight, lateralAcetabulateRight, roofRight);
	}

	/**
	 * 
	 * @param topPointOnPerkinsLine, the medial point on the transverse line
	 * @param bottomPointOnPerkinsLine, the lateral point on the transverse line
	 * @param x_rayRoofPoint, the roof point on the transverse line
	 * @return the width from the lateral point to the roof divided by the width
	 *         from the lateral point to the medial point, or NaN if the lateral
	 *         and medial points coincide
	 */
	private double calculateIndex(UPoint topPointOnPerkinsLine,
			UPoint bottomPointOnPerkinsLine, UPoint x_rayRoofPoint) {
		Double index = Double.NaN;
		// Guards the division: coincident lateral and medial points would make the denominator
		// zero, so NaN is returned instead.
		if(!Geometry.closeTo(bottomPointOnPerkinsLine, topPointOnPerkinsLine)) {
			// All three points lie on the guide line. farDownPoint is 1000 units from the medial
			// point along the line. For points spread well under that, all three lie on one side
			// of it, so each difference of distances is a signed offset along the line from the
			// lateral point. This holds whichever way the angle points.
			double dir = bottomPointOnPerkinsLine.angle(topPointOnPerkinsLine);
			UPoint farDownPoint = topPointOnPerkinsLine.polarPoint(dir, 1000.0);
			// With lateral at 0, medial at 0.1 and roof at 0.03 along the line, the far point sits
			// at 1000.1 or at −999.9. Either way num is ±0.03 and denom is ±0.1 with the same
			// sign, giving 0.3. A roof beyond the medial point gives more than 1, and one outside
			// the lateral point gives a negative value, such as −0.5 for a roof at −0.05.
			double num = Geometry.distance(farDownPoint,x_rayRoofPoint) - 
					Geometry.distance(farDownPoint,bottomPointOnPerkinsLine);
			double denom = Geometry.distance(farDownPoint,topPointOnPerkinsLine) - 
			Geometry.distance(farDownPoint,bottomPointOnPerkinsLine);
			index = num / denom; 
		}
		return index;
	}
	
	@Override
	protected Boundary updateBounds() {
		// setDerived runs first so the shapes below are built from current derived positions. In
		// the shown code this is the only call to setDerived, so it is also where the indices are
		// refreshed.
		setDerived();
		Boundary boundary = new Boundary();

		// Add Perkins line left
		GeneralPath path = new GeneralPath();
		DPoint p1 = mHandles[BOT_LEFT].getDisplayPoint();
		DPoint p2 = mHandles[TOP_LEFT].getDisplayPoint();
		path.moveTo((float) p1.x, (float) p1.y);
		path.lineTo((float) p2.x, (float) p2.y);
		// The stroked outline of the path gives the thin line an area, so a press near the line
		// counts as a hit.
		mLeftPerkinsBounds = STROKE_FACTORY.createStrokedShape(path);
		boundary.addShape(mLeftPerkinsBounds);
		
		// Add Perkins line right
		path = new GeneralPath();
		p1 = mHandles[BOT_RIGHT].getDisplayPoint();
		p2 = mHandles[TOP_RIGHT].getDisplayPoint();
		path.moveTo((float) p1.x, (float) p1.y);
		path.lineTo((float) p2.x, (float) p2.y);
		mRightPerkinsBounds = STROKE_FACTORY.createStrokedShape(path);
		boundary.addShape(mRightPerkinsBounds);
		
		final boolean drawInColor = OVPrefColourProvider.getDrawInColor(getDrawingModel().weAreSaving());
		DPoint topLeft, topRight, botLeft, botRight;

		// In colour mode each lateral or medial hit area is the whole closed quadrilateral it
		// shares with the Perkins segment, matching the filled figures, so a press anywhere inside
		// it selects that handle. Otherwise only the stroked segment is hit.
		if(drawInColor) {
		topLeft = mHandles[TOP_LEFT].getDisplayPoint();
		botLeft = mHandles[BOT_LEFT].getDisplayPoint();
		topRight = mHandles[TOP_RIGHT].getDisplayPoint();
		botRight = mHandles[BOT_RIGHT].getDisplayPoint();

		// Add left lateral 'L'
		path = new GeneralPath();
		p1 = mHandles[BOT_LEFT_LAT].getDisplayPoint();
		p2 = mHandles[TOP_LEFT_LAT].getDisplayPoint();
		path.moveTo((float) p1.x, (float) p1.y);
		path.lineTo((float) p2.x, (float) p2.y);
		path.lineTo((float) topLeft.x, (float) topLeft.y);
		path.lineTo((float) botLeft.x, (float) botLeft.y);
		path.closePath();
		mLeftLBounds = path;
		boundary.addShape(mLeftLBounds);
		
		// Add left medial reverse 'L'
		path = new GeneralPath();
		p1 = mHandles[TOP_LEFT_MED].getDisplayPoint();
		p2 = mHandles[BOT_LEFT_MED].getDisplayPoint();
		path.moveTo((float) p1.x, (float) p1.y);
		path.lineTo((float) p2.x, (float) p2.y);
		path.lineTo((float) botLeft.x, (float) botLeft.y);
		path.lineTo((float) topLeft.x, (float) topLeft.y);
		path.closePath();		mLeftRBounds = path;
		boundary.addShape(mLeftRBounds);
		
		// Add right medial 'L'
		path = new GeneralPath();
		p1 = mHandles[BOT_RIGHT_MED].getDisplayPoint();
		p2 = mHandles[TOP_RIGHT_MED].getDisplayPoint();
		path.moveTo((float) p1.x, (float) p1.y);
		path.lineTo((float) p2.x, (float) p2.y);
		path.lineTo((float) topRight.x, (float) topRight.y);
		path.lineTo((float) botRight.x, (float) botRight.y);
		path.closePath();
		mRightLBounds = path;
		boundary.addShape(mRightLBounds);
		
		// Add right lateral reverse 'L'
		path = new GeneralPath();
		p1 = mHandles[BOT_RIGHT_LAT].getDisplayPoint();
		p2 = mHandles[TOP_RIGHT_LAT].getDisplayPoint();
		path.moveTo((float) p1.x, (float) p1.y);
		path.lineTo((float) p2.x, (float) p2.y);
		path.lineTo((float) topRight.x, (float) topRight.y);
		path.lineTo((float) botRight.x, (float) botRight.y);
		path.closePath(); 
		mRightRBounds = path;
		boundary.addShape(mRightRBounds);
		
		} else {
		// Add lateral line left
		path = new GeneralPath();
		p1 = mHandles[BOT_LEFT_LAT].getDisplayPoint();
		p2 = mHandles[TOP_LEFT_LAT].getDisplayPoint();
		path.moveTo((float) p1.x, (float) p1.y);
		path.lineTo((float) p2.x, (float) p2.y);
		mLeftLBounds = STROKE_FACTORY.createStrokedShape(path);
		boundary.addShape(mLeftLBounds);
		
		// Add medial line left
		path = new GeneralPath();
		p1 = mHandles[TOP_LEFT_MED].getDisplayPoint();
		p2 = mHandles[BOT_LEFT_MED].getDisplayPoint();
		path.moveTo((float) p1.x, (float) p1.y);
		path.lineTo((float) p2.x, (float) p2.y);
		mLeftRBounds = STROKE_FACTORY.createStrokedShape(path);
		boundary.addShape(mLeftRBounds);
		
		// Add medial line right
		path = new GeneralPath();
		p1 = mHandles[BOT_RIGHT_MED].getDisplayPoint();
		p2 = mHandles[TOP_RIGHT_MED].getDisplayPoint();
		path.moveTo((float) p1.x, (float) p1.y);
		path.lineTo((float) p2.x, (float) p2.y);
		mRightLBounds = STROKE_FACTORY.createStrokedShape(path);
		boundary.addShape(mRightLBounds);
		
		// Add lateral line right
		path = new GeneralPath();
		p1 = mHandles[BOT_RIGHT_LAT].getDisplayPoint();
		p2 = mHandles[TOP_RIGHT_LAT].getDisplayPoint();
		path.moveTo((float) p1.x, (float) p1.y);
		path.lineTo((float) p2.x, (float) p2.y);
		mRightRBounds = STROKE_FACTORY.createStrokedShape(path);
		boundary.addShape(mRightRBounds);
		}

		// Add Transverse line
		path = new GeneralPath();
		p1 = mHandles[PELVIS_LEFT].getDisplayPoint();
		p2 = mHandles[PELVIS_RIGHT].getDisplayPoint();
		path.moveTo((float) p1.x, (float) p1.y);
		path.lineTo((float) p2.x, (float) p2.y);
		mTrLineBounds = STROKE_FACTORY.createStrokedShape(path);
		boundary.addShape(mTrLineBounds);
		
		// Add the transverse guide line extensions
		path = new GeneralPath();
		// Covers the two dashed extensions running from each clipped end to its pelvis handle. The
		// shape is added to the boundary, but no field keeps it, so startBodyDrag never tests it
		// directly.
		p1 = mHandles[GUIDE_LINE_LEFT].getDisplayPoint();
		p2 = mHandles[PELVIS_LEFT].getDisplayPoint();
		DPoint p3 = mHandles[PELVIS_RIGHT].getDisplayPoint();
		DPoint p4 = mHandles[GUIDE_LINE_RIGHT].getDisplayPoint();
		path.moveTo((float) p1.x, (float) p1.y);
		path.lineTo((float) p2.x, (float) p2.y);
		path.moveTo((float) p3.x, (float) p3.y);
		path.lineTo((float) p4.x, (float) p4.y);
		Shape s = STROKE_FACTORY.createStrokedShape(path);
		boundary.addShape(s); 

		return boundary;
	}

 @Override
 protected void updateFigureFlip(boolean aSomethingChosen) {
 }
 
	/************************************************************************
	 * Drag Handling Methods
	 ************************************************************************/
	@Override
	protected void startHandleDrag(boolean showAll, boolean special, int aMouseX, int aMouseY) {
			super.startHandleDrag(showAll, special, aMouseX, aMouseY);
			startRotationInvariance(PELVIS_LEFT, PELVIS_RIGHT, POS_LEFT_LAT, POS_RIGHT_LAT);		
	}
	
	@Override
	protected void continueHandleDrag(boolean autoSnap, int aMouseX, int aMouseY) {
			super.continueHandleDrag(autoSnap, aMouseX, aMouseY);
			setHasBeenManipulated(true);
			continueRotationInvariance(PELVIS_LEFT, PELVIS_RIGHT, POS_LEFT_LAT, POS_RIGHT_LAT);		
	}
	/**
	 * When the mouse is pressed on the Boundary, the state of the drag is set-up.
	 *
	 * @param autoSnap boolean
	 * @param special boolean
	 * @param aMouseX int
	 * @param aMouseY int
	 */
	@Override
	protected void startBodyDrag(boolean autoSnap, boolean special, int aMouseX, int aMouseY) {
		DPoint p;

		// Shapes are tested in this order and the first hit wins: the pelvis line beats the
		// Perkins segments, and those beat the lateral and medial areas. In colour mode the
		// quadrilaterals share their Perkins edge, so a press on that edge drags the roof handle.
		if (mTrLineBounds.contains(aMouseX, aMouseY)) {
			mDraggingComponent = TRANSISCHIAL_LINE_DRAG;
			p = mHandles[PELVIS_LEFT].getDisplayPoint();
			// Stores the press point relative to the reference handle; for example, a press at
			// (105, 50) with the handle displayed at (100, 48) stores (5, 2).
			mRefVect.x = aMouseX - p.x;
			mRefVect.y = aMouseY - p.y;
		} else if (mLeftPerkinsBounds.contains(aMouseX, aMouseY)) {
			mDraggingComponent = LEFT_PERKINS_DRAG;
			p = mHandles[ROOF_LEFT].getDisplayPoint();
			mRefVect.x = aMouseX - p.x;
			mRefVect.y = aMouseY - p.y;
		} else if (mRightPerkinsBounds.contains(aMouseX, aMouseY)) {
			mDraggingComponent = RIGHT_PERKINS_DRAG;
			p = mHandles[ROOF_RIGHT].getDisplayPoint();
			mRefVect.x = aMouseX - p.x;
			mRefVect.y = aMouseY - p.y;
		} else if (mLeftLBounds.contains(aMouseX, aMouseY)) {
			mDraggingComponent = LEFT_LINE_L_DRAG;
			p = mHandles[POS_LEFT_LAT].getDisplayPoint();
			mRefVect.x = aMouseX - p.x;
			mRefVect.y = aMouseY - p.y;
		} else if (mLeftRBounds.contains(aMouseX, aMouseY)) {
			mDraggingComponent = LEFT_LINE_R_DRAG;
			p = mHandles[POS_LEFT_MED].getDisplayPoint();
			mRefVect.x = aMouseX - p.x;
			mRefVect.y = aMouseY - p.y;
		} else if (mRightLBounds.contains(aMouseX, aMouseY)) {
			mDraggingComponent = RIGHT_LINE_L_DRAG;
			p = mHandles[POS_RIGHT_MED].getDisplayPoint();
			mRefVect.x = aMouseX - p.x;
			mRefVect.y = aMouseY - p.y;
		} else if (mRightRBounds.contains(aMouseX, aMouseY)) {
			mDraggingComponent = RIGHT_LINE_R_DRAG;
			p = mHandles[POS_RIGHT_LAT].getDisplayPoint();
			mRefVect.x = aMouseX - p.x;
			mRefVect.y = aMouseY - p.y;
		}
		else {
			// A press on none of the shapes sets mDragState to 1.
			mDragState = 1;
		}
	}
	
	@Override
	protected void continueBodyDrag(boolean autoSnap, int aMouseX, int aMouseY) {
		// Each case sets the reference handle to the mouse position minus the stored offset: p.x +
		// (aMouseX − p.x) − mRefVect.x reduces to aMouseX − mRefVect.x, so the handle keeps the
		// offset it had at the press. Continuing the example, a mouse at (120, 60) with offset (5,
		// 2) puts the handle at (115, 58).
		setHasBeenManipulated(true);
		DPoint p;
		double dx, dy;

		// NO_DRAG matches no case, so nothing moves.
		switch (mDraggingComponent) {
			case TRANSISCHIAL_LINE_DRAG:
				p = mHandles[PELVIS_LEFT].getDisplayPoint();
				dx = aMouseX - p.x;
				dy = aMouseY - p.y;
				// Both ends move by the same delta. The other user handles stay put, but their
				// projections onto the moved guide line, and with them the derived handles and
				// indices, change at the next setDerived.
				moveTransischialLine(dx - mRefVect.x, dy - mRefVect.y);
				break;
			case LEFT_PERKINS_DRAG:
				p = mHandles[ROOF_LEFT].getDisplayPoint();
				dx = aMouseX - p.x;
				dy = aMouseY - p.y;
				mHandles[ROOF_LEFT].setDisplayPoint(p.x + dx - mRefVect.x, p.y + dy - mRefVect.y);
				break;
			case RIGHT_PERKINS_DRAG:
				p = mHandles[ROOF_RIGHT].getDisplayPoint();
				dx = aMouseX - p.x;
				dy = aMouseY - p.y;
				mHandles[ROOF_RIGHT].setDisplayPoint(p.x + dx - mRefVect.x, p.y + dy - mRefVect.y);
				break;
			case LEFT_LINE_L_DRAG:
				p = mHandles[POS_LEFT_LAT].getDisplayPoint();
				dx = aMouseX - p.x;
				dy = aMouseY - p.y;
				// The handle can land off the guide line here; setDerived snaps it back onto the
				// line at the next update, so in effect it slides along the line.
				mHandles[POS_LEFT_LAT].setDisplayPoint(p.x + dx - mRefVect.x, p.y + dy - mRefVect.y);
				break;
			case LEFT_LINE_R_DRAG:
				p = mHandles[POS_LEFT_MED].getDisplayPoint();
				dx = aMouseX - p.x;
				dy = aMouseY - p.y;
				mHandles[POS_LEFT_MED].setDisplayPoint(p.x + dx - mRefVect.x, p.y + dy - mRefVect.y);
				break;
			case RIGHT_LINE_L_DRAG:
				p = mHandles[POS_RIGHT_MED].getDisplayPoint();
				dx = aMouseX - p.x;
				dy = aMouseY - p.y;
				mHandles[POS_RIGHT_MED].setDisplayPoint(p.x + dx - mRefVect.x, p.y + dy - mRefVect.y);
				break;
			case RIGHT_LINE_R_DRAG:
				p = mHandles[POS_RIGHT_LAT].getDisplayPoint();
				dx = aMouseX - p.x;
				dy = aMouseY - p.y;
				mHandles[POS_RIGHT_LAT].setDisplayPoint(p.x + dx - mRefVect.x, p.y + dy - mRefVect.y);
				break;
		}
	}

	/**
	 * Translates both pelvis handles by the same display-space delta, keeping the line's direction
	 * and length.
	 */
	private void moveTransischialLine(double dx, double dy) {
		DPoint p;

		p = mHandles[PELVIS_LEFT].getDisplayPoint();
		mHandles[PELVIS_LEFT].setDisplayPoint(p.x + dx, p.y + dy);
		p = mHandles[PELVIS_RIGHT].getDisplayPoint();
		mHandles[PELVIS_RIGHT].setDisplayPoint(p.x + dx, p.y + dy);
	}
	
}
