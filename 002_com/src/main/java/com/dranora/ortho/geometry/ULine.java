package com.dranora.ortho.geometry;

import com.dranora.archive.ObjectArchiveStream;

import java.io.IOException;

/**
 * <b>ULine</b> defines the attributes of, and behaviors of, a line in 2-dimensional
 * space.  The line is defined by two points, <b>P</b> (the start point) and <b>Q</b>
 * (the end point).
 * <p>This class provides accessors and mutators for the line as well as operations
 * for measuring, crossing, rotating and clipping it.</p>
 *
 */
public class ULine extends GLine  {

    /**
     * This default constructor creates a new line with default defining points.
     */
    public ULine() {}
    
    /**
     * This constructor creates a line defined by the two <code>UPoint</code> parameters:  p & q
     * @param p the starting point for the line
     * @param q the ending point for the line
     */
    public ULine(UPoint p, UPoint q) {
        super(p, q);
    }
    
    /**
     * This private constructor creates a line from the coordinates of its two defining points.
     * @param px the x position of the first defining point for the line
     * @param py the y position of the first defining point for the line
     * @param qx the x position of the second defining point for the line
     * @param qy the y position of the second defining point for the line
     */
    private ULine(double px, double py, double qx, double qy) {
        super(px, py, qx, qy);
    }
    
    /**
     * This constructor creates a line that starts at the point represented by p and has the
     * angle specified.
     * @param p the starting point for the line
     * @param angle the angle, in radians, of the line
     */
    public ULine(UPoint p, double angle) {
        super(p, angle);
    }
 
    /**
     * This constructor will cause the line to start at the specified point (<i>p</i>).  The line will run
     * at the specified angle and have a length that is equal to the value of the argument <i>length</i>.
     * @param p the first point of the line
     * @param angle the angle of orientation
     * @param length the length of the line
     */
    public ULine(UPoint p, double angle, double length) {
        super(p, angle, length);
    }



    /************************************************************************/
    /*********************** OBJECT ARCHIVE SERVICES ************************/    
    /************************************************************************/

    /** 
     * This method simply performs the operation of saving the current object to a flattened
     * representation to an <code>ObjectArchiveStream</code>.
     */
    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        save.writeComplexObject(this, ULINE_ARC);
    }    




    /************************************************************************/
    /************************* SETTERS & GETTERS ****************************/
    /************************************************************************/
    
    
    /** 
     * This method is used to explicitly establish a line within this <b>ULine</b> object.  The
     * points <i>p</i> and <i>q</i> represent the two defining points for the
     * line.
     * @param p the first point of the line
     * @param q the second point of the line
     */
    public void setLine(UPoint p, UPoint q) {
        super.setLine(p, q);
    }
    
    /** 
     * This method is used to explicitly establish a line within this <b>ULine</b> object.  The
     * <i>p</i> parameter is the reference point on the line and the <i>angle</i> parameter
     * represents the relative direction of the desired line.
     * @param p the point used as a reference for the line
     * @param angle the angle that defines the direction of the line
     */
    public void setLine(UPoint p, double angle) {
        super.setLine(p, angle);
    }
    
    /** 
     * This method is used to explicitly establish a line within this <b>ULine</b> object.  The
     * <i>p</i> parameter is a reference point that is on the line.  The angle
     * parameter represents the relative direction the line traverses.  The length parameter
     * represents the length of the line.
     * @param p the point used as a reference for the line
     * @param angle the angle that defines the direction of the line
     * @param length the length of the line
     */
    public void setLine(UPoint p, double angle, double length) {
        super.setLine(p, angle, length);
    }
    
    /**
     * This operation calls the <code>setRegressionLine</code> operation in the super 
     * class.
     */
    public void setRegressionLine(UPoint[] points) throws RegressionException {
        super.setRegressionLine(points);
    }
    
    /**
     * This operation calls the <code>variance</code> operation in the super class.
     */
    public double variance(UPoint[] points) throws RegressionException {
        return super.variance(points);
    }

    /**
     * This method returns a copy of the first defining point of this line.  You can
     * manipulate the returned UPoint without affecting this <code>ULine</code> object.
     * @return the start of line UPoint object
     */
    public UPoint getRef() {
        // Same values as getStartPoint. Both return a fresh copy of P, so changes to the result
        // never reach this line.
        return new UPoint(mPx, mPy);
    }

    /**
     * This method returns a reference to the start of the line.  The returned instance 
     * is a copy of the actual defining UPoint.  You can manipulate the returned UPoint
     * without affecting this ULine object.
     * @return the start point of the line
     */
    public UPoint getStartPoint() {
        return new UPoint(mPx, mPy);
    }

    /**
     * This method returns a reference to the end of the line.  The returned instance is a
     * copy of the actual defining UPoint.  You can manipulate the returned UPoint 
     * without affecting this ULine object.
     * @return the end of line UPoint object
     */
    public UPoint getEndPoint() {
        return new UPoint(mQx, mQy);
    }

    /**
     * This method returns a reference to the point at the center of this line.
     * @return a reference to a new UPoint value averaged between each defining point
     */
    public UPoint midPoint() {
        // Works on copies of P and Q, so this line is not touched.
        return Geometry.midPoint(getStartPoint(), getEndPoint());
    }

    /** 
     * This method returns a human-readable form of the line information.
     * @return the defining points of the line in a human-readable String format
     */
    @Override
    public String toString() {
        return "[ULine" + super.toString() + "]";
    }

    

    /************************************************************************/
    /********************** OPERATIONS ON LINES *****************************/
    /************************************************************************/
    
    
    /**
     * This method returns a new line that is perpendicular to this line and passes
     * through the center of this line's defining points.
     */
    public ULine perpendicularBisector() throws IdenticalPointsException {
        return perpendicularThroughPoint(midPoint());
    }

    /**
     * This method determines if two lines are parallel.
     * @return Returns <b>true</b> if the two lines are parallel.
     */
    public boolean isParallelTo(ULine line)  {
        return super.isParallelTo(line);
    }
    
    /**
     * This method will return a <code>ULine</code> object that will run parallel to
     * this <code>ULine</code> object with an orientation such that the point specified
     * by <i>ref</i> is on the new <code>ULine</code> object.
     */
    public ULine parallelThroughPoint(UPoint ref) {
        // The fill methods write into a caller-supplied line, so a fresh one is made for each
        // call.
        ULine rtn = new ULine();
        fillParallelThroughPoint(ref, rtn);
        return rtn;
    }

    
    /**
     * This operation returns a new line that is perpendicular to this line and passes
     * through the reference point <i>p</i>.
     * @param p the point to be crossed perpendicularly
     * @return a line that is perpendicular to this line and passes through the point <i>p</i>
     */
    public ULine perpendicularThroughPoint(UPoint p) {
        return perpendicularThroughPoint(p.x, p.y);
    }
    
    /**
     * This operation will return a UPoint representing the position on this line where
     * a line perpendicular to this line and passing through the input argument <b>point</b>
     * crosses it.  The lines are treated as indefinitely long, so the result does not have
     * to lie between the two defining points of this line.
     * @param point the point that is to be perpendicular to this line
     * @return the UPoint that is on this line and was traversed by a line that was
     *           perpendicular to this line that intersected with the input parameter <b>point</b>.
     */
    public UPoint perpendicularCrossingPoint(UPoint point) {
        ULine perpendicularLine = perpendicularThroughPoint(point);
        // The perpendicular through point crosses this line at the foot of the perpendicular,
        // which may lie outside P to Q.
        return crossing(perpendicularLine);
    }
    
    /**
     * This method returns the point on this line that is closest to
     * the <code>UPoint</code> argument <b>r</b>.
     * @param r the point used to determine what is the closest point on the line
     * @return the closest point on this line to the point referenced by the object <b>r</b>
     */
    public UPoint closestPoint(UPoint r) throws IdenticalPointsException {
        UPoint closestPoint = new UPoint();
        fillClosestPoint(r.x, r.y, closestPoint);
        return closestPoint;
    }

    /**
     * This operation returns the point, bounded by the defining points of this line,
     * that is closest to <b>p</b>.
     * @param p the point that is used to determine what is the closest point on this line
     * @return the closest point on this bounded line that is closest to <b>p</b> 
     */
    public UPoint closestBoundedPoint(UPoint p) {
        return closestBoundedPoint(p.x, p.y);
    }
    
    /**
     * This method determines whether or not the specified <code>UPoint</code> p lies 
     * between the values of <i>p</i> and <i>q</i> that define the outside boundaries of this 
     * <code>ULine</code>.
     * @param p the point to be tested
     * @return <b>true</b> if point p lies between <i>p</i> and <i>q</i>
     */
    public final boolean isInsideBounds(UPoint p) {
        return isInsideBounds(p.getX(), p.getY());
    }

    /**
     * This method will assume that both lines are indefinitely long and will
     * return the UPoint where they cross.  The crossing point returned may
     * or may not be between the defining points of either line.
     * @param other the <b>ULine</b> to cross this <b>ULine</b>
     * @return the UPoint that is on both lines defined by this <b>ULine</b> and <i>other</i>
     * @exception ParallelLinesException if the two lines are parallel
     */
    public UPoint crossing(ULine other) throws ParallelLinesException, IdenticalPointsException {
        return Geometry.crossingPoint(this, other);
    }
    
    /**
     * This method returns the UPoint where <b>this</b> line crosses <i>other</i>, provided the
     * crossing point lies within the bounds of the defining points of <i>other</i>.  If
     * <i>other</i> has a length of zero, its end point is returned when it lies on this line.
     * If no crossing can be determined from the criteria, then <b>null</b> will be returned.
     */
    public UPoint crossingInBoundsOf(ULine other) {
        // Stays null for every case that finds no crossing.
        UPoint rtn = null;
        double otherLen = other.getLength();
        
        // Parallel lines, including coincident ones, return null here. Testing first also keeps
        // crossingPoint from being called on lines it cannot cross.
        if (isParallelTo(other) == false) {
            // A zero-length other has no direction to cross with, so the test falls back to
            // whether its single point lies on this line.
            if (Geometry.closeToZero(otherLen) == true) {
                if (Geometry.closeToZero(distance(other.getEndPoint())) == true)
                    rtn = other.getEndPoint();
            } else {
                UPoint cross = Geometry.crossingPoint(this, other);
                // Both distances are measured from the crossing to the defining points of other,
                // not of this line.
                double dP = Geometry.distance(cross.x, cross.y, other.mPx, other.mPy);
                double dQ = Geometry.distance(cross.x, cross.y, other.mQx, other.mQy);
                // The crossing lies between P and Q of other only when neither distance exceeds
                // other's length. Example: other runs from (0,0) to (4,0), length 4. A crossing at
                // (5,0) has dP 5, so null results; one at (1,0) has dP 1 and dQ 3 and is returned.
                if ((dP > otherLen) || (dQ > otherLen))
                    cross = null;
                rtn = cross;
            }
        }
        
        return rtn;
    }
    
    /**
     * This operation returns a line representing the bisector of the closest angle between
     * this line and the input argument <i>other</i>, located at the crossing point of the lines.
     */
    public final ULine closeBisector(ULine other) throws ParallelLinesException {
        // crossing throws ParallelLinesException for parallel lines, so no bisector is made for
        // them. For the same reason p1 and p2 never point in opposite directions, which would put
        // base on cross.
        UPoint cross = crossing(other);
        // p1 and p2 sit one unit from the crossing along each line's direction, so base, their
        // midpoint, lies on one of the two bisectors.
        UPoint p1 = Geometry.getPolarPoint(cross, getAngle(), 1);
        UPoint p2 = Geometry.getPolarPoint(cross, other.getAngle(), 1);
        UPoint base = p1.midPoint(p2);                            // This is the base of a triangle formed by the intercept and the 2 lines

        ULine bis;
        // The two bisectors of crossing lines are perpendicular to each other. The angle at cross
        // between p1 and base is half the angle between the two directions, and comparing it with
        // PI/4 picks which bisector is returned.
        if (Math.abs(Geometry.angle(p1, cross, base)) < (Math.PI / 4.0d)) {
            bis = new ULine(cross, base);
        } else {
            // The other bisector: the direction to base turned by PI/2, placed one unit from
            // cross.
            base = Geometry.getPolarPoint(cross, cross.angle(base) + (Math.PI / 2.0), 1);
            bis = new ULine(cross, base);
        }
        return bis;
    }

    /**
     * This method returns the shortest distance between a point and a line.
     * @return the shortest distance between this line and the <b>UPoint</b> represented by the input argument <i>pt</i>
     */
    public double distance(UPoint pt) {
        return distance(pt.x, pt.y);
    }

    /**
     * This method determines if the first and second points are on the same
     * side of this line
     * @param a the first point to be tested against this line
     * @param b the second point to be tested against this line
     * @return <b>true</b> if both <i>a</i> and <i>b</i> are on the same side of this line
     */
    public boolean sameSide(UPoint a, UPoint b)  {
        return super.sameSide(a, b);
    }

    /**
     * This method returns the distance between a point and the closest point on this line
     * that is bounded by the end points of the line.
     * @param p the point used to measure a distance to the line
     */
    public double boundedDistance(UPoint p) {
        return boundedDistance(p.x, p.y);
    }

    /**
     * This method calculates and returns a point that is the reflection of <b>UPoint p</b> about
     * this line.
     */
    public UPoint reflect(UPoint p) {
        UPoint reflection = new UPoint();
        super.fillReflect(p, reflection);
        return reflection;
    }

    /**
     * This method returns the point where the line that can be projected down to this line from
     * the point referenced by <i>p</i> would intersect this line.
     */
    public UPoint intercept(UPoint p) {
        UPoint rtn = new UPoint();
        fillIntercept(p.x, p.y, rtn);
        return rtn;
    }

    /**
     * This method returns a UPoint that is on this line and has the designated Y value.
     * @param y the desired Y value
     * @return the UPoint on this line whose Y value is equal to <b>y</b>
     */
    public UPoint yPoint(double y) {
        UPoint rtn = new UPoint();
        fillYPoint(y, rtn);
        return rtn;
    }
 
    /**
     * This method returns a UPoint that is on this line and has the designated X value.
     * @param x the x value of the UPoint desired
     * @return the UPoint on this line whose X value is equal to <b>x</b>
     */
    public UPoint xPoint(double x) {
        UPoint rtn = new UPoint();
        fillXPoint(x, rtn);
        return rtn;
    }
   
    /**
     * This method returns a new point position which is on the extension of this line.
     * @param dist the distance a point is from the ray's origin
     * @return a <b>UPoint</b> whose coordinates are on the extension of this line
     */
    public UPoint extend(double dist) {
        UPoint rtn = new UPoint();
        fillExtend(dist, rtn);
        return rtn;
    }

    /**
     * This method returns a new point position which is on a ray that passes through the
     * referenced parameter <b>p</b>.
     * @param p the point the ray passes through
     * @param dist the distance a point is from the ray's origin
     * @return a UPoint whose coordinates are on the extension of this line
     */
    public UPoint extend(UPoint p, double dist) throws IdenticalPointsException {
        UPoint rtn = new UPoint();
        fillExtend(p, dist, rtn);
        return rtn;
    }




    /************************************************************************/
    /************************** SHEER OPERATIONS ****************************/
    /************************************************************************/


    
    /**
     * This method will rigidly rotate the line described by this <b>ULine</b> object about the position of 
     * <i>pivot</i>.  Both defining points keep their distance from the pivot and have <i>bendAngle</i>
     * added to their angle as seen from the pivot.
     * @param pivot a location that defines where the line will be rigidly bent about
     * @param bendAngle the amount of angle to be added to this line's angle.
     */
    public void rotate(UPoint pivot, double bendAngle) {
        // A single scratch point is reused for both angle lookups, so no point is allocated per
        // end.
        UPoint tmp = new UPoint();

        // Each end keeps its distance from the pivot and has bendAngle added to its angle as seen
        // from the pivot. Example: pivot (0,0), P at (1,0) and bendAngle PI/2 give P at (0,1). A
        // defining point that sits on the pivot skips the angle lookup and stays on the pivot.
        double distP = pivot.distance(mPx, mPy);
        tmp.setLocation(mPx, mPy);
        double angP = Geometry.closeToZero(distP) ? 0.0d : pivot.angle(tmp);
        UPoint newP = Geometry.getPolarPoint(pivot, angP + bendAngle, distP);
        // P is written before Q is read, which is harmless because the Q step below uses only mQx
        // and mQy.
        mPx = newP.x;
        mPy = newP.y;

        double distQ = pivot.distance(mQx, mQy);
        tmp.setLocation(mQx, mQy);
        double angQ = Geometry.closeToZero(distQ) ? 0.0d : pivot.angle(tmp);
        UPoint newQ = Geometry.getPolarPoint(pivot, angQ + bendAngle, distQ);
        mQx = newQ.x;
        mQy = newQ.y;
    }

    /**
     * This method will return a new ULine such that the line defined by P & Q of this ULine
     * will be clipped by the area parameter.  If no clipped line can be found, a default
     * ULine is returned.
     */
    public ULine clippedLine(URectangle area) {
        ULine rtn = null;
        double aX = area.getRef().x;
        double aY = area.getRef().y;
        double aW = area.getSize().width;
        double aH = area.getSize().height;

        // Signed run and rise from P to Q; these pick the vertical, horizontal or general case
        // below.
        double width = mQx - mPx;
        double height = mQy - mPy;

        /* Check for a straight vertical line */
        if (Geometry.closeToZero(width) == true) {
            // Vertical line: the result spans the full height of the area at P's x, whether or not
            // that x lies inside the area. A line whose width and height are both near zero falls
            // through to the default ULine.
            if (Geometry.closeToZero(height) == false)
                rtn = (height > 0) ? new ULine(mPx, aY, mPx, aY+aH) : new ULine(mPx, aY+aH, mPx, aY);

        } else {
            /* Check for a straight horizontal line */
            if (Geometry.closeToZero(height) == true) {
                // Horizontal line: the result spans the full width of the area at P's y.
                if (Geometry.closeToZero(width) == false)
                    rtn = (width > 0) ? new ULine(aX, mPy, aX+aW, mPy) : new ULine(aX+aW, mPy, aX, mPy);

            } else {
                UPoint startPoint = null;
                UPoint endPoint = null;

                /* Cross the line with each edge of the area */
                UPoint[] intercepts = new UPoint[4];
                // The edges are bottom, left, top and right, each treated as an unbounded line. A
                // line that is neither vertical nor horizontal is parallel to none of them, so all
                // four crossings exist.
                intercepts[0] = Geometry.crossingPoint(this, new ULine(aX, aY, aX+aW, aY+0));
                intercepts[1] = Geometry.crossingPoint(this, new ULine(aX, aY, aX+0, aY+aH));
                intercepts[2] = Geometry.crossingPoint(this, new ULine(aX, aY+aH, aX+aW, aY+aH+0));
                intercepts[3] = Geometry.crossingPoint(this, new ULine(aX+aW, aY, aX+aW+0, aY+aH));

                // For a line through the rectangle, the two crossings on its border are the middle
                // two when ordered along the line's main direction. The outer two lie on the
                // extensions of the other pair of edges. Example: area (0,0) 10x10, line (0,2) to
                // (10,4): crossings are bottom (-10,0), left (0,2), top (40,10) and right (10,4).
                // Dropping y 0 and y 10 leaves (0,2) and (10,4).
                if (width > height) {
                    /* Drop the crossings with the lowest and highest Y; the remaining two are kept */
                    double min = intercepts[0].y;
                    double max = intercepts[0].y;
                    for (int i = 1; i < 4; i++) {
                        if (intercepts[i].y < min)
                            min = intercepts[i].y;
                        if (intercepts[i].y > max)
                            max = intercepts[i].y;
                    }
                    // Scanning from the front for min and from the back for max removes two
                    // different entries even when values tie, so exactly two remain.
                    for (int i = 0; i < 4; i++) {
                        if (intercepts[i].y == min) {
                            intercepts[i] = null;
                            break;
                        }
                    }
                    for (int i = 3; i >= 0; i--) {
                        if (intercepts[i] != null) {
                            if (intercepts[i].y == max) {
                                intercepts[i] = null;
                                break;
                            }
                        }
                    }
                    // The first remaining entry becomes the start and the second the end, in array
                    // order.
                    for (int i = 0; i < 4; i++) {
                        if (intercepts[i] != null) {
                            if (startPoint != null) {
                                endPoint = intercepts[i];
                                break;
                            }
                            startPoint = intercepts[i];
                        }
                    }

                } else {
                    /* Drop the crossings with the lowest and highest X; the remaining two are kept */
                    double min = intercepts[0].x;
                    double max = intercepts[0].x;
                    for (int i = 1; i < 4; i++) {
                        if (intercepts[i].x < min)
                            min = intercepts[i].x;
                        if (intercepts[i].x > max)
                            max = intercepts[i].x;
                    }
                    // Same dropping rule as above, applied to x for a line that rises at least as
                    // much as it runs.
                    for (int i = 0; i < 4; i++) {
                        if (intercepts[i].x == min) {
                            intercepts[i] = null;
                            break;
                        }
                    }
                    for (int i = 3; i >= 0; i--) {
                        if (intercepts[i] != null) {
                            if (intercepts[i].x == max) {
                                intercepts[i] = null;
                                break;
                            }
                        }
                    }
                    for (int i = 0; i < 4; i++) {
                        if (intercepts[i] != null) {
                            if (startPoint != null) {
                                endPoint = intercepts[i];
                                break;
                            }
                            startPoint = intercepts[i];
                        }
                    }
                }

                if (endPoint != null) {
                    /* Ensure clipped line aligns with original line */
                    double origAng = Geometry.angle(getStartPoint(), getEndPoint());
                    // The middle two come out in array order, not line order. Swapping makes the
                    // clipped line point the same way as P to Q, judged by which ordering's angle
                    // is closer to the original angle.
                    if (Math.abs(Geometry.angle(startPoint, endPoint) - origAng) > Math.abs(Geometry.angle(endPoint, startPoint) - origAng)) {
                        UPoint tmp = startPoint;
                        startPoint = endPoint;
                        endPoint = tmp;
                    }

                    rtn = new ULine(startPoint, endPoint);
                }
            }
        }

        // Callers always get a ULine, never null; the default ULine is returned when no clip was
        // found.
        if (rtn == null)
            rtn = new ULine();

        return rtn;
    }
    
    
    
    
    /**************************************************************/
    /***************** PRIVATE HELPER MTEHODS *********************/
    /**************************************************************/



    /**
     * This operation makes a bounded, closest point on this ULine from an x & y value.
     * @param x the x value of a point to be extended to the nearest point on this ULine
     * @param y the y value of a point to be extended to the nearest point on this ULine
     * @return the closest point on this line, bounded by its defining points
     */
    private UPoint closestBoundedPoint(double x, double y) {
        // A fresh result per call, filled by the superclass.
        UPoint closestBoundedPoint = new UPoint();
        fillClosestBoundedPoint(x, y, closestBoundedPoint);
        return closestBoundedPoint;
    }


    
    /**
     * This operation returns a perpendicular line to this line that 
     * passes through the <i>x</i> and <i>y</i> values specified.
     * @param x the x value of the point through which to draw a perpendicular line
     * @param y the y value of the point through which to draw a perpendicular line
     */
    private ULine perpendicularThroughPoint(double x, double y) {
        ULine perpendicularThroughPoint = new ULine();
        fillPerpendicularThroughPoint(x, y, perpendicularThroughPoint);
        return perpendicularThroughPoint;
    }

    /**
     * This method returns the distance between the input argument <i>x</i> and <i>y</i> values
     * and the closest bounded point on this line.
     * @param x the x value of the point to measure from
     * @param y the y value of the point to measure from
     * @return the bounded distance to the supplied (x, y) location
     **/
    private double boundedDistance(double x, double y) {
        // The bounded closest point is found here and handed to the superclass, which measures to
        // it.
        return super.boundedDistance(x, y, closestBoundedPoint(x, y));
    }
}
