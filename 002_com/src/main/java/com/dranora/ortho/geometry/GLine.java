/*
 * Holds a straight line as two end points P and Q in four doubles, and builds geometry on them:
 * length and angle, axis intercepts, perpendicular projection, reflection, parallel and
 * perpendicular construction, extension along the line and least-squares fitting. Most queries
 * treat the line as infinite, while isInsideBounds, fillClosestBoundedPoint and boundedDistance
 * deal with the segment between P and Q. The fill methods write into caller-supplied GPoint or
 * GLine registers instead of allocating. Several methods throw IdenticalPointsException when P and
 * Q are within Geometry tolerance of each other, or ParallelLinesException where an axis-aligned
 * line has no answer. Archiving stores and restores the four coordinates as tagged doubles.
 */
package com.dranora.ortho.geometry;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.archive.DranoRaArchivable;

import java.io.IOException;
import java.io.OptionalDataException;
import java.io.Serializable;

public abstract class GLine implements DranoRaArchivable, Serializable
{
    /**
     * P, the start point; directions such as getAngle and fillExtend run from P towards Q.
     */
    protected double mPx;
    protected double mPy;
    protected double mQx;
    protected double mQy;
    
    /**
     * Leaves a zero-length line at the origin, on which the direction-based fill methods throw
     * until setLine is called.
     */
    protected GLine()
    {
        mPx = 0;
        mPy = 0;
        mQx = 0;
        mQy = 0;
    }
  
    protected GLine(GPoint p, GPoint q)
    {
        setLine(p, q);
    }
  
    public GLine(double px, double py, double qx, double qy)
    {
        setLine(px, py, qx, qy);
    }
  
    /**
     * Builds a unit-length line from p along angle; see setLine(GPoint, double).
     */
    protected GLine(GPoint p, double angle)
    {
        setLine(p, angle);
    }
  
    protected GLine(GPoint p, double angle, double length)
    {
        setLine(p, angle, length);
    }

    /**
     * Lines are equal when they are of the same class and the coordinates of the end points match exactly
     */
    public final boolean equals(Object o)
    {
        boolean equals = false;
        // The exact same runtime class is required, so two different subclasses with identical
        // coordinates are unequal, and coordinates compare with == with no closeTo tolerance.
        if ((o != null) && (o instanceof GLine) && o.getClass().equals(getClass()))
        {
            GLine other = (GLine) o;
            if ((mPx == other.mPx) && (mPy == other.mPy) && (mQx == other.mQx) && (mQy == other.mQy))
                equals = true;
        }
        return equals;
    }

    public int hashCode()
    {
        // Always throws, so GLines cannot be put in a HashMap or HashSet even though equals is
        // defined.
        throw new UnsupportedOperationException("GLines do not support hash codes");
    }

    public final void saveObjectArchive(ObjectArchiveStream save, int objectID)
            throws IOException, ClassNotFoundException
    {
        save.writeComplexObject(this, objectID);
    }
  
    public final void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException
    {
        // Each coordinate carries its own tag so restoreObjectArchiveData can match entries by tag
        // rather than by position.
        save.writeDouble(mPx, GLINE_PX_ARC);
        save.writeDouble(mPy, GLINE_PY_ARC);
        save.writeDouble(mQx, GLINE_QX_ARC);
        save.writeDouble(mQy, GLINE_QY_ARC);
    }
  
    public final void restoreObjectArchiveData(ObjectRestoreStream restore) 
            throws OptionalDataException, ClassNotFoundException, IOException
    {
        // Each call reads a single value whose tag picks the coordinate it fills; unknown tags are
        // skipped so unrecognised entries do not stop the restore.
        switch (restore.getClassID())
        {
            case GLINE_PX_ARC :
                mPx = restore.readDouble();
                break;
            case GLINE_PY_ARC :
                mPy = restore.readDouble();
                break;
            case GLINE_QX_ARC :
                mQx = restore.readDouble();
                break;
            case GLINE_QY_ARC :
                mQy = restore.readDouble();
                break;
            default :
                restore.skipObject();
        }
    }
  
    /**
     * Intentionally does nothing for geometric classes
     */
    public final void restoreToAction(Object a)
    {
    }

    public final void setLine(double px, double py, double qx, double qy)
    {
        mPx = px;
        mPy = py;
        mQx = qx;
        mQy = qy;
    }

    public final double getLength()
    {
        return Geometry.distance(mPx, mPy, mQx, mQy);
    }

    public final double getAngle()
    {
        return Geometry.angle(mPx, mPy, mQx, mQy);
    }

    /**
     * Returns the y of the infinite line at the given x, from slope m and offset c. Example:
     * P=(0,1), Q=(2,5) gives m=2, c=1, so x=3 returns 7.
     */
    public final double getYIntercept(double x) throws ParallelLinesException
    {
        // A vertical line would make the slope below divide by zero.
        if (Geometry.closeTo(mPx, mQx)) // verticles have no y intercept
            throw new ParallelLinesException("Cannot get y intercept of a vertical line");
        double m = (mQy - mPy) / (mQx - mPx);
        double c = mPy - (mPx * m);
        return ((m * x) + c);
    }

    /**
     * Mirror of getYIntercept with the axes swapped, slope dx/dy. Example: P=(1,0), Q=(3,4) gives
     * m=0.5, c=1, so y=2 returns 2.
     */
    public final double getXIntercept(double y) throws ParallelLinesException
    {
        if (Geometry.closeTo(mPy, mQy)) // horizontals have no x intercept
            throw new ParallelLinesException("Cannot get x intercept of a horizontal line");
        double m = (mQx - mPx) / (mQy - mPy);
        double c = mPx - (mPy * m);
        return ((m * y) + c);
    }

    public String toString()
    {
        // Formats as (px,py)-(qx,qy) using NumberParser.asString3 for each value.
        StringBuffer buff = new StringBuffer();
        buff.append("(");
        buff.append(NumberParser.asString3(mPx));
        buff.append(",");
        buff.append(NumberParser.asString3(mPy));
        buff.append(")-(");
        buff.append(NumberParser.asString3(mQx));
        buff.append(",");
        buff.append(NumberParser.asString3(mQy));
        buff.append(")");
        return buff.toString();
    }
  
    /**
     * Returns true if the point (x, y) lies within the bounded side of the line strait
     */
    public final boolean isInsideBounds(double x, double y)
    {
        // Geometry.angle is evaluated with the P-Q pair in both orders; the point passes only when
        // both results are at most PI/2, a right angle, with equality counting as inside.
        double a1 = Geometry.angle(mPx, mPy, mQx, mQy, x, y);
        double a2 = Geometry.angle(mQx, mQy, mPx, mPy, x, y);
        return (a2 <= Math.PI / 2 && a1 <= Math.PI / 2);
    }

    /**
     * Find the distance between this line strait and the point (x,y). If the line is of zero
     * length the the distance between the start point of the line and the point (x,y) is returned
     */
    public final double distance(double x, double y)
    {
        // Projects (x,y) onto the infinite line to find the foot (lineX, lineY), then measures to
        // it. Example: P=(0,0), Q=(2,0), point (1,3): deltaX=2, deltaY=0, denom=4, so lineY=0,
        // lineX=1 and the result is 3.
        double deltaX = getDeltaWidth();
        double deltaY = getDeltaHeight();
        // A zero-length line has no direction, so it falls back to the distance from P and the
        // division by denom below never sees zero.
        if (Geometry.closeToZero(deltaX) && Geometry.closeToZero(deltaY))
            return Geometry.distance(mPx, mPy, x, y);
        double deltaXSq = deltaX * deltaX;
        double deltaYSq = deltaY * deltaY;
        double denom = deltaXSq + deltaYSq;
        double deltXY = deltaY * deltaX;
        double lineY = (deltXY * (x - mPx) + deltaYSq * y + deltaXSq * mPy) / denom;
        double lineX = (deltXY * (y - mPy) + deltaXSq * x + deltaYSq * mPx) / denom;
        return Geometry.distance(lineX, lineY, x, y);       
    }

    public final boolean sameSide(double ax, double ay, double bx, double by)
    {
        double distA = distance(ax, ay);
        double distB = distance(bx, by);
        boolean sameSide = false;
        // A point within tolerance of the infinite line makes the result true whatever side the
        // other point is on.
        if (Geometry.closeToZero(distA) || Geometry.closeToZero(distB))
            sameSide = true; // a point lies on the line
        else
        {
            // The signs of clockwiseAngle from the P-Q direction decide the side; an angle of
            // exactly zero passes both the right and the left test.
            double angToA = Geometry.clockwiseAngle(mPx, mPy, mQx, mQy, ax, ay);
            double angToB = Geometry.clockwiseAngle(mPx, mPy, mQx, mQy, bx, by);
            if (angToA >= 0 && angToB >= 0) // both points on right of line
                sameSide = true;
            else if (angToA <= 0 && angToB <= 0) // both points on left of line
                sameSide = true;
        }
        return sameSide;
    }

    protected boolean sameSide(GPoint a, GPoint b)
    {
        return sameSide(a.x, a.y, b.x, b.y);
    }
  
    //========================================================================
    // Line Modifying methods
    //========================================================================
  
    protected void setLine(GPoint p, GPoint q)
    {
        // Copies the values, so later changes to p or q do not move the line; z is ignored.
        mPx = p.x;
        mPy = p.y;
        mQx = q.x;
        mQy = q.y;
    }
  
    protected void setLine(GPoint p, double angle)
    {
        // Q lies one unit from P along angle in radians, so angle 0 from (2,3) gives Q=(3,3); only
        // the direction carries meaning.
        mPx = p.x;
        mPy = p.y;
        mQx = p.x + Math.cos(angle);
        mQy = p.y + Math.sin(angle);
    }
  
    protected void setLine(GPoint p, double angle, double length)
    {
        mPx = p.x;
        mPy = p.y;
        // Example: p=(0,0), angle PI/2, length 4 gives Q close to (0,4), not exact because
        // cos(PI/2) is a tiny nonzero double.
        mQx = p.x + (length * Math.cos(angle));
        mQy = p.y + (length * Math.sin(angle));
    }

    /**
     * Sets this line to a linear regression fit of the non-null points given in the array
     * @return true if the fitted line is steep
     */
    protected boolean setRegressionLine(GPoint[] points) throws RegressionException
    {
        // Null entries inside the array are skipped and not counted, but the array itself must not
        // be null.
        if (points == null)
            throw new RegressionException("points cannot be null");

        // get Sigmas
        double sX, sY, sXY, sXX, sYY;
        sX = sY = sXY = sXX = sYY = 0;
        int n = 0;
        // One pass gathers n and the sums of x, y, xy, x squared and y squared, which are all
        // calculateRegressionLine needs.
        for (int p = 0; p < points.length; p++)
        {
            if (points[p] != null)
            {
                n++;
                sX += points[p].x;
                sY += points[p].y;
                sXY += points[p].x * points[p].y;
                sXX += points[p].x * points[p].x;
                sYY += points[p].y * points[p].y;
            }
        }
        // Fewer than three non-null points throws, even though two would define a line.
        if (n < 3)
            throw new RegressionException("Note enough non-null points (must be at least 3): " + n);
        return calculateRegressionLine(n, sX, sY, sXY, sXX, sYY);
    }

    protected double variance(GPoint[] points) throws RegressionException
    {
        // Mean of the squared perpendicular distances from each non-null point to this infinite
        // line, so it measures a fit already set, for example by setRegressionLine. Example: line
        // (0,0)-(1,0) with points (0,1) and (5,-3) gives (1+9)/2=5.
        double varianceSigma = 0;
        int n = 0;
        for (int p = 0; p < points.length; p++)
        {
            if (points[p] != null)
            {
                double d = distance(points[p]);
                varianceSigma += (d * d);
                n++;
            }
        }
        double variance = varianceSigma / (double) n;
        if (n <= 0)
            throw new RegressionException("Note enough non-null points (must be at least 1): " + n);
        return variance;
    }

    /**
     * @return true if line is steep
     */
    private boolean calculateRegressionLine(int n, double sX, double sY, double sXY, double sXX, double sYY)
    {
        // Works from the sums alone: numer is n times sum xy minus sum x times sum y, denomYonX is
        // n times sum x squared minus sum x squared. Data is steep when the x spread is zero or
        // the y-on-x slope has magnitude above 1, and steep data is fitted as x on y so
        // near-vertical fits keep a bounded slope.
        double xBar = sX / (double) n;
        double yBar = sY / (double) n;
        double numer = (n * sXY) - (sX * sY);
        double denomYonX = (n * sXX) - (sX * sX);
        boolean steep = Geometry.closeToZero(denomYonX) || (numer * numer / (denomYonX * denomYonX)) > 1;
        // Example: (0,0),(0,1),(0,2) give denomYonX=0, so steep; denomXonY=3*5-9=6, numer=0, slope
        // 0, c=0, giving the vertical line (0,0)-(0,1).
        if (steep)
        {
            // use xOnY -------------------------------------
            double denomXonY = (n * sYY) - (sY * sY);
            // When every y is also equal there is no x-on-y slope either.
            if (Geometry.closeToZero(denomXonY))
                throw new RegressionException("numerator is zero");
            double mXonY = numer / denomXonY;
            double cXonY = xBar - (mXonY * yBar);
            double y0 = 0.0;
            // The line is built from its x values at y=0 and y=1, so its length is sqrt(m*m+1),
            // never below 1.
            double x0 = cXonY;
            double y1 = 1.0;
            double x1 = (mXonY + cXonY);
            setLine(x0, y0, x1, y1);
        }
        else
        {
            // use yOnX -------------------------------------
            double mYonX = numer / denomYonX;
            // Example: (0,0),(1,1),(2,2) give numer=6 and denomYonX=6, a slope ratio of exactly 1
            // and so not steep; m=1, c=0, giving (0,0)-(1,1).
            double cYonX = yBar - (mYonX * xBar);
            double x0 = 0.0;
            double y0 = cYonX;
            double x1 = 1.0;
            double y1 = (mYonX + cYonX);
            setLine(x0, y0, x1, y1);
        }
        return steep;
    }
  
    protected boolean isParallelTo(GLine line)
    {
        // Compares the cross terms dx1*dy2 and dy1*dx2, so no division is needed and vertical
        // lines work; a zero-length line makes both terms zero and so counts as parallel to any
        // line.
        double a = (mQx - mPx) * (line.mQy - line.mPy);
        double b = (mQy - mPy) * (line.mQx - line.mPx);
        return Geometry.closeTo(a, b);
    }

    protected double distance(GPoint pt)
    {
        return distance(pt.x, pt.y);
    }

    private final double getDeltaWidth()
    {
        return (mQx - mPx);
    }

    private final double getDeltaHeight()
    {
        return (mQy - mPy);
    }

    protected final void fillClosestPoint(double x, double y, GPoint tPoint)
    {
        // Same projection as distance(x, y), written into tPoint; in the general case only
        // tPoint.x and tPoint.y change and z keeps its value, while the zero-length case resets z
        // to 0 through setLocation.
        double deltaX = getDeltaWidth();
        double deltaY = getDeltaHeight();
        if (Geometry.closeToZero(deltaX) && Geometry.closeToZero(deltaY))
        {
            tPoint.setLocation(mPx, mPy);
        }
        else
        {
            double denom = (deltaX * deltaX) + (deltaY * deltaY);
            double delta2x = (deltaX * deltaX);
            double delta2y = (deltaY * deltaY);
            double deltXY = (deltaY * deltaX);
            // The formulas read the x and y parameters, not tPoint, so passing tPoint's own
            // coordinates in is allowed.
            tPoint.y = (deltXY * (x - mPx) + delta2y * y + delta2x * mPy) / denom;
            tPoint.x = (deltXY * (y - mPy) + delta2x * x + delta2y * mPx) / denom;
        }
    }

    protected final void fillClosestBoundedPoint(double x, double y, GPoint tPoint)
    {
        if (Geometry.closeToZero(mQx - mPx) && Geometry.closeToZero(mQy - mPy))
        {
            tPoint.setLocation(mPx, mPy);
        }
        else
        {
            fillClosestPoint(x, y, tPoint);
            double len = Geometry.distance(mPx, mPy, mQx, mQy);
            double dP = Geometry.distance(tPoint.x, tPoint.y, mPx, mPy);
            double dQ = Geometry.distance(tPoint.x, tPoint.y, mQx, mQy);
            // The foot is on the segment only when both end distances are at most the length;
            // otherwise it snaps to the nearer end. Example: segment (0,0)-(2,0) and point (5,1):
            // foot (5,0), dP=5 exceeds 2, dQ=3, so the result is (2,0).
            if (!(dP <= len && dQ <= len)) // outside segment
            {
                if (dP < dQ) // p is closer
                    tPoint.setLocation(mPx, mPy);
                else
                    tPoint.setLocation(mQx, mQy);
            }
        }
    }

    protected final double boundedDistance(double x, double y, GPoint closest)
    {
        // Uses only closest and (x,y), not this line; filling closest with fillClosestBoundedPoint
        // first makes this the distance to the segment.
        double dX = closest.x - x;
        double dY = closest.y - y;
        return Math.sqrt((dX * dX) + (dY * dY));
    }

    // --------------------------------------------------------------------------------
    // Line Querying interface
    // --------------------------------------------------------------------------------
  
    /**
     * Reflect a point in the current line and write it to the result point
     */
    protected final void fillReflect(GPoint tPoint, GPoint result)
    {
        try
        {
            // result first holds the foot of the perpendicular, then is moved the same offset
            // again past it. Example: line (0,0)-(1,0), point (2,3): foot (2,0), offset (0,3),
            // reflection (2,-3). tPoint and result must be different objects, or the foot
            // overwrites the input before the offset is taken.
            fillClosestPoint(tPoint.x, tPoint.y, result);
            double deltaX = tPoint.x - result.x;
            double deltaY = tPoint.y - result.y;
            double reflectionX = result.x - deltaX;
            double reflectionY = result.y - deltaY;
            result.setLocation(reflectionX, reflectionY);
        }
        catch (IdenticalPointsException e)
        {
            // If IdenticalPointsException is raised, the input point is returned as the result.
            result.setLocation(tPoint.x, tPoint.y);
        }
    }

    /**
     * Find the point of intercept where this line strait meets a vertical line through the point
     * (x,y), or a horizontal one if this line is steep. The result point must be supplied as a register
     */
    protected final void fillIntercept(double x, double y, GPoint tInterceptPoint)
            throws IdenticalPointsException
    {
        double deltaX = getDeltaWidth();
        double deltaY = getDeltaHeight();
        if (Geometry.closeToZero(deltaX) && Geometry.closeToZero(deltaY))
            throw new IdenticalPointsException("Taking intercept of zero length line");
        // Shallow lines, with abs(dx) above abs(dy), meet the vertical through x; others meet the
        // horizontal through y, so the divisor is always the larger delta and never zero. Example:
        // P=(0,0), Q=(4,2), x=2 gives (2,1).
        if (Math.abs(deltaX) > Math.abs(deltaY))
        {
            tInterceptPoint.x = x;
            tInterceptPoint.y = (mPy + (deltaY * (x - mPx) / deltaX));
        }
        else
        {
            tInterceptPoint.x = (mPx + (deltaX * (y - mPy) / deltaY));
            tInterceptPoint.y = y;
        }
    }

    /**
     * Fills a line strait which lies perpendicular to this line strait (angle is 90 degrees) and
     * which passes through the point (x,y)
     */
    protected final void fillPerpendicularThroughPoint(double x, double y, GLine tLine)
            throws IdenticalPointsException
    {
        double deltaX = getDeltaWidth();
        double deltaY = getDeltaHeight();
        if (Geometry.closeToZero(deltaX) && Geometry.closeToZero(deltaY))
            throw new IdenticalPointsException("Taking perpendicular of zero length line");
        double arbY, arbX;
        // The step (-dy/dx, 1) or (1, -dx/dy) has zero dot product with (dx, dy), so the new line
        // is perpendicular, and dividing by the larger delta keeps the step bounded. Example:
        // P=(0,0), Q=(2,0) through (5,5) gives tLine (5,6)-(5,5), a vertical.
        if (Math.abs(deltaX) > Math.abs(deltaY))
        {
            // arbatriy y value
            arbY = y + 1.0;
            arbX = x - (deltaY / deltaX);
        }
        else
        {
            // arbatriy x value
            arbX = x + 1.0;
            arbY = y - (deltaX / deltaY);
        }
        // Q of tLine is (x, y) and P is the constructed second point.
        tLine.setLine(arbX, arbY, x, y);
    }

    /**
     * Fills the result point with the point on this line strait at height y
     */
    protected final void fillYPoint(double y, GPoint resultPoint)
            throws IdenticalPointsException
    {
        double deltaX = getDeltaWidth();
        double deltaY = getDeltaHeight();
        if (Geometry.closeToZero(deltaX) && Geometry.closeToZero(deltaY))
            throw new IdenticalPointsException("Finding point on zero length line");
        // Unlike fillIntercept the axis is fixed, so a horizontal line fails here. Example:
        // P=(0,0), Q=(4,2), y=1 gives (2,1).
        if (Geometry.closeToZero(deltaY)) // horizontals have no x intercept
            throw new ParallelLinesException("Finding x point on horizontal line");
        resultPoint.x = (mPx + (deltaX * (y - mPy) / deltaY));
        resultPoint.y = y;
    }

    /**
     * Fills the result point with the point on this line strait at width x
     */
    protected final void fillXPoint(double x, GPoint resultPoint)
            throws IdenticalPointsException
    {
        double deltaX = getDeltaWidth();
        double deltaY = getDeltaHeight();
        if (Geometry.closeToZero(deltaX) && Geometry.closeToZero(deltaY))
            throw new IdenticalPointsException("Finding point on zero length line");
        // Unlike fillIntercept the axis is fixed, so a vertical line fails here. Example: P=(0,0),
        // Q=(4,2), x=2 gives (2,1).
        if (Geometry.closeToZero(deltaX)) // verticals have no y intercept
            throw new ParallelLinesException("Finding y point on vertical line");
        resultPoint.x = x;
        resultPoint.y = (mPy + (deltaY * (x - mPx) / deltaX));
    }

    /**
     * Writes an extended point on this line strait from point p. The specifications of the point p
     * may be plus or minus the viable width of the line strait and the distance extended maybe
     * positive or negative.
     *
     * NOTE: distance extended is along the line, *not* along an axis
     *
     * The resulting point is written to extendedPoint
     */
    protected final void fillExtend(GPoint p, double dist, GPoint extendedPoint)
            throws IdenticalPointsException
    {
        // The projection runs before the zero-length check, so when IdenticalPointsException is
        // thrown extendedPoint already holds P.
        fillClosestPoint(p.x, p.y, extendedPoint);
        double deltaX = getDeltaWidth();
        double deltaY = getDeltaHeight();
        if (Geometry.closeToZero(deltaX) && Geometry.closeToZero(deltaY))
            throw new IdenticalPointsException("Extending a zero length line");
        double len = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
        // Moves dist along the unit direction from P to Q, with negative dist moving back towards
        // P. Example: P=(0,0), Q=(3,4), p=(0,0), dist 10: len 5, result (6,8).
        double extendedX = extendedPoint.x + (dist * deltaX / len);
        double extendedY = extendedPoint.y + (dist * deltaY / len);
        extendedPoint.x = extendedX;
        extendedPoint.y = extendedY;
    }

    protected final void fillExtend(double dist, GPoint extendedPoint)
            throws IdenticalPointsException
    {
        double deltaX = getDeltaWidth();
        double deltaY = getDeltaHeight();
        if (Geometry.closeToZero(deltaX) && Geometry.closeToZero(deltaY))
            throw new IdenticalPointsException("Extending a zero length line");
        double len = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
        // Starts from Q rather than a projected point. Example: P=(0,0), Q=(3,4), dist 5 gives
        // (6,8) and dist -5 gives P.
        extendedPoint.x = (mQx + (dist * deltaX / len));
        extendedPoint.y = (mQy + (dist * deltaY / len));
    }

    protected final void fillParallelThroughPoint(GPoint ref, GLine tLine)
    {
        // tLine gets the same direction and length and ends at ref; a zero-length line gives a
        // zero-length line at ref with no exception.
        double arbY = ref.y - getDeltaHeight();
        double arbX = ref.x - getDeltaWidth();
        tLine.setLine(arbX, arbY, ref.x, ref.y);        
    }

    protected final void fillPoints(GPoint p, GPoint q)
    {
        // Two-argument setLocation also resets z to 0 on both points.
        p.setLocation(mPx, mPy);
        q.setLocation(mQx, mQy);
    }
}
