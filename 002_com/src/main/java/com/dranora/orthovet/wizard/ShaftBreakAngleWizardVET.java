/*
 * Measures the angle between two shaft segments, each outlined by four draggable handles: part A
 * in green and part B in violet. Each part's axis runs from the midpoint of its D pair to the
 * midpoint of its P pair. setDerived rebuilds the hidden handles, the angle, the label text and
 * the hit boundaries from those eight handles, and updateBounds calls it before returning any
 * boundary. A plain body drag translates one whole part, while a drag with Shift or Ctrl held
 * rotates it about its centre handle. Both use the drag state captured at press time in mRefVect,
 * mRotCtr, mRadii and mAngles. updateWizardMeasurements stores the angle in degrees in the view's
 * measurement list.
 */
package com.dranora.orthovet.wizard;

import com.dranora.env.typelists.MeasurementLaterality;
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

import java.awt.Color;
import java.awt.geom.GeneralPath;

public class ShaftBreakAngleWizardVET extends ProsthesisWizardVET
{
    /**
     * Static fields initialise in textual order, so this bundle must be declared before
     * WIZARD_I18N_NAME, which reads from it.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle
            .getBundle( "com.dranora.orthovet.wizard.ResBundle" );
    private static final String WIZARD_NAME = "Shaft_Break_Angle_Wizard";
    private static final String WIZARD_I18N_NAME = mResBundle.getString( WIZARD_NAME );
    /**
     * Indices into mHandles. Indices 0 to 7 are the user-movable corners, four per part with the D
     * pair before the P pair, and 8 to 14 are derived handles placed only by setDerived. The loops
     * over PARTA_D1..PARTA_P2 and PARTB_D1..PARTB_P2 rely on each part's four indices being
     * contiguous.
     */
    private static final int PARTA_D1 = 0;
    private static final int PARTA_D2 = 1;
    private static final int PARTA_P1 = 2;
    private static final int PARTA_P2 = 3;
    private static final int PARTB_D1 = 4;
    private static final int PARTB_D2 = 5;
    private static final int PARTB_P1 = 6;
    private static final int PARTB_P2 = 7;
    private static final int CENTER_A = 8;
    private static final int CENTER_B = 9;
    private static final int ANGLE_LABEL = 10;
    private static final int CENTER_LINEA_D = 11;
    private static final int CENTER_LINEA_P = 12;
    private static final int CENTER_LINEB_D = 13;
    private static final int CENTER_LINEB_P = 14;
    /**
     * Handle array size passed to the superclass; it must stay one more than the highest index
     * above.
     */
    private static final int HANDLE_COUNT = 15;
    
    /**
     * Offset of the press point from the dragged part's D1 handle in display coordinates, kept so
     * the grabbed spot stays under the cursor while the part moves.
     */
    private transient DPoint mRefVect;
    private static final int NO_DRAG = 0;
    private static final int A_DRAG = 1;
    private static final int B_DRAG = 2;
    /**
     * Selects which part a translate or rotate drag acts on. It is set in startBodyDrag or
     * startRotate and read by continueBodyDrag and rotate, and it is reset to NO_DRAG only in the
     * constructor and restoreToAction.
     */
    private transient int mDraggingComponent;
    
    /**
     * Hit regions rebuilt by setDerived: each part's quadrilateral plus, while rotating, the line
     * from centre to rotate point. startBodyDrag and startRotate test presses against these.
     */
    private transient Boundary mNetABounds;
    private transient Boundary mNetBBounds;
    /**
     * Both clipped guide lines as one path, merged into the overall bounds by updateBounds but not
     * used for hit testing.
     */
    private transient GeneralPath mGuideBounds;
    
    /**
     * Unsigned angle between the two axes in radians, folded into the range 0 to π.
     */
    private transient double mAngle; // Measurement calculation
    private transient LabelFigure mAngleLabel;
    
    /**
     * True from a Shift or Ctrl press until endRotate runs; it makes continueBodyDrag rotate
     * instead of translate and adds the rotate line to the part bounds.
     */
    private transient boolean mRotating;
    /**
     * Created in addFigures, so these are null until buildHandlesList or restoreToAction has run;
     * endRotate dereferences both.
     */
    private transient PolygonFigure mPolygonA;
    private transient PolygonFigure mPolygonB;
    
    /**
     * Used when placing a new wizard on a view.
     */
    public ShaftBreakAngleWizardVET( final TemplatingView series, final int id,
            final MeasurementLaterality side )
    {
        super( WIZARD_I18N_NAME, series, HANDLE_COUNT, id, side );
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
    }
    
    /**
     * Blank instance for VetDisplayableRestorer to fill from the archive. It leaves mRefVect and
     * the figures unset, so restoreToAction must run before any drag.
     */
    public ShaftBreakAngleWizardVET()
    {
        super( WIZARD_I18N_NAME );
    }
    
    
    @Override
    public String toString()
    {
        return WIZARD_NAME;
    }
    
    @Override
    protected int getArchiveKey()
    {
        return VET_WIZ_SHAFT_BREAK_ANGLE_ARC;
    }
    
    @Override
    public void restoreToAction( final Object handler )
    {
        // Rebuilds the drag state and the figure list before the superclass restores the rest.
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        addFigures();
        super.restoreToAction( handler );
    }
    
    @Override
    public MeasurementLaterality[] getAppropriateLaterality()
    {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }
    
    @Override
    public HelpContext getHelpContext()
    {
        return Help.getContextInstance( HelpContextCategoryID.PLANNING_WIZARDS,
                HelpContextSectionID.SHAFT_BREAK_ANGLE );
    }
    
    @Override
    public void updateWizardMeasurements()
    {
        // Nothing is recorded while the wizard has no view.
        if ( getView() != null )
        {
            // The midpoints and angle are recomputed here from the eight outline handles rather
            // than read from the derived handles, so the result does not depend on setDerived
            // having run since the last move.
            final UPoint centerA_D = Geometry.midPoint( mHandles[PARTA_D1].getUserPoint(),
                    mHandles[PARTA_D2].getUserPoint() );
            final UPoint centerA_P = Geometry.midPoint( mHandles[PARTA_P1].getUserPoint(),
                    mHandles[PARTA_P2].getUserPoint() );
            final UPoint centerB_D = Geometry.midPoint( mHandles[PARTB_D1].getUserPoint(),
                    mHandles[PARTB_D2].getUserPoint() );
            final UPoint centerB_P = Geometry.midPoint( mHandles[PARTB_P1].getUserPoint(),
                    mHandles[PARTB_P2].getUserPoint() );
            
            final double lineAAngle = Geometry.angle( centerA_D, centerA_P );
            final double lineBAngle = Geometry.angle( centerB_D, centerB_P );
            if ( lineAAngle > lineBAngle )
            {
                mAngle = lineAAngle - lineBAngle;
            }
            else
            {
                mAngle = lineBAngle - lineAAngle;
            }
            // Folds large differences back. Example: axes at 0.5 and 5.9 rad differ by 5.4, which
            // is above π, so mAngle becomes 2π − 5.4 ≈ 0.88 rad.
            if ( mAngle > Math.PI )
            {
                mAngle = 2 * Math.PI - mAngle; // Calc acuteAngle
            }
            final TemplatingView image = getView();
            final Measurements m = image.getMeasurements();
            // Stores the angle in degrees under the shaft-break key for this side. The 8 passed
            // here matches the value setDerived passes when formatting the label.
            m.addMeasurement( StaticMeasurementKey.SHAFT_BREAK_ANGLE_MKEY, getLaterality(), image,
                    mResBundle.getString( "Shaft_Break_Angle" ), ( Math.toDegrees( mAngle ) ), uncalSpace(),
                    8 );
        }
    }
    
    @Override
    protected void buildHandlesList( final boolean isLeft )
    {
        // Part A outline handles
        mHandles[PARTA_D1] = new Handle( getDrawingModel(), 0.3, 0.7 );
        mHandles[PARTA_D2] = new Handle( getDrawingModel(), 0.35, 0.7 );
        mHandles[PARTA_P1] = new Handle( getDrawingModel(), 0.35, 0.5 );
        mHandles[PARTA_P2] = new Handle( getDrawingModel(), 0.4, 0.5 );
        // Same code structure for the B-part
        mHandles[PARTB_D1] = new Handle( getDrawingModel(), 0.35, 0.45 );
        mHandles[PARTB_D2] = new Handle( getDrawingModel(), 0.4, 0.45 );
        mHandles[PARTB_P1] = new Handle( getDrawingModel(), 0.3, 0.2 );
        mHandles[PARTB_P2] = new Handle( getDrawingModel(), 0.35, 0.2 );
        // Handle colours match the guide line and polygon colours given to each part in
        // addFigures.
        mHandles[PARTA_D1].setColor( Color.GREEN );
        mHandles[PARTA_D2].setColor( Color.GREEN );
        mHandles[PARTA_P1].setColor( Color.GREEN );
        mHandles[PARTA_P2].setColor( Color.GREEN );
        mHandles[PARTB_D1].setColor( VIOLET_COLOR );
        mHandles[PARTB_D2].setColor( VIOLET_COLOR );
        mHandles[PARTB_P1].setColor( VIOLET_COLOR );
        mHandles[PARTB_P2].setColor( VIOLET_COLOR );
        
        // Derived handles for the label, the centre points and the guide lines
        mHandles[ANGLE_LABEL] = new Handle( getDrawingModel() );
        mHandles[CENTER_A] = new Handle( getDrawingModel() );
        mHandles[CENTER_B] = new Handle( getDrawingModel() );
        mHandles[CENTER_LINEA_D] = new Handle( getDrawingModel() );
        mHandles[CENTER_LINEA_P] = new Handle( getDrawingModel() );
        mHandles[CENTER_LINEB_D] = new Handle( getDrawingModel() );
        mHandles[CENTER_LINEB_P] = new Handle( getDrawingModel() );
        
        // These handles ARE NOT visible. i.e. user CANNOT move them directly
        mHandles[ANGLE_LABEL].setVisible( false );
        mHandles[CENTER_A].setVisible( false );
        mHandles[CENTER_B].setVisible( false );
        mHandles[CENTER_LINEA_D].setVisible( false );
        mHandles[CENTER_LINEA_P].setVisible( false );
        mHandles[CENTER_LINEB_D].setVisible( false );
        mHandles[CENTER_LINEB_P].setVisible( false );
        addFigures();
        // The range 0 to 7 covers exactly the eight user handles PARTA_D1..PARTB_P2.
        enforceInitialVisibility( 0, 7 );
    }
    
    @Override
    protected void setDerived()
    {
        // Each axis through its two midpoints is clipped against this rectangle to give the end
        // points of its guide line.
        final URectangle imageBoundary = getDrawingModel().getDrawingPanelUBoundary();
        final UPoint centerA_D = Geometry.midPoint( mHandles[PARTA_D1].getUserPoint(),
                mHandles[PARTA_D2].getUserPoint() );
        final UPoint centerA_P = Geometry.midPoint( mHandles[PARTA_P1].getUserPoint(),
                mHandles[PARTA_P2].getUserPoint() );
        final ULine centerA = new ULine( centerA_D, centerA_P );
        final ULine centerAGuide = centerA.clippedLine( imageBoundary );
        mHandles[CENTER_LINEA_D].setUserPoint( centerAGuide.getStartPoint() );
        mHandles[CENTER_LINEA_P].setUserPoint( centerAGuide.getEndPoint() );
        // Part A's centre is its P midpoint and part B's is its D midpoint. In the starting layout
        // these are the two ends facing each other across the break.
        final UPoint midA = centerA_P;
        mHandles[CENTER_A].setUserPoint( midA );
        final UPoint centerB_D = Geometry.midPoint( mHandles[PARTB_D1].getUserPoint(),
                mHandles[PARTB_D2].getUserPoint() );
        final UPoint centerB_P = Geometry.midPoint( mHandles[PARTB_P1].getUserPoint(),
                mHandles[PARTB_P2].getUserPoint() );
        final ULine centerB = new ULine( centerB_D, centerB_P );
        final ULine centerBGuide = centerB.clippedLine( imageBoundary );
        mHandles[CENTER_LINEB_D].setUserPoint( centerBGuide.getStartPoint() );
        mHandles[CENTER_LINEB_P].setUserPoint( centerBGuide.getEndPoint() );
        final UPoint midB = centerB_D;
        mHandles[CENTER_B].setUserPoint( midB );
        // Label point becomes a midpoint of the CENTER_A and CENTER_B components
        mHandles[ANGLE_LABEL].setUserPoint( Geometry.midPoint( midA, midB ) );
        
        // Set the angle measurement
        final double lineAAngle = Geometry.angle( centerA_D, centerA_P );
        final double lineBAngle = Geometry.angle( centerB_D, centerB_P );
        // Same subtraction and folding as in updateWizardMeasurements; the two copies must be
        // changed together.
        if ( lineAAngle > lineBAngle )
        {
            mAngle = lineAAngle - lineBAngle;
        }
        else
        {
            mAngle = lineBAngle - lineAAngle;
        }
        if ( mAngle > Math.PI )
        {
            mAngle = 2 * Math.PI - mAngle; // Calc acuteAngle
        }
        // mAngleLabel is created in addFigures; this check lets setDerived run before that has
        // happened.
        if ( mAngleLabel != null )
        {
            mAngleLabel.setForcedText(
                    Measurements.formatValue( Math.toDegrees( mAngle ), 8, true ) );
            mAngleLabel.setToolTipText( mResBundle.getString( "Shaft_Angle" ) );
        }
        // The boundaries read display points, including the guide handles set above, so they are
        // rebuilt only after those handles are placed.
        calcNetABounds();
        calcNetBBounds();
        calcGuideBounds();
    }
    
    @Override
    protected Boundary updateBounds()
    {
        // Recomputes every derived value first, so the returned boundary always reflects the
        // current handles.
        setDerived();
        final Boundary bounds = new Boundary();
        bounds.addBoundary( mNetABounds );
        bounds.addBoundary( mNetBBounds );
        bounds.addPath( mGuideBounds );
        return bounds;
    }
    
    // **********DOING THE PICK AND DRAG IN THIS WIZARD
    
    @Override
    protected void startBodyDrag( final boolean shiftkey, final boolean ctrlkey, final int x, final int y )
    {
        // Either modifier turns the drag into a rotation; the part is then chosen in startRotate.
        mRotating = shiftkey || ctrlkey;
        if ( mRotating )
        {
            startRotate( x, y );
        }
        else if ( mNetABounds.contains( x, y ) )
        {
            mDraggingComponent = A_DRAG;
            mRefVect.x = x - mHandles[PARTA_D1].getDisplayPoint().x; // Offset of the hit from the first handle
            mRefVect.y = y - mHandles[PARTA_D1].getDisplayPoint().y;
        }
        else if ( mNetBBounds.contains( x, y ) )
        {
            mDraggingComponent = B_DRAG;
            mRefVect.x = x - mHandles[PARTB_D1].getDisplayPoint().x;
            mRefVect.y = y - mHandles[PARTB_D1].getDisplayPoint().y;
        }
        else
        {
            // Neither outline was hit, so mDragState is set to 1 and mDraggingComponent keeps its
            // previous value.
            mDragState = 1;
        }
    }
    
    @Override
    protected void clearBodyDrag( final boolean t )
    {
        if ( mRotating )
        {
            endRotate();
        }
    }
    
    @Override
    protected void continueBodyDrag( final boolean translatePin, final int x, final int y )
    {
        setHasBeenManipulated( true );
        if ( mRotating )
        {
            rotate( x, y );
        }
        else
        {
            // Example: a press 5 px right of PARTA_D1 stores mRefVect.x = 5. If the cursor is now
            // 12 px right of that handle, the part moves 7 px, which puts the handle back 5 px
            // left of the cursor.
            double relX, relY;
            switch ( mDraggingComponent )
            {
                case A_DRAG:
                    relX = x - mHandles[PARTA_D1].getDisplayPoint().x;
                    relY = y - mHandles[PARTA_D1].getDisplayPoint().y;
                    moveNetA( relX - mRefVect.x, relY - mRefVect.y );
                    break;
                case B_DRAG:
                    relX = x - mHandles[PARTB_D1].getDisplayPoint().x;
                    relY = y - mHandles[PARTB_D1].getDisplayPoint().y;
                    moveNetB( relX - mRefVect.x, relY - mRefVect.y );
                    break;
                case NO_DRAG:
                    // nothing to do for this component
                    break;
            }
        }
    }
    
    @Override
    protected void endBodyDrag( final boolean t )
    {
        if ( mRotating )
        {
            endRotate();
        }
        super.endBodyDrag( t );
    }
    
    // Stores the radius and angle of each handle of the picked part around its rotation centre
    protected void startRotate( final int x, final int y )
    {
        // The arrays are allocated once with room for all eight outline handles; each rotation
        // fills only the four indices of the picked part.
        if ( mRadii == null )
        {
            mRadii = new double[8];
            mAngles = new double[8];
        }
        
        if ( mNetABounds.contains( x, y ) )
        {
            mDraggingComponent = A_DRAG;
            // Rotating two points about their own midpoint leaves that midpoint in place, so
            // CENTER_A, which is part A's P midpoint, stays fixed while the part turns.
            mRotCtr = mHandles[CENTER_A].getDisplayPoint();
            // Angle of the press around the centre; rotate adds the change from this angle to each
            // handle's stored angle.
            mStartDragAngle = Geometry.angle( mRotCtr, new DPoint( x, y ) );
            for ( int i = PARTA_D1; i <= PARTA_P2; i++ )
            {
                mRadii[i] = Geometry.distance( mHandles[i].getDisplayPoint(), mRotCtr );
                mAngles[i] = Geometry.angle( mRotCtr, mHandles[i].getDisplayPoint() );
            }
            // The polygon keeps the press point and centre; calcNetABounds reads the rotate point
            // back to add the rotate line to the hit region.
            mPolygonA.setRotatePoints( x, y, mRotCtr.x, mRotCtr.y );
        }
        else if ( mNetBBounds.contains( x, y ) )
        {
            mDraggingComponent = B_DRAG;
            mRotCtr = mHandles[CENTER_B].getDisplayPoint();
            mStartDragAngle = Geometry.angle( mRotCtr, new DPoint( x, y ) );
            for ( int i = PARTB_D1; i <= PARTB_P2; i++ )
            {
                mRadii[i] = Geometry.distance( mHandles[i].getDisplayPoint(), mRotCtr );
                mAngles[i] = Geometry.angle( mRotCtr, mHandles[i].getDisplayPoint() );
            }
            mPolygonB.setRotatePoints( x, y, mRotCtr.x, mRotCtr.y );
        }
        else
        {
            mDragState = 1;
        }
    }
    
    protected void rotate( final int x, final int y )
    {
        double sweep, toAngle;
        switch ( mDraggingComponent )
        {
            case A_DRAG:
                mPolygonA.setRotatePoints( x, y, mRotCtr.x, mRotCtr.y );
                // Example: a press at 0.2 rad and a cursor now at 0.5 rad give a sweep of 0.3. A
                // handle stored at radius 40 and angle 1.0 is placed at radius 40 and angle 1.3,
                // so the part turns without changing shape.
                toAngle = Geometry.angle( mRotCtr, new DPoint( x, y ) );
                sweep = toAngle - mStartDragAngle;
                for ( int i = PARTA_D1; i <= PARTA_P2; i++ )
                {
                    mHandles[i].setDisplayPoint( Geometry.getPolarPoint( mRotCtr, mAngles[i] + sweep, mRadii[i] ) );
                }
                break;
            case B_DRAG:
                mPolygonB.setRotatePoints( x, y, mRotCtr.x, mRotCtr.y );
                toAngle = Geometry.angle( mRotCtr, new DPoint( x, y ) );
                sweep = toAngle - mStartDragAngle;
                for ( int i = PARTB_D1; i <= PARTB_P2; i++ )
                {
                    mHandles[i].setDisplayPoint( Geometry.getPolarPoint( mRotCtr, mAngles[i] + sweep, mRadii[i] ) );
                }
                break;
            case NO_DRAG:
                break;
        }
    }
    
    protected void endRotate()
    {
        // Both polygons are cleared because this method does not check which part was turned;
        // clearBodyDrag and endBodyDrag both call it.
        mPolygonA.killRotatePoints();
        mPolygonB.killRotatePoints();
        mRotating = false;
    }
    
    private void calcNetABounds()
    {
        final Boundary bounds = new Boundary();
        GeneralPath path = new GeneralPath();
        final DPoint p1 = mHandles[PARTA_D1].getDisplayPoint();
        final DPoint p2 = mHandles[PARTA_D2].getDisplayPoint();
        // Corners are taken in the order D1, D2, P2, P1 so the path runs round the quadrilateral
        // without crossing itself, the same order that addFigures gives the polygon figure.
        final DPoint p3 = mHandles[PARTA_P2].getDisplayPoint();
        final DPoint p4 = mHandles[PARTA_P1].getDisplayPoint();
        path.moveTo( (float)p1.x, (float)p1.y );
        path.lineTo( (float)p2.x, (float)p2.y );
        path.lineTo( (float)p3.x, (float)p3.y );
        path.lineTo( (float)p4.x, (float)p4.y );
        path.closePath();
        bounds.addPath( path );
        // While rotating, the line from the centre to the rotate point is added so the bounds and
        // hit tests cover it.
        if ( ( mRotating ) && ( mRotCtr != null ) )
        {
            final DPoint rotatePoint = mPolygonA.getRotatePoint();
            if ( rotatePoint != null )
            {
                path = new GeneralPath();
                path.moveTo( (float)mRotCtr.x, (float)mRotCtr.y );
                path.lineTo( (float)rotatePoint.x, (float)rotatePoint.y );
                bounds.addPath( path );
            }
        }
        mNetABounds = bounds;
    }
    
    private void calcNetBBounds()
    {
        final Boundary bounds = new Boundary();
        GeneralPath path = new GeneralPath();
        final DPoint p1 = mHandles[PARTB_D1].getDisplayPoint();
        final DPoint p2 = mHandles[PARTB_D2].getDisplayPoint();
        final DPoint p3 = mHandles[PARTB_P2].getDisplayPoint();
        final DPoint p4 = mHandles[PARTB_P1].getDisplayPoint();
        path.moveTo( (float)p1.x, (float)p1.y );
        path.lineTo( (float)p2.x, (float)p2.y );
        path.lineTo( (float)p3.x, (float)p3.y );
        path.lineTo( (float)p4.x, (float)p4.y );
        path.closePath();
        bounds.addPath( path );
        if ( ( mRotating ) && ( mRotCtr != null ) )
        {
            final DPoint rotatePoint = mPolygonB.getRotatePoint();
            if ( rotatePoint != null )
            {
                path = new GeneralPath();
                path.moveTo( (float)mRotCtr.x, (float)mRotCtr.y );
                path.lineTo( (float)rotatePoint.x, (float)rotatePoint.y );
                bounds.addPath( path );
            }
        }
        mNetBBounds = bounds;
    }
    
    private void calcGuideBounds()
    {
        // The moveTo before the second line starts a separate subpath, so the two guides are not
        // joined.
        mGuideBounds = new GeneralPath();
        DPoint p1, p2;
        p1 = mHandles[CENTER_LINEA_D].getDisplayPoint();
        p2 = mHandles[CENTER_LINEA_P].getDisplayPoint();
        mGuideBounds.moveTo( (float)p1.x, (float)p1.y );
        mGuideBounds.lineTo( (float)p2.x, (float)p2.y );
        p1 = mHandles[CENTER_LINEB_D].getDisplayPoint();
        p2 = mHandles[CENTER_LINEB_P].getDisplayPoint();
        mGuideBounds.moveTo( (float)p1.x, (float)p1.y );
        mGuideBounds.lineTo( (float)p2.x, (float)p2.y );
    }
    
    private void moveNetA( final double x, final double y )
    {
        double newX, newY;
        for ( int i = PARTA_D1; i <= PARTA_P2; i++ )
        {
            // Adds the same display offset to each of the part's four handles, so the part moves
            // without changing shape or the measured angle.
            newX = mHandles[i].getDisplayPoint().x + x;
            newY = mHandles[i].getDisplayPoint().y + y;
            mHandles[i].setDisplayPoint( newX, newY );
        }
    }
    
    private void moveNetB( final double x, final double y )
    {
        double newX, newY;
        for ( int i = PARTB_D1; i <= PARTB_P2; i++ )
        {
            newX = mHandles[i].getDisplayPoint().x + x;
            newY = mHandles[i].getDisplayPoint().y + y;
            mHandles[i].setDisplayPoint( newX, newY );
        }
    }
    
    // Flip method is required for ProsthesisWizard to be extended but this wizard has no need to flip
    @Override
    protected void updateFigureFlip( final boolean useFlip )
    {
        
    }
    
    // **********MANAGING THE DISPLAY aka FIGURES
    private void addFigures()
    {
        // Each figure refers to handles by index, so the index constants must match what these
        // figures expect. The label sits on ANGLE_LABEL, which setDerived places midway between
        // CENTER_A and CENTER_B.
        Color color;
        int[] handle;
        color = Color.GREEN;
        addLineFig( CENTER_LINEA_D, CENTER_LINEA_P, Figure.GUIDE_LINE_STYLE, color, 1.0f );
        handle = new int[] { PARTA_D1, PARTA_D2, PARTA_P2, PARTA_P1 };
        mPolygonA = new PolygonFigure( handle, Figure.DASHED_STYLE );
        mPolygonA.setColor( color );
        mPolygonA.setTransparency( 0.1f, 1.0f );
        mFigureList.addFigure( mPolygonA );
        // for second polygon
        color = VIOLET_COLOR;
        addLineFig( CENTER_LINEB_D, CENTER_LINEB_P, Figure.GUIDE_LINE_STYLE, color, 1.0f );
        handle = new int[] { PARTB_D1, PARTB_D2, PARTB_P2, PARTB_P1 };
        mPolygonB = new PolygonFigure( handle, Figure.DASHED_STYLE );
        mPolygonB.setColor( color );
        mPolygonB.setTransparency( 0.1f, 1.0f );
        mFigureList.addFigure( mPolygonB );
        // Add Angle label
        addLineFig( CENTER_A, CENTER_B, Figure.STANDARD_STYLE, Color.BLUE, 0.3f );
        // Shows placeholder text until setDerived forces the formatted angle; setDerived also
        // replaces this tooltip with the Shaft_Angle string.
        mAngleLabel = new LabelFigure( ANGLE_LABEL, new MeterDisplay( "???" ) );
        mAngleLabel.setToolTipText( mResBundle.getString( "Angle_of_broken_Shaft" ) );
        mAngleLabel.setColor( Color.BLUE );
        mFigureList.addFigure( mAngleLabel );
    }
    
    private void addLineFig( final int h1, final int h2, final int style, final Color color, final float transparency )
    {
        final Figure fig = new LineFigure( h1, h2, style );
        if ( color != null )
        {
            fig.setColor( color );
            fig.setStrokeTransparency( transparency );
        }
        mFigureList.addFigure( fig );
    }
    
}
