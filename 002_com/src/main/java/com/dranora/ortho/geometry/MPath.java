/*
 * Lets path building, containment tests and transforms take and return MPoint, MRectangle and
 * MPath values, each method passing the call on to the matching GPath method.
 */
package com.dranora.ortho.geometry;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public final class MPath
extends GPath
{
  public MPath() { super(); }
  public MPath(Shape shape) { super(shape); }
  public void append(MPath p, boolean connect) { super.append(p, connect); }
  public boolean contains(MPoint p) { return super.contains(p); }
  public boolean contains(MRectangle r) { return super.contains(r.getX(), r.getY(), r.getWidth(), r.getHeight()); }
  public void curveTo(MPoint p1, MPoint p2, MPoint p3) { super.curveTo(p1, p2, p3); }
  public void quadTo(MPoint p1, MPoint p2) { super.quadTo(p1, p2); }
  public void lineTo(MPoint p) { super.lineTo(p); }
  public void moveTo(MPoint p) { super.moveTo(p); }
  /**
   * Copies the Point2D coordinates into a new MPoint.
   */
  public MPoint getCurrentPoint() { Point2D p = super.getCurrentPoint2D(); return new MPoint(p.getX(), p.getY()); }
  /**
   * Wraps the transformed Shape in a new MPath through the Shape constructor.
   */
  public MPath createTransformedShape(AffineTransform xf)
  { return new MPath(super.createTransformShape(xf)); }
  char getType() { return 'M'; }
}
