/*
 * Builds a bone-like hotspot outline and answers every Shape query from it. The main constructor
 * folds a negative x coordinate into positive space and derives two cap centres from the end
 * points, their angle and the thresholds through Geometry. It then draws a straight, quadratic or
 * cubic axis between the cap centres and widens that axis with a round-capped stroke. The outline
 * is built once in the constructor and stored, so bounds and hit tests reflect its width and
 * rounded ends, not the bare axis. The shorter constructors fill in defaults and chain down to the
 * main one.
 */
package com.dranora.ortho.gui.blueman.bluemen;

import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;

import java.awt.BasicStroke;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * This class represents a bone with a cap of a given radius.
 * Please note that all null-ness of points, etc. is not checked.
 */
public class BoneShape implements Shape
{
    private static final float BONE_RADIUS = 2f;
    private static final Shape END_CAP = new Arc2D.Float( -BONE_RADIUS, -BONE_RADIUS, BONE_RADIUS * 2, BONE_RADIUS * 2, 180, -180, Arc2D.OPEN );
    
    /**
     * Stroke width is BONE_RADIUS * 2 + 1, which is 5, so the outline reaches 2.5 units either
     * side of the axis, and the round caps reach 2.5 units past each cap centre.
     */
    public static final BasicStroke STROKE_FACTORY = new BasicStroke( BONE_RADIUS * 2 + 1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND );
    
    /**
     * Replaced in every branch of the main constructor, because the four control-point cases cover
     * every combination of null and non-null.
     */
    private Shape mPath = new GeneralPath();

    
    /**
     * @param x1
     * @param y1
     */
    public BoneShape( double x1, double y1 )
    {
        // Bone from the origin to (x1, y1), with both thresholds at their default.
        this( 0, 0, x1, y1 );
    }
    
    /**
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     */
    public BoneShape( double x1, double y1, double x2, double y2 )
    {
        // Both thresholds default to BONE_RADIUS, which is 2.
        this( x1, y1, x2, y2, BONE_RADIUS, BONE_RADIUS );
    }

    /**
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param threshold
     */
    public BoneShape( double x1, double y1, double x2, double y2, double threshold )
    {
        this( x1, y1, x2, y2, threshold, threshold );
    }

    /**
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param threshold1
     * @param threshold2
     */
    public BoneShape( double x1, double y1, double x2, double y2, double threshold1, double threshold2 )
    {
        // Straight bone: passing null for both control points selects the Line2D branch.
        this( new DPoint( x1, y1 ), null, null, new DPoint( x2, y2 ), threshold1, threshold2 );
    }
    
    /**
     * 
     * @param start
     * @param control1
     * @param control2
     * @param end
     * @param threshold1
     * @param threshold2
     */
    public BoneShape( DPoint start, DPoint control1, DPoint control2, DPoint end, double threshold1, double threshold2 )
    {
        // A negative x is folded into positive space by writing into the given start and end
        // objects. Example: start (-11,0) and end (0,32) become start (0,0) and end (11,32). Start
        // (0,0) and end (-11,32) take the else branch and become start (11,0) and end (0,32). The
        // bone keeps its extent but slants the other way, and it stays right of x = 0.
        if (start.x < 0)
        {
            double temp = 0-start.x;
            start.x = end.x;
            end.x = temp;
        }
        else if (end.x < 0)
        {
            double temp = 0-end.x;
            end.x = start.x;
            start.x = temp;
        }
        // The end cap centre uses angle + PI, so it is offset in the opposite direction to the
        // start cap centre.
        double angle = Geometry.angle( start, end );
        
        DPoint startCapCenter = Geometry.getPolarPoint( start, angle, threshold1 ); 
        DPoint endCapCenter = Geometry.getPolarPoint( end, angle + Math.PI, threshold2 );

        // No control points: a straight axis between the two cap centres.
        if ( control1 == null && control2 == null )
        {
            Line2D axis = new Line2D.Double( startCapCenter, endCapCenter );
            mPath = STROKE_FACTORY.createStrokedShape( axis );
        }
        else if ( control1 != null && control2 != null )
        {
            GeneralPath axis = new GeneralPath();
            axis.moveTo( (float) startCapCenter.x, (float) startCapCenter.y );
            axis.curveTo( (float) control1.x, (float) control1.y, 
                    (float) control2.x, (float) control2.y, 
                    (float) endCapCenter.x, (float) endCapCenter.y );
            mPath = STROKE_FACTORY.createStrokedShape( axis );
        }
        else if ( control1 != null )
        {
            GeneralPath axis = new GeneralPath();
            axis.moveTo( (float) startCapCenter.x, (float) startCapCenter.y );
            axis.quadTo( (float) control1.x, (float) control1.y, 
                    (float) endCapCenter.x, (float) endCapCenter.y );
            mPath = STROKE_FACTORY.createStrokedShape( axis );
        }
        else if ( control2 != null )
        {
            GeneralPath axis = new GeneralPath();
            axis.moveTo( (float) startCapCenter.x, (float) startCapCenter.y );
            axis.quadTo( (float) control2.x, (float) control2.y, 
                    (float) endCapCenter.x, (float) endCapCenter.y );
            mPath = STROKE_FACTORY.createStrokedShape( axis );
        }
    }
    
    
    /**
     * Each Shape method delegates to the stroked outline, so contains and intersects test the full
     * 5-unit width and the rounded caps.
     */
    public boolean contains(double x, double y)
    {
        return mPath.contains( x, y );
    }
    public boolean contains(Point2D p)
    {
        return mPath.contains( p );
    }

    public boolean contains(double x, double y, double w, double h)
    {
        return mPath.contains( x, y, w, h );
    }

    public boolean contains(Rectangle2D r)
    {
        return mPath.contains( r );
    }
    
    public boolean intersects(double x, double y, double w, double h)
    {
        return mPath.intersects( x, y, w, h );
    }

    public boolean intersects(Rectangle2D r)
    {
        return mPath.intersects( r );
    }

    /**
     * Integer rectangle enclosing the outline. Blueman.getPoint reads its width to place the
     * hotspot horizontally.
     */
    public Rectangle getBounds()
    {
        return mPath.getBounds();
    }

    public Rectangle2D getBounds2D()
    {
        return mPath.getBounds2D();
    }

    public PathIterator getPathIterator(AffineTransform t)
    {
        return mPath.getPathIterator( t );
    }

    public PathIterator getPathIterator(AffineTransform t, double d)
    {
        return mPath.getPathIterator( t, d );
    }
}
