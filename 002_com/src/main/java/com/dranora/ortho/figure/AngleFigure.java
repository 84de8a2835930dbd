package com.dranora.ortho.figure;

import com.dranora.display.api.VectorPad;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * Angle sums up two arms and an optional bisector line.
 *
 */
public class AngleFigure extends Figure
{

  //      Fields

  /**
   * mP1H is the endpoint of arm 1 which may be moved and rotated
   * around mCrossH.
   */
  private int mP1H;

  /**
   * mCrossH is the fixed anchor of both arms of the angle.
   */
  private int mCrossH;

  /**
   * mP2H is the endpoint of arm 2 which may be moved and rotated
   * around mCrossH.
   */
  private int mP2H;

  /**
   * This flag determines whether the bisector of the angle
   * should be drawn. Other arms are drawn by default.
   */
  private boolean mShowBisector;

  /**
   * the array of handle identifiers which this figure uses/controls
   */
  private int[] mMyHandles;


  public AngleFigure ( int p1h, int crossh, int p2h )
  {
    mP1H = p1h;
    mCrossH = crossh;
    mP2H = p2h;
    // The order here is the order passed to drawHandles: both arm ends first, then the cross.
    mMyHandles = new int[]{mP1H, mP2H, mCrossH};
  }


  /**
   * This method enables display of the bisector.
   */
  public void showBisector ( boolean flag )
  {
    mShowBisector = flag;
  }


  /**
   * Calculate one point of the bisector of the angle.
   *
   * @return the display location of the point.
   */
  public DPoint getBisectorPoint ( DPoint p1,
                                   DPoint cross,
                                   DPoint p2 )
  {
    double alpha1, alpha2, bis_angle;

    try
    {
      alpha1 = Geometry.angle(cross, p1);
      alpha2 = Geometry.angle(cross, p2);

      // Both arms are cut to length 100, so unequal arm lengths do not tilt the midpoint. With
      // arms at 0 and 90 degrees, the points (100, 0) and (0, 100) have midpoint (50, 50), at 45
      // degrees.
      DPoint polar1 = Geometry.getPolarPoint(cross, alpha1, 100);
      DPoint polar2 = Geometry.getPolarPoint(cross, alpha2, 100);
      DPoint m = Geometry.midPoint(polar1, polar2);
      // a straight angle has its midpoint on the cross, so use the perpendicular
      if ( Geometry.closeToZero(Geometry.distance(cross, m)) )
        bis_angle = Geometry.angle(polar1, polar2) + Math.PI / 2;
      else
        bis_angle = Geometry.angle(cross, m);


      // The bisector is as long as the mean arm: arms of 60 and 100 give 80.
      double radius = ( Geometry.distance(cross, p1) +
                        Geometry.distance(cross, p2) ) / 2;

      return Geometry.getPolarPoint(cross, bis_angle, radius);
    }
    catch ( IdenticalPointsException ex )
    {
      // When an arm end sits on the cross, the bisector point is the cross, so a zero-length
      // bisector is drawn.
      return cross;
    }
  }


  /**
   * Draw the handles, the arms and the bisector of the angle.
   *
   * @param g  the graphics context.
   * @param h  an array of handle coordinates.
   * @param sf whether the figure should be drawn as selected or not.
   */
  @Override
  public void draw ( VectorPad panel, Handle[] h, Graphics g, boolean sf, boolean vf )
  {
    // With vf false nothing is drawn, not even the handles.
    if ( !vf ) return;

    // draw the handles
    drawHandles(h, g, sf, mMyHandles);

    DPoint p1 = h[mP1H].getDisplayPoint();
    DPoint cross = h[mCrossH].getDisplayPoint();
    DPoint p2 = h[mP2H].getDisplayPoint();

    ( (Graphics2D) g ).draw(makeArmShape(h));
    if ( mShowBisector )
    {
      Color tmp = g.getColor();
      // The bisector is drawn paler than the arms; the colour is restored below so later drawing
      // keeps the figure colour.
      g.setColor(paler(tmp));
      DPoint bis = getBisectorPoint(p1, cross, p2);
      GeneralPath bisector = new GeneralPath();
      bisector.moveTo((float) cross.x, (float) cross.y);
      bisector.lineTo((float) bis.x, (float) bis.y);
      ( (Graphics2D) g ).draw(bisector);

      g.setColor(tmp);
    }
  }

  /**
   * Returns a Boundary object describing the shape occupied by the
   * two arms of this Angle object.
   *
   * @param h An array of handles
   * @return A Boundary instance delimiting the clickable area of the figure
   */
  @Override
  public Boundary getBounds ( Handle[] h )
  {
    // Only the arms count for hit-testing; the bisector is not part of the bounds.
    return new Boundary(makeArmShape(h));
  }

  /**
   * Return the two angle arms in one shape.
   */
  private Shape makeArmShape ( Handle[] h )
  {
    DPoint p1 = h[mP1H].getDisplayPoint();
    DPoint cross = h[mCrossH].getDisplayPoint();
    DPoint p2 = h[mP2H].getDisplayPoint();
    GeneralPath arms = new GeneralPath();
    // The path is open from p1 through the cross to p2, so no line joins the two arm ends.
    arms.moveTo((float) p1.x, (float) p1.y);
    arms.lineTo((float) cross.x, (float) cross.y);
    arms.lineTo((float) p2.x, (float) p2.y);
    return arms;
  }

}
