/*
 * Holds the control skeleton as an open flexible shape set from an array of points; its segments
 * are EdgeSegments. It draws the nodes through an OVTransform as a connected polyline with a small
 * triangle at each node, and toString lists the nodes between tags.
 */
package com.dranora.mechanics.bendy;

import com.dranora.mechanics.bendy.model.BasicFlexibleShape;
import com.dranora.mechanics.bendy.model.FlexibleShapeNode;
import com.dranora.mechanics.bendy.model.NodeEnumerator;
import com.dranora.mechanics.bendy.model.Segment;
import com.dranora.ortho.geometry.OVTransform;
import com.dranora.ortho.geometry.UPoint;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class BasicControlSkeleton extends BasicFlexibleShape
{
  public BasicControlSkeleton(UPoint[] points)
  {
    super(false);
    setPoints(points);
  }

  //  Draws the graphics for diagnostic purposes.
  public void drawDiagnostics(Graphics g,OVTransform toDisplay)
  {
    GeneralPath path = new GeneralPath();

    boolean first = true;
    NodeEnumerator e = getNodeEnumerator();
    while(e.hasNext())
    {
      UPoint out = toDisplay.transform(e.next());
      float x = (float)out.getX();
      float y = (float)out.getY();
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
      // Moving back to (x,y) makes the next node's connecting line start at this node's centre
      // rather than at the triangle's apex (x,y+2).
      path.moveTo(x,y);
    }
    ((Graphics2D)g).draw(path);
  }

  public String toString()
  {
    StringBuffer buff = new StringBuffer();

    buff.append("<BasicCtrlSkel: ");

    NodeEnumerator e = getNodeEnumerator();

    while(e.hasNext())
    {
      buff.append(e.next());
    }

    buff.append(">");

    return buff.toString();
  }

  /**
   * BasicBentSkeleton walks these EdgeSegments alongside its own segments when it is built from
   * this skeleton.
   */
  public Segment makeSegment(FlexibleShapeNode pointA,FlexibleShapeNode pointB)
  {
    return new EdgeSegment(pointA,pointB);
  }
}
