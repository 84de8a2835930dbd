package com.dranora.ortho.geometry;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * A double precision GPath that only accepts double precision arguments.  This does not change the GPath inheritance
 * hierarchy. Use case:  For coding clarity a casting is not required to use in a double precision context
 */
public final class DPath extends GPath {
  /**
   * Create a new empty DPath
   */
  public DPath() {
  }

  /**
   * Create a new DPath from the provided shape
   */
  public DPath(Shape shape) {
    // The shape goes to the superclass constructor as given; no conversion happens here.
    super(shape);
  }

  /**
   * Adopts superclass method for type safety. In other words, this method exists so the caller does not have to
   * pay close attention to which arguments of which functions are double-precision.
   *
   * @param p       The path to append to this
   * @param connect If true, the first segment of the specified path is treated as a GLine to connect the paths
   */
  public void append(DPath p, boolean connect) {
    super.append(p, connect);
  }

  /**
   * Adopts superclass method for type safety. In other words, this method exists so the caller does not have to
   * pay close attention to which arguments of which functions are double-precision.
   *
   * @param p The test point to see if it is contained within the shape
   * @return True if the point is contained within the shape
   */
  public boolean contains(DPoint p) {
    return super.contains(p);
  }

  /**
   * Adopts superclass method for type safety. In other words, this method exists so the caller does not have to
   * pay close attention to which arguments of which functions are double-precision.
   *
   * @param r The test rectangle to see if it is contained within the shape
   * @return True if the rectangle is contained within the shape
   */
  public boolean contains(DRectangle r) {
    // The rectangle is unpacked into upper-left x, y and its width and height. Z of the upper-left
    // point plays no part.
    return super.contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
  }

  /**
   * Adopts superclass method for type safety. In other words, this method exists so the caller does not have to
   * pay close attention to which arguments of which functions are double-precision.
   *
   * @return The current point as a DPoint
   */
  public DPoint getCurrentPoint() {
    // The current point comes back as a 2D Point2D, so the returned DPoint always has Z = 0. Each
    // call builds a new DPoint, so changing it does not move the path.
    final Point2D p = super.getCurrentPoint2D();
    return new DPoint(p.getX(),
                      p.getY());
  }

  /**
   * Adopts superclass method for type safety. In other words, this method exists so the caller does not have to
   * pay close attention to which arguments of which functions are double-precision.
   *
   * @param xf The transform to apply
   * @return The shape to which the transform has been applied
   */
  public DPath createTransformedShape(AffineTransform xf) {
    // The superclass result is wrapped in a new DPath so callers keep the D type and need no cast.
    return new DPath(super.createTransformShape(xf));
  }

  /**
   * Adopts superclass method for type safety. In other words, this method exists so the caller does not have to
   * pay close attention to which arguments of which functions are double-precision.
   * <p>
   * Move to the endPoint of the provided curve
   *
   * @param ctrl1    Control point 1
   * @param ctrl2    Control point 2
   * @param endPoint The endpoint of the curve
   */
  public void curveTo(DPoint ctrl1,
                      DPoint ctrl2,
                      DPoint endPoint) {
    super.curveTo(ctrl1, ctrl2, endPoint);
  }

  /**
   * Adopts superclass method for type safety. In other words, this method exists so the caller does not have to
   * pay close attention to which arguments of which functions are double-precision.
   * <p>
   * Move to the endPoint of the provided curve
   *
   * @param ctrl     The control point
   * @param endPoint The endpoint of the curve
   */
  public void quadTo(DPoint ctrl,
                     DPoint endPoint) {
    super.quadTo(ctrl, endPoint);
  }

  /**
   * Adopts superclass method for type safety. In other words, this method exists so the caller does not have to
   * pay close attention to which arguments of which functions are double-precision.
   *
   * @param point The DPoint to go to
   */
  public void lineTo(DPoint point) {
    super.lineTo(point);
  }

  /**
   * Adopts superclass method for type safety. In other words, this method exists so the caller does not have to
   * pay close attention to which arguments of which functions are double-precision.
   *
   * @param point The DPoint to move to, without drawing a line
   */
  public void moveTo(DPoint point) {
    // These overloads accept only DPoint, so a point of another precision cannot be passed here by
    // mistake. The arguments go to the inherited methods unchanged.
    super.moveTo(point);
  }

  @Override
  char getType() {
    return 'D';
  }
}
