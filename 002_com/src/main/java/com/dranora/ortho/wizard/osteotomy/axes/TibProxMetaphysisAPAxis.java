package com.dranora.ortho.wizard.osteotomy.axes;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

import static java.lang.Math.PI;
import static java.lang.Math.abs;

/** An axis definer for assessing the MPTA, relating the
 *  anatomical axis in the tibial metaphysis with the
 *  joint line.
 **/
public class TibProxMetaphysisAPAxis extends MetaphysisAxisDefiner {
    // archive class id
    private static final int CLASS_ID = 8335;

    // resource bundle for this class
    private static final OVResourceBundle mResBundle =
        OVResourceBundle.getBundle( "com.dranora.ortho.wizard.osteotomy.axes.ResBundle" );

    // internal name, for hashtable keys and so on
    private static final String WIZARD_NAME = "tib_prox_metaphysis_ap_axis";


    private static final I18NString WIZARD_I18N_NAME =
        I18NString.getI18NString( mResBundle.getString( WIZARD_NAME ) );

    // other constants for drags and figures
    public static final int TIB_PLATEAU_MED    = 0;
    /**
     * These index mHandles, and HANDLE_COUNT must stay one more than the largest of them. moveKnee
     * loops over the range from TIB_PLATEAU_MED to TIB_PLATEAU_LAT.
     */
    public static final int TIB_PLATEAU_LAT    = 1;
    public static final int GUIDE_MED          = 2;
    public static final int GUIDE_LAT          = 3;
    public static final int ANGLE_LABEL        = 4;
    public static final int CENTER_KNEE        = 5;
    public static final int AXIS_END           = 6;

    // total number of handles required
    public static final int HANDLE_COUNT       = 7;

    /** The drag component for moving the knee joint line. **/
    public static final int KNEE_DRAG          = 2;

    // current value for tibial plateau angulation
    private double mMPTAAngle = Math.toRadians( 87.0 );

    // hit-test region around the knee joint line
    private transient Boundary mKneeBounds;

    // these points are the ones previously used to transform a new shaft shape
    // a pair is required since the CENTER_KNEE handle does not move the entire axis
    // and the tib plateau handles can be moved at perpendicular angles simultaneously
    private transient UPoint tPlateauMed = null;
    /**
     * These are transient, so they are null after restore. The first setDerived then takes the
     * knee centre from the plateau midpoint.
     */
    private transient UPoint tPlateauLat = null;
    private transient UPoint tCenterKnee = null;

    //==========================================================================
    //                               C O N S T R U C T O R S

    /**
     * Constructor for a TibProxMetaphysisAPAxis object.
     *
     * @param planner - {@link AbstractDeformityPlanner} which owns this definer
     * @param view - the {@link TemplatingView} on which it is drawn
     * @param id - the identifier of this definer
     * @param laterality - the {@link MeasurementLaterality} of this definer
     *
     */
    public TibProxMetaphysisAPAxis( AbstractDeformityPlanner planner,
                                    TemplatingView view,
                                    Integer id,
                                    MeasurementLaterality laterality )
    {
        super( planner, WIZARD_I18N_NAME, view, HANDLE_COUNT, id, laterality );
    }

    /**
     * Empty constructor for use in object archive system.
     */
    public TibProxMetaphysisAPAxis() {
        super( WIZARD_I18N_NAME );
    }

    //==========================================================================
    //                               P U B L I C   M E T H O D S

    /** The point on the axis within the proximal shaft. **/
    @Override
    public final UPoint getProximalShaftAxisPoint() {
        return( mHandles[ CENTER_KNEE ].getUserPoint() );
    }

    /** The point which should be shown on the screen, which has to exactly meet
     *  the edge of the screen for presentation purposes.
     **/
    @Override
    public final UPoint getProximalShaftScreenPoint() {
        return( mHandles[ AXIS_END ].getUserPoint() );
    }

    /** The point about which rotation can be performed. **/
    @Override
    public final UPoint getProximalPivotPoint() {
        if ( !plannerUsesCorrectableBone( BodyArea.THIGH ) ) {
            return( getProximalShaftAxisPoint() );
        } else {
            return( null );
        }
    }

    /** The point on the axis within the distal shaft. Not defined for this
     *  definer, so always null.
     **/
    @Override
    public final UPoint getDistalShaftAxisPoint() {
        return( null );
    }

    /** The distal point shown on the screen. Not defined for this
     *  definer, so always null.
     **/
    @Override
    public final UPoint getDistalShaftScreenPoint(){
        return( null );
    }

    /** The distal pivot point. Not defined for this definer, so always null.
     **/
    @Override
    public final UPoint getDistalPivotPoint() {
        return( null );
    }

    /** This returns the internal name of the definer. **/
    @Override
    public String toString(){
        return WIZARD_NAME;
    }

    /**
     * Writes out the object data to the archive stream.
     *
     * @param save the current save stream
     * @throws ClassNotFoundException if one of the objects being restored cannot be found
     *      as a resource to be deserialized.
     * @throws IOException if something goes wrong with unarchiving
     */
    @Override
    public void saveObjectArchiveData( ObjectArchiveStream save ) throws ClassNotFoundException,
                                                                         IOException {
        super.saveObjectArchiveData( save );
        // The angle is written after the superclass data and tagged with CLASS_ID, so restore can
        // route it back here.
        save.writeDouble( mMPTAAngle, CLASS_ID );
    }

    /**
     * Restores the object data from the archive stream.
     *
     * @param restore the current object restore stream
     * @throws ClassNotFoundException if one of the objects being restored cannot be found
     *      as a resource to be deserialized.
     * @throws IOException if something goes wrong with unarchiving
     * @throws OptionalDataException if some of the object's primitive data is missing
     */
    @Override
    public void restoreObjectArchiveData( ObjectRestoreStream restore ) throws ClassNotFoundException,
                                                                               IOException,
                                                                               OptionalDataException {
        // Only this class's own record holds the angle. Records with any other class id belong to
        // the superclass.
        switch( restore.getClassID() ){
        case CLASS_ID:
            mMPTAAngle = restore.readDouble();
            break;
        default:
            super.restoreObjectArchiveData( restore );
            break;
        }
    }

    /** A tip to support the axis program. **/
    @Override
    public BodyAxis[] getAppropriateAxis() {
        return( BodyAxis.SAGITTAL.getSingletonArray() );
    }

    /** An ID for the help system. **/
    @Override
    public final HelpContextElementID getHelpContextElementID() {
        return( HelpContextElementID.PLANNING_WIZARDS_TIB_PROX_META_AXIS );
    }

    /** This updates the measurements relating to this axis . **/
    @Override
    public void updateWizardMeasurements() {
        // The derived geometry and measurement are refreshed only when a view is attached. The
        // superclass update runs either way.
        if ( getView() != null ) {
            setDerived();
            updateMeasurement( StaticMeasurementKey.FULL_LEG_OST_MPTA_MKEY,
                               "MPTA_range",
                               Math.toDegrees( mMPTAAngle ), 3 );
        }
        super.updateWizardMeasurements();
    }

    /** Sets the angle of this definer in radians.
     *
     * @param angInRadians - the angle to be set in radians
     **/
    @Override
    public void setAngle( double angInRadians ) {
        // The angle is stored in radians, and the update rebuilds the axis geometry through
        // setDerived.
        mMPTAAngle = angInRadians;
        updateWizardMeasurements();
    }

    /** Returns the joint angle (in radians).
     *
     * @return the angle in radians
     */
    @Override
    public double getAngle() {
        return( mMPTAAngle );
    }

    /**
     * Returns a UPoint array to define an arc in an anatomical drawing.
     *
     * @param display the body side which is to be drawn
     * @return the UPoints which can generate an arc on the anatomical drawing
     */
    @Override
    public UPoint[] calculateProximalOutline( boolean display ) {
        UPoint med = mHandles[ TIB_PLATEAU_MED].getUserPoint();
        UPoint lat = mHandles[ TIB_PLATEAU_LAT ].getUserPoint();
        // The circle is centred on the plateau with a radius of a third of its width. For example,
        // a 60 unit plateau gives a radius of 20. The display flag flips which way the arc runs
        // from lateral to medial.
        UCircle circle = new UCircle( lat.distance( med ) / 3.0,
                                      med.midPoint( lat ) );
        UPoint[] outlinePoints = circle.getArc( lat,
                                                med,
                                                ( !display ) );
        return( outlinePoints );
    }

    /**
     * Returns a UPoint array to draw the vector down to
     * notionally represent the bone in the anatomical drawing.
     *
     * @param display the body side which is to be drawn
     * @return the UPoints which can generate an arc on the anatomical drawing
     */
    @Override
    public UPoint[] calculateBoneDownOutline( boolean display ) {
        UPoint med = mHandles[ TIB_PLATEAU_MED].getUserPoint();
        UPoint lat = mHandles[ TIB_PLATEAU_LAT ].getUserPoint();

        // This extends the plateau line beyond the medial point by 0.6 of the plateau width. For
        // example, a 50 unit plateau gives 30 units.
        UPoint jointEnd =
            med.polarPoint( lat.angle( med ), 0.6 * lat.distance( med ) );
        return( new UPoint[] { jointEnd } );
    }

    /**
     * Returns a UPoint array to draw the vector up to
     * notionally represent the bone in the anatomical drawing.
     *
     * @param display the body side which is to be drawn
     * @return the points which can generate an arc on the anatomical drawing
     */
    @Override
    public UPoint[] calculateBoneUpOutline( boolean display ) {
        UPoint med = mHandles[ TIB_PLATEAU_MED].getUserPoint();
        UPoint lat = mHandles[ TIB_PLATEAU_LAT ].getUserPoint();

        // This is the mirror of the downward outline: it extends past the lateral point by 0.6 of
        // the width.
        UPoint jointEnd =
            lat.polarPoint( med.angle( lat ), 0.6 * med.distance( lat ) );
        return( new UPoint[] { jointEnd } );
    }

    /**
     * This is a method required to ensure that some datum points are in the
     * table for the definer, "standing out" from the main group. In some cases
     * it will not be used, but in others it is highly relevant.
     * @param lDisplay - true if drawn on the left side
     */
    @Override
    public void initialiseKeyPoints( boolean lDisplay ) {
        // calculate an appropriate spacing for the two knee points
        double ideal = getView().getScaling().mmToUsr( 10.0 );

        // the axis line relative to which the ends should be defined
        ULine axisLine = getShaftLine( getAppropriateBone() );

        // The plateau points start 4 × 10 mm either side of the axis start, perpendicular to the
        // axis. That makes them 80 mm apart. The perpendicular flips with the side, so the medial
        // point lands medially.
        double lineAngle = axisLine.getAngle();
        double offAngle = ( lDisplay ? ( lineAngle - ( PI / 2.0 ) ) :
                            ( lineAngle + ( PI / 2.0 ) ) );

        // this derives the knee ends
        UPoint cond = axisLine.getStartPoint();
        UPoint med = cond.polarPoint( offAngle, ideal * 4.0 );
        UPoint lat = cond.polarPoint( offAngle, -( ideal * 4.0 ) );

        // set up the knee points appropriate to the current side
        if ( lDisplay ) {
            // now reset the knee points only if they are not already set
            if ( !getDrawingModel().isKeyLocationSet( "LegOstTibCondSagMedLeft" ) ||
                 !getDrawingModel().isKeyLocationSet( "LegOstTibCondSagLatLeft" ) ) {
                addKeyLocation( "LegOstTibCondSagMedLeft", med );
                addKeyLocation( "LegOstTibCondSagLatLeft", lat );

                // and also the mid point
                UPoint mid = med.midPoint( lat );
                // The midpoint key is seeded with the pair so that CENTER_KNEE starts at the
                // plateau centre.
                addKeyLocation( "LegOstTibCondSagMidLeft", mid );
            }
        } else {
            if ( !getDrawingModel().isKeyLocationSet( "LegOstTibCondSagMedRight" ) ||
                 !getDrawingModel().isKeyLocationSet( "LegOstTibCondSagLatRight" ) ) {
                addKeyLocation( "LegOstTibCondSagMedRight", med );
                addKeyLocation( "LegOstTibCondSagLatRight", lat );

                // and also the mid point
                UPoint mid = med.midPoint( lat );
                addKeyLocation( "LegOstTibCondSagMidRight", mid );
            }
        }
    }

    /** This begins a drag . **/
    @Override
    protected void startBodyDrag( boolean shiftDown, boolean controlDown,
                                  int pixX, int pixY ) {
        super.startBodyDrag( shiftDown, controlDown, pixX, pixY );
        // one extra case here - dragging the knee
        if ( mDraggingComponent == 0 ) {
            // With either modifier held, the whole definer rotates instead of translating.
            mRotating = ( shiftDown || controlDown );

            // Knee dragging tests mKneeBounds, which exists only once setDerived has run. Shift or
            // control starts a rotation instead of a move.
            if ( mRotating ) {
                startRotate( pixX, pixY );
            } else if ( mKneeBounds.contains( pixX, pixY ) ) {
                mDraggingComponent = KNEE_DRAG;
                // This stores the pixel offset of the grab point from the medial plateau point.
                // The plateau then keeps that same offset from the cursor throughout the drag.
                mRefVect.x = pixX - mHandles[ TIB_PLATEAU_MED].getDisplayPoint().x;
                mRefVect.y = pixY - mHandles[ TIB_PLATEAU_MED].getDisplayPoint().y;
            } else {
                mDragState = 1;
            }
        }
    }

    /** This continues a drag. **/
    @Override
    protected void continueBodyDrag( boolean shiftDown, int pixX, int pixY ) {
        // inform model that this definer has been moved from initial position
        setHasBeenManipulated( true );

        if ( mRotating ) {
            rotate( pixX, pixY );
        } else {
            switch ( mDraggingComponent ) {
            case KNEE_DRAG:
                // The shift is measured against the medial point's current position, which
                // moveKnee has already updated. So each step only applies the new motion. For
                // example, if the grab was 5 px right of it and the cursor is now 12 px right of
                // it, both points move 7 px.
                DPoint ref = mHandles[ TIB_PLATEAU_MED].getDisplayPoint();
                double endX = pixX - ref.x;
                double endY = pixY - ref.y;
                moveKnee( endX - mRefVect.x,
                          endY - mRefVect.y );
                break;

            default:
                super.continueBodyDrag( shiftDown, pixX, pixY );
                break;
            }
        }
    }

    /** An indicator of which bone is being used for the axis. **/
    @Override
    public BodyArea getAppropriateBone() {
        return BodyArea.LOWER_LEG;
    }

    //==========================================================================
    //                       P R O T E C T E D   M E T H O D S

    /** This sets all the derived components of an axis. **/
    @Override
    protected void setDerived() {
        if ( getDrawingModel() != null ) {
            try {

                // get drawing boundary
                URectangle panelBoundary = getDrawingModel().getDrawingPanelUBoundary();

                UPoint med = mHandles[ TIB_PLATEAU_MED ].getUserPoint();
                UPoint lat = mHandles[ TIB_PLATEAU_LAT ].getUserPoint();
                // The knee point is synced with its key location before it is read, so the
                // comparison below sees its current position.
                mHandles[ CENTER_KNEE ].syncKeyLocation();
                UPoint knee = mHandles[ CENTER_KNEE ].getUserPoint();

                // tibial plateau line
                ULine tPlateau = new ULine( med, lat );

                // the guides are perpendicular to the plateau line
                double guAngle;
                // The guide direction is perpendicular to the plateau. Its sign flips with the
                // display side so that the guides fall on the same anatomical side for left and
                // right.
                guAngle = ( ( getDisplaySide() == Side.LEFT ) ?
                            tPlateau.getAngle() + PI / 2.0 :
                            tPlateau.getAngle() - PI / 2.0 );

                // define handles for the guides
                double guLen = getView().getScaling().mmToUsr( 10.0 );
                // guLen is 10 mm in user units, and the negative doubled length puts each guide 20
                // mm from its plateau point, against guAngle.
                mHandles[ GUIDE_MED ].setUserPoint(
                    Geometry.getPolarPoint( med, guAngle, -guLen * 2.0 ) );
                mHandles[ GUIDE_LAT ].setUserPoint(
                    Geometry.getPolarPoint( lat, guAngle, -guLen * 2.0 ) );

                // if only the knee centre has moved, move the plateau points with it;
                // otherwise recalculate the knee centre
                if ( med.equals( tPlateauMed ) &&
                     lat.equals( tPlateauLat ) &&
                     !knee.equals( tCenterKnee ) ) {
                    // Only the knee centre moved since the last call, so both plateau points get
                    // the same shift. The plateau's length and angle stay unchanged. On the first
                    // call the remembered points are null, so equals() is false and the knee is
                    // recalculated below instead.
                    med = tPlateauMed.move( tCenterKnee, knee );
                    lat = tPlateauLat.move( tCenterKnee, knee );
                    mHandles[ TIB_PLATEAU_MED ].setUserPoint( med );
                    mHandles[ TIB_PLATEAU_LAT ].setUserPoint( lat );
                    tCenterKnee = knee;
                } else {
                    // the knee centre is the midpoint of the plateau
                    tCenterKnee = Geometry.midPoint( med, lat );
                }
                // The current points are remembered for the next call, because that call tells a
                // knee-only move from a plateau move by comparing against them.
                mHandles[ CENTER_KNEE ].setUserPoint( tCenterKnee );
                tPlateauMed = med;
                tPlateauLat = lat;

                // then the shaft axis, at the MPTA to the tib plateau line
                ULine jointLine = new ULine( med, lat );
                // On the left, shaftAngle is the medial direction of the plateau rotated by the
                // MPTA. For example, with the joint line at 0 and an MPTA of 87°, the shaft lies
                // at -93°, and the angle between it and the medial half of the plateau is 87°. The
                // right side mirrors the rotation. The angle figure measures TIB_PLATEAU_MED,
                // CENTER_KNEE, AXIS_END to match.
                double shaftAngle = ( ( getDisplaySide() == Side.LEFT ) ?
                                      jointLine.getAngle() - ( PI - mMPTAAngle ) :
                                      jointLine.getAngle() + ( PI - mMPTAAngle ) );
                ULine axisLine = new ULine( tCenterKnee, shaftAngle );
                // clip axis line to the drawing boundary, only if it has a size
                if ( panelBoundary.getWidth() > 0.0 &&
                     panelBoundary.getHeight() > 0.0 ) {
                    axisLine = axisLine.clippedLine( panelBoundary );
                }

                // now pick the end of the axis lying in the shaft direction
                double angSt = Geometry.angle( tCenterKnee, axisLine.getStartPoint() );
                double angEn = Geometry.angle( tCenterKnee, axisLine.getEndPoint() );

                // The clipped line has two ends, and the knee centre lies between them on the
                // line. The end whose direction from the knee is nearer to shaftAngle lies down
                // the shaft. The differences are normalised so that, for example, 359° and 1°
                // count as 2° apart and not 358°.
                if ( abs( Geometry.normaliseAngle( shaftAngle - angSt ) ) <
                     abs( Geometry.normaliseAngle( shaftAngle - angEn ) ) ) {
                    mHandles[ AXIS_END ].setUserPoint( axisLine.getStartPoint() );
                } else {
                    mHandles[ AXIS_END ].setUserPoint( axisLine.getEndPoint() );
                }
                // update the knee hit-test zone
                calcKneeBounds();
            } catch ( IdenticalPointsException constructEx ) {
                // geometry cannot be built from coincident points - leave the
                // planner as it was
            }
        }
    }

    /** This updates the drag boundaries of the planner as a whole. The superclass
     *  looks after all bounds except for the figure bounds themselves,
     *  which vary depending on the planner.
     *
     *  The Boundary for the knee is <b>ADDED</b> to the list.
     *
     * @return Boundary representing the entire planner
     */
    @Override
    protected Boundary updateBounds() {
        // create new boundary handler
        Boundary bounds = new Boundary();
        if ( isVisible() ) {
            if ( mHandles[ TIB_PLATEAU_MED ] != null ) {
                // mKneeBounds is built inside setDerived and is transient. It must be recomputed
                // here before it is added. The null check skips this until the handles have been
                // created.
                setDerived();

                bounds.addBoundary( mKneeBounds );
            }
        }
        return( bounds );
    }

    /** This adds the figures for displaying the definer. **/
    @Override
    protected void addFigures() {
        // tibial condyles
        addLineFig( TIB_PLATEAU_MED, TIB_PLATEAU_LAT, Figure.STANDARD_STYLE, null, 1.0F );

        // guides from the plateau points
        addLineFig( TIB_PLATEAU_MED, GUIDE_MED, Figure.GUIDE_LINE_STYLE, null, 1.0F );
        addLineFig( TIB_PLATEAU_LAT, GUIDE_LAT, Figure.GUIDE_LINE_STYLE, null, 1.0F );

        // angle meter figures
        // tibia angle
        AngleMeterFigure angFig = new AngleMeterFigure( TIB_PLATEAU_MED,
                                                        CENTER_KNEE,
                                                        AXIS_END );
        angFig.addActionListener( new AngleActionListener( this ) );
        angFig.setToolTipText( mResBundle.getString( "MPTA" ) );
        mFigureList.addFigure( angFig );
    }

    /** This sets up the handles for a planner. **/
    @Override
    protected void initialiseHandles() {
        // The key points must exist before the handles that are bound to their names are created.
        boolean lDisplay = getDisplaySide() == Side.LEFT;

        // this ensures that the keypoints exist
        initialiseKeyPoints( lDisplay );

        // condyle points set to appropriate side
        if ( lDisplay ) {
            mHandles[ TIB_PLATEAU_MED ] =
                new Handle( getDrawingModel(), "LegOstTibCondSagMedLeft" );
            mHandles[ TIB_PLATEAU_LAT ] =
                new Handle( getDrawingModel(), "LegOstTibCondSagLatLeft" );
        } else {
            mHandles[ TIB_PLATEAU_MED ] =
                new Handle( getDrawingModel(), "LegOstTibCondSagMedRight" );
            mHandles[ TIB_PLATEAU_LAT ] =
                new Handle( getDrawingModel(), "LegOstTibCondSagLatRight" );
        }

        // the rest can be generic
        mHandles[ ANGLE_LABEL ]  = new Handle( getDrawingModel() );
        mHandles[ GUIDE_MED ]    = new Handle( getDrawingModel() );
        mHandles[ GUIDE_LAT ]    = new Handle( getDrawingModel() );

        // the knee centre, tied to the condyle mid point
        mHandles[ CENTER_KNEE ]  = new Handle( getDrawingModel(),
                                               ( lDisplay ?
                                                 "LegOstTibCondSagMidLeft" :
                                                 "LegOstTibCondSagMidRight" ) );
        mHandles[ AXIS_END ] = new Handle( getDrawingModel() );

        // angle handle
        mHandles[ ANGLE_LABEL ].setVisible( false );

        // end handle
        mHandles[ AXIS_END ].setVisible( false );

        // guides
        mHandles[ GUIDE_MED ].setVisible( false );
        mHandles[ GUIDE_LAT ].setVisible( false );

        // the knee centre is derived, not dragged directly
        mHandles[ CENTER_KNEE ].setInteractive( false );
        mHandles[ CENTER_KNEE ].setDisplayStyle( Handle.CROSS_HAIR_STYLE );

        // now instantiate the figures
        addFigures();

        // Figures are added only after every handle exists, because they refer to handles by
        // index.
        enforceInitialVisibility( 0, 1 );
    }

    //==========================================================================
    //                               P R I V A T E M E T H O D S

    /**
     * This is the bounds of the region encompassed by the knee. It is
     * based on a path as this makes hit-tests easier.
     **/
    private void calcKneeBounds() {
        // the knee joint is in its own category for bounds
        GeneralPath path = new GeneralPath();

        // extract endpoints for area
        DPoint med = mHandles[ TIB_PLATEAU_MED ].getDisplayPoint();
        DPoint lat = mHandles[ TIB_PLATEAU_LAT ].getDisplayPoint();

        // knee joint zone
        path.moveTo( (float)med.x, (float)med.y );
        path.lineTo( (float)lat.x, (float)lat.y );

        // now strokeify and copy into a path
        GeneralPath stroked = new GeneralPath();
        // Stroking turns the zero-width plateau line into an area, so clicks near the line
        // register as hits.
        stroked.append( STROKE_FACTORY.createStrokedShape( path ), false );
        mKneeBounds = new Boundary( stroked );
    }

    /** This moves both tibial plateau handles in display points. The arguments
     *  are the displacement in pixels of (x,y).
     **/
    private void moveKnee( double xStart, double yStart ) {
        // This loop relies on TIB_PLATEAU_MED and TIB_PLATEAU_LAT being adjacent indices, 0 and 1.
        for ( int i = TIB_PLATEAU_MED; i <= TIB_PLATEAU_LAT; i++ ) {
            double newX = mHandles[ i ].getDisplayPoint().x + xStart;
            double newY = mHandles[ i ].getDisplayPoint().y + yStart;
            mHandles[ i ].setDisplayPoint( newX, newY );
        }
    }
}
