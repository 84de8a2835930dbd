/*
 * Lets the user place a joint line in the drawing view with two draggable handles. It derives from
 * that line a hidden centre handle at the midpoint, two hidden guide points, and a hidden axis-end
 * handle on a line through the centre turned from the joint line by the stored joint angle and
 * clipped to the panel. setDerived recomputes all of these and the joint line's screen outline
 * from the two joint handles, and updateBounds calls it first, so drags update handle positions
 * and setDerived then repositions everything that depends on them. The subclass's isProximal
 * decides whether the centre and axis end are reported through the proximal or the distal shaft
 * getters. The joint angle is kept in radians and is the only value this class adds to the
 * archive.
 */
package com.dranora.ortho.wizard.osteotomy.axes;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Base class for metaphyseal axis definers.
 * This provides the basic functionality for joint line placement, and derives the axis from the joint angle.
 *
 */
public abstract class AbstractGenMetaphysisAxis extends  MetaphysisAxisDefiner
{
    //resource bundles------------------------------------------------------------------------------

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.axes.ResBundle");

    //handles---------------------------------------------------------------------------------------

    public static final int JOINT_MED    = 0;
    public static final int JOINT_LAT    = 1;
    public static final int GUIDE_MED    = 2;
    public static final int GUIDE_LAT    = 3;
    public static final int ANGLE_LABEL  = 4;
    public static final int CENTER_JOINT = 5;
    public static final int AXIS_END     = 6;

    /**
     * Handle indices into mHandles, with HANDLE_COUNT one past the highest (AXIS_END is 6).
     * moveJoint loops from JOINT_MED to JOINT_LAT, so those two must stay adjacent with JOINT_MED
     * lower.
     */
    public static final int HANDLE_COUNT = 7;

    //sub-dragging states---------------------------------------------------------------------------

    public static final int JOINT_DRAG = 2;

    //member variables------------------------------------------------------------------------------

    //holds the current size of the joint angle in radians
    private double mJointAngle  = Math.toRadians(90);

    //calculated bounds for joint line figure
    private transient Boundary mJointBounds;

    //populated whenever handles are adjusted
    private transient UPoint  tJointMed     = null;
    /**
     * tJointMed, tJointLat and tCenterJoint hold the points from the previous setDerived call;
     * comparing against them is how setDerived tells a move of the centre alone from a move of a
     * joint handle. Being transient, they are not archived.
     */
    private transient UPoint  tJointLat     = null;
    private transient UPoint  tCenterJoint  = null;

    //constructor-----------------------------------------------------------------------------------

    public AbstractGenMetaphysisAxis( AbstractDeformityPlanner planner, I18NString wizName,
                                      final TemplatingView drawingView, final int ptsPerHandle,
                                      final Integer wizID, MeasurementLaterality corrLat )
    {
        super( planner, wizName, drawingView, ptsPerHandle, wizID, corrLat );
    }

    public AbstractGenMetaphysisAxis( I18NString wizName )
    {
        super( wizName );
    }

    //interface-------------------------------------------------------------------------------------

    //shaft axis definers
    @Override
    public final UPoint getProximalShaftAxisPoint()
    {
        // Here the joint-line centre is the shaft axis point and also the pivot, and the axis end
        // is the screen point; the matching distal getters return null, and the reverse holds when
        // isProximal is false.
        return isProximal() ? mHandles[ CENTER_JOINT ].getUserPoint() : null;
    }

    @Override
    public final UPoint getProximalShaftScreenPoint()
    {
        return isProximal() ? mHandles[ AXIS_END ].getUserPoint() : null;
    }

    @Override
    public final UPoint getProximalPivotPoint()
    {
        return isProximal() ? getProximalShaftAxisPoint() : null;
    }

    @Override
    public final UPoint getDistalShaftAxisPoint()
    {
        return isProximal() ? null : mHandles[ CENTER_JOINT ].getUserPoint();
    }

    @Override
    public final UPoint getDistalShaftScreenPoint()
    {
        return isProximal() ? null : mHandles[ AXIS_END ].getUserPoint();
    }

    @Override
    public final UPoint getDistalPivotPoint()
    {
        return isProximal() ? null : getDistalShaftAxisPoint();
    }

    //archiving & serialization methods-------------------------------------------------------------

    @Override
    public void saveObjectArchiveData( ObjectArchiveStream save ) throws ClassNotFoundException, IOException
    {
        // Superclass data goes first, then the joint angle in radians under its own tag, which
        // restoreObjectArchiveData matches.
        super.saveObjectArchiveData( save );
        //save joint angle
        save.writeDouble( mJointAngle, OSTEOTOMY_GPMAP_AXIS_ANGLE_ARC );
    }

    @Override
    public void restoreObjectArchiveData( ObjectRestoreStream restore ) throws ClassNotFoundException, IOException, OptionalDataException
    {
        // Each call handles one archived item by its tag: the joint-angle tag is read here and any
        // other tag is passed up, so an archive without that tag leaves the 90-degree default.
        switch( restore.getClassID() )
        {
            //restore joint angle
            case OSTEOTOMY_GPMAP_AXIS_ANGLE_ARC:
                mJointAngle = restore.readDouble();
                break;

            default:
                super.restoreObjectArchiveData( restore );
        }
    }

    //overrides-------------------------------------------------------------------------------------

    @Override
    public BodyArea getAppropriateBone()
    {
        return BodyArea.ALL_BONES;
    }

    //deformity angle
    @Override
    public void setAngle( double angInRadians )
    {
        // Stored as given, in radians, with no range check; setDerived uses the new value the next
        // time it places the axis end.
        mJointAngle = angInRadians;
        updateWizardMeasurements();
    }

    @Override
    public double getAngle()
    {
        return mJointAngle;
    }

    //calculate bounds of bone down template
    @Override
    public UPoint[] calculateBoneDownOutline( boolean isLeft )
    {
        UPoint med = mHandles[ JOINT_MED ].getUserPoint();
        UPoint lat = mHandles[ JOINT_LAT ].getUserPoint();
        // One point on the joint line at 60% of its length from the medial handle, along
        // lat.angle(med); e.g. with the handles 40 mm apart it lies 24 mm from the medial handle.
        UPoint pt  = med.polarPoint( lat.angle( med ), lat.distance( med ) * 0.6 );
        return new UPoint[] { pt };
    }

    @Override
    public UPoint[] calculateBoneUpOutline( boolean isLeft )
    {
        UPoint med = mHandles[ JOINT_MED ].getUserPoint();
        UPoint lat = mHandles[ JOINT_LAT ].getUserPoint();
        // Same construction started from the lateral handle, so the two outlines give points 60%
        // of the way in from opposite ends.
        UPoint pt  = lat.polarPoint( med.angle( lat ), med.distance( lat ) * 0.6 );
        return new UPoint[] { pt };
    }

    //empty method to override that in MetaphysisAxisDefiner with no implementation
    @Override
    public void initialiseKeyPoints( boolean isLeft )
    {
    }

    //internal interface----------------------------------------------------------------------------

    protected abstract boolean isProximal();

    //dragging--------------------------------------------------------------------------------------

    @Override
    protected void startBodyDrag( boolean shiftIsDown, boolean ctrlIsDown, int drawX, int drawY )
    {
        super.startBodyDrag( shiftIsDown, ctrlIsDown, drawX, drawY );

        // Only presses that the superclass leaves with mDraggingComponent at 0 are handled here;
        // other values stay as the superclass set them. Shift or Ctrl turns such a press into a
        // rotation.
        if( mDraggingComponent == 0 )
        {
            mRotating = shiftIsDown || ctrlIsDown;

            if( mRotating )
            {
                startRotate( drawX, drawY );
            }
            else
            {
                //check clicking on joint line
                if( mJointBounds.contains( drawX, drawY ) )
                {
                    //register drag on joint line
                    mDraggingComponent = JOINT_DRAG;


                    // mJointBounds comes from the last setDerived call, so it must have run before
                    // a press. The press point's offset from the medial handle's display point is
                    // kept in mRefVect for continueBodyDrag.
                    mRefVect.x = drawX - this.mHandles[ 0 ].getDisplayPoint().x;
                    mRefVect.y = drawY - this.mHandles[ 0 ].getDisplayPoint().y;

                }
                else
                {
                    //drag whole axis
                    mDragState = 1;
                }
            }
        }
    }

    @Override
    protected void continueBodyDrag( boolean shiftDown, int newDisplayX, int newDisplayY )
    {
        setHasBeenManipulated( true );

        if( mRotating )
        {
            rotate( newDisplayX, newDisplayY );
        }
        else
        {
            switch( mDraggingComponent )
            {
                case JOINT_DRAG:
                    // The medial handle moves at each step, so the shift is the cursor's current
                    // offset from it minus the offset saved at the press. E.g. pressed at
                    // med+(5,3) and now at med+(9,3): both joint handles shift by (4,0), which
                    // restores the (5,3) offset.
                    DPoint ref = mHandles[ 0 ].getDisplayPoint();
                    double newX = newDisplayX - ref.x;
                    double newY = newDisplayY - ref.y;

                    moveJoint( newX - mRefVect.x, newY - mRefVect.y );
                    break;

                default:
                    // Whole-axis drags, flagged through mDragState in startBodyDrag, fall to the
                    // superclass.
                    super.continueBodyDrag( shiftDown, newDisplayX, newDisplayY );
                    break;
            }
        }
    }

    //keeps all the derived handles in line
    @Override
    protected void setDerived()
    {
        if( getDrawingModel() != null )
        {
            // An IdenticalPointsException from any geometry call aborts the rest of this update,
            // so handles after the failing step keep the positions from the previous call.
            try
            {
                // Used only to clip the axis line below, and only when it has positive width and
                // height.
                URectangle panelBoundary = getDrawingModel().getDrawingPanelUBoundary();

                //get points of joint handles and center axis point
                UPoint med = mHandles[ JOINT_MED ].getUserPoint();
                UPoint lat = mHandles[ JOINT_LAT ].getUserPoint();
                UPoint centerJntPt = mHandles[ CENTER_JOINT ].getUserPoint();

                //calculate joint angle line, and angle is used to position guide lines
                final ULine jointLine = new ULine( med, lat );
                // Direction from the medial to the lateral handle; every angle derived below is an
                // offset from it.
                final double jointMedLatAng = jointLine.getAngle();
                double jntAngle;
                // jntAngle is a quarter turn off the joint line; display side and proximal versus
                // distal each flip the sense, so left-proximal matches right-distal and
                // right-proximal matches left-distal.
                if( getDisplaySide() == Side.LEFT )
                {
                    jntAngle = isProximal() ? jointMedLatAng + java.lang.Math.PI / 2
                                            : jointMedLatAng - java.lang.Math.PI / 2;
                }
                else
                {
                    jntAngle = isProximal() ? jointMedLatAng - java.lang.Math.PI / 2
                                            : jointMedLatAng + java.lang.Math.PI / 2;
                }

                //Position guide points based on the joint handles
                final double cmOffset = getView().getScaling().mmToUsr( 1 * 10.0 );

                // Each guide point sits 20 mm from its joint handle along the reverse of jntAngle,
                // because the distance passed is negative; the 10 mm unit is converted to user
                // units through the view scaling.
                mHandles[ GUIDE_MED ].setUserPoint( Geometry.getPolarPoint( med, jntAngle, -cmOffset * 2.0 ) );
                mHandles[ GUIDE_LAT ].setUserPoint( Geometry.getPolarPoint( lat, jntAngle, -cmOffset * 2.0 ) );

                //if the joint handles are unchanged but the center handle moved, shift the joint line with it
                if( med.equals( tJointMed ) && lat.equals( tJointLat )
                    && !centerJntPt.equals( tCenterJoint ) )
                {
                    //update joint handle pts based on shift in center handle
                    med = tJointMed.move( tCenterJoint, centerJntPt );
                    // Only the centre moved, so both joint handles are shifted by the centre's
                    // move from tCenterJoint to centerJntPt, and the joint line travels with the
                    // centre.
                    lat = tJointLat.move( tCenterJoint, centerJntPt );

                    //position joint handles with new joint line
                    mHandles[ JOINT_MED ].setUserPoint( med );
                    mHandles[ JOINT_LAT ].setUserPoint( lat );

                    //the moved center handle becomes the new center
                    tCenterJoint = centerJntPt;
                }
                else
                {
                    //calculate new center handle's position
                    tCenterJoint = Geometry.midPoint( med, lat );
                }

                //update the CENTER_JOINT handle position
                mHandles[ CENTER_JOINT ].setUserPoint( tCenterJoint );

                //store joint handles pts for next comparison
                tJointMed   = med;
                // Saved after any shift, so on the next call the joint handles compare equal
                // unless one of them has really moved.
                tJointLat   = lat;

                double axisLineRotAngle;
                if( getDisplaySide() == Side.LEFT )
                {
                    // In every case the axis makes the angle mJointAngle with the joint line's
                    // lateral-to-medial direction; side and proximal versus distal only choose the
                    // sense. With the default 90 degrees and a joint-line angle of 0, left
                    // proximal gives -90 degrees, right proximal +90, left distal -270 (same as
                    // +90) and right distal +270 (same as -90), so proximal and distal axes point
                    // opposite ways.
                    axisLineRotAngle = isProximal() ?  jointMedLatAng - ( java.lang.Math.PI - mJointAngle )
                                                    : jointMedLatAng - ( java.lang.Math.PI + mJointAngle );
                }
                else
                {
                    axisLineRotAngle = isProximal() ? jointMedLatAng + java.lang.Math.PI - mJointAngle
                                                    : jointMedLatAng + java.lang.Math.PI + mJointAngle;
                }


                ULine axisLine = new ULine( tCenterJoint, axisLineRotAngle );
                if( panelBoundary.getWidth() > 0.0 && panelBoundary.getHeight() > 0.0 )
                {
                    axisLine = axisLine.clippedLine( panelBoundary );
                }

                double angSt = Geometry.angle( tCenterJoint, axisLine.getStartPoint() );
                double angEn = Geometry.angle( tCenterJoint, axisLine.getEndPoint() );

                // AXIS_END takes the end whose bearing from the centre differs least from
                // axisLineRotAngle after normalising; e.g. differences of 0.01 and 3.13 rad pick
                // the first end.
                double dAngSt = java.lang.Math.abs( Geometry.normaliseAngle( axisLineRotAngle - angSt ) );
                double dAngEn = java.lang.Math.abs( Geometry.normaliseAngle( axisLineRotAngle - angEn ) );

                if( dAngSt < dAngEn )
                {
                    mHandles[ AXIS_END ].setUserPoint( axisLine.getStartPoint() );
                }
                else
                {
                    mHandles[ AXIS_END ].setUserPoint( axisLine.getEndPoint() );
                }

                //calculate the screen shape of the joint line
                calcJointBounds();
            }
            //exception thrown when points are identical so ignore
            catch( IdenticalPointsException ex )
            {

            }
        }
    }

    @Override
    protected Boundary updateBounds()
    {
        final Boundary bounds = new Boundary();

        // The null check on the medial handle skips calls made before initialiseHandles. Each
        // bounds update also runs setDerived, and only the stroked joint line goes into the
        // bounds.
        if( isVisible() && mHandles[ JOINT_MED ] != null )
        {
            //derive supporting and rotate handles
            setDerived();

            //add joint line bounds
            bounds.addBoundary( mJointBounds );
        }

        return bounds;
    }

    @Override
    protected void addFigures()
    {
        //add joint line figures
        addLineFig( JOINT_MED,      JOINT_LAT,      Figure.STANDARD_STYLE, null, 1.0f );
        addLineFig( JOINT_MED,      GUIDE_MED,      Figure.GUIDE_LINE_STYLE, null, 1.0f );
        addLineFig( JOINT_LAT,      GUIDE_LAT,      Figure.GUIDE_LINE_STYLE, null, 1.0f );

        // The angle meter spans the label handle, the centre and the axis end, so it follows
        // whatever setDerived computes for those handles.
        AngleMeterFigure angFig = new AngleMeterFigure( ANGLE_LABEL, CENTER_JOINT, AXIS_END );
        angFig.addActionListener( new AngleActionListener( this ) );
        angFig.setToolTipText( mResBundle.getString( "JointAngle" ) );
        mFigureList.addFigure( angFig );
    }

    //internal methods------------------------------------------------------------------------------

    //initialises handles
    protected void initialiseHandles( UPoint initialWizardCenter )
    {
        final boolean beLeftSide = ( getDisplaySide() == Side.LEFT );

        final double cmOffcet = getView().getScaling().mmToUsr( 1 * 10.0 );

        //initialiser joint axis perpendicular with the shaft axis
        final ULine  shaftLine       = getShaftLine( getAppropriateBone() );
        final double  distProxAngle  = shaftLine.getAngle();
        final double latQuadrantAngle = ( beLeftSide ) ? ( distProxAngle + java.lang.Math.PI / 2.0 )
                : ( distProxAngle - java.lang.Math.PI / 2.0 );

        //initialise joint line handles
        mHandles[JOINT_MED] = new Handle( getDrawingModel(),
                                          Geometry.getPolarPoint( initialWizardCenter,
                                                                  latQuadrantAngle,
                                                                  -2 * cmOffcet ) );
        mHandles[JOINT_LAT] = new Handle( getDrawingModel(),
                                          Geometry.getPolarPoint( initialWizardCenter,
                                                                  latQuadrantAngle,
                                                                  2 * cmOffcet ) );

        //initialise label handles
        mHandles[ANGLE_LABEL] = new Handle( getDrawingModel() );

        //NB. these must match the GUIDE_MED and GUIDE_LAT constants
        mHandles[GUIDE_MED]   = new Handle( getDrawingModel() );
        mHandles[GUIDE_LAT]   = new Handle( getDrawingModel() );

        //initialise other handles
        mHandles[CENTER_JOINT] = new Handle( getDrawingModel() );
        mHandles[AXIS_END]     = new Handle( getDrawingModel() );
        // Only the joint handles stay visible; the centre is drawn as a cross hair but is not
        // interactive, and the other derived handles are placed by setDerived.
        mHandles[ANGLE_LABEL].setVisible( false );
        mHandles[AXIS_END].setVisible( false );
        mHandles[GUIDE_MED].setVisible( false );
        mHandles[GUIDE_LAT].setVisible( false );
        mHandles[CENTER_JOINT].setInteractive( false );
        mHandles[CENTER_JOINT].setDisplayStyle( Handle.CROSS_HAIR_STYLE );

        addFigures();

        this.enforceInitialVisibility( 0, 1 );
    }

    //calculate screen shape of the joint line
    private void calcJointBounds()
    {
        //add joint line to a GeneralPath
        final GeneralPath path = new GeneralPath();
        // Display points are used, so the outline is in screen space; stroking the segment with
        // STROKE_FACTORY gives it width, so presses near the line land inside mJointBounds.
        final DPoint medPt = mHandles[ JOINT_MED ].getDisplayPoint();
        final DPoint latPt = mHandles[ JOINT_LAT ].getDisplayPoint();

        path.moveTo( (float)medPt.x, (float)medPt.y );
        path.lineTo( (float)latPt.x, (float)latPt.y );

        //wrap bounds with a GeneralPath Object
        final GeneralPath polygon = new GeneralPath();
        polygon.append( STROKE_FACTORY.createStrokedShape( path ), false );
        mJointBounds = new Boundary( polygon );
    }

    //move joint points by the given displacement on the screen
    private void moveJoint( double dx, double dy )
    {
        // The same display offset goes to both joint handles; the centre, guides and axis follow
        // at the next setDerived call.
        for( int cnt = JOINT_MED; cnt <= JOINT_LAT; cnt++ )
        {
            double x = mHandles[ cnt ].getDisplayPoint().x + dx;
            double y = mHandles[ cnt ].getDisplayPoint().y + dy;
            mHandles[ cnt ].setDisplayPoint( x, y );
        }
    }


}
