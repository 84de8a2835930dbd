package com.dranora.ortho.geometry;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * This class extends a generic path definition (which can contain straight lines, Bezier curves, splines, 
 * and other continuously curving lines and edges.  This specific class only offers a data type that is
 * compatible with other classes in the Geometry/ namespace that have a 'U' prefix.  Unless otherwise 
 * documented in this class, the operations and behaviors defined for Java 2D path should be used.
 *
 */
public final class UPath extends GPath {

    /**
     * This is a default constructor that creates a path with nothing specified.
     */
    public UPath() {
        super();
    }

    /**
     * This constructor will form a path from the input argument.
     */
    public UPath(Shape shape) {
        super(shape);
    }

    /**
     * This operation will append the shape of <i>p</i> to this shape.  If the parameter <i>connect</i> is
     * <b>true</b>, then an edge will be appended if the final point in this shape does not align with
     * the initial point of the input argument <i>p</i>.
     */
    public void append(UPath p, boolean connect) {
        super.append(p, connect);
    }

    /**
     * This method determines if the referenced point is within the perimeter of the current path.
     */
    public boolean contains(UPoint p) {
        return super.contains(p);
    }

    /**
     * This method determines if the referenced rectangle is completely within the perimeter of the
     * current path.
     */
    public boolean contains(URectangle r) {
        // Passes the lower-left corner and size as x, y, width and height, in the form Java 2D's
        // contains takes. It answers true only when the whole rectangle is inside the path.
        return super.contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    /**
     * This method returns a reference to the current point where the current state represents the last
     * point added to the path.
     * @return a reference to the current user location of the shape
     */
    public UPoint getCurrentPoint() {
        // The Java 2D point has no z, so the returned UPoint gets z 0.0 from the two-argument
        // constructor.
        Point2D p = super.getCurrentPoint2D();
        return new UPoint(p.getX(), p.getY());
    }

    /**
     * This method returns a new <code>UPath</code> object created by the transformation supplied 
     * as input argument <i>xf</i>.
     * @param xf the <code>AffineTransform</code> that defines the transformation to be applied to the new path shape
     * @return a new <code>UPath</code> object created by the transformation supplied and is a new object 
     *     in memory; it is not a reference to this shape
     */
    public UPath createTransformedShape(AffineTransform xf) {
        // Wrapped in a new UPath so callers keep the U type; this path is left unchanged.
        return new UPath(super.createTransformShape(xf));
    }

    /**
     * This method will append a new segment to the path by forming a curved Bezier segment from the
     * current location in the shape to the location of <i>p3</i>.  The curve will be bounded by p1 and p2.
     * @param p1 the first defining point for the curve; the curve will start parallel to the line formed
     *                    from the current vertex in the path to this point
     * @param p2 the second defining point for the curve; the curve will end parallel to the line
     *                    forming from this point to the point end of the appended segment
     * @param p3 the end point for the new path segment
     */
    public void curveTo(UPoint p1, UPoint p2, UPoint p3) {
        super.curveTo(p1, p2, p3);
    }

    /**
     * This method will append a new segment to the path by forming a quadratic curve from the current
     * location in the shape to the location of <i>p2</i>.  The curve will be bounded by <i>p1</i>.
     * @param p1 the point to direct the path toward
     * @param p2 the end point for the new path segment
     */
    public void quadTo(UPoint p1, UPoint p2) {
        super.quadTo(p1, p2);
    }

    /**
     * This method will append a line from the current point in the shape to the location designated
     * by <i>p</i>, after which the current location in the shape will be the location of <i>p</i>.
     * @param p the end point of the new line segment to be appended to the shape
     */
    public void lineTo(UPoint p) {
        super.lineTo(p);
    }

    /**
     * This method will move the current location in the shape to the location specified by <i>p</i>.
     * @param p the new current point in the shape
     */
    public void moveTo(UPoint p) {
        super.moveTo(p);
    }

    /** 
     * This method returns the type code of this path.
     */
    @Override
    char getType() { return 'U'; }
}
