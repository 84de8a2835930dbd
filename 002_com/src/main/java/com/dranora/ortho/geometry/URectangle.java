package com.dranora.ortho.geometry;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/** 
 * This class implements a rectangular entity, and consists of four edges and four vertices.  This class is
 * similar to a java.awt.Rectangle, but is defined by a lower-left point and a size in double precision.
 *
 */
public class URectangle implements Serializable {
    /**
     * Returned directly by getRef and getLoLeft, so changes made through those references move
     * this rectangle.
     */
    private UPoint mLL;                                         // The Lo-Left position of the shape 
    private UDimension mSize;                                   // The width and height of the shape.


    /**
     * This default constructor creates a rectangle that is at position (0.0, 0.0).  Its width
     * and height are also equal to 0.0.
     */
    public URectangle() {
        this(0.0, 0.0, 0.0, 0.0);
    }

    /**
     * This constructor creates a new rectangular object from the lower-left and upper-right points.
     */
    public URectangle(UPoint ll, UPoint ur) {
        // Size is ur minus ll with no reordering, so an ur left of or below ll gives a negative
        // width or height.
        mLL = new UPoint(ll);
        mSize = new UDimension(ur.x - ll.x, ur.y - ll.y);
    }

    /**
     * This constructor creates a rectangle that is defined by the specified arguments.  
     * @param ref the lower-left coordinates
     * @param size the width and height
     */
    public URectangle(UPoint ref, UDimension size) {
        mLL = new UPoint(ref);
        mSize = new UDimension(size.width, size.height);
    }

    /**
     * This constructor will create a new rectangular object that is identical to the one
     * specified in the <i>rect</i> parameter.
     */
    public URectangle(URectangle rect) {
        mLL = new UPoint(rect.mLL);
        mSize = new UDimension(rect.getWidth(), rect.getHeight());
    }

    /**
     * This constructor creates a rectangle that is defined by the specified arguments.
     * @param llx the lower-left x-coordinate of the rectangle
     * @param lly the lower-left y-coordinate of the rectangle
     * @param w the width of the rectangle
     * @param h the height of the rectangle
     */
    public URectangle(double llx, double lly, double w, double h) {
        mLL = new UPoint(llx, lly);
        mSize = new UDimension(w, h);
    }

    /**
     * This method determines if the referenced point is within the area bounded by this rectangle.
     */
    public boolean contains(UPoint point) {
        // Java 2D counts points on the left and bottom edges as inside but not those on the right
        // and top edges. A rectangle with zero or negative width or height contains nothing.
        Rectangle2D r = new Rectangle2D.Double(mLL.x, mLL.y, mSize.width, mSize.height);
        return r.contains(point.x, point.y);
    }

    /**
     * This method will determine the smallest rectangle that will encompass all the rectangular
     * boundaries passed as arguments.  There must be at least one rectangle specified in the array.
     */
    public static URectangle commonBorder(URectangle[] r) {
        if ((r == null) || (r.length == 0))
            throw new IllegalArgumentException("There must be at least one rectangle in the array.");
        // Starts from a copy, so none of the rectangles in the array is changed.
        URectangle combination = new URectangle(r[0]);
        for (int i = 1; i < r.length; i++)
            combination.combine(r[i]);
        return combination;
    }

    /**
     * This method will combine this rectangle with the rectangle specified as input argument <i>r</i>.
     * The result will be the smallest rectangle that encloses both this and the argument rectangle.
     */
    public final void combine(URectangle r) {
        // Example: (0,0) 2x2 combined with (1,-1) 3x1 gives x 0, y -1, maxX 4 and maxY 2, so the
        // result is (0,-1) 4x3.
        double x = java.lang.Math.min(this.getX(), r.getX());
        double y = java.lang.Math.min(this.getY(), r.getY());
        double maxX = java.lang.Math.max(this.getMaxX(), r.getMaxX());
        double maxY = java.lang.Math.max(this.getMaxY(), r.getMaxY());
        this.setBounds(x, y, maxX-x, maxY-y);
    }

    /**
     * This method will return a reference to the position on the lower-left corner of the shape.
     */
    public UPoint getRef() {
        // This is the live lower-left point, not a copy, unlike the points from getUpRight and
        // getCenter.
        return mLL;
    }

    /**
     * This method returns a reference to the size component of the rectangle.  The returned reference
     * is not a copy of the rectangle's size but a reference to the actual size, so modifying it
     * changes this rectangle.
     */
    public UDimension getSize() {
        return mSize;
    }
    
    /**
     * This method will return the lower-left corner coordinate of the shape.
     */
    public UPoint getLoLeft() {
        return mLL;
    }
    
    /**
     * This method will return the upper-right corner coordinate of the shape.
     */
    public UPoint getUpRight() {
        return new UPoint(mLL.x + mSize.width, mLL.y + mSize.height);
    }
    
    /**
     * This method will return the Maximum Y coordinate of the shape.
     */
    public final double getMaxY() {
        return mLL.y + mSize.height;
    }

    /**
     * This method will return the Maximum X coordinate of the shape.
     */
    public final double getMaxX() {
        return mLL.x + mSize.width;
    }

    /**
     * This method will return the double precision X value of the lower-left point that defines this
     * object.  This value corresponds to the Minimum X of the shape.
     */
    public double getX() {
        return mLL.x;
    }

    /**
     * This method will return the double precision Y value of the lower-left point that defines this
     * object.  This value corresponds to the Minimum Y of the shape.
     */
    public double getY() {
        return mLL.y;
    }
    
    /**
     * This method will return the double precision width of the rectangle
     */
    public double getWidth() {
        return mSize.width;
    }

    /**
     * This method will return the double precision height of the rectangle
     */
    public double getHeight() {
        return mSize.height;
    }

    /**
     * This method will return a copy of the center point of the rectangle.  The UPoint returned
     * can be modified without affecting the configuration of this object.
     */
    public UPoint getCenter() {
        return new UPoint(mLL.x + mSize.width / 2.0, mLL.y + mSize.height / 2.0);
    }

    /**
     * This method returns a reference to the point that is the specified ratio of width and height
     * from the lower-left point of the rectangle.  This is useful for finding position-relative
     * points in the rectangle.  For example, if the constraints of the graphic elements required
     * that the boundary be placed at the percentages 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, then
     * bounding could be performed by interrogating the following points returned from this method:
     *  <br>&nbsp;&nbsp;&nbsp;&nbsp;xRatio = yRatio = 0.1
     *  <br>&nbsp;&nbsp;&nbsp;&nbsp;xRatio = yRatio = 0.2
     *  <br>&nbsp;&nbsp;&nbsp;&nbsp;xRatio = yRatio = 0.3 (etc.)
     * @param xRatio the percentage along the horizontal the desired point lies
     * @param yRatio the percentage along the vertical the desired point lies
     */
    public UPoint getPointFromRatio(double xRatio, double yRatio) {
        // Example: lower-left (10,20), size 100x50 and ratios 0.1 and 0.2 give (20,30). Ratios
        // outside 0 to 1 give points outside the rectangle.
        return new UPoint(mLL.x + (mSize.width * xRatio), mLL.y + (mSize.height * yRatio));
    }

    /**
     * This method sets the x-coordinate of the lower-left corner of the rectangle to 
     * the double precision floating point argument x.
     * @param x the desired value of the x-coordinate of the rectangle
     */
    public void setX(double x) {
        // Only the corner moves and the width is kept, so getMaxX shifts by the same amount.
        mLL.x = x;
    }
    
    /**
     * This method sets the y-coordinate of the lower-left corner of the rectangle to 
     * the double precision floating point argument y.
     * @param y the desired value of the y-coordinate of the rectangle
     */
    public void setY(double y) {
        mLL.y = y;
    }
    
    /**
     * This method sets the width of the rectangle to the double precision floating 
     * point argument width.
     * @param width the desired value of the width of the rectangle
     */
    public void setWidth(double width) {
        mSize.width = width;
    }
    
    /**
     * This method sets the height of the rectangle to the double precision floating 
     * point argument height.
     * @param height the height of the rectangle
     */
    public void setHeight(double height) {
        mSize.height = height;
    }

    /**
     * This returns a UPoint[] array of two points that are crossing points for a ULine.
     * The array will always be a 2 element array.  Points that are not found keep the
     * values of a default UPoint.
     */
    public UPoint[] crossingPoints(ULine line) {
        // Both slots are filled in advance, so callers never see null entries even when fewer than
        // two crossings are found.
        UPoint[] points = new UPoint[2];
        points[0] = new UPoint();
        points[1] = new UPoint();
        double llx = mLL.x;
        double lly = mLL.y;
        double urx = mLL.x+mSize.width;
        double ury = mLL.y+mSize.height;

        // Edges are tried bottom, top, left, right, and pointNum counts the crossings kept so far.
        // An edge parallel to line throws and the empty catch skips it, so a horizontal line is
        // tested only against the left and right edges.
        int pointNum = 0;
        try {
            UPoint cross = Geometry.crossingPoint(new ULine(new UPoint(llx, lly), new UPoint(urx, lly)), line);
            // The edge is unbounded for the crossing, so this bounds test keeps only crossings on
            // the actual edge; both ends are inclusive.
            if ((cross.x >= llx) && (cross.x <= urx)) {
                points[pointNum].x = cross.x;
                points[pointNum++].y = cross.y;
            }
        } catch (ParallelLinesException ex) {
        } catch (IdenticalPointsException ex) {}
        
        try {
            UPoint cross = Geometry.crossingPoint(new ULine(new UPoint(llx, ury), new UPoint(urx, ury)), line);
            if ((cross.x >= llx) && (cross.x <= urx)) {
                points[pointNum].x = cross.x;
                points[pointNum++].y = cross.y;
                // Returning as soon as two are found keeps pointNum from indexing past the
                // two-element array.
                if (pointNum >= 2)
                    return points;
            }
        } catch (ParallelLinesException ex) {
        } catch (IdenticalPointsException ex) {}
        
        try {
            // A line through a corner is found on both edges that meet there, so both slots can
            // hold the same point.
            UPoint cross = Geometry.crossingPoint(new ULine(new UPoint(llx, lly), new UPoint(llx, ury)), line);
            if ((cross.y >= lly) && (cross.y <= ury)) {
                points[pointNum].x = cross.x;
                points[pointNum++].y = cross.y;
                if (pointNum >= 2)
                    return points;
            }
        } catch (ParallelLinesException ex) {
        } catch (IdenticalPointsException ex) {}
        
        try {
            UPoint cross = Geometry.crossingPoint(new ULine(new UPoint(urx, lly), new UPoint(urx, ury)), line);
            if ((cross.y >= lly) && (cross.y <= ury)) {
                points[pointNum].x = cross.x;
                points[pointNum++].y = cross.y;
            }
        } catch (ParallelLinesException ex) {
        } catch (IdenticalPointsException ex) {}
        
        return points;
    }    

    /** 
     * This method sets the rectangular boundary to the specified coordinates.  The x, y pair
     * are the coordinates of the lower-left point, and width and height are the width and
     * height of the rectangle. 
     * @param x the lower-left x-coordinate
     * @param y the lower-left y-coordinate
     * @param width the width of the rectangle
     * @param height the height of the rectangle
     */
    public void setBounds(double x, double y, double width, double height) {
        // Values are written into the existing point and size objects, so references from getRef
        // and getSize see the new bounds.
        mLL.x = x;
        mLL.y = y;
        mSize.width = width;
        mSize.height = height;
    }

    /**
     * This method provides an ASCII representation of this <b>URectangle</b>.
     */
    @Override
    public String toString() {
        return "<URECT: " + mLL + ", " + mSize + ">";
    }
    
    /**
     * This method determines if the passed object is a <b>URectangle</b> with the same
     * lower-left point and size as this rectangle.
     * @param o the object to check against for equality
     * @return <b>true</b> if both rectangles have equal position and size
     */
    @Override
    public boolean equals(Object o) {
        boolean retVal = false;
        if (o instanceof URectangle) {
            URectangle d = (URectangle) o;
            if (mLL.equals(d.mLL) && mSize.equals(d.mSize))
                retVal = true;
        }
        return retVal;
    }
    
    /**
     * Hash codes are not supported for <b>URectangle</b>; this method always throws
     * an <code>UnsupportedOperationException</code>.
     */
    @Override
    public int hashCode() {
        // Because this throws, a URectangle cannot serve as a HashMap key or a HashSet element,
        // since both call hashCode.
        throw new UnsupportedOperationException("URectangle does not support hash codes");
    }
}
