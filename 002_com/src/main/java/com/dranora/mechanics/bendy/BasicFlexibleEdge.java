package com.dranora.mechanics.bendy;

import com.dranora.mechanics.bendy.model.BasicFlexibleShape;
import com.dranora.mechanics.bendy.model.Direction;
import com.dranora.mechanics.bendy.model.FlexibleShapeNode;
import com.dranora.mechanics.bendy.model.NodeEnumerator;
import com.dranora.mechanics.bendy.model.Segment;
import com.dranora.mechanics.bendy.model.SegmentEnumerator;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.OVTransform;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UVector;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Stock edge whose bends rotate the nodes of the controlled FlexibleBody.
 */
public class BasicFlexibleEdge extends BasicFlexibleShape
{
  private FlexibleBody mControlledBody;

  public BasicFlexibleEdge(FlexibleBody controlledBody)
  {
    super(false);
    mControlledBody = controlledBody;
  }

  /** Makes a clone with a specific FlexibleBody set as the controlled
      body. */
  public BasicFlexibleEdge(BasicFlexibleEdge edge,FlexibleBody controlledBody)
  {
    // Copies the edge's shape but binds it to the given body instead.
    super(edge);
    mControlledBody = controlledBody;
  }

  //  Draws the edge for diagnostic purposes.
  public void drawDiagnostics(Graphics2D g2d,OVTransform toDisplay)
  {
    GeneralPath path = new GeneralPath();

    // One point is reused as the transform destination for every node.
    DPoint p = new DPoint();
    boolean first = true;
    NodeEnumerator e = getNodeEnumerator();
    while(e.hasNext())
    {
      UPoint curr = e.next();
      Point2D out = toDisplay.transform(curr,p);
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
      // An X, 4 units across, marks each node.
      path.moveTo(x-2,y-2);
      path.lineTo(x+2,y+2);
      path.moveTo(x+2,y-2);
      path.lineTo(x-2,y+2);
      path.moveTo(x,y);
    }
    g2d.draw(path);
  }

  /**
   * Tests every stock segment against every anvil segment and keeps the shortest translation. The
   * strict comparison lets the first pair found win ties. With no influencing pair, the result
   * holds null segments, a null touch point and NO_INFLUENCE.
   */
  public TouchSpec findBestContact(Anvil anvil)
  {
    UVector fromClosest = Segment.NO_INFLUENCE;

    double smallestDist = Double.MAX_VALUE;

    AnvilSegment anvilSeg;
    StockSegment stockSeg;
    AnvilSegment touchingAnvilSeg = null;
    StockSegment touchingStockSeg = null;
    UPoint anvilTouchPoint = null;

    SegmentEnumerator s = getSegmentEnumerator(Direction.FORWARD);
    while(s.hasNext())
    {
      // The casts hold only for segments made by makeSegment here and by an anvil's AnvilSegment
      // factory.
      stockSeg = (StockSegment)s.next();

      SegmentEnumerator a = anvil.getSegmentEnumerator(Direction.FORWARD);
      while(a.hasNext())
      {
        anvilSeg = (AnvilSegment)a.next();
        StockSegment.Influence influence = stockSeg.vectorTo(anvilSeg);
        UVector curr = influence.getTranslationVector();
        // Identity test against the sentinel, so vectorTo must return that very instance for no
        // contact.
        if(curr != Segment.NO_INFLUENCE)
        {
          double dist = curr.magnitude();
          if(smallestDist > dist)
          {
            smallestDist = dist;
            fromClosest = curr;
            touchingAnvilSeg = anvilSeg;
            touchingStockSeg = stockSeg;
            anvilTouchPoint = influence.getAnvilTouchPoint();
          }
        }
      }
    }

    //  If the touching stock segment runs opposite to the touching
    //  anvil segment, reverse the stock segment.
    if(isContra(touchingStockSeg,touchingAnvilSeg))
    {
      touchingStockSeg = (StockSegment)reverse(touchingStockSeg);
    }

    return new TouchSpec(touchingStockSeg,touchingAnvilSeg,anvilTouchPoint,fromClosest);
  }

  public Segment makeSegment(FlexibleShapeNode pointA,FlexibleShapeNode pointB)
  {
    return new StockSegment(pointA,pointB);
  }

  /**
   * Rotates by angle radians about the A end of the enumerator's current segment. It then walks
   * the remaining segments, moving body nodes on the late side of each blade line and each
   * segment's A node. The caller's enumerator is left exhausted.
   */
  public void bendAbout(SegmentEnumerator stockE,double angle)
  {
    //  Skip negligible rotations.
    if(!Geometry.closeToZero(angle))
    {
      //  Get the end point representing the rotational center.
      StockSegment stockSeg = (StockSegment)stockE.getCurrentSegment();
      FlexibleShapeNode pivotNode = stockSeg.getEndA();

      //  Get the transform that implements the rotation.
      AffineTransform xf = AffineTransform.getRotateInstance(angle,pivotNode.x,pivotNode.y);

      //  Move through the segment enumerator that represents the moving border
      //  of the rotational wedge.  Loop through this list of segments until
      //  you get to the end.
      while(stockE.hasNext())
      {
        Segment movingSeg = stockE.next();

        //  Get the A end of the moving segment.
        FlexibleShapeNode movingNode = movingSeg.getEndA();

        //  Locate the line that divides the points that are to be moved from
        //  those that stay.
        BladeLine boundaryLine = movingSeg.getBladeLine();

        //  For each node in the flexible body, make sure it's rotated.
        NodeEnumerator nodeE = mControlledBody.getNodeEnumerator();
        while(nodeE.hasNext())
        {
          FlexibleShapeNode bodyNode = nodeE.next();

          //  If the body node is on the late side of the boundary,
          //  transform it.
          if(boundaryLine.isOnLateSide(bodyNode))
          {
            bodyNode.transform(xf);
          }
        }

        //  Finally rotate the A end node of this segment.
        movingNode.transform(xf);
      }
    }
  }

//  Checks whether the anvil segment, projected onto the stock line, runs in the
//  opposite direction to the stock segment.
  private boolean isContra(StockSegment stockSeg,AnvilSegment anvilSeg)
  {
    // Null when no contact was found; no reversal is requested then.
    if(stockSeg != null && anvilSeg != null)
    {
      ULine stockLine = stockSeg.getLine();
      // Example: stock from (0,0) to (10,0), anvil from (8,1) to (2,1). The ends project to (8,0)
      // and (2,0), whose midpoint already matches the stock midpoint. The distances 8 and 2 mark
      // it as contra.
      UPoint stockMid = Geometry.midPoint(stockLine.getStartPoint(),stockLine.getEndPoint());

      UPoint sA = stockLine.getStartPoint();

      UPoint anvilA = stockLine.closestPoint(anvilSeg.getEndA());

      UPoint anvilB = stockLine.closestPoint(anvilSeg.getEndB());

      UPoint anvilMid = Geometry.midPoint(anvilA,anvilB);

      //  Shift the projected anvil ends so their midpoint overlaps the
      //  stock midpoint, then compare their distances to the stock start.

      UVector a2s = new UVector(anvilMid,stockMid);

      UPoint aa = a2s.add(anvilA);
      UPoint bb = a2s.add(anvilB);

      double distA = aa.distance(sA);
      double distB = bb.distance(sA);

      // Equal distances, as when both anvil ends project to one point, count as not contra.
      return distA > distB;
    }
    else
    {
      return false;
    }
  }
}
