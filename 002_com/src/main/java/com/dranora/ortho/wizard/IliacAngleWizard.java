/*
 * Lets the user place two pelvic points and, on each side, an iliac wing point and an iliac body
 * point, then derives hidden construction points and records a left and a right iliac angle.
 * buildHandlesList creates all fourteen handles, places suggested wing and body points around the
 * pelvic points, and registers the figures. setDerived recomputes every hidden handle from the six
 * placed ones and then rebuilds the four Boundary fields. updateBounds always runs setDerived
 * first, and body drags hit-test those Boundary fields to move one group of handles by a constant
 * grab offset. updateWizardMeasurements turns the two screen-side angles into anatomical left and
 * right according to the view orientation.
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

/*
    Wizard measuring the left and right iliac angles, each between the pelvic
    tangent and the line through the lateral iliac wing and iliac body points.
 */

@SuppressWarnings("PMD.CompareObjectsWithEquals")
public class IliacAngleWizard extends ProsthesisWizard {

    /**
     * Supplies the translated wizard name and the two measurement labels, which are shared by the
     * measurements and the angle meter figures.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");

    private static final String WIZARD_NAME = "Iliac_Angle_Wizard";
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

   /* Handles/ids */
    private static final int PELVIS_LEFT = 0;
    /**
     * Handle ids are consecutive from 0 and index mHandles. The move loops and
     * enforceInitialVisibility walk id ranges: pelvis 0–1, left wing/body 2–3, right wing/body
     * 4–5. Reordering these constants would change which handles a drag or the visibility range
     * covers.
     */
    private static final int PELVIS_RIGHT = PELVIS_LEFT + 1;
    private static final int ILIAC_WING_LAT_LEFT = PELVIS_RIGHT + 1;
    private static final int ILIAC_BODY_LAT_LEFT = ILIAC_WING_LAT_LEFT + 1;
    private static final int ILIAC_WING_LAT_RIGHT = ILIAC_BODY_LAT_LEFT + 1;
    private static final int ILIAC_BODY_LAT_RIGHT = ILIAC_WING_LAT_RIGHT + 1;
    private static final int EXTENSION_LEFT = ILIAC_BODY_LAT_RIGHT + 1;
    private static final int EXTENSION_RIGHT = EXTENSION_LEFT + 1;
    private static final int INTERCEPT_LEFT = EXTENSION_RIGHT + 1;
    private static final int INTERCEPT_RIGHT = INTERCEPT_LEFT + 1;
    private static final int ANGLE_END_LEFT = INTERCEPT_RIGHT + 1;
    private static final int ANGLE_END_RIGHT = ANGLE_END_LEFT + 1;
    private static final int PELVIC_TANGENT_LEFT = ANGLE_END_RIGHT + 1;
    private static final int PELVIC_TANGENT_RIGHT = PELVIC_TANGENT_LEFT + 1;

    /**
     * Equals 14, one past the last id, and is passed to the superclass constructor as the handle
     * count.
     */
    private static final int HANDLE_COUNT = PELVIC_TANGENT_RIGHT + 1;

    /* Dragging */
    private static final int NO_DRAG = 0;
    /**
     * Values for mDraggingComponent that tell continueBodyDrag which group of handles to move.
     */
    private static final int PELVIC_DRAG = NO_DRAG + 1;
    private static final int LEFT_DRAG = PELVIC_DRAG + 1;
    private static final int RIGHT_DRAG = LEFT_DRAG + 1;

    /**
     * Offset from the hit point to the anchor handle's display point, captured in startBodyDrag so
     * the grab offset stays constant while dragging.
     */
    @SuppressWarnings("PMD.AvoidFieldNameMatchingTypeName")
    private transient DPoint mRefVect;

    /**
     * Set by startBodyDrag and read by continueBodyDrag. The constructor and restoreToAction reset
     * it to NO_DRAG.
     */
    private transient int mDraggingComponent;

    /**
     * Stroked outlines in display coordinates, each null until setDerived first runs.
     * startBodyDrag calls contains on the first three, so it relies on setDerived having run.
     */
    private transient Boundary mPelvisBounds;
    private transient Boundary mLeftBounds;
    private transient Boundary mRightBounds;
    private transient Boundary mGuideBounds;

     /*
      * Constructor
      */

    public IliacAngleWizard(final TemplatingView view, final int axialIndex) {
        // Declares the wizard bilateral and starts with no drag component and a zero reference
        // vector.
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, axialIndex, MeasurementLaterality.BILATERAL);
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
    }

    /**
     * Leaves mRefVect null and the drag code at its default of 0, which is NO_DRAG.
     * restoreToAction creates the reference vector before any drag can use it.
     */
    public IliacAngleWizard() {
        super(WIZARD_I18N_NAME);
    }

    @Override
    public String toString() {
        // Returns the untranslated key, not the localized name given to the superclass.
        return WIZARD_NAME;
    }


    /*
     * Actions
     */

    @Override
    protected WorkflowStage[] getAppropriateWorkflowStages() {
        // This and the following getters declare the workflow stages, life stage (infant only),
        // body areas, procedures, axis and laterality for which this wizard is marked appropriate.
        return new WorkflowStage[] { WorkflowStage.PLANNING, WorkflowStage.POSTOP };
    }

    @Override
    protected LifeStage[] getAppropriateLifeStages() {
        return LifeStage.INFANT.getSingletonArray();
    }

    @Override
    protected BodyArea[] getAppropriateBodyArea() {
        return new BodyArea[] { BodyArea.HIP, BodyArea.PELVIS };
    }

    @Override
    public Procedure[] getAppropriateProcedures() {
        return new Procedure[] { PlanningActivity.PLANNING, PostOpActivity.ALL };
    }

    @Override
    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.SAGITTAL.getSingletonArray();
    }

    @Override
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.BILATERAL.getSingletonArray();
    }

    @Override
    public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS, HelpContextSectionID.ILIAC_ANGLE);
    }

    @Override
    public void updateWizardMeasurements() {
        // NaN marks "no result". It stays NaN when there is no view, or when the orientation is
        // neither anterior nor posterior, and then nothing is recorded.
        double anatomicalLeft = Double.NaN;
        double anatomicalRight = Double.NaN;
        Measurements m = null;
        final TemplatingView view = getView();

        if (view != null) {

            // measureAngle receives the same three handle ids that the angle meter figures draw.
            // The angle from the LEFT handle set is stored as screenRight, and the RIGHT set as
            // screenLeft.
            m = view.getMeasurements();

            /* Make measurement */
            double screenRight = measureAngle(EXTENSION_LEFT, INTERCEPT_LEFT, ANGLE_END_LEFT);
            double screenLeft = measureAngle(EXTENSION_RIGHT, INTERCEPT_RIGHT, ANGLE_END_RIGHT);

            /* Show left/right according to orientation */
            Orientation toPat = view.getOrientationToPatient(getLaterality());
            // Anterior maps the LEFT handle set's angle to anatomical left. Posterior maps the
            // RIGHT handle set's angle to anatomical left.
            if (toPat == Orientation.ANTERIOR) {
                anatomicalLeft = screenRight;
                anatomicalRight = screenLeft;
            } else if (toPat == Orientation.POSTERIOR) {
                anatomicalLeft = screenLeft;
                anatomicalRight = screenRight;
            }
        }

        // A non-NaN left value implies the view branch ran, so m and view are non-null here.
        // Values are converted from radians to degrees before being stored.
        if (!Double.isNaN(anatomicalLeft)) {
            m.addMeasurement(StaticMeasurementKey.ILIAC_ANGLE_LEFT_MKEY, MeasurementLaterality.LEFT, view, mResBundle.getString("Iliac_Angle_Left"), Math.toDegrees(anatomicalLeft), uncalSpace(), 3);
            m.addMeasurement(StaticMeasurementKey.ILIAC_ANGLE_RIGHT_MKEY, MeasurementLaterality.RIGHT, view, mResBundle.getString("Iliac_Angle_Right"), Math.toDegrees(anatomicalRight), uncalSpace(), 3);
        }
    }

    @Override
    protected int getArchiveKey() {
        return WIZARD_ILIAC_ANGLE_ARC;
    }

    @Override
    public void restoreToAction(final Object view) {
        // Transient drag state is rebuilt and the figures are re-added before the superclass
        // restore runs.
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        addFigures();
        super.restoreToAction(view);
    }

    /* Use measurements list for this wizard, where there are left/right angle measurements */
    @Override
    protected boolean isMeasurementsActive() {
        return true;
    }

      /*
       * Handle the handles
       */

    @Override
    protected void buildHandlesList(final boolean beLeftSide) {

        // Pelvic points form handles from which the suggested wing and body points are offset
        mHandles[PELVIS_LEFT] = new Handle(getDrawingModel(), "HipTransverseLineA");
        mHandles[PELVIS_RIGHT] = new Handle(getDrawingModel(), "HipTransverseLineB");

        // The two pelvic handles are built with only a name. Their current user points are the
        // base for every suggested position below.
        final UPoint pelvisLeft = mHandles[PELVIS_LEFT].getUserPoint();
        final UPoint pelvisRight = mHandles[PELVIS_RIGHT].getUserPoint();

          // Find orientation of pelvic net
        final double refAng = Geometry.angle(pelvisRight, pelvisLeft);

          // From pelvic points, indicate suggested points of iliac wing
        final UPoint wingLeft = Geometry.getPolarPoint(pelvisLeft, refAng + (Math.PI / 4.0), 0.3);
        // The left suggestion is offset at refAng+π/4 and the right at refAng+3π/4. These
        // directions are 90° apart and mirror each other about refAng+π/2. For example, with
        // refAng 0 they are 45° and 135°. Wing points lie 0.3 out.
        final UPoint wingRight = Geometry.getPolarPoint(pelvisRight, refAng + ((3.0 * Math.PI) / 4.0), 0.3);

        mHandles[ILIAC_WING_LAT_LEFT] = new Handle(getDrawingModel(), "IliacWingLatLeft", wingLeft);
        mHandles[ILIAC_WING_LAT_RIGHT] = new Handle(getDrawingModel(), "IliacWingLatRight", wingRight);

        // Wing handles are drawn in periscope style and body handles in standard style, which
        // tells the two kinds apart on screen.
        mHandles[ILIAC_WING_LAT_LEFT].setDisplayStyle(Handle.PERISCOPE_STYLE);
        mHandles[ILIAC_WING_LAT_RIGHT].setDisplayStyle(Handle.PERISCOPE_STYLE);

          // Suggested roof-of-acetabulum points
        final UPoint bodyLeft = Geometry.getPolarPoint(pelvisLeft, refAng + (Math.PI / 4.0), 0.2);
        // Same direction as the wing suggestion but only 0.2 out, so each body point starts
        // between its pelvic point and its wing point and the wing line begins with nonzero
        // length.
        final UPoint bodyRight = Geometry.getPolarPoint(pelvisRight, refAng + ((3.0 * Math.PI) / 4.0), 0.2);

        mHandles[ILIAC_BODY_LAT_LEFT] = new Handle(getDrawingModel(), "AcetRoofLatLeft", bodyLeft);
        mHandles[ILIAC_BODY_LAT_RIGHT] = new Handle(getDrawingModel(), "AcetRoofLatRight", bodyRight);

        mHandles[ILIAC_BODY_LAT_LEFT].setDisplayStyle(Handle.STANDARD_STYLE);
        mHandles[ILIAC_BODY_LAT_RIGHT].setDisplayStyle(Handle.STANDARD_STYLE);

          // Projected points
        mHandles[EXTENSION_LEFT] = new Handle(getDrawingModel());
        // Derived handles get no name or position here. setDerived positions them from the placed
        // handles.
        mHandles[EXTENSION_RIGHT] = new Handle(getDrawingModel());
        mHandles[PELVIC_TANGENT_LEFT] = new Handle(getDrawingModel());
        mHandles[PELVIC_TANGENT_RIGHT] = new Handle(getDrawingModel());
        mHandles[ANGLE_END_LEFT] = new Handle(getDrawingModel());
        mHandles[ANGLE_END_RIGHT] = new Handle(getDrawingModel());
        mHandles[INTERCEPT_LEFT] = new Handle(getDrawingModel());
        mHandles[INTERCEPT_RIGHT] = new Handle(getDrawingModel());

        // All eight derived handles are hidden, leaving only the six placed handles (ids 0–5) to
        // be shown by enforceInitialVisibility below.
        mHandles[EXTENSION_LEFT].setVisible(false);
        mHandles[EXTENSION_RIGHT].setVisible(false);
        mHandles[ANGLE_END_LEFT].setVisible(false);
        mHandles[ANGLE_END_RIGHT].setVisible(false);
        mHandles[PELVIC_TANGENT_LEFT].setVisible(false);
        mHandles[PELVIC_TANGENT_RIGHT].setVisible(false);
        mHandles[INTERCEPT_LEFT].setVisible(false);
        mHandles[INTERCEPT_RIGHT].setVisible(false);

        addFigures();
        enforceInitialVisibility(PELVIS_LEFT, ILIAC_BODY_LAT_RIGHT);
    }

    @Override
    protected void setDerived() {

        // Every hidden handle is recomputed from the six placed handles. The bounds are rebuilt
        // last because they read the display points just set.
        final UPoint pelvisLeft = mHandles[PELVIS_LEFT].getUserPoint();
        final UPoint pelvisRight = mHandles[PELVIS_RIGHT].getUserPoint();

          // PELVIC TANGENT CALCULATIONS
        final URectangle imageBoundary = getDrawingModel().getDrawingPanelUBoundary();
        // The line through both pelvic points is clipped to the drawing panel. Its end point
        // becomes PELVIC_TANGENT_LEFT and its start point PELVIC_TANGENT_RIGHT, and the guide
        // figures and guide bounds pair them with PELVIS_LEFT and PELVIS_RIGHT respectively.
        final ULine pelvicTangent = new ULine(pelvisLeft, pelvisRight).clippedLine(imageBoundary);

        mHandles[PELVIC_TANGENT_LEFT].setUserPoint(pelvicTangent.getEndPoint());
        mHandles[PELVIC_TANGENT_RIGHT].setUserPoint(pelvicTangent.getStartPoint());

          // LEFT ILIAC WING CALCULATIONS
        final UPoint wingLeft = mHandles[ILIAC_WING_LAT_LEFT].getUserPoint();
        // The left iliac line runs through the placed wing and body points. Its crossing with the
        // pelvic tangent is the vertex of the left angle.
        final ULine iliacLeft = new ULine(wingLeft, mHandles[ILIAC_BODY_LAT_LEFT].getUserPoint());

          // Calculate intersection of pelvic tangent and iliac wing:
          // this is the intercept point of measured iliac angle
        final UPoint interceptLeft = Geometry.crossingPoint(pelvicTangent, iliacLeft);
        mHandles[INTERCEPT_LEFT].setUserPoint(interceptLeft);

          // Extract angle measurement as perpendicular of pelvic tangent to wing projection
        UPoint angEndLeft = pelvicTangent.closestPoint(wingLeft);
        // The wing point is projected onto the tangent. If the projection lands on the intercept,
        // the direction from intercept to projection is undefined. A point one unit along the
        // pelvic line, taken from the right pelvic point toward the left, is substituted instead.
        if (Geometry.closeTo(angEndLeft, interceptLeft)) {

              // Projection falls on the intercept: use a point along the
            // pelvic tangent instead to ensure figure is drawn
            angEndLeft = Geometry.getPolarPoint(interceptLeft, Geometry.angle(pelvisRight, pelvisLeft), 1.0);
        }
        // A negative distance places the angle end one unit from the intercept, on the side
        // opposite the projected point. For example, intercept (0,0) and projection (5,0) give
        // (-1,0).
        angEndLeft = Geometry.getPolarPoint(interceptLeft, Geometry.angle(interceptLeft, angEndLeft), -1.0);
        mHandles[ANGLE_END_LEFT].setUserPoint(angEndLeft);

          // RIGHT ILIAC WING CALCULATIONS
        final UPoint wingRight = mHandles[ILIAC_WING_LAT_RIGHT].getUserPoint();
        final ULine iliacRight = new ULine(wingRight, mHandles[ILIAC_BODY_LAT_RIGHT].getUserPoint());

          // Calculate intersection of pelvic tangent and iliac wing
        final UPoint interceptRight = Geometry.crossingPoint(pelvicTangent, iliacRight);
        // Same construction as the left side, using the right wing line.
        mHandles[INTERCEPT_RIGHT].setUserPoint(interceptRight);

          // Extract angle measurement as perpendicular of pelvic tangent to wing projection
        UPoint angEndRight = pelvicTangent.closestPoint(wingRight);

          // Check for abberations caused by perpendicular projecting ON wing anchor
        if (Geometry.closeTo(angEndRight, interceptRight)) {

              // Use a point along the pelvic tangent instead
            // to ensure figure is drawn
            angEndRight = Geometry.getPolarPoint(interceptRight, Geometry.angle(pelvisLeft, pelvisRight), 1.0);
        }
        // As on the left, the fallback direction runs from the left pelvic point toward the right,
        // opposite to the left side's. The end is then placed one unit opposite the projection.
        angEndRight = Geometry.getPolarPoint(interceptRight, Geometry.angle(interceptRight, angEndRight), -1.0);
        mHandles[ANGLE_END_RIGHT].setUserPoint(angEndRight);

          // EXTENSION CALCULATIONS
        final double angLeft = Geometry.angle(mHandles[ILIAC_WING_LAT_LEFT].getUserPoint(), mHandles[ILIAC_BODY_LAT_LEFT].getUserPoint());
        // The extension point sits 0.1 from the intercept along the wing-to-body direction, giving
        // the angle meter its second ray.
        mHandles[EXTENSION_LEFT].setUserPoint(Geometry.getPolarPoint(interceptLeft, angLeft, 0.1));

        final double angRight = Geometry.angle(mHandles[ILIAC_WING_LAT_RIGHT].getUserPoint(), mHandles[ILIAC_BODY_LAT_RIGHT].getUserPoint());
        mHandles[EXTENSION_RIGHT].setUserPoint(Geometry.getPolarPoint(interceptRight, angRight, 0.1));

          // Calculate bounding shapes of geometries
        calcPelvicNetBounds();
        // Bounds come last because each calc method reads the display points of the derived
        // handles set above.
        calcLeftNetBounds();
        calcRightNetBounds();
        calcGuideBounds();
    }

    @Override
    protected Boundary updateBounds() {
        // setDerived runs first, so the union always reflects the current handle positions.
        setDerived();
        final Boundary bounds = new Boundary();
        bounds.addBoundary(mPelvisBounds);
        bounds.addBoundary(mGuideBounds);
        bounds.addBoundary(mLeftBounds);
        bounds.addBoundary(mRightBounds);
        return bounds;
    }

    @Override
    protected void startHandleDrag(final boolean shiftDown, final boolean specialDrag, final int hitX, final int hitY) {
        super.startHandleDrag(shiftDown, specialDrag, hitX, hitY);

        // Calls the superclass drag start first. The same four ids are passed to both the start
        // and continue rotation-invariance calls.
        startRotationInvariance(PELVIS_LEFT, PELVIS_RIGHT, ILIAC_WING_LAT_LEFT, ILIAC_BODY_LAT_RIGHT);
    }

    @Override
    protected void continueHandleDrag(final boolean shiftDown, final int hitX, final int hitY) {
        super.continueHandleDrag(shiftDown, hitX, hitY);
        // Any handle movement marks the wizard as manipulated.
        setHasBeenManipulated(true);

        continueRotationInvariance(PELVIS_LEFT, PELVIS_RIGHT, ILIAC_WING_LAT_LEFT, ILIAC_BODY_LAT_RIGHT);
    }

    @Override
    protected void startBodyDrag(final boolean shiftDown, final boolean specialDrag, final int hitX, final int hitY) {
        // Bounds are tested in the order pelvis, left, right, so an overlapping hit goes to the
        // first match. Each branch stores the hit's offset from that group's anchor handle. A miss
        // sets mDragState to 1 instead.
        if (mPelvisBounds.contains(hitX, hitY)) {

            mDraggingComponent = PELVIC_DRAG;

              // The PELVIS_LEFT handle represents the displayed position of the left
            // pelvic marker
            mRefVect.x = hitX - mHandles[PELVIS_LEFT].getDisplayPoint().x;
            mRefVect.y = hitY - mHandles[PELVIS_LEFT].getDisplayPoint().y;
        } else if (mLeftBounds.contains(hitX, hitY)) {

            mDraggingComponent = LEFT_DRAG;

              // The ILIAC_BODY_LAT_LEFT handle represents the displayed position of the left
            // iliac body marker
            mRefVect.x = hitX - mHandles[ILIAC_BODY_LAT_LEFT].getDisplayPoint().x;
            mRefVect.y = hitY - mHandles[ILIAC_BODY_LAT_LEFT].getDisplayPoint().y;
        } else if (mRightBounds.contains(hitX, hitY)) {

            mDraggingComponent = RIGHT_DRAG;

              // The ILIAC_BODY_LAT_RIGHT handle represents the displayed position of the right
            // iliac body marker
            mRefVect.x = hitX - mHandles[ILIAC_BODY_LAT_RIGHT].getDisplayPoint().x;
            mRefVect.y = hitY - mHandles[ILIAC_BODY_LAT_RIGHT].getDisplayPoint().y;
        } else {
            mDragState = 1;
        }
    }

    @Override
    protected void continueBodyDrag(final boolean shiftDown, final int hitX, final int hitY) {
        double relX;
        double relY;
        setHasBeenManipulated(true);

        // The current offset from the anchor minus mRefVect is how far the anchor must move to
        // restore the grab offset. For example, grabbing at (110,50) with the anchor at (100,50)
        // gives a reference of (10,0). Dragging to (130,55) then moves every handle in the group
        // by (20,5).
        switch (mDraggingComponent) {

        case PELVIC_DRAG:
              // The PELVIS_LEFT handle represents the displayed position of the left
            // pelvic marker
            relX = hitX - mHandles[PELVIS_LEFT].getDisplayPoint().x;
            relY = hitY - mHandles[PELVIS_LEFT].getDisplayPoint().y;
            // Moves both pelvic handles, ids 0 to 1, by the same delta.
            movePelvicNet(relX - mRefVect.x, relY - mRefVect.y);
            break;

        case LEFT_DRAG:
              // The ILIAC_BODY_LAT_LEFT handle represents the displayed position of the left
            // iliac body marker
            relX = hitX - mHandles[ILIAC_BODY_LAT_LEFT].getDisplayPoint().x;
            relY = hitY - mHandles[ILIAC_BODY_LAT_LEFT].getDisplayPoint().y;
            // Moves the left wing and body handles together, ids 2 to 3, so the left iliac line
            // keeps its direction.
            moveLeftNet(relX - mRefVect.x, relY - mRefVect.y);
            break;

        case RIGHT_DRAG:
              // The ILIAC_BODY_LAT_RIGHT handle represents the displayed position of the right
            // iliac body marker
            relX = hitX - mHandles[ILIAC_BODY_LAT_RIGHT].getDisplayPoint().x;
            relY = hitY - mHandles[ILIAC_BODY_LAT_RIGHT].getDisplayPoint().y;
            // Moves the right wing and body handles together, ids 4 to 5.
            moveRightNet(relX - mRefVect.x, relY - mRefVect.y);
            break;

        default:
              // Ignore
            break;
        }
    }

      /*
       * Calculation of bounds
       */

    private void calcPelvicNetBounds() {

        // The hit area for pelvic drags is a stroked segment between the clipped tangent ends, so
        // it spans the whole visible tangent, not just the stretch between the pelvic points.
        final GeneralPath bounds = new GeneralPath();
        DPoint p1, p2;

        p1 = mHandles[PELVIC_TANGENT_LEFT].getDisplayPoint();
        p2 = mHandles[PELVIC_TANGENT_RIGHT].getDisplayPoint();

        bounds.moveTo((float) p1.x, (float) p1.y);
        bounds.lineTo((float) p2.x, (float) p2.y);

        mPelvisBounds = new Boundary(STROKE_FACTORY.createStrokedShape(bounds));
    }

    private void calcLeftNetBounds() {

        // Stroked polyline from wing to body to intercept, covering the placed left segment and
        // its dashed continuation to the tangent.
        final GeneralPath bounds = new GeneralPath();
        DPoint p1, p2, p3;

        p1 = mHandles[ILIAC_WING_LAT_LEFT].getDisplayPoint();
        p2 = mHandles[ILIAC_BODY_LAT_LEFT].getDisplayPoint();
        p3 = mHandles[INTERCEPT_LEFT].getDisplayPoint();

        bounds.moveTo((float) p1.x, (float) p1.y);
        bounds.lineTo((float) p2.x, (float) p2.y);
        bounds.lineTo((float) p3.x, (float) p3.y);

        mLeftBounds = new Boundary(STROKE_FACTORY.createStrokedShape(bounds));
    }

    private void calcRightNetBounds() {

        // Mirror of the left outline, using the right-side handles.
        final GeneralPath bounds = new GeneralPath();
        DPoint p1, p2, p3;

        p1 = mHandles[ILIAC_WING_LAT_RIGHT].getDisplayPoint();
        p2 = mHandles[ILIAC_BODY_LAT_RIGHT].getDisplayPoint();
        p3 = mHandles[INTERCEPT_RIGHT].getDisplayPoint();

        bounds.moveTo((float) p1.x, (float) p1.y);
        bounds.lineTo((float) p2.x, (float) p2.y);
        bounds.lineTo((float) p3.x, (float) p3.y);

        mRightBounds = new Boundary(STROKE_FACTORY.createStrokedShape(bounds));
    }

    private void calcGuideBounds() {

        // Four unconnected segments, each begun with moveTo. These are included in updateBounds
        // but not hit-tested by startBodyDrag.
        final GeneralPath bounds = new GeneralPath();
        DPoint p1, p2;

          // Left pelvic point to left end of pelvic tangent
        p1 = mHandles[PELVIS_LEFT].getDisplayPoint();
        p2 = mHandles[PELVIC_TANGENT_LEFT].getDisplayPoint();

        bounds.moveTo((float) p1.x, (float) p1.y);
        bounds.lineTo((float) p2.x, (float) p2.y);

          // Right pelvic point to right end of pelvic tangent
        p1 = mHandles[PELVIS_RIGHT].getDisplayPoint();
        p2 = mHandles[PELVIC_TANGENT_RIGHT].getDisplayPoint();

        bounds.moveTo((float) p1.x, (float) p1.y);
        bounds.lineTo((float) p2.x, (float) p2.y);

          // Left extension point to left pelvic point
        p1 = mHandles[EXTENSION_LEFT].getDisplayPoint();
        p2 = mHandles[PELVIS_LEFT].getDisplayPoint();

        bounds.moveTo((float) p1.x, (float) p1.y);
        bounds.lineTo((float) p2.x, (float) p2.y);

          // Right extension point to right pelvic point
        p1 = mHandles[EXTENSION_RIGHT].getDisplayPoint();
        p2 = mHandles[PELVIS_RIGHT].getDisplayPoint();

        bounds.moveTo((float) p1.x, (float) p1.y);
        bounds.lineTo((float) p2.x, (float) p2.y);

        mGuideBounds = new Boundary(STROKE_FACTORY.createStrokedShape(bounds));
    }

      /*
       * Drag methods
       */

    private void movePelvicNet(final double dX, final double dY) {

        // Relies on the pelvic ids being adjacent, 0 and 1. moveLeftNet and moveRightNet rely on
        // the same adjacency for their pairs.
        for (int i = PELVIS_LEFT; i <= PELVIS_RIGHT; i++) {
            final double newX = mHandles[i].getDisplayPoint().x + dX;
            final double newY = mHandles[i].getDisplayPoint().y + dY;
            mHandles[i].setDisplayPoint(newX, newY);
        }
    }

    private void moveLeftNet(final double dX, final double dY) {

        for (int i = ILIAC_WING_LAT_LEFT; i <= ILIAC_BODY_LAT_LEFT; i++) {
            final double newX = mHandles[i].getDisplayPoint().x + dX;
            final double newY = mHandles[i].getDisplayPoint().y + dY;
            mHandles[i].setDisplayPoint(newX, newY);
        }
    }

    private void moveRightNet(final double dX, final double dY) {

        for (int i = ILIAC_WING_LAT_RIGHT; i <= ILIAC_BODY_LAT_RIGHT; i++) {
            final double newX = mHandles[i].getDisplayPoint().x + dX;
            final double newY = mHandles[i].getDisplayPoint().y + dY;
            mHandles[i].setDisplayPoint(newX, newY);
        }
    }


    /**
     * Both sides are always constructed, so no side-dependent figure changes are made.
     */
    @Override
    protected void updateFigureFlip(final boolean beLeftSide) {
        // Nothing to flip
    }

     /*
      * Drawing
      */

    private void addFigures() {

          // Pelvic Net
        mFigureList.addFigure(new LineFigure(PELVIS_LEFT, PELVIS_RIGHT));

          // Pelvic tangent guidelines
        mFigureList.addFigure(new LineFigure(PELVIC_TANGENT_LEFT, PELVIS_LEFT, true));
        // The third argument true is passed for each line that ends at a derived handle. Lines
        // joining two placed handles omit it.
        mFigureList.addFigure(new LineFigure(PELVIC_TANGENT_RIGHT, PELVIS_RIGHT, true));

          // Iliac Wings
        mFigureList.addFigure(new LineFigure(ILIAC_WING_LAT_LEFT, ILIAC_BODY_LAT_LEFT));
        // Each iliac wing figure pairs a solid line between the placed points with a flagged
        // continuation from the body point to the intercept.
        mFigureList.addFigure(new LineFigure(ILIAC_BODY_LAT_LEFT, INTERCEPT_LEFT, true));
        mFigureList.addFigure(new LineFigure(ILIAC_WING_LAT_RIGHT, ILIAC_BODY_LAT_RIGHT));
        mFigureList.addFigure(new LineFigure(ILIAC_BODY_LAT_RIGHT, INTERCEPT_RIGHT, true));

          // Reference lines used for angle measurement
        mFigureList.addFigure(new LineFigure(INTERCEPT_LEFT, EXTENSION_LEFT, true));
        // The short ray from each intercept to its extension point.
        mFigureList.addFigure(new LineFigure(INTERCEPT_RIGHT, EXTENSION_RIGHT, true));

          // Angle meters
        mFigureList.addFigure(new AngleMeterFigure(EXTENSION_LEFT, INTERCEPT_LEFT, ANGLE_END_LEFT, mResBundle.getString("Iliac_Angle_Left")));
        // The meters use the same handle ids and label keys as updateWizardMeasurements, so the
        // drawn angle matches the recorded one.
        mFigureList.addFigure(new AngleMeterFigure(EXTENSION_RIGHT, INTERCEPT_RIGHT, ANGLE_END_RIGHT, mResBundle.getString("Iliac_Angle_Right")));
    }
}
