/*
 * An infant acetabular-angle measurement overlay. The user places two transverse-line points and
 * two acetabular roof points, from which hidden helper handles, guide figures and hit-test areas
 * are derived. buildHandlesList creates the ten handles and their figures, then setDerived,
 * reached through updateBounds, recomputes every derived point and boundary from the current user
 * and roof points. startBodyDrag picks the grabbed piece and records a reference offset, and
 * continueBodyDrag moves that piece on each mouse event. updateWizardMeasurements reads the two
 * vertex angles, swaps sides when the view faces the patient from behind, and stores them in
 * degrees.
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
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DLine;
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

import java.awt.geom.GeneralPath;

/**
 * Bilateral wizard whose handle array is indexed by the int constants below; every figure and
 * derived computation refers to handles through those indices.
 */
public class AcetabularAngleWizard extends ProsthesisWizard {


	// -----------------------------------------------------------------------
	// internationalized name
	// -----------------------------------------------------------------------
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");
	/**
	 * Serves both as the resource-bundle key for the translated name and as the untranslated
	 * toString result.
	 */
	private static final String WIZARD_NAME      = "Acetabular_Angle_Wizard";
	private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);
	
	// -----------------------------------------------------------------------
	// drawing components
	// -----------------------------------------------------------------------
	private static final int PELVIS_LEFT    = 0;
	/**
	 * Layout of mHandles: indices 0 and 1 are the user-placed transverse-line vertices, 2 and 3
	 * are the roof rotators, and 4 to 9 are hidden points recomputed in setDerived.
	 */
	private static final int PELVIS_RIGHT   = 1;
	private static final int ROOF_LEFT      = 2;
	private static final int ROOF_RIGHT     = 3;
	private static final int EXTENSION_LEFT = 4;
	private static final int EXTENSION_RIGHT= 5;
	private static final int ANGLE_END_LEFT = 6;
	private static final int ANGLE_END_RIGHT= 7;
	private static final int PELVIC_TANGENT_LEFT = 8;
	private static final int PELVIC_TANGENT_RIGHT= 9;
	
	/**
	 * Passed to the superclass constructor as the handle count, so it must stay one more than the
	 * largest index above.
	 */
	private static final int HANDLE_COUNT = 10;

	/**
	 * Holds one of the drag codes below; it is transient, so it is reset in the view constructor
	 * and again in restoreToAction.
	 */
	private transient int      mDraggingComponent;
	/**
	 * Display-space offset from the hit point to the anchor handle at drag start; continueBodyDrag
	 * subtracts it so the grabbed spot stays under the cursor.
	 */
	private transient DPoint   mRefVect;

	// -----------------------------------------------------------------------
	// drag options
	// -----------------------------------------------------------------------
	private static final int NO_DRAG    = 0;
	/**
	 * Drag codes stored in mDraggingComponent; NO_DRAG makes continueBodyDrag move nothing.
	 */
	private static final int PELVIC_DRAG = 1;
	private static final int LEFT_DRAG  = 2;
	private static final int RIGHT_DRAG = 3;

	// -----------------------------------------------------------------------
	// draggable areas & angles
	// ----------------------------------------------------------------------- 
	private transient Boundary mPelvisBounds;
	/**
	 * Stroked display-space hit areas rebuilt at the end of each setDerived; startBodyDrag tests
	 * the pelvis area first, then left, then right.
	 */
	private transient Boundary mLeftBounds;
	private transient Boundary mRightBounds;

	/**
	 * Covers the hidden tangent and extension segments; it only enlarges the area returned by
	 * updateBounds and is never hit-tested in startBodyDrag.
	 */
	private transient Boundary mGuideBounds;

	/**
	 * Direction from roof to vertex, captured in display coordinates when a limb drag starts and
	 * kept fixed while it runs, so the limb keeps its slope as the roof moves.
	 */
	private transient double mLeftAngle;
	private transient double mRightAngle;

	
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// INSTANTIATION WITH VIEW
	public AcetabularAngleWizard(TemplatingView    inView, 
            					 int               inID) {

		// Laterality is fixed at BILATERAL here and is later passed to getOrientationToPatient
		// when mapping sides.
		super(WIZARD_I18N_NAME, inView, HANDLE_COUNT, inID, MeasurementLaterality.BILATERAL);
		// The drag state is transient, so it is set up here and again after deserialisation.
		mDraggingComponent = NO_DRAG;
		mRefVect = new DPoint();
	}
	
	
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// DEFAULT INSTANTIATION
	public AcetabularAngleWizard() {

		// Leaves the transient drag fields unset; restoreToAction initialises them before the
		// wizard is used.
		super(WIZARD_I18N_NAME);
	}


	// =======================================================================
	// OBJECT METHOD
	// =======================================================================
	public String toString() {

		// Returns the resource key rather than the translated name.
		return WIZARD_NAME;
	}

	
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// MANDATORY WIZARD CHARACTERISTICS

	// -----------------------------------------------------------------------
	// wizard applicability to workflows
	// -----------------------------------------------------------------------
	protected WorkflowStage[] getAppropriateWorkflowStages() {

		return new WorkflowStage[] { WorkflowStage.PLANNING,
									 WorkflowStage.POSTOP} ;
	}

	
	// -----------------------------------------------------------------------
	// wizard applicability to human life stage
	// -----------------------------------------------------------------------
	protected LifeStage[] getAppropriateLifeStages() {
		
		// The wizard is offered for the infant life stage only.
		return LifeStage.INFANT.getSingletonArray();
	}


	// -----------------------------------------------------------------------
	// wizard applicability to body area
	// -----------------------------------------------------------------------
	protected BodyArea[] getAppropriateBodyArea() {
		
		return new BodyArea[] { BodyArea.HIP, BodyArea.PELVIS };
	}
	

	// -----------------------------------------------------------------------
	// wizard applicability to procedure
	// -----------------------------------------------------------------------
	public Procedure[] getAppropriateProcedures() {
		
		return new Procedure[] { PlanningActivity.PLANNING, 
								 PostOpActivity.ALL };
	}

	
	// -----------------------------------------------------------------------
	// wizard applicability to anatomical axis
	// -----------------------------------------------------------------------
	public BodyAxis[] getAppropriateAxis() {
		
		return BodyAxis.SAGITTAL.getSingletonArray();
	}


	// -----------------------------------------------------------------------
	// wizard applicability to laterality
	// -----------------------------------------------------------------------
	public MeasurementLaterality[] getAppropriateLaterality() {
		
		return MeasurementLaterality.BILATERAL.getSingletonArray();
	}


	// -----------------------------------------------------------------------
	// help context instance
	// -----------------------------------------------------------------------
	public HelpContext getHelpContext() {

		return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS, 
								 	   HelpContextSectionID.ACETABULAR_ANGLE);
	}


	// ****************************************************************
	// WIZARD MEASUREMENTS
	// ****************************************************************
	public void updateWizardMeasurements() {

		// NaN acts as a "not measured" marker: if there is no view, or the orientation is neither
		// ANTERIOR nor POSTERIOR, both angles stay NaN and nothing is recorded.
		double 			leftAngle = Double.NaN;
		double 			rightAngle = Double.NaN;
		Measurements 	measures = null;
		
		TemplatingView view = getView();
		
		if (view != null) {

			measures = view.getMeasurements();
			// Angle at the vertex PELVIS_LEFT between the hidden extension point and the angle end
			// point; Math.toDegrees is applied later, so the result is taken as radians.
			double drawingLeftAngle = measureAngle(EXTENSION_LEFT, 
										 	  	   PELVIS_LEFT, 
										 	  	   ANGLE_END_LEFT);
	
			double drawingRightAngle = measureAngle(EXTENSION_RIGHT, 
										 	  	   PELVIS_RIGHT, 
										 	  	   ANGLE_END_RIGHT);
			
			
			// map drawing sides to anatomical sides according to the
			// orientation to the patient
			Orientation  orient = view.getOrientationToPatient(getLaterality());
			
			// Viewed from the front, drawing sides equal anatomical sides; viewed from behind they
			// are swapped.
			if (orient == Orientation.ANTERIOR) {
				
				leftAngle  = drawingLeftAngle;
				rightAngle = drawingRightAngle;
				
			} else if (orient == Orientation.POSTERIOR) { 
				
				leftAngle  = drawingRightAngle;
				rightAngle = drawingLeftAngle;
			}
		}

		// Both angles are assigned in the same branch, so a non-NaN left angle also means a view
		// was present and measures was fetched from it.
		if (!Double.isNaN(leftAngle)) {
			measures.addMeasurement(	
								StaticMeasurementKey.ACETABULAR_ANGLE_LEFT_MKEY,
								MeasurementLaterality.LEFT, view, 
    							mResBundle.getString("Acetabular_Angle_Left"), Math.toDegrees(leftAngle), 
    							uncalSpace(), 3);
			
			measures.addMeasurement(	
								StaticMeasurementKey.ACETABULAR_ANGLE_RIGHT_MKEY,
								MeasurementLaterality.RIGHT, view, 
    							mResBundle.getString("Acetabular_Angle_Right"), Math.toDegrees(rightAngle), 
    							uncalSpace(), 3);
		}

	}
	

	// ****************************************************************
	// ARCHIVING
	// ****************************************************************
	protected int getArchiveKey() {

		// Key inherited from the superclass that identifies this wizard type in the archive.
		return WIZARD_ACETAB_ANGLE_ARC;
	}
	

	// ****************************************************************
	// REANIMATE AFTER DESERIALISATION
	// ****************************************************************
	public void restoreToAction(Object inParent) {

		
		// Transient fields come back empty after deserialisation, so they are rebuilt and the
		// figures re-added before the superclass restore runs.
		mDraggingComponent = NO_DRAG;
		mRefVect = new DPoint();

		addFigures();
		
		super.restoreToAction(inParent);
	}

	/**
	 * Measurements are reported for this wizard without further conditions.
	 */
	protected boolean isMeasurementsActive() {
		
		return true;
	}
	// ****************************************************************
	// UPDATE FIGURE POINTS WHEN FLIPPING
	// ****************************************************************
	protected void updateFigureFlip(boolean inLeftSide) {

	}

	
	/****************************************************************
	  * CREATE HANDLES
	  ****************************************************************/
	protected void buildHandlesList(boolean doOpposite) {
		
		// bony landmarks
		//----------------
		mHandles[PELVIS_LEFT]      = new Handle(getDrawingModel(), 
		                                        "HipTransverseLineA");
		// Both vertices come from named landmarks in the drawing model rather than from fixed
		// coordinates.
		mHandles[PELVIS_RIGHT]     = new Handle(getDrawingModel(), 
												"HipTransverseLineB");

		
		// The vertex positions are read back at once so the roof handles can be placed relative to
		// them.
		UPoint pelvisLeft  = mHandles[PELVIS_LEFT].getUserPoint();
		UPoint pelvisRight = mHandles[PELVIS_RIGHT].getUserPoint();
		
		// Reference direction of the transverse line, taken between the two vertices.
		double refAng = Geometry.angle(pelvisRight, pelvisLeft);
	
		// initial roof position
		UPoint rotLeft  = Geometry.getPolarPoint(pelvisLeft, 
												   refAng + Math.PI/4, 0.2);
		// Each roof starts 0.2 user units from its vertex, at refAng+π/4 on the left and
		// refAng+3π/4 on the right; with refAng 0 these are 45° and 135°, so both sit on the same
		// side of the line as mirror images.
		UPoint rotRight = Geometry.getPolarPoint(pelvisRight, 
												   refAng + 3 * Math.PI/4, 0.2);
		
		// roof position
		mHandles[ROOF_LEFT]        = new Handle(getDrawingModel(), 
									 "AcetRoofLatLeft",
									 rotLeft);
		mHandles[ROOF_RIGHT]       = new Handle(getDrawingModel(), 
	   			 					 "AcetRoofLatRight",
	   			 					 rotRight);
		
		// Roof handles are drawn as rotators; setDerived turns them to follow their limb.
		mHandles[ROOF_LEFT].setDisplayStyle(Handle.ROTATOR_STYLE);
		mHandles[ROOF_RIGHT].setDisplayStyle(Handle.ROTATOR_STYLE);

		// angle calculation points
		mHandles[EXTENSION_LEFT]   = new Handle(getDrawingModel());
		// These six helpers get no position here; setDerived computes them before they are used.
		mHandles[EXTENSION_RIGHT]  = new Handle(getDrawingModel());
		mHandles[ANGLE_END_LEFT]   = new Handle(getDrawingModel());
		mHandles[ANGLE_END_RIGHT]  = new Handle(getDrawingModel());
		mHandles[PELVIC_TANGENT_LEFT]   = new Handle(getDrawingModel());
		mHandles[PELVIC_TANGENT_RIGHT]   = new Handle(getDrawingModel());
		
		// Helpers are hidden, so the user can only drag the vertices and roofs.
		mHandles[EXTENSION_LEFT].setVisible(false);
		mHandles[EXTENSION_RIGHT].setVisible(false);
		mHandles[ANGLE_END_LEFT].setVisible(false);
		mHandles[ANGLE_END_RIGHT].setVisible(false);
		mHandles[PELVIC_TANGENT_LEFT].setVisible(false);
		mHandles[PELVIC_TANGENT_RIGHT].setVisible(false);
		
		// assign figures
		addFigures();

		// define visibility
		enforceInitialVisibility(PELVIS_LEFT, ROOF_RIGHT);
	}
	
	/**
	 * Figures refer to handles by index, so the constants must match the order used in
	 * buildHandlesList; this runs both on creation and in restoreToAction.
	 */
	private void addFigures() {
		
		// pelvic transverse line
		mFigureList.addFigure(new LineFigure (PELVIS_LEFT, PELVIS_RIGHT));
		// These segments run from each clipped tangent end to its vertex, continuing the
		// transverse line out to the image edges.
		mFigureList.addFigure(new LineFigure (PELVIC_TANGENT_LEFT, PELVIS_LEFT, true));
		mFigureList.addFigure(new LineFigure (PELVIC_TANGENT_RIGHT, PELVIS_RIGHT, true));
		
		
		// acetabular lines
		mFigureList.addFigure(new LineFigure (PELVIS_LEFT, ROOF_LEFT));
		mFigureList.addFigure(new LineFigure (PELVIS_RIGHT, ROOF_RIGHT));

		// angle extension lines
		mFigureList.addFigure(new LineFigure (PELVIS_LEFT, EXTENSION_LEFT, true));
		// Short segments from each vertex to the extension point, which lies 0.1 user units along
		// the roof-to-vertex direction.
		mFigureList.addFigure(new LineFigure (PELVIS_RIGHT, EXTENSION_RIGHT, true));
		
		// angle meters
		mFigureList.addFigure(new AngleMeterFigure (EXTENSION_LEFT, PELVIS_LEFT,
													ANGLE_END_LEFT, 
													mResBundle.getString("Acetabular_Angle_Left")));
		// Each meter takes the vertex as its middle argument, matching the order used by
		// measureAngle.
		mFigureList.addFigure(new AngleMeterFigure (EXTENSION_RIGHT, PELVIS_RIGHT,
													ANGLE_END_RIGHT, 
													mResBundle.getString("Acetabular_Angle_Right")));
	
	}
	
	
	/****************************************************************
	  * FIGURE POSITIONING
	  ****************************************************************/
	protected void setDerived() {
		
		// Recomputes every hidden handle from the four user handles, then rebuilds the hit areas,
		// which read the new display positions.
		UPoint pelvisLeft = mHandles[PELVIS_LEFT].getUserPoint();
		UPoint pelvisRight = mHandles[PELVIS_RIGHT].getUserPoint();

		// calculate user vectors defining tangent through pelvic transverse
		URectangle imageBoundary = getDrawingModel().getDrawingPanelUBoundary();

		// tangent line from side to side of image area
		ULine pelvicTangent = new ULine(pelvisLeft, pelvisRight).clippedLine(
				imageBoundary);
		
		// Which clipped end becomes the start point depends on clippedLine, and it sets the left
		// and right tangent handles.
		mHandles[PELVIC_TANGENT_LEFT].setUserPoint(pelvicTangent.getStartPoint());
		mHandles[PELVIC_TANGENT_RIGHT].setUserPoint(pelvicTangent.getEndPoint());
		//------------------------------
		// angle end point on left limb, derived from nearest on transverse tangent
		//------------------------------
		
		// calculate point of transverse tangent nearest roof
		UPoint roofLeft    = mHandles[ROOF_LEFT].getUserPoint();
		UPoint vertexLeft = mHandles[PELVIS_LEFT].getUserPoint();
		
		// Foot of the perpendicular from the roof onto the transverse line.
		UPoint angEndLeft = pelvicTangent.closestPoint(roofLeft);
		
		// construct alternative angle end point if nearest is too close to vertex
		if (Geometry.closeTo(angEndLeft, vertexLeft)) {
			
			// If the foot coincides with the vertex, the direction from vertex to foot is
			// undefined, so a point one unit away along the right-to-left transverse direction is
			// used instead.
			angEndLeft =Geometry.getPolarPoint(vertexLeft, 
					Geometry.angle(pelvisRight, pelvisLeft), 1); 
		}
		
		// unit distance on the opposite side of the vertex
		angEndLeft =Geometry.getPolarPoint(vertexLeft, 
				Geometry.angle(vertexLeft, angEndLeft), -1); 
		
		// The negative distance mirrors the point through the vertex: with the vertex at (0,0) and
		// the foot at (0.3,0), the direction is 0 and the end point becomes (-1,0), one unit on
		// the far side.
		mHandles[ANGLE_END_LEFT].setUserPoint(angEndLeft);
		
		//------------------------------
		// angle end point on right limb, derived from nearest on transverse tangent
		//------------------------------
		
		// calculate point of transverse tangent nearest roof
		UPoint roofRight    = mHandles[ROOF_RIGHT].getUserPoint();
		UPoint vertexRight = mHandles[PELVIS_RIGHT].getUserPoint();
		
		// Same construction as the left side, using the right roof and vertex.
		UPoint angEndRight = pelvicTangent.closestPoint(roofRight);
		
		// construct alternative angle end point if nearest is too close to vertex
		if (Geometry.closeTo(angEndRight, vertexRight)) {
			
			// Fallback uses the left-to-right direction, the opposite of the left-side fallback.
			angEndRight =Geometry.getPolarPoint(vertexRight, 
					Geometry.angle(pelvisLeft, pelvisRight), 1); 
		}
		
		// unit distance on the opposite side of the vertex
		angEndRight =Geometry.getPolarPoint(vertexRight, 
				Geometry.angle(vertexRight, angEndRight), -1); 
		
		// One unit from the right vertex, on the side opposite the foot.
		mHandles[ANGLE_END_RIGHT].setUserPoint(angEndRight);
		
		
		// —————————————————————————————————————————
		// left roof orientation and angle extension
		// ——————————————————————————————————————————
		double angle = Geometry.angle(roofLeft, pelvisLeft);
		// The rotator glyph angle is the complement of the limb direction; the extension point
		// lies 0.1 user units from the vertex along that direction.
		mHandles[ROOF_LEFT].setDisplayAngle(Math.PI/2 - angle);
		mHandles[EXTENSION_LEFT].setUserPoint(
					Geometry.getPolarPoint(pelvisLeft, angle, 1/10.0));
		
		// —————————————————————————————————————————
		// right roof orientation and angle extension
		// ——————————————————————————————————————————
		angle = Geometry.angle(roofRight, pelvisRight);
		// Same complement rule for the right rotator and extension point.
		mHandles[ROOF_RIGHT].setDisplayAngle(Math.PI/2 - angle);
		mHandles[EXTENSION_RIGHT].setUserPoint(
					Geometry.getPolarPoint(pelvisRight, angle, 1/10.0));

	
		// calculate draggable areas
		calcPelvicNetBounds();
		// Must run after all handles above are placed, because the pelvic and guide bounds read
		// the tangent and extension handles' display points.
		calcLeftNetBounds();
		calcRightNetBounds();
		calcGuideBounds();
	}

	
	/****************************************************************
	  * CALCULATE BOUNDS OF DRAGGABLE AREAS
	  ****************************************************************/
	protected Boundary updateBounds() {
		
		// recalculate derived points before collecting bounds
		setDerived();

		// setDerived runs first, so the merged area always reflects current handle positions,
		// including the guide segments.
		Boundary bounds = new Boundary();
		
		bounds.addBoundary(mLeftBounds);
		bounds.addBoundary(mRightBounds);
		bounds.addBoundary(mPelvisBounds);
		bounds.addBoundary(mGuideBounds);

		return bounds;
	}
	
	
	/****************************************************************
	  * DRAG HANDLING
	  ****************************************************************/
	protected void startBodyDrag(boolean shiftDown,
	                             boolean specialDrag,
	                             int hitX, int hitY) {

		// on pelvic transverse line
		if (mPelvisBounds.contains(hitX, hitY)) {
			// The offset is taken relative to PELVIS_LEFT, which is the anchor continueBodyDrag
			// measures against for this drag.
			mDraggingComponent = PELVIC_DRAG;
			mRefVect.x   = hitX - mHandles[PELVIS_LEFT].getDisplayPoint().x;
			mRefVect.y   = hitY - mHandles[PELVIS_LEFT].getDisplayPoint().y;
		} else if (mLeftBounds.contains(hitX, hitY)) {
			// on left line
			mDraggingComponent = LEFT_DRAG;
			DPoint roof        = mHandles[ROOF_LEFT].getDisplayPoint();
			mRefVect.x         = hitX - roof.x;
			mRefVect.y         = hitY - roof.y;
			// The limb direction is frozen here so moveLeftNet can slide the vertex along the
			// transverse line without changing the limb's slope.
			mLeftAngle         = Geometry.angle(roof, mHandles[PELVIS_LEFT].getDisplayPoint()); 
		} else if (mRightBounds.contains(hitX, hitY)) {
			// on right line
			mDraggingComponent = RIGHT_DRAG;
			DPoint roof        = mHandles[ROOF_RIGHT].getDisplayPoint();
			mRefVect.x         = hitX - roof.x;
			mRefVect.y         = hitY - roof.y;
			// Same freeze of the limb direction for the right side.
			mRightAngle        = Geometry.angle(roof, mHandles[PELVIS_RIGHT].getDisplayPoint());
		} else {
			// anywhere else
			mDragState = 1;
		}
	}
	

	protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
		
		// Marks the wizard as changed on every drag event, even when mDraggingComponent is
		// NO_DRAG.
		setHasBeenManipulated(true);

		double relX;
		double relY;
		
		// Only the three drag codes move anything; NO_DRAG matches no case.
		switch (mDraggingComponent) {
		case PELVIC_DRAG :
			relX = hitX - mHandles[PELVIS_LEFT].getDisplayPoint().x;
			relY = hitY - mHandles[PELVIS_LEFT].getDisplayPoint().y;
			// The step is the current offset minus the start offset: grabbed 5 px right of
			// PELVIS_LEFT with the cursor now 12 px right of it, the line moves 7 px.
			movePelvicNet(relX - mRefVect.x, relY - mRefVect.y);
			break;
		case LEFT_DRAG :
			relX = hitX - mHandles[ROOF_LEFT].getDisplayPoint().x;
			relY = hitY - mHandles[ROOF_LEFT].getDisplayPoint().y;
			// The offset is measured against the roof, not the vertex, because the roof is the
			// point translated directly.
			moveLeftNet(relX - mRefVect.x, relY - mRefVect.y);
			break;
		case RIGHT_DRAG :
			relX = hitX - mHandles[ROOF_RIGHT].getDisplayPoint().x;
			relY = hitY - mHandles[ROOF_RIGHT].getDisplayPoint().y;
			moveRightNet(relX - mRefVect.x, relY - mRefVect.y);
			break;

		}
	}
	
	
	/****************************************************************
	  * CALCULATE BOUNDARY OF DRAGGABLE AREA FOR LEFT LIMB
	  ****************************************************************/
	private void calcLeftNetBounds() {

		// A single vertex-to-roof segment, stroked into an area so clicks near the limb count as
		// hits.
		GeneralPath bounds = new GeneralPath();
		DPoint h1 = mHandles[PELVIS_LEFT].getDisplayPoint();
		DPoint h2 = mHandles[ROOF_LEFT].getDisplayPoint();
		
		bounds.moveTo((float)h1.x, (float)h1.y);
		bounds.lineTo((float)h2.x, (float)h2.y);
			
		mLeftBounds = new Boundary(STROKE_FACTORY.createStrokedShape(bounds));
	}

	/****************************************************************
	  * CALCULATE BOUNDARY OF DRAGGABLE AREA FOR RIGHT LIMB
	  ****************************************************************/
	private void calcRightNetBounds() {

		// Mirror of the left limb hit area.
		GeneralPath bounds = new GeneralPath();
		DPoint h1 = mHandles[PELVIS_RIGHT].getDisplayPoint();
		DPoint h2 = mHandles[ROOF_RIGHT].getDisplayPoint();
		
		bounds.moveTo((float)h1.x, (float)h1.y);
		bounds.lineTo((float)h2.x, (float)h2.y);
			
		mRightBounds = new Boundary(STROKE_FACTORY.createStrokedShape(bounds));
	}

	/****************************************************************
	  * CALCULATE BOUNDARY OF DRAGGABLE AREA FOR PELVIC TANGENT
	  ****************************************************************/
	private void calcPelvicNetBounds() {

		// Uses the clipped tangent ends, so the whole image-wide line is grabbable, not just the
		// part between the vertices.
		GeneralPath bounds = new GeneralPath();
		DPoint h1 = mHandles[PELVIC_TANGENT_LEFT].getDisplayPoint();
		DPoint h2 = mHandles[PELVIC_TANGENT_RIGHT].getDisplayPoint();
		
		bounds.moveTo((float)h1.x, (float)h1.y);
		bounds.lineTo((float)h2.x, (float)h2.y);
			
		mPelvisBounds = new Boundary(STROKE_FACTORY.createStrokedShape(bounds));
	}

	/****************************************************************
	  * CALCULATE BOUNDARY OF DRAGGABLE AREA FOR GUIDE LINES
	  ****************************************************************/
	private void calcGuideBounds() {

		// Four separate subpaths, each started with moveTo, are stroked into one combined
		// boundary.
		GeneralPath bounds = new GeneralPath();
		// left
		DPoint h1 = mHandles[PELVIS_LEFT].getDisplayPoint();
		DPoint h2 = mHandles[PELVIC_TANGENT_LEFT].getDisplayPoint();
		
		bounds.moveTo((float)h1.x, (float)h1.y);
		bounds.lineTo((float)h2.x, (float)h2.y);
		
		// right
		h1 = mHandles[PELVIS_RIGHT].getDisplayPoint();
		h2 = mHandles[PELVIC_TANGENT_RIGHT].getDisplayPoint();
		
		bounds.moveTo((float)h1.x, (float)h1.y);
		bounds.lineTo((float)h2.x, (float)h2.y);
		
		// extended left
		h1 = mHandles[EXTENSION_LEFT].getDisplayPoint();
		h2 = mHandles[PELVIS_LEFT].getDisplayPoint();
		
		bounds.moveTo((float)h1.x, (float)h1.y);
		bounds.lineTo((float)h2.x, (float)h2.y);
		
		// extended right
		h1 = mHandles[EXTENSION_RIGHT].getDisplayPoint();
		h2 = mHandles[PELVIS_RIGHT].getDisplayPoint();
		
		bounds.moveTo((float)h1.x, (float)h1.y);
		bounds.lineTo((float)h2.x, (float)h2.y);

		mGuideBounds = new Boundary(STROKE_FACTORY.createStrokedShape(bounds));
	}

	
	/****************************************************************
	  * MOVE PELVIC NET - LINE ONLY
	  ****************************************************************/
	private void movePelvicNet(double dX, double dY) {

           // Moves only indices 0 and 1, the two vertices, so the roofs stay put and the limbs
           // pivot; this relies on those indices being adjacent.
           for (int i = PELVIS_LEFT; i <= PELVIS_RIGHT; i++) {

               double newX = mHandles[i].getDisplayPoint().x + dX;
               double newY = mHandles[i].getDisplayPoint().y + dY;
               mHandles[i].setDisplayPoint(newX, newY);

           }
	}

	/****************************************************************
	  * MOVE LEFT NET
	  ****************************************************************/
	private void moveLeftNet(double dX, double dY) {
		
		// The roof moves by the step, then the left vertex is moved to where a line through the
		// new roof, along the frozen drag direction, crosses the transverse line.
		DPoint roof    = mHandles[ROOF_LEFT].getDisplayPoint();
		DPoint newRoof = new DPoint(roof.x + dX, roof.y + dY);
		mHandles[ROOF_LEFT].setDisplayPoint(newRoof);

		// The transverse line is built from the vertices before the left vertex moves, so the
		// vertex slides along the existing line.
		DLine transverse = new DLine(mHandles[PELVIS_LEFT].getDisplayPoint(),
									 mHandles[PELVIS_RIGHT].getDisplayPoint());
		DLine sideLine   = new DLine(newRoof, 
							Geometry.getPolarPoint(newRoof, mLeftAngle, 1.0));
		DPoint newPelv   = Geometry.crossingPoint(transverse, sideLine);
		mHandles[PELVIS_LEFT].setDisplayPoint(newPelv);

	}

	/****************************************************************
	  * MOVE RIGHT NET
	  ****************************************************************/
	private void moveRightNet(double dX, double dY) {
		
		// Same roof-then-vertex update as moveLeftNet, using the right handles and mRightAngle.
		DPoint roof    = mHandles[ROOF_RIGHT].getDisplayPoint();
		DPoint newRoof = new DPoint(roof.x + dX, roof.y + dY);
		mHandles[ROOF_RIGHT].setDisplayPoint(newRoof);

		DLine transverse = new DLine(mHandles[PELVIS_LEFT].getDisplayPoint(),
									 mHandles[PELVIS_RIGHT].getDisplayPoint());
		DLine sideLine   = new DLine(newRoof, 
							Geometry.getPolarPoint(newRoof, mRightAngle, 1.0));
		// The right vertex is placed where the frozen-slope line through the new roof meets the
		// current transverse line.
		DPoint newPelv   = Geometry.crossingPoint(transverse, sideLine);
		mHandles[PELVIS_RIGHT].setDisplayPoint(newPelv);
	}
}
