package com.dranora.ortho.geometry;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * A double precision point.
 */
public class DPoint extends GPoint {
  /**
   * Creates a new DPoint of the default 'null' location (0,0,0)
   */
  public DPoint() {
  }

  /**
   * Creates a 2-dimensional DPoint. The Z coordinate will be set to zero.
   *
   * @param x The X coordinate
   * @param y The Y coordinate
   */
  public DPoint(double x, double y) {
    // Z is fixed at 0, so 2D points made this way all lie in one plane for distance and
    // comparison.
    this(x, y, 0);
  }

  /**
   * Creates a 3-dimensional DPoint.
   *
   * @param x The X coordinate
   * @param y The Y coordinate
   * @param z The Z coordinate
   */
  public DPoint(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /**
   * Only X and Y are read from the Point2D. Z is always 0.
   */
  public DPoint(Point2D p) {
    this.x = p.getX();
    this.y = p.getY();
    this.z = 0.0;
  }

  /**
   * Integer coordinates widen without loss. Z is always 0.
   */
  public DPoint(Point p) {
    this.x = p.x;
    this.y = p.y;
    this.z = 0.0;
  }

  /**
   * Copy constructor
   *
   * @param p The DPoint to make a copy of
   */
  public DPoint(DPoint p) {
    this.x = p.x;
    this.y = p.y;
    this.z = p.z;
  }

  /**
   * Compares DPoints by their X, Y, and Z coordinates like in a grid. For example top-left would be less than bottom-right,
   * etc.
   *
   * @param o The DPoint with which to compare
   * @return The value 0 if this DPoint is equal to the specified point; a value less than 0 if this DPoint is numerically
   * less than the specified point; and a value greater than 0 if this DPoint is numerically greater than the
   * specified point.
   */
  public final int compareTo(Object o) {
    // A non-DPoint throws ClassCastException. Null gets past the cast and then throws
    // NullPointerException at the first getter.
    final DPoint up = (DPoint) o;
    double compare;

    // Orders by X, then Y, then Z. A later axis counts only when every earlier one is exactly
    // equal, so (1,2) against (1,5) gives -1.
    compare = getX() - up.getX();
    if (compare == 0.0D) {
      compare = getY() - up.getY();
      if (compare == 0.0D)
        compare = getZ() - up.getZ();
    }
    // The difference is reduced to its sign rather than cast to int, which would turn a gap of 0.4
    // into 0. A NaN difference fails both tests and yields 0.
    if (compare > 0.0)
      return 1;
    if (compare < 0.0)
      return -1;
    return 0;
  }

  /**
   * For debugging and inspection
   *
   * @return The debug string
   */
  public final String toString() {
    return '(' + super.toString() + "du)";
  }

  /**
   * Checks to see if this point lies between two other points (only in 2D - Z is ignored).
   */
  public boolean isBetween(DPoint p,
                           DPoint q) {
    // Only X and Y of p and q are passed.
    return isBetween(p.x, p.y, q.x, q.y);
  }

  /**
   * Find the midpoint between this DPoint and the target.
   *
   * @param to The target DPoint
   * @return The midpoint between this DPoint and the target
   */
  public final DPoint midPoint(DPoint to) {
    return Geometry.midPoint(this,
                             to);
  }

  /**
   * Calculate the distance from this DPoint to the specified target. Z is considered.  This works okay even with drastically
   * different Z values, but it does not necessarily measure the true shortest distance between the two points.
   * <p>
   * If you want to ignore Z, consider by using DPoint to create new DPoints in the same Z plane then getLength them.
   *
   * @param to The target DPoint to find the distance to
   * @return Length of a line from this DPoint to the specified target DPoint
   */
  public final double distance(DPoint to) {
    return Geometry.distance(this,
                             to);
  }

  /**
   * Find a DPoint that is a given distance from here at a given angle.
   *
   * @param angle    The angle relative to horizontal.
   * @param distance The actual distance to move.
   */
  public final DPoint polarPoint(double angle,
                                 double distance) {
    return Geometry.getPolarPoint(this,
                                  angle,
                                  distance);
  }

  /**
   * Find a DPoint that is a given distance from here at a
   * given angle about a given center
   *
   * @param center   the point we are moving with respect to
   * @param angle    width which to rotate the point, relative to horizontal
   */
  public final DPoint rotateTo(DPoint center,
                               double angle) {
    // Keeps the current distance to center and sets the absolute angle, so the point's starting
    // angle is ignored.
    return center.polarPoint(angle,
                             distance(center));
  }

  /**
   * Find a DPoint about a center that is the same distance from the center
   * as this point but is rotated around the center by angle relative
   * to the angle between this point and the center
   *
   * @param center   the point we are moving with respect to
   * @param angle    width which to move the point
   */
  public final DPoint rotateBy(DPoint center,
                               double angle) {
    // Adds angle to the current bearing from center, so unlike rotateTo the result depends on
    // where this point starts.
    return center.polarPoint(center.angle(this) + angle,
                             distance(center));
  }

  public final DPoint extend(DPoint to,
                             double ratio) {
    // Near-coincident points skip the angle lookup and get a copy back, so the caller never
    // receives this instance. Otherwise the move is distance(to) * ratio: distance 5 with ratio 2
    // moves 10.
    if (isCloseTo(to))
      return new DPoint(this);
    else
      return polarPoint(angle(to),
                        distance(to) * ratio);
  }

  public final double angle(DPoint p) throws IdenticalPointsException {
    return Geometry.angle(this,
                          p);
  }

}
