/*
 * Holds an anvil as an open flexible shape set from an array of points, and draws it for
 * diagnostics. Each node is mapped through a settable display transform, joined to the previous
 * node by a line and marked with a small triangle. The segments it makes are AnvilSegments.
 */
package com.dranora.mechanics.bendy;

import com.dranora.mechanics.bendy.model.BasicFlexibleShape;
import com.dranora.mechanics.bendy.model.FlexibleShapeNode;
import com.dranora.mechanics.bendy.model.NodeEnumerator;
import com.dranora.mechanics.bendy.model.Segment;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UPoint;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

public class BasicAnvil extends BasicFlexibleShape implements Anvil
{
  /**
   * Starts as the identity, so nodes draw at their own coordinates until setToDisplayTranform
   * stores the caller's transform object.
   */
  private AffineTransform mToDisplayTransform = new AffineTransform();

  public BasicAnvil(UPoint[] points)
  {
    super(false);
    setPoints(points);
  }

  public void setToDisplayTranform(AffineTransform xf)
  {
    mToDisplayTransform = xf;
  }

  public void drawDiagnostics(Graphics g)
  {
    GeneralPath path = new GeneralPath();

    DPoint p = new DPoint();
    boolean first = true;
    NodeEnumerator e = getNodeEnumerator();
    while(e.hasNext())
    {
      UPoint curr = e.next();
      Point2D out = mToDisplayTransform.transform(curr,p);
      float x = (float)out.getX();
      float y = (float)out.getY();
      // The first node gets no lineTo, since a GeneralPath must begin with a moveTo.
      if(first)
      {
        first = false;
      }
      else
      {
        path.lineTo(x,y);
      }
      path.moveTo(x-2,y-2);
      path.lineTo(x+2,y-2);
      path.lineTo(x,y+2);
      path.moveTo(x,y);
    }
    ((Graphics2D)g).draw(path);
  }

  public Segment makeSegment(FlexibleShapeNode pointA,FlexibleShapeNode pointB)
  {
    return new AnvilSegment(pointA,pointB);
  }
}
