package com.dranora.mechanics;

import com.pellarix.archive.MTLArchivable;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;

import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Two rigid arms joined at a hinge point: arm U runs from the hinge to end U, arm V from the hinge
 * to end V. Extra points can be fixed to either arm and move with it, as do the arms' shapes.
 * <p>
 * The constraint decides what moving an end does:
 * <ul>
 * <li>4: the hinge stays where it is; the arm turns about it so that its end points at the
 * target, keeping its length.</li>
 * <li>any other value: the opposite end stays where it is and both arms keep their lengths; the
 * moved end goes to the target (or as near as the arms reach) and the hinge follows, staying on
 * the side it was on.</li>
 * </ul>
 */
public class Hinge implements MTLArchivable
{
    /** Moving an end turns its arm about the fixed hinge. */
    private static final int PIVOT_ON_HINGE = 4;

    private static final int ARM_U = 0;
    private static final int ARM_V = 1;

    private Point2D mEndU;
    private Point2D mHinge;
    private Point2D mEndV;
    private int mConstraint = PIVOT_ON_HINGE;

    /** The extra points fixed to each arm, by ID. */
    private final List<Map<String, Point2D>> mExtras = new ArrayList<Map<String, Point2D>>();

    private transient RigidBodyShape mShapeU;
    private transient RigidBodyShape mShapeV;

    /** The key of an extra point read from an archive whose point comes next. */
    private transient String tRestoredKey;

    public Hinge( Point2D endU, Point2D hinge, Point2D endV, RigidBodyShape shapeU, RigidBodyShape shapeV )
    {
        this();
        mEndU = new Point2D.Double( endU.getX(), endU.getY() );
        mHinge = new Point2D.Double( hinge.getX(), hinge.getY() );
        mEndV = new Point2D.Double( endV.getX(), endV.getY() );
        mShapeU = shapeU;
        mShapeV = shapeV;
    }

    /**
     * Restoration constructor.
     */
    public Hinge()
    {
        mExtras.add( new LinkedHashMap<String, Point2D>() );
        mExtras.add( new LinkedHashMap<String, Point2D>() );
    }

    /**
     * Fixes a point to arm U (0) or arm V (1) under the ID.
     */
    public void addPoint( int arm, String id, Point2D point )
    {
        mExtras.get( arm ).put( id, new Point2D.Double( point.getX(), point.getY() ) );
    }

    public void setConstraint( int constraint )
    {
        mConstraint = constraint;
    }

    /**
     * Gives the arms the shapes that follow them (after a restore).
     */
    public void setShapes( RigidBodyShape shapeU, RigidBodyShape shapeV )
    {
        mShapeU = shapeU;
        mShapeV = shapeV;
    }

    public void moveEndU( double x, double y )
    {
        moveEnd( ARM_U, x, y );
    }

    public void moveEndV( double x, double y )
    {
        moveEnd( ARM_V, x, y );
    }

    /**
     * Moves the whole hinge, both arms unchanged, so that end U is at the point.
     */
    public void translateEndU( double x, double y )
    {
        translate( x - mEndU.getX(), y - mEndU.getY() );
    }

    /**
     * Moves the whole hinge, both arms unchanged, so that end V is at the point.
     */
    public void translateEndV( double x, double y )
    {
        translate( x - mEndV.getX(), y - mEndV.getY() );
    }

    public Point2D getEndU()
    {
        return (Point2D)mEndU.clone();
    }

    public Point2D getEndV()
    {
        return (Point2D)mEndV.clone();
    }

    public Point2D getHinge()
    {
        return (Point2D)mHinge.clone();
    }

    /**
     * The first extra point of arm U, or null.
     */
    public Point2D getExtraU()
    {
        return getExtra( ARM_U );
    }

    /**
     * The first extra point of arm V, or null.
     */
    public Point2D getExtraV()
    {
        return getExtra( ARM_V );
    }

    public void drawDiagnostics( Graphics g )
    {
        g.drawLine( (int)mHinge.getX(), (int)mHinge.getY(), (int)mEndU.getX(), (int)mEndU.getY() );
        g.drawLine( (int)mHinge.getX(), (int)mHinge.getY(), (int)mEndV.getX(), (int)mEndV.getY() );
        g.drawOval( (int)mHinge.getX() - 4, (int)mHinge.getY() - 4, 8, 8 );
        for ( Map<String, Point2D> extras : mExtras )
        {
            for ( Point2D p : extras.values() )
                g.drawRect( (int)p.getX() - 2, (int)p.getY() - 2, 4, 4 );
        }
    }

    /*
     * Movement
     */

    private void moveEnd( int arm, double x, double y )
    {
        Point2D end = (arm == ARM_U) ? mEndU : mEndV;
        Point2D opposite = (arm == ARM_U) ? mEndV : mEndU;

        if ( mConstraint == PIVOT_ON_HINGE )
        {
            double dAng = Math.atan2( y - mHinge.getY(), x - mHinge.getX() )
                        - Math.atan2( end.getY() - mHinge.getY(), end.getX() - mHinge.getX() );
            moveArm( arm, AffineTransform.getRotateInstance( dAng, mHinge.getX(), mHinge.getY() ), 0, 0, dAng, mHinge );
            return;
        }

        // Two-bar linkage with the opposite end fixed.
        double lenMoved = mHinge.distance( end );
        double lenOther = mHinge.distance( opposite );
        double dist = opposite.distance( x, y );
        double toTarget = Math.atan2( y - opposite.getY(), x - opposite.getX() );
        // Out of reach: the target is taken as near as the arms allow, on the same bearing.
        dist = Math.max( Math.abs( lenMoved - lenOther ), Math.min( lenMoved + lenOther, dist ) );
        Point2D target = new Point2D.Double( opposite.getX() + dist * Math.cos( toTarget ),
                                             opposite.getY() + dist * Math.sin( toTarget ) );

        // The hinge angle at the opposite end, by the law of cosines, on the side the hinge was on.
        double cosA = (dist == 0.0) ? 1.0
                    : (lenOther * lenOther + dist * dist - lenMoved * lenMoved) / (2.0 * lenOther * dist);
        double angA = Math.acos( Math.max( -1.0, Math.min( 1.0, cosA ) ) );
        int side = Line2D.relativeCCW( opposite.getX(), opposite.getY(), end.getX(), end.getY(), mHinge.getX(), mHinge.getY() );
        if ( side < 0 )
            angA = -angA;
        double hingeBearing = toTarget - angA;
        if ( side == 0 )
            hingeBearing = toTarget + Math.atan2( mHinge.getY() - opposite.getY(), mHinge.getX() - opposite.getX() )
                         - Math.atan2( end.getY() - opposite.getY(), end.getX() - opposite.getX() );
        Point2D newHinge = new Point2D.Double( opposite.getX() + lenOther * Math.cos( hingeBearing ),
                                               opposite.getY() + lenOther * Math.sin( hingeBearing ) );

        // The other arm turns about its fixed end.
        double dAngOther = Math.atan2( newHinge.getY() - opposite.getY(), newHinge.getX() - opposite.getX() )
                         - Math.atan2( mHinge.getY() - opposite.getY(), mHinge.getX() - opposite.getX() );
        // The moved arm is carried to the new hinge and turned about it.
        double dAngMoved = Math.atan2( target.getY() - newHinge.getY(), target.getX() - newHinge.getX() )
                         - Math.atan2( end.getY() - mHinge.getY(), end.getX() - mHinge.getX() );
        double dX = newHinge.getX() - mHinge.getX();
        double dY = newHinge.getY() - mHinge.getY();

        AffineTransform movedXform = AffineTransform.getRotateInstance( dAngMoved, newHinge.getX(), newHinge.getY() );
        movedXform.concatenate( AffineTransform.getTranslateInstance( dX, dY ) );
        AffineTransform otherXform = AffineTransform.getRotateInstance( dAngOther, opposite.getX(), opposite.getY() );

        int otherArm = (arm == ARM_U) ? ARM_V : ARM_U;
        moveArm( otherArm, otherXform, 0, 0, dAngOther, opposite );
        moveArm( arm, movedXform, dX, dY, dAngMoved, newHinge );
        mHinge.setLocation( newHinge );
    }

    /**
     * Applies the transform to the arm's end and extra points, and moves its shape by the
     * translation and then the rotation about the axis.
     */
    private void moveArm( int arm, AffineTransform xform, double dX, double dY, double dAng, Point2D axis )
    {
        Point2D end = (arm == ARM_U) ? mEndU : mEndV;
        xform.transform( end, end );
        for ( Point2D p : mExtras.get( arm ).values() )
            xform.transform( p, p );

        RigidBodyShape shape = (arm == ARM_U) ? mShapeU : mShapeV;
        if ( shape != null )
        {
            if ( dX != 0.0 || dY != 0.0 )
                shape.updateTranslation( dX, dY );
            if ( dAng != 0.0 )
                shape.updateRotation( axis.getX(), axis.getY(), dAng );
        }
    }

    private void translate( double dX, double dY )
    {
        AffineTransform shift = AffineTransform.getTranslateInstance( dX, dY );
        shift.transform( mHinge, mHinge );
        moveArm( ARM_U, shift, dX, dY, 0.0, mHinge );
        moveArm( ARM_V, shift, dX, dY, 0.0, mHinge );
    }

    private Point2D getExtra( int arm )
    {
        Map<String, Point2D> extras = mExtras.get( arm );
        if ( extras.isEmpty() )
            return null;
        return (Point2D)extras.values().iterator().next().clone();
    }

    /*
     * Archive
     */

    public void saveObjectArchive( ObjectArchiveStream save ) throws IOException, ClassNotFoundException
    {
        save.writeComplexObject( this, -100200 );
    }

    public void saveObjectArchive( ObjectArchiveStream save, int objectID ) throws IOException, ClassNotFoundException
    {
        save.writeComplexObject( this, objectID );
    }

    public void saveObjectArchiveData( ObjectArchiveStream save ) throws IOException, ClassNotFoundException
    {
        save.writePoint2D( mEndU, -100201 );
        save.writePoint2D( mHinge, -100202 );
        save.writePoint2D( mEndV, -100203 );
        save.writeInt( mConstraint, -100204 );
        // Each extra point is its key followed by the point.
        for ( Map.Entry<String, Point2D> extra : mExtras.get( ARM_U ).entrySet() )
        {
            save.writeSimpleObject( extra.getKey(), -100205 );
            save.writePoint2D( extra.getValue(), -100206 );
        }
        for ( Map.Entry<String, Point2D> extra : mExtras.get( ARM_V ).entrySet() )
        {
            save.writeSimpleObject( extra.getKey(), -100207 );
            save.writePoint2D( extra.getValue(), -100208 );
        }
    }

    public void restoreObjectArchiveData( ObjectRestoreStream restore )
        throws OptionalDataException, ClassNotFoundException, IOException
    {
        switch ( restore.getClassID() )
        {
            case -100201:
                mEndU = restore.readPoint2D();
                break;
            case -100202:
                mHinge = restore.readPoint2D();
                break;
            case -100203:
                mEndV = restore.readPoint2D();
                break;
            case -100204:
                mConstraint = restore.readInt();
                break;
            case -100205:
            case -100207:
                tRestoredKey = restore.readString();
                break;
            case -100206:
                mExtras.get( ARM_U ).put( tRestoredKey, restore.readPoint2D() );
                break;
            case -100208:
                mExtras.get( ARM_V ).put( tRestoredKey, restore.readPoint2D() );
                break;
            default:
                restore.skipObject();
        }
    }

    public void restoreToAction( Object anObject )
    {
        // The shapes are given back through setShapes.
    }
}
