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
 * <b>Overview:</b>
 * <br>
 * This wizard measures the left and right Sharps angles between the
 * pelvic tangent and the acetabular roof lines.
 *
 */
public class SharpsAngleWizard extends ProsthesisWizard {

    /**
     * resource bundle for internationalizable constants
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");

    /**
     * This is both the toString value and the resource key for the display name. Renaming it
     * changes the lookup.
     */
    private static final String WIZARD_NAME = "Sharps_Angle_Wizard";

    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    /**
     * Array location indices
     */
    private static final int PELVIS_LEFT = 0;
    private static final int PELVIS_RIGHT = 1;
    private static final int ROOF_LEFT = 2;
    private static final int ROOF_RIGHT = 3;
    private static final int EXTENSION_LEFT = 4;
    private static final int EXTENSION_RIGHT = 5;
    private static final int ANGLE_END_LEFT = 6;
    private static final int ANGLE_END_RIGHT = 7;
    private static final int PELVIC_TANGENT_LEFT = 8;
    private static final int PELVIC_TANGENT_RIGHT = 9;

    /**
     * The handle array is sized by this value, so it must be one more than the highest index
     * above.
     */
    private static final int HANDLE_COUNT = 10;

    private static final int NO_DRAG = 0;
    private static final int PELVIC_DRAG = 1;
    private static final int LEFT_DRAG = 2;
    private static final int RIGHT_DRAG = 3;

    //transient data

    private transient int mDraggingComponent;    //determined in body drag "start()". Used in "continue()".
    private transient DPoint mRefVect;           //used for all drags. Initialized by "start()" and used in "continue()".
    private transient Boundary mPelvisBounds;    // line bounds of pelvic tangent
    private transient Boundary mGuideBounds;     // line bounds of partial extensions of pelvic tangent and one leg each side
    private transient Boundary mLeftBounds;      // line bounds of constructed left acetabular edge
    private transient Boundary mRightBounds;     // line bounds of constructed right acetabular edge
    private transient double mLeftAngle;         // the angle of the left acetabular edge in original drag
    private transient double mRightAngle;        // the angle of the right acetabular edge in original drag

    /**
     * Constructor to create an instance that is fully initialized.
     * Used for the initial construction of a new wizard
     * @param view TemplatingView
     * @param wizardId int
     */
    public SharpsAngleWizard( TemplatingView view, int wizardId ) {
        super( WIZARD_I18N_NAME, view, HANDLE_COUNT, wizardId, MeasurementLaterality.BILATERAL );
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
    }

    /**
     * Constructor to create an instance that is not fully initialized.
     */
    public SharpsAngleWizard() {
        // This constructor leaves mRefVect and the handles unset. restoreToAction must run before
        // any drag or bounds update.
        super( WIZARD_I18N_NAME );
    }

    @Override
    public String toString() {
        return WIZARD_NAME;
    }

    @Override
    protected WorkflowStage[] getAppropriateWorkflowStages() {
        return new WorkflowStage[]{ WorkflowStage.PLANNING, WorkflowStage.POSTOP };
    }

    @Override
    protected LifeStage[] getAppropriateLifeStages() {
        return LifeStage.CHILD.getSingletonArray();
    }

    @Override
    protected BodyArea[] getAppropriateBodyArea() {
        return new BodyArea[]{ BodyArea.HIP, BodyArea.PELVIS };
    }

    @Override
    public Procedure[] getAppropriateProcedures() {
        return new Procedure[]{ PlanningActivity.PLANNING, PostOpActivity.ALL };
    }

    @Override
    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.SAGITTAL.getSingletonArray();
    }

    @Override
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.BILATERAL.getSingletonArray();
    }

    /** {@inheritDoc} */
    @Override
    public HelpContext getHelpContext() {
        return Help.getContextInstance( HelpContextCategoryID.PLANNING_WIZARDS, HelpContextSectionID.SHARPS_ANGLE );
    }

    /**
     * Updates any static and dynamic measurements related to the wizard.
     */
    @Override
    public void updateWizardMeasurements() {
        double anatomicalLeft = Double.NaN;
        double anatomicalRight = Double.NaN;

        Measurements m = null;
        TemplatingView view = getView();
        if ( view != null ) {
            m = view.getMeasurements();

            // collects non-PA measurements
            double screenRight = measureAngle( EXTENSION_LEFT, PELVIS_LEFT, ANGLE_END_LEFT );
            // The angle whose vertex is PELVIS_LEFT is stored as screenRight, and the PELVIS_RIGHT
            // angle as screenLeft. The orientation check below maps them to anatomical sides, so
            // both this pairing and the swap must change together.
            double screenLeft = measureAngle( EXTENSION_RIGHT, PELVIS_RIGHT, ANGLE_END_RIGHT );

            // Only ANTERIOR and POSTERIOR assign the anatomical values. Any other orientation
            // leaves both as NaN, and nothing is stored.
            Orientation toPat = view.getOrientationToPatient( getLaterality() );
            if ( toPat == Orientation.ANTERIOR ) {
                anatomicalLeft = screenRight;
                anatomicalRight = screenLeft;
            }
            else if ( toPat == Orientation.POSTERIOR ) {
                anatomicalLeft = screenLeft;
                anatomicalRight = screenRight;
            }
        }

        // store/update the measurements
        if ( !Double.isNaN( anatomicalLeft ) ) {
            // store/update static data measurements
            m.addMeasurement( StaticMeasurementKey.SHARPS_ANGLE_LEFT_MKEY, MeasurementLaterality.LEFT,
                    view, mResBundle.getString( "Sharps_Angle_Left" ),
                    Math.toDegrees( anatomicalLeft ), uncalSpace(), 3 );
            // The angles arrive in radians and are stored in degrees.
            m.addMeasurement( StaticMeasurementKey.SHARPS_ANGLE_RIGHT_MKEY, MeasurementLaterality.RIGHT,
                    view, mResBundle.getString( "Sharps_Angle_Right" ),
                    Math.toDegrees( anatomicalRight ), uncalSpace(), 3 );
        }
    }

    @Override
    protected int getArchiveKey() {
        return WIZARD_SHARPS_ANGLE_ARC;
    }


    /**
     * Restore this Object after deserialization
     * @param theOwner to which this Object applies
     */
    @Override
    public void restoreToAction( Object theOwner ) {
        // Transient fields are not restored by deserialization, so mRefVect would be null here.
        // startBodyDrag writes into mRefVect and would throw without this reset.
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        addFigures();

        super.restoreToAction( theOwner );
    }


    ///////////////////////////////////////////////////////////////////////////
    //                API OF THE Handles AND OVERLAY HELPER CLASS
    ///////////////////////////////////////////////////////////////////////////


    /**
     * Returns true wizard supports measurements
     * @return The measurements active flag.
     */
    @Override
    protected boolean isMeasurementsActive() {
        return true;
    }

    /**
     * Handles must be already initialized when this method is called. The array
     * will already have the proper length according to the handle count
     * also passed to the SharpsAngleWizard constructor.
     * @param beLeftSide boolean
     */
    @Override
    protected void buildHandlesList( final boolean beLeftSide ) {
        // Set up the two hip transverse lines.
        mHandles[ PELVIS_LEFT ] = new Handle( getDrawingModel(), "HipTransverseLineA" );
        mHandles[ PELVIS_RIGHT ] = new Handle( getDrawingModel(), "HipTransverseLineB" );

        UPoint pelvisLeft = mHandles[ PELVIS_LEFT ].getUserPoint();
        UPoint pelvisRight = mHandles[ PELVIS_RIGHT ].getUserPoint();

        double refAng = Geometry.angle( pelvisRight, pelvisLeft );
        // Each roof handle starts 0.2 units from its pelvis point, a quarter turn apart on the two
        // sides. This keeps the roof lines off the transverse line.
        UPoint rotLeft = Geometry.getPolarPoint( pelvisLeft, refAng + Math.PI / 4.0, 0.2 );
        UPoint rotRight = Geometry.getPolarPoint( pelvisRight, refAng + 3 * Math.PI / 4.0, 0.2 );
        mHandles[ ROOF_LEFT ] = new Handle( getDrawingModel(), "AcetRoofLatLeft", rotLeft );
        mHandles[ ROOF_RIGHT ] = new Handle( getDrawingModel(), "AcetRoofLatRight", rotRight );
        mHandles[ ROOF_LEFT ].setDisplayStyle( Handle.ROTATOR_STYLE );
        mHandles[ ROOF_RIGHT ].setDisplayStyle( Handle.ROTATOR_STYLE );

        // allocate all Handle objects; must be done before calling setDerived()
        mHandles[ EXTENSION_LEFT ] = new Handle( getDrawingModel() );
        mHandles[ EXTENSION_RIGHT ] = new Handle( getDrawingModel() );
        mHandles[ ANGLE_END_LEFT ] = new Handle( getDrawingModel() );
        mHandles[ ANGLE_END_RIGHT ] = new Handle( getDrawingModel() );
        mHandles[ PELVIC_TANGENT_LEFT ] = new Handle( getDrawingModel() );
        mHandles[ PELVIC_TANGENT_RIGHT ] = new Handle( getDrawingModel() );

        // initialize derived points
        mHandles[ EXTENSION_LEFT ].setVisible( false );
        mHandles[ EXTENSION_RIGHT ].setVisible( false );
        mHandles[ ANGLE_END_LEFT ].setVisible( false );
        mHandles[ ANGLE_END_RIGHT ].setVisible( false );
        mHandles[ PELVIC_TANGENT_LEFT ].setVisible( false );
        mHandles[ PELVIC_TANGENT_RIGHT ].setVisible( false );

        addFigures();

        // The arguments span indices 0 to 3, the four user-placed handles. Renumbering the index
        // constants changes what this covers.
        enforceInitialVisibility( PELVIS_LEFT, ROOF_RIGHT );
    }

    /**
     * Updates dependent point positions.
     * Note that this method does not handle update of handles displaying angle data.
     * This is handled by updateWizardMeasurements().
     */
    @Override
    protected void setDerived() {
        UPoint pelvisLeft = mHandles[ PELVIS_LEFT ].getUserPoint();
        UPoint pelvisRight = mHandles[ PELVIS_RIGHT ].getUserPoint();

        URectangle imageBoundary = getDrawingModel().getDrawingPanelUBoundary();
        // The tangent is clipped to the drawing panel, so its end handles span the visible image
        // rather than only the two picked points.
        ULine pelvicTangent = new ULine( pelvisLeft, pelvisRight ).clippedLine( imageBoundary );

        mHandles[ PELVIC_TANGENT_LEFT ].setUserPoint( pelvicTangent.getStartPoint() );
        mHandles[ PELVIC_TANGENT_RIGHT ].setUserPoint( pelvicTangent.getEndPoint() );

        UPoint roofLeft = mHandles[ ROOF_LEFT ].getUserPoint();
        UPoint vertexLeft = mHandles[ PELVIS_LEFT ].getUserPoint();
        UPoint angEndLeft = pelvicTangent.closestPoint(roofLeft);
        // When the roof sits straight above the vertex, its foot coincides with the vertex and
        // gives no direction. One unit along the right-to-left tangent direction is used instead,
        // and the flip below then reverses it.
        if (Geometry.closeTo(angEndLeft, vertexLeft)) {
            angEndLeft = Geometry.getPolarPoint(vertexLeft, Geometry.angle(pelvisRight, pelvisLeft), 1);
        }
        // A negative radius puts the angle end one unit from the vertex on the side away from the
        // roof's foot. For a vertex at (0,0) and a foot at (3,0), it lands at (-1,0). The angle
        // meter's second arm therefore always points away from the roof.
        angEndLeft = Geometry.getPolarPoint(vertexLeft, Geometry.angle(vertexLeft, angEndLeft), -1);
        mHandles[ ANGLE_END_LEFT ].setUserPoint(angEndLeft);

        UPoint roofRight = mHandles[ ROOF_RIGHT ].getUserPoint();
        UPoint vertexRight = mHandles[ PELVIS_RIGHT ].getUserPoint();
        UPoint angEndRight = pelvicTangent.closestPoint(roofRight);
        // This is the mirror of the left fallback. It uses the left-to-right direction so the flip
        // below still points outward on this side.
        if (Geometry.closeTo(angEndRight, vertexRight)) {
            angEndRight = Geometry.getPolarPoint(vertexRight, Geometry.angle(pelvisLeft, pelvisRight), 1);
        }
        angEndRight = Geometry.getPolarPoint(vertexRight, Geometry.angle(vertexRight, angEndRight), -1);
        mHandles[ ANGLE_END_RIGHT ].setUserPoint(angEndRight);

        // set display angles in the rough left brain sense
        if ( !roofLeft.equals( pelvisLeft ) ) {
            double angLeft = Geometry.angle( roofLeft, pelvisLeft );
            mHandles[ ROOF_LEFT ].setDisplayAngle( Math.PI / 2.0 - angLeft );
            // The extension continues the roof line 0.1 units past the vertex. It forms the first
            // arm of the measured angle.
            mHandles[ EXTENSION_LEFT ].setUserPoint( Geometry.getPolarPoint( pelvisLeft, angLeft, 0.1 ) );
        }

        if ( !roofRight.equals( pelvisRight ) ) {
            double angRight = Geometry.angle( roofRight, pelvisRight );
            mHandles[ ROOF_RIGHT ].setDisplayAngle( Math.PI / 2.0 - angRight );
            mHandles[ EXTENSION_RIGHT ].setUserPoint( Geometry.getPolarPoint( pelvisRight, angRight, 0.1 ) );
        }

        // These must follow the handle updates above. They read display points, including the
        // tangent and extension handles set just before.
        calcPelvicNetBounds();
        calcGuideBounds();
        calcLeftNetBounds();
        calcRightNetBounds();
    }

    /**
     * Updates derived shapes.
     */
    @Override
    protected Boundary updateBounds() {
        // setDerived must run first. The bounds below are built from the derived handles, and they
        // stay null until setDerived has run once. startBodyDrag relies on them being non-null.
        setDerived();

        Boundary bounds = new Boundary();
        bounds.addBoundary( mLeftBounds );
        bounds.addBoundary( mRightBounds );
        bounds.addBoundary( mPelvisBounds );
        bounds.addBoundary( mGuideBounds );
        return bounds;
    }

    /**
     * This method chooses the apparent body component according to the point
     * of initial mouse down and sets the mDragState setting for use by the
     * continueBodyDrag() method
     *
     * @param shiftDown boolean
     * @param specialDrag boolean
     * @param hitX int x coord of mouse down point
     * @param hitY int y coord
     */
    @Override
    protected void startBodyDrag( boolean shiftDown, boolean specialDrag, int hitX, int hitY ) {

        DPoint transLeft = mHandles[ PELVIS_LEFT ].getDisplayPoint();

        // The tests run in order, so where the lines overlap at the vertices, the pelvic tangent
        // wins over either roof line.
        if ( mPelvisBounds.contains( hitX, hitY ) ) {
            mDraggingComponent = PELVIC_DRAG;
            mRefVect.x = hitX - transLeft.x;
            mRefVect.y = hitY - transLeft.y;
        }
        else if ( mLeftBounds.contains( hitX, hitY ) ) {
            mDraggingComponent = LEFT_DRAG;
            DPoint roof = mHandles[ ROOF_LEFT ].getDisplayPoint();
            mRefVect.x = hitX - roof.x;
            mRefVect.y = hitY - roof.y;
            // The roof-to-vertex direction is captured once per drag, so the slope does not drift
            // as the handles move.
            mLeftAngle = Geometry.angle( roof, transLeft );
        }
        else if ( mRightBounds.contains( hitX, hitY ) ) {
            mDraggingComponent = RIGHT_DRAG;
            DPoint roof = mHandles[ ROOF_RIGHT ].getDisplayPoint();
            mRefVect.x = hitX - roof.x;
            mRefVect.y = hitY - roof.y;
            mRightAngle = Geometry.angle( roof, mHandles[ PELVIS_RIGHT ].getDisplayPoint() );
        }
        else {
            mDragState = 1;
        }
    }

    @Override
    protected void continueBodyDrag( boolean shiftDown, int hitX, int hitY ) {
        double relX, relY;

        setHasBeenManipulated( true );
        switch ( mDraggingComponent ) {
            case PELVIC_DRAG:
                // The new offset from the handle minus the offset stored at start gives only the
                // movement since the last call. For example, a grab 5 px right of the roof with
                // the mouse now 8 px right moves the roof 3 px. After the move the offset is 5
                // again, so the steps never accumulate.
                relX = hitX - mHandles[ PELVIS_LEFT ].getDisplayPoint().x;
                relY = hitY - mHandles[ PELVIS_LEFT ].getDisplayPoint().y;
                movePelvicNet( relX - mRefVect.x, relY - mRefVect.y );
                break;
            case LEFT_DRAG:
                relX = hitX - mHandles[ ROOF_LEFT ].getDisplayPoint().x;
                relY = hitY - mHandles[ ROOF_LEFT ].getDisplayPoint().y;
                moveLeftNet( relX - mRefVect.x, relY - mRefVect.y );
                break;
            case RIGHT_DRAG:
                relX = hitX - mHandles[ ROOF_RIGHT ].getDisplayPoint().x;
                relY = hitY - mHandles[ ROOF_RIGHT ].getDisplayPoint().y;
                moveRightNet( relX - mRefVect.x, relY - mRefVect.y );
                break;
            default:
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //                BOUNDS COMPUTATION AND MOTION METHODS
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Updates left acetabular roof line bounds
     */
    private void calcLeftNetBounds() {
        // The segment is stroked into an area, so clicks near the line, not only exactly on it,
        // hit the component.
        GeneralPath bounds = new GeneralPath();
        DPoint p1 = mHandles[ PELVIS_LEFT ].getDisplayPoint();
        DPoint p2 = mHandles[ ROOF_LEFT ].getDisplayPoint();
        bounds.moveTo( (float) p1.x, (float) p1.y );
        bounds.lineTo( (float) p2.x, (float) p2.y );
        mLeftBounds = new Boundary( STROKE_FACTORY.createStrokedShape( bounds ) );
    }

    private void calcRightNetBounds() {
        GeneralPath bounds = new GeneralPath();
        DPoint p1 = mHandles[ PELVIS_RIGHT ].getDisplayPoint();
        DPoint p2 = mHandles[ ROOF_RIGHT ].getDisplayPoint();
        bounds.moveTo( (float) p1.x, (float) p1.y );
        bounds.lineTo( (float) p2.x, (float) p2.y );
        mRightBounds = new Boundary( STROKE_FACTORY.createStrokedShape( bounds ) );
    }

    /**
     * Updates pelvic tangent line bounds
     */
    private void calcPelvicNetBounds() {
        GeneralPath bounds = new GeneralPath();
        DPoint p1 = mHandles[ PELVIC_TANGENT_LEFT ].getDisplayPoint();
        DPoint p2 = mHandles[ PELVIC_TANGENT_RIGHT ].getDisplayPoint();
        bounds.moveTo( (float) p1.x, (float) p1.y );
        bounds.lineTo( (float) p2.x, (float) p2.y );
        mPelvisBounds = new Boundary( STROKE_FACTORY.createStrokedShape( bounds ) );
    }

    /**
     * Updates Sharps angle guideline bounds
     */

    private void calcGuideBounds() {
        GeneralPath bounds = new GeneralPath();
        DPoint p1 = mHandles[ PELVIS_LEFT ].getDisplayPoint();
        DPoint p2 = mHandles[ PELVIC_TANGENT_LEFT ].getDisplayPoint();
        bounds.moveTo( (float) p1.x, (float) p1.y );
        bounds.lineTo( (float) p2.x, (float) p2.y );

        p1 = mHandles[ PELVIS_RIGHT ].getDisplayPoint();
        p2 = mHandles[ PELVIC_TANGENT_RIGHT ].getDisplayPoint();
        // moveTo starts a new subpath, so the four guide segments stay separate instead of being
        // joined end to end.
        bounds.moveTo( (float) p1.x, (float) p1.y );
        bounds.lineTo( (float) p2.x, (float) p2.y );

        p1 = mHandles[ EXTENSION_LEFT ].getDisplayPoint();
        p2 = mHandles[ PELVIS_LEFT ].getDisplayPoint();
        bounds.moveTo( (float) p1.x, (float) p1.y );
        bounds.lineTo( (float) p2.x, (float) p2.y );

        p1 = mHandles[ EXTENSION_RIGHT ].getDisplayPoint();
        p2 = mHandles[ PELVIS_RIGHT ].getDisplayPoint();
        bounds.moveTo( (float) p1.x, (float) p1.y );
        bounds.lineTo( (float) p2.x, (float) p2.y );

        mGuideBounds = new Boundary( STROKE_FACTORY.createStrokedShape( bounds ) );
    }

    /**
     * Moves pelvic tangent to new values.
     * @param dX double horizontal shift of component pixels
     * @param dY double vertical shift of component pixels
     */
    private void movePelvicNet( double dX, double dY ) {
        double newX;
        double newY;
        // This moves only indices 0 and 1, the two pelvis handles. It relies on those constants
        // being contiguous. The roof handles stay put, and derived points are recomputed later.
        for ( int i = PELVIS_LEFT; i <= PELVIS_RIGHT; i++ ) {
            newX = mHandles[ i ].getDisplayPoint().x + dX;
            newY = mHandles[ i ].getDisplayPoint().y + dY;
            mHandles[ i ].setDisplayPoint( newX, newY );
        }
    }

    /**
     * Moves left acetabular edge to new values.
     * @param dX double horizontal shift of roof component pixels
     * @param dY double vertical shift of roof component pixels
     */
    private void moveLeftNet( double dX, double dY ) {
        DPoint roof = mHandles[ ROOF_LEFT ].getDisplayPoint();
        DPoint newRoof = new DPoint( roof.x + dX, roof.y + dY );
        mHandles[ ROOF_LEFT ].setDisplayPoint( newRoof );
        DLine transverse = new DLine( mHandles[ PELVIS_LEFT ].getDisplayPoint(),
                mHandles[ PELVIS_RIGHT ].getDisplayPoint() );
        // The roof moves freely, but the vertex slides along the transverse line to where the roof
        // line, kept at its start-of-drag slope, crosses it. The roof line therefore translates
        // without rotating.
        DLine sideLine = new DLine( newRoof, Geometry.getPolarPoint( newRoof, mLeftAngle, 1 ) );
        DPoint newPelv = Geometry.crossingPoint( transverse, sideLine );
        mHandles[ PELVIS_LEFT ].setDisplayPoint( newPelv );
    }

    /**
     * Moves right acetabular edge to new values.
     * @param dX double horizontal shift of roof component pixels
     * @param dY double vertical shift of roof component pixels
     */
    private void moveRightNet( double dX, double dY ) {
        DPoint roof = mHandles[ ROOF_RIGHT ].getDisplayPoint();
        DPoint newRoof = new DPoint( roof.x + dX, roof.y + dY );
        mHandles[ ROOF_RIGHT ].setDisplayPoint( newRoof );
        DLine transverse = new DLine( mHandles[ PELVIS_LEFT ].getDisplayPoint(),
                mHandles[ PELVIS_RIGHT ].getDisplayPoint() );
        DLine sideLine = new DLine( newRoof, Geometry.getPolarPoint( newRoof, mRightAngle, 1 ) );
        DPoint newPelv = Geometry.crossingPoint( transverse, sideLine );
        mHandles[ PELVIS_RIGHT ].setDisplayPoint( newPelv );
    }

    @Override
    protected void updateFigureFlip( final boolean beLeftSide ) {
    }

    /**
     * Simplifies multiple usages
     */
    private void addFigures() {
        // curate the figures list
        // add a line, note that this is drawn first and so will be underneath
        mFigureList.addFigure( new LineFigure( PELVIS_LEFT, PELVIS_RIGHT ) );
        mFigureList.addFigure( new LineFigure( PELVIC_TANGENT_LEFT, PELVIS_LEFT, true ) );
        mFigureList.addFigure( new LineFigure( PELVIC_TANGENT_RIGHT, PELVIS_RIGHT, true ) );
        mFigureList.addFigure( new LineFigure( PELVIS_LEFT, ROOF_LEFT ) );
        mFigureList.addFigure( new LineFigure( PELVIS_RIGHT, ROOF_RIGHT ) );
        mFigureList.addFigure( new LineFigure( PELVIS_LEFT, EXTENSION_LEFT, true ) );
        mFigureList.addFigure( new LineFigure( PELVIS_RIGHT, EXTENSION_RIGHT, true ) );
        // This uses the same three handles, with PELVIS_LEFT as the vertex, as the left-vertex
        // measurement in updateWizardMeasurements. The drawn and stored angles agree only while
        // both match.
        mFigureList.addFigure( new AngleMeterFigure( EXTENSION_LEFT, PELVIS_LEFT, ANGLE_END_LEFT,
                mResBundle.getString( "Sharps_Angle_Left" ) ) );
        mFigureList.addFigure( new AngleMeterFigure( EXTENSION_RIGHT, PELVIS_RIGHT, ANGLE_END_RIGHT,
                mResBundle.getString( "Sharps_Angle_Right" ) ) );
    }
}
