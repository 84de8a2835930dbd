package com.dranora.ortho.geometry;

public class MPoint
extends GPoint
{
  public MPoint()
  { super(); }

  /**
   * Only this constructor sets z.
   */
  public MPoint(double px, double py, double pz)
  { super(); x = px; y = py; z = pz; }

  public MPoint(double px, double py)
  { x = px; y = py; }

  /**
   * Copies x and y only, and z keeps its default.
   */
  public MPoint(MPoint p)
  { x = p.x; y = p.y; }

  /** Use compareTo to allow MPoints to be put into a SortedSet or SortedMap.
   * The natural order of two MPoints is by increasing x coordinates,
   * then increasing y coordinates, then increasing z coordinates.
   */
  public final int compareTo(Object o)
  {
    // Throws ClassCastException for a non-MPoint. Coordinates are compared exactly, with no
    // tolerance. (1,2,0) against (1,3,0) gives -1.
    MPoint up = (MPoint)o;
    double compare = getX() - up.getX();
    if (compare == 0.0)
    {
      compare = getY() - up.getY();
      if (compare == 0.0)
      { compare = getZ() - up.getZ(); }
    }
    if (compare > 0.0) return 1;
    else if (compare < 0.0) return -1;
    else return 0;
  }  

  public String toString()
  { return "(" + super.toString() + "mm)"; }

  /** Tests if this point lies between two other points in the XY plane.
    */
  public boolean isBetween(MPoint p, MPoint q)
  { return(isBetween(p.x, p.y, q.x, q.y)); }

  public final MPoint midPoint(MPoint other)
  { return Geometry.midPoint(this, other); }

  public final double distance(MPoint other)
  { return Geometry.distance(this, other); }

  public final MPoint polarPoint(double angle, double distance)
  { return Geometry.getPolarPoint(this, angle, distance); }

  /**
   * Keeps the distance to pivot and sets the absolute angle. (2,0) about the origin with angle pi
   * goes to (-2,0). rotateBy instead adds to the current angle, so (2,0) by pi/2 goes to (0,2).
   */
  public final MPoint rotateTo(MPoint pivot, double angle)
  { return(pivot.polarPoint(angle, distance(pivot))); }

  public final MPoint rotateBy(MPoint pivot, double angle)
  { return(pivot.polarPoint(pivot.angle(this) + angle, distance(pivot))); }

  public final double angle(MPoint other)
  throws IdenticalPointsException
  { return Geometry.angle(this, other); }
}
