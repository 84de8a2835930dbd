package com.dranora.ortho.geometry;

import com.dranora.archive.ObjectArchiveStream;

import java.awt.geom.Point2D;
import java.io.IOException;

/**
 * Line type whose API takes and returns MPoint. The endpoints live in the inherited fields mPx,
 * mPy (start) and mQx, mQy (end).
 */
public class MLine
extends GLine
{
  public MLine()
  { super(); }

  public MLine(MPoint p, MPoint q)
  { super(p, q); }

  protected MLine(double px, double py,
                  double qx, double qy)
  { super(px, py, qx, qy); }

  public MLine(MPoint p, double angle)
  { super(p, angle); }

  public MLine(MPoint p, double angle, double length)
  { super(p, angle, length); }
  
  /**
   * Archived as a complex object under class id 15135.
   */
  public void saveObjectArchive(ObjectArchiveStream save)
  throws IOException, ClassNotFoundException
  { save.writeComplexObject(this, MLINE_ARC); }

  public void setLine(MPoint p, MPoint q)
  { super.setLine(p, q); }

  public void setLine(MPoint p, double angle)
  { super.setLine(p, angle); }

  public void setLine(MPoint p, double angle, double length)
  { super.setLine(p, angle, length); }

  /**
   * Each call returns a new point, so changing the result never moves this line.
   */
  public MPoint getRef()
  { return new MPoint(mPx, mPy); }

  public MPoint getStartPoint()
  { return new MPoint(mPx, mPy); }

  public MPoint getEndPoint()
  { return new MPoint(mQx, mQy); }

  public MPoint midPoint()
  { return Geometry.midPoint(getStartPoint(), getEndPoint()); }

  public String toString()
  { return "[MLine" + super.toString() + "]"; }

  public MLine perpendicularBisector()
  throws IdenticalPointsException
  { return perpendicularThroughPoint(midPoint()); }

  public boolean isParallelTo(MLine line)
  { return super.isParallelTo(line); }

  public MLine parallelThroughPoint(MPoint ref)
  { MLine rtn = new MLine(); fillParallelThroughPoint(ref, rtn); return rtn; }

  public MLine perpendicularThroughPoint(MPoint p)
  { return perpendicularThroughPoint(p.x, p.y); }

  /**
   * The perpendicular through point meets this line at the foot of point on it.
   */
  public MPoint perpendicularCrossingPoint(MPoint point)
  {
    MLine perpendicularLine = perpendicularThroughPoint(point);
    return crossing(perpendicularLine);
  }

  public MPoint closestPoint(MPoint r)
  throws IdenticalPointsException
  { return closestPoint(r.x, r.y); }

  public Point2D closestPoint(Point2D r)
  throws IdenticalPointsException
  {
    MPoint pt = closestPoint(r.getX(), r.getY());
    return new Point2D.Double(pt.x, pt.y);
  }

  public MPoint closestBoundedPoint(MPoint p)
  { return closestBoundedPoint(p.x, p.y); }

  public final boolean isInsideBounds(MPoint p)
  { return isInsideBounds(p.getX(), p.getY()); }

  /**
   * Returns the point where this line crosses line.
   */
  public MPoint crossing(MLine other)
  throws ParallelLinesException, IdenticalPointsException
  { return Geometry.crossingPoint(this, other); }

  /** Returns the bisection of the angle between two crossing lines,
  * starting at their crossing point.
  */
  public final MLine closeBisector(MLine other)
  throws ParallelLinesException
  {
    // Unit points along each line's direction from the crossing. Their midpoint bisects the angle
    // between those two directions.
    MPoint cross = crossing(other);
    MPoint p1 = Geometry.getPolarPoint(cross, getAngle(), 1.0);
    MPoint p2 = Geometry.getPolarPoint(cross, other.getAngle(), 1.0);
    MPoint base = p1.midPoint(p2);
    MLine bis;
    // This tests half the angle between the directions. The returned line always bisects the angle
    // of 90 degrees or less. Directions 0 and 60 degrees: the half is 30, so the bisector runs at
    // 30. Directions 0 and 120 degrees: the half is 60, so the midpoint direction is turned to 150,
    // which bisects the 60 degree angle.
    if (Math.abs(Geometry.angle(p1, cross, base)) < Math.PI / 4)
    { // set base to the midpoint
      bis = new MLine(cross, base);
    }
    else
    { // angle is at least 45 degrees, set base to 90 degrees orthogonal from mid point
      base = Geometry.getPolarPoint(cross, cross.angle(base) + (Math.PI / 2), 1.0);
      bis = new MLine(cross, base);
    }
    return bis;
  }

  /** If the crossing point of this line and line lies within the segment
  * of line, the pointer rtn will be set to the location of that
  * crossing point and rtn will be returned. If there is no such crossing
  * point, the null pointer will be returned.
  * <p>
  * @param line is the line to be tested for a crossing point.
  * @param rtn is the point to be set to the crossing point of this line and line.
  * @return Either a pointer to rtn, if a point of crossing is found within
  * the limits of the line segment, or null otherwise.
  */
  public MPoint crossingInBoundsOf(MLine line, MPoint rtn)
  {
    // rtn is changed only when a crossing is found. The caller's rtn is returned, not the computed
    // point.
    MPoint p = crossingInBoundsOf(line);
    if (p != null) { rtn.setLocation(p.x, p.y); }
    return p == null ? null : rtn;
  }

  /** Returns the point where this line crosses other if the crossing does
  * in fact lie within the limits of other, otherwise null.
  */
  public MPoint crossingInBoundsOf(MLine other)
  {
    // Parallel lines give null. The crossing counts only if it is no farther than other's length
    // from both of its ends. With other from (0,0) to (4,0), a crossing at (5,0) has dP 5 > 4 and
    // is rejected. A crossing at (4,0) is kept.
    MPoint rtn = null;
    double otherLen = other.getLength();
    if (!isParallelTo(other))
    {
      if (Geometry.closeToZero(otherLen))
      { // other is a single point; it only counts when it lies on this line.
        if (Geometry.closeToZero(distance(other.getEndPoint()))) { rtn = other.getEndPoint(); }
      }
      else
      {
        MPoint cross = Geometry.crossingPoint(this, other);
        double dP = Geometry.distance(cross.x, cross.y, other.mPx, other.mPy);
        double dQ = Geometry.distance(cross.x, cross.y, other.mQx, other.mQy);
        if (dP > otherLen || dQ > otherLen) { cross = null; }
        rtn = cross;
      }
    }
    return rtn;
  }

  public double distance(MPoint pt)
  { return distance(pt.x, pt.y); }

  public boolean sameSide(MPoint a, MPoint b)
  { return super.sameSide(a, b); }

  public double boundedDistance(MPoint p)
  { return boundedDistance(p.x, p.y); }

  public MPoint reflect(MPoint p)
  { MPoint reflection = new MPoint(); super.fillReflect(p, reflection); return reflection; }

  public MPoint intercept(DPoint p)
  { return intercept(p.x, p.y); }

  public MPoint yPoint(double y)
  { MPoint rtn = new MPoint(); fillYPoint(y, rtn); return rtn; }

  public MPoint xPoint(double x)
  { MPoint rtn = new MPoint(); fillXPoint(x, rtn); return rtn; }

  public MPoint extend(double dist)
  { MPoint rtn = new MPoint(); fillExtend(dist, rtn); return rtn; }

  public MPoint extend(MPoint p, double dist)
  throws IdenticalPointsException
  {
    MPoint rtn = new MPoint();
    fillExtend(p, dist, rtn);
    return rtn;
  }
  /**
   * Each endpoint keeps its distance to pivot, and bendAngle is added to its polar angle about
   * pivot. With pivot (0,0), P at (1,0) and bendAngle pi/2, P moves to (0,1).
   */
  public void rotate(MPoint pivot, double bendAngle)
  {
    MPoint tmp = new MPoint();
    double distP = pivot.distance(mPx, mPy);
    tmp.setLocation(mPx, mPy);
    double angP = Geometry.closeToZero(distP) ? 0.0d : pivot.angle(tmp);
    MPoint newP = Geometry.getPolarPoint(pivot, angP + bendAngle, distP);
    mPx = newP.x; mPy = newP.y;
    double distQ = pivot.distance(mQx, mQy);
    tmp.setLocation(mQx, mQy);
    double angQ = Geometry.closeToZero(distQ) ? 0.0d : pivot.angle(tmp);
    MPoint newQ = Geometry.getPolarPoint(pivot, angQ + bendAngle, distQ);
    mQx = newQ.x; mQy = newQ.y;
  }
  /** Returns a line that has been clipped to fit inside of the area. Because
    * area is a rectangle, there are only two possible intersects.
    */
  public MLine clippedLine(MRectangle area)
  {
    MLine rtn = null;
    double aX = area.getRef().x; double aY = area.getRef().y;
    double aW = area.getSize().width; double aH = area.getSize().height;
    double width = mQx - mPx; double height = mQy - mPy;
    if (Geometry.closeToZero(width))
    { // Line is vertical
      if (!Geometry.closeToZero(height))
      { rtn = height > 0 ? new MLine(mPx, aY, mPx, aY + aH) : new MLine(mPx, aY + aH, mPx, aY); }
    }
    else if (Geometry.closeToZero(height))
    { // Line is horizontal
      if (!Geometry.closeToZero(width))
      { rtn = width > 0 ? new MLine(aX, mPy, aX + aW, mPy) : new MLine(aX + aW, mPy, aX, mPy); }
    }
    else
    { // Line is not horizontal or vertical.
      MPoint startPoint = null; MPoint endPoint = null; 
      // The line is crossed with the four edge lines of area. Along a slanted line x and y both
      // change monotonically, so ordering by either coordinate orders the crossings along the
      // line. When the line meets area, the middle two crossings are where it enters and leaves.
      MPoint[] intercepts = new MPoint[4];
      intercepts[0] = Geometry.crossingPoint(this,
        new MLine(aX, aY, aX + aW, aY + 0));
      intercepts[1] = Geometry.crossingPoint(this,
        new MLine(aX, aY, aX + 0, aY + aH));
      intercepts[2] = Geometry.crossingPoint(this,
        new MLine(aX, aY + aH, aX + aW, aY + aH + 0));
      intercepts[3] = Geometry.crossingPoint(this,
        new MLine(aX + aW, aY, aX + aW + 0, aY + aH));
      if (width > height)
      { // Line is more horizontal than vertical.
        // Remove lowest and highest, and keep the rest.
        double min = intercepts[0].y;
        double max = intercepts[0].y;
        for (int i = 1; i < 4; i++)
        {
          if (intercepts[i].y < min) { min = intercepts[i].y; }
          if (intercepts[i].y > max) { max = intercepts[i].y; }
        }
        for (int i = 0; i < 4; i++)
        {
          // The break removes only one point, even if two crossings share the minimum, as at a
          // corner.
          if (intercepts[i].y == min) { intercepts[i] = null; break; } // lowest
        }
        for (int i = 3; i >= 0; i--)
        {
          // The null check skips the point already removed as the minimum.
          if (intercepts[i] != null)
          if (intercepts[i].y == max) { intercepts[i] = null; break; } // highest
        }
        for (int i = 0; i < 4; i++)
        if (intercepts[i] != null)
        { if (startPoint != null) { endPoint = intercepts[i]; break; }
          startPoint = intercepts[i];
        }
      }
      else
      { // Line is more vertical than horizontal.
        // Remove leftmost and rightmost, and keep the rest.
        double min = intercepts[0].x;
        double max = intercepts[0].x;
        for (int i = 1; i < 4; i++)
        {
          if (intercepts[i].x < min) { min = intercepts[i].x; }
          if (intercepts[i].x > max) { max = intercepts[i].x; }
        }
        for (int i = 0; i < 4; i++)
        {
          if (intercepts[i].x == min) { intercepts[i] = null; break; } // leftmost
        }
        for (int i = 3; i >= 0; i--)
        {
          if (intercepts[i] != null)
          if (intercepts[i].x == max) { intercepts[i] = null; break; } // rightmost
        }
        for (int i = 0; i < 4; i++)
        if (intercepts[i] != null)
        { if (startPoint != null) { endPoint = intercepts[i]; break; }
          startPoint = intercepts[i];
        }
      }
      if (endPoint != null)
      { // The line was successfully clipped. Assure correct order
        // The endpoints are swapped if needed so the clipped segment points the same way as this
        // line.
        double origAng = Geometry.angle(getStartPoint(), getEndPoint());
        if (Math.abs(Geometry.angle(startPoint, endPoint) - origAng) >
            Math.abs(Geometry.angle(endPoint, startPoint) - origAng))
        { MPoint tmp = startPoint; startPoint = endPoint; endPoint = tmp; }
        rtn = new MLine(startPoint, endPoint);
      }
    }
    // Never returns null. A line that cannot be clipped gives a default MLine.
    if (rtn == null) { rtn = new MLine(); }
    return rtn;
  }

  private MPoint intercept(double x, double y)
  { MPoint rtn = new MPoint(); fillIntercept(x, y, rtn); return rtn; }

  private MLine perpendicularThroughPoint(double x, double y)
  { MLine perpendicularThroughPoint = new MLine(); fillPerpendicularThroughPoint(x, y, perpendicularThroughPoint); return perpendicularThroughPoint; }

  private MPoint closestPoint(double x, double y)
  throws IdenticalPointsException
  { MPoint closestPoint = new MPoint(); fillClosestPoint(x, y, closestPoint); return closestPoint; }

  private MPoint closestBoundedPoint(double x, double y)
  { MPoint closestBoundedPoint = new MPoint(); fillClosestBoundedPoint(x, y, closestBoundedPoint); return closestBoundedPoint; }

  private double boundedDistance(double x, double y)
  { return super.boundedDistance(x, y, closestBoundedPoint(x, y)); }

}
