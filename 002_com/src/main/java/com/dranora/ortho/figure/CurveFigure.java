package com.dranora.ortho.figure;

import com.dranora.display.api.VectorPad;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

/*

Curve Figure.

A quadratic curve running from one end handle to the other, shaped
by the mid handle.  The mid handle is used either directly as the
control point, or as a point the curve has to pass through.

*/

public class CurveFigure extends Figure {

  /* Used by child classes to be able to find the type of handle required. */
  protected static final int START = 0;
  protected static final int MID   = START+1;
  protected static final int END   = MID+1;

  protected int mEndA;   // index of endpoint
  protected int mEndB;   // index of other endpoint
  protected int mMid;    // index of midpoint

  /**
   * False means the mid handle is the control point itself, and the curve only bends toward it.
   */
  private boolean mThroughMid = false;
  
  private int[] mMyHandles;

  /**
    New Curve
  */

  public CurveFigure(int e1, int mid, int e2) {

    this(e1, mid, e2, null);
    
  } // new CurveFigure

  /**
    New Curve - with colour
  */

  public CurveFigure(int e1, int mid, int e2, Color color) {

    mEndA = e1;
    mMid = mid;
    mEndB = e2;
    
    // Handle order here is end, end, mid. The array keeps the indexes as they were at
    // construction, so later changes to the index fields do not reach drawHandles.
    mMyHandles = new int[]{mEndA, mEndB, mMid};
    
    if (color!=null)
      setColor(color);
      
  }
  
  /**
    Let curve pass through its mid point.
  */
  public void curvePassesThroughMidpont(boolean passesThroughMidpont) {
    mThroughMid = passesThroughMidpont;
  }

  /**
    Draw the handles and the outline of the curve.
  */
  @Override
  public void draw(VectorPad cb, Handle [] handles, Graphics g,
                   boolean callerIsSelected, boolean callerIsOwner) {

    // Nothing is drawn, handles included, unless the caller owns this figure.
    if (callerIsOwner) {
      drawHandles(handles, g, callerIsSelected, mMyHandles);
      Shape  aShape = makeShape(handles);
      Graphics2D  g2 = (Graphics2D)g;
      g2.draw(aShape);
    } // if the caller thinks we own it

  } // draw

  /**
    Fill the curve shape.
  */

  @Override
  public void fill(VectorPad cb, Handle [] handles, Graphics g,
                   boolean callerIsSelected, boolean callerIsOwner) {

    if (callerIsOwner) {
      Shape  aShape = makeShape(handles);
      Graphics2D  g2 = (Graphics2D)g;
      g2.fill(aShape);
    } // if the caller thinks we own it

  } // fill

  /**
    Offer up the shape this figure draws.
  */

  public Shape getShape(Handle [] handles) {

    return makeShape(handles);

  } // getShape

  /**
    The bounds of the curve are calculated from the shape of
    the curve.
  */
  @Override
  public Boundary getBounds(Handle [] handles) {

    return new Boundary(getShape(handles));

  } // getBounds

  /**
    Make looks up the display co-ordinates of the real handles found
    at the end and mid index positions.
  */

  private Shape makeShape(Handle [] handles) {

    // Use the handles to figure out the curve parameters.
    // The curve starts at the start point and ends at the
    // end point, bent by the midpoint.

    DPoint s = handles[mEndA].getDisplayPoint();
    DPoint e = handles[mEndB].getDisplayPoint();
    DPoint m = handles[mMid].getDisplayPoint();

    GeneralPath shape = new GeneralPath();

    // If the curve must pass through the mid point, do so.
    if(mThroughMid) {

      // The control point is
      // at a distance from the chord midpoint through the mid that is twice
      // the distance from the chord midpoint to the mid.

      DPoint chordMid = s.midPoint(e);
      // A quadratic's halfway point is the average of the chord midpoint and the control point, so
      // doubling the offset puts it on the mid handle. With s=(0,0), e=(10,0) and m=(5,4), the
      // control is (5,8) and the halfway point is (5,4).
      double distMid = chordMid.distance(m);
      // A mid handle sitting on the chord midpoint gives no direction to bend in, so a straight
      // line is drawn instead.
      if(distMid > 0)  {
        double angle = chordMid.angle(m);
        DPoint control = chordMid.polarPoint(angle, 2*distMid);
        shape.moveTo((float)s.x, (float)s.y);
        shape.quadTo((float)control.x, (float)control.y,
                     (float)e.x, (float)e.y);
      } else {
        shape.moveTo((float)s.x, (float)s.y);
        shape.lineTo((float)e.x, (float)e.y);
      }

    } else {

      shape.moveTo((float)s.x, (float)s.y);
      shape.quadTo((float)m.x, (float)m.y,
                   (float)e.x, (float)e.y);

    }

    return shape;
    
  }  // makeShape
  
} // class CurveFigure
