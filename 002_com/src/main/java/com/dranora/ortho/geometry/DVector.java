package com.dranora.ortho.geometry;

import com.dranora.gui.fields.NumberParser;

import java.awt.geom.Point2D;

/**
 * A double-precision version of GVector
 */
public class DVector extends GVector {
  public DVector() {
  }

  /**
   * Create a new DVector from a 2-dimensional point (z=0)
   */
  public DVector(double dx, double dy) {
    // Goes through the (boolean, xy, z) form with drawAsPolar false, so the pair is read as dx and
    // dy, not as angle and distance.
    this(false, dx, dy);
  }

  /**
   * Creates a new DVector from a 3-dimensional point
   */
  public DVector(double dx, double dy, double dz) {
    super(dx, dy, dz);
  }

  public DVector(DPoint from, DPoint to) {
    this(from.x, from.y, from.z, to.x, to.y, to.z);
  }

  public DVector(Point2D from, Point2D to) {
    // Point2D has no Z, so both ends sit at Z = 0.
    this(from.getX(), from.getY(), to.getX(), to.getY());
  }

  public DVector(double fromX, double fromY, double fromZ, double toX, double toY, double toZ) {
    // Components are to minus from: (1,2,0) to (4,6,0) gives (3,4,0).
    super(toX - fromX, toY - fromY, toZ - fromZ);
  }

  /**
   * Create a DVector from a 2D point (Z=0)
   */
  public DVector(double fromX, double fromY, double toX, double toY) {
    this(fromX,
         fromY,
         0,
         toX,
         toY,
         0);
  }

  /**
   * Create a new DVector
   *
   * @param drawAsPolar if true, then the values are considered angle in radian and distance in du
   * @param xy          dx or angle in radians
   * @param z           dy or distance in du
   */
  public DVector(boolean drawAsPolar, double xy, double z) {
    // With drawAsPolar true, xy is an angle in radians and z is a distance. Here z does not mean
    // the Z axis.
    super(drawAsPolar, xy, z);
  }

  /** Copy constructor */
  public DVector(DVector v) {
    super(v);
  }

  /**
   * Method to make the vector equal the provided vector
   */
  public final void set(DVector v) {
    super.set(v);
  }

  public final void set(DPoint from, DPoint to) {
    super.set(from, to);
  }

  /**
   * Overrides superclass
   */
  public final boolean equals(Object o) {
    boolean isEqual = false;
    // Only DVectors can be equal here. Any other object, null included, gives false without
    // consulting super.equals.
    if (o != null &&
        o instanceof DVector) {
      final DVector v = (DVector) o;
      isEqual = super.equals(o);
    }
    return isEqual;
  }

  /**
   * Calculates and returns the sum of this vector and the provided one
   *
   * @param from The vector to add to this one
   * @return The new vector
   */
  public final DVector add(DVector from) {
    // Each add and invert writes into a new object, so the result is never this vector.
    final DVector result = new DVector();
    super.add(from, result);
    return result;
  }

  /**
   * Calculates and return a new relative DPoint
   *
   * @param x The X coordinate of the reference DPoint
   * @param y The Y coordinate of the reference DPoint
   * @return The new point
   */
  public final DPoint add(double x,
                          double y) {
    final DPoint result = new DPoint();
    super.add(x, y, result);
    return result;
  }

  /**
   * Calculates and returns a new relative DPoint
   *
   * @param x The X coordinate of the reference DPoint
   * @param y The Y coordinate of the reference DPoint
   * @param z The Z coordinate of the reference DPoint
   * @return The new point
   */
  public final DPoint add(double x,
                          double y,
                          double z) {
    final DPoint result = new DPoint();
    super.add(x, y, z, result);
    return result;
  }

  public final DPoint add(DPoint from) {
    final DPoint result = new DPoint();
    super.add(from, result);
    return result;
  }

  /**
   * Returns the inverse of this vector as a new vector
   */
  public final DVector invert() {
    final DVector result = new DVector();
    super.invert(result);
    return result;
  }

  final DVector cross(DVector b) {
    DVector result = new DVector();
    super.cross(b, result);
    return result;
  }

  /**
   * Adopts superclass method for type safety. In other words, this method exists so the caller does not have to pay
   * close attention to which arguments of which functions are double-precision.
   * <p/>
   * Calculates the cross-product of other vector crossed with this vector (pre-multiplied)
   */
  final DVector preCross(DVector other) {
    DVector result = new DVector();
    super.preCross(other, result);
    return result;
  }

  /**
   * Adopts superclass method for type safety. In other words, this method exists so the caller does not have to pay
   * close attention to which arguments of which functions are double-precision.
   * <p/>
   * Returns angle in radian between this vector and the other.
   */
  public final double angle(DVector other) {
    return super.angle(other);
  }

  /**
   * For debugging
   */
  public String toString() {
    // A vector with Z exactly 0 prints as angle and magnitude plus dx, dy. Any other vector prints
    // its three components.
    if (getZ() == 0) {
      return '<' + Angle.asString(angleXY()) +
             ',' + NumberParser.asString3(magnitude()) +
             ", dxy=" + NumberParser.asString3(getX()) + ',' + NumberParser.asString3(getY()) +
             "du>";
    } else {
      return '<' + NumberParser.asString3(getX()) +
             "du," + NumberParser.asString3(getY()) +
             "du," + NumberParser.asString3(getZ()) +
             "du>";
    }
  }
}
