/*
 * Draws a screw with a cylindrical head and a narrow shaft, then overlays a twisted blade on the
 * outline built by ScrewDrawing.makePath. All head radii derive from the minimum head diameter
 * that makePath stores before drawing, so they only work after that call. addThreads traces a
 * closed loop of four cubic curves from the shaft top to the far end and back, crossing at the
 * midpoint.
 */
package com.dranora.ortho.templating.screws.drawings;

import com.dranora.env.typelists.ScrewType;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A class for drawing a twisted-blade screw.
 */
public class TwistedBladeScrewDrawing extends ScrewDrawing {

  /**
   * Constructs with handle indices for the head and tip.
   * {@inheritDoc}
   */
  public TwistedBladeScrewDrawing(int head, int tip, ScrewType type) {
    super(head, tip, type);
  }

  @Override
  protected final double getHeadFlatRadius() {
    return getHeadTopRadius() * 0.8;

  }

  @Override
  protected final double getHeadTopRadius() {
    // getMinHeadDiam throws IllegalStateException until makePath has stored the diameter; a
    // minimum of 10 gives a top radius of 5 and a flat radius of 4.
    return getMinHeadDiam() * 0.5;
  }

  @Override
  protected final double getHeadBottomRadius() {
    return getHeadTopRadius();
  }

  @Override
  protected int getHeadStyle() {
    return CYLINDRICAL;
  }

  @Override
  protected double getShaftDiameter(double screwDiam) {
    // makePath clamps thread diameter to at least 2, so the drawn shaft is at least 0.4 wide; a
    // thread diameter of 5 gives 1.
    return screwDiam * 0.2;
  }

  @Override
  protected Shape addThreads(GeneralPath path, DPoint shaftTop,
    double threadDiam, double shaftLength, double axisAng, double perpAng) {
    DPoint tip = Geometry.getPolarPoint(shaftTop, axisAng, shaftLength);
    DPoint mid = Geometry.midPoint(shaftTop, tip);
    // Top-right raised, bottom-left raised.
    double a1 = perpAng - Math.PI / 4;
    double a2 = perpAng + Math.PI / 4;
    double infl = threadDiam;

    // moveTo starts a new subpath, separate from the outline that makePath already closed.
    path.moveTo((float)shaftTop.x, (float)shaftTop.y);
    DPoint h1 = Geometry.getPolarPoint(shaftTop, a1, infl);
    DPoint h2 = Geometry.getPolarPoint(mid, a2, infl);
    path.curveTo((float)h1.x, (float)h1.y, (float)h2.x, (float)h2.y,
        (float)mid.x, (float)mid.y);

    // Negating the length mirrors the previous control point through mid, keeping the tangent
    // continuous where the curves join.
    h1 = Geometry.getPolarPoint(mid, a2, -infl);
    h2 = Geometry.getPolarPoint(tip, a1, -infl);
    path.curveTo((float)h1.x, (float)h1.y, (float)h2.x, (float)h2.y,
        (float)tip.x, (float)tip.y);

    // The return leg swaps a1 and a2 so it bows the opposite way, making the two legs cross at mid
    // like a twisted blade.
    h1 = Geometry.getPolarPoint(tip, a2, infl);
    h2 = Geometry.getPolarPoint(mid, a1, infl);
    path.curveTo((float)h1.x, (float)h1.y, (float)h2.x, (float)h2.y,
        (float)mid.x, (float)mid.y);

    h1 = Geometry.getPolarPoint(mid, a1, -infl);
    h2 = Geometry.getPolarPoint(shaftTop, a2, -infl);
    path.curveTo((float)h1.x, (float)h1.y, (float)h2.x, (float)h2.y,
        (float)shaftTop.x, (float)shaftTop.y);
    new Rectangle2D.Double();

    return path;
  }
}
