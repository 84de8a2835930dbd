/*
 * Builds a bent skeleton by passing a control skeleton to the flexible-shape copy constructor. It
 * then pairs the segments of the two shapes in order. It draws its nodes through an OVTransform as
 * a polyline with a triangle marker at each node. Its segments are BentSkeletonSegments, and
 * toString lists every node between angle-bracket tags.
 */
package com.dranora.mechanics.bendy;

import com.dranora.mechanics.bendy.model.BasicFlexibleShape;
import com.dranora.mechanics.bendy.model.Direction;
import com.dranora.mechanics.bendy.model.FlexibleShapeNode;
import com.dranora.mechanics.bendy.model.NodeEnumerator;
import com.dranora.mechanics.bendy.model.Segment;
import com.dranora.mechanics.bendy.model.SegmentEnumerator;
import com.dranora.ortho.geometry.OVTransform;
import com.dranora.ortho.geometry.UPoint;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class BasicBentSkeleton extends BasicFlexibleShape
{
  public BasicBentSkeleton(BasicControlSkeleton unbentEdge)
  {
    super(unbentEdge);
    setOriginalAngles(unbentEdge);
  }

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
      // For a node mapped to (10,20), the marker runs (8,18), (12,18), (10,22), then the pen
      // returns to (10,20) so the next connecting line starts at the node centre.
      path.moveTo(x-2,y-2);
      path.lineTo(x+2,y-2);
      path.lineTo(x,y+2);
      path.moveTo(x,y);
    }
    ((Graphics2D)g).draw(path);
  }

  public Segment makeSegment(FlexibleShapeNode pointA,FlexibleShapeNode pointB)
  {
    return new BentSkeletonSegment(pointA,pointB);
  }

  public String toString()
  {
    StringBuffer buff = new StringBuffer();

    buff.append("<BentSkel: ");

    NodeEnumerator e = getNodeEnumerator();

    while(e.hasNext())
    {
      buff.append(e.next());
    }

    buff.append(">");

    return buff.toString();
  }

  /**
   * Walks the control skeleton's segments and this shape's segments forward in step, stopping when
   * either runs out. Each bent segment is cast to BentSkeletonSegment, so makeSegment must keep
   * returning that type or the cast throws.
   */
  private void setOriginalAngles(BasicControlSkeleton unbentEdge)
  {
    SegmentEnumerator unbentI = unbentEdge.getSegmentEnumerator(Direction.FORWARD);
    SegmentEnumerator bentI = getSegmentEnumerator(Direction.FORWARD);
    while(unbentI.hasNext() && bentI.hasNext())
    {
      Segment unbent = unbentI.next();
      BentSkeletonSegment bent = (BentSkeletonSegment)bentI.next();
    }
  }
}
