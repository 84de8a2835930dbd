/*
 * Draws a distance meter as a paler polyline: from the start handle out to an offset start point,
 * across to an offset end point, and back to the end handle. When a display handle is set, the
 * offset moves the metered line sideways so that it passes through that handle; otherwise the
 * offset points coincide with the handles. getBoundary builds the same path, stroked so that it
 * has an area.
 */
package com.dranora.ortho.figure;

import com.dranora.display.api.VectorPad;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.Handle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
  <code>LineMeterFigure</code> Summary description

  a LineMeter is a figure drawn on the screen which simply represents a
  distance.
*/
public class LineMeterFigure extends DistanceMeterFigure
{
  public LineMeterFigure(int start, int end ) 
  {
    // A display handle of -1 means no offset.
    this(start, end, -1);
  }

  public LineMeterFigure(int start, int end, int display) 
  {
    super(start, end, display );
  }

  /**
   * Constructor with a tooltip text.
   */

  public LineMeterFigure(int start, int end, String toolTipText) 
  {
    this( start, end, -1, toolTipText );
  }

  public LineMeterFigure(int start, int end, int display, String toolTipText) 
  {
    super( start, end, display, toolTipText );
  }

  @Override
  public void dispose()
  {
    // Blanks the annotation and detaches the meter from the view's measurement before the
    // superclass releases the rest.
    setAnnotation( "", mView );
    if( mLabel != null )
    {
      ((MeterDisplay)mLabel).removeMeasurement( mView );
    }
    mView = null;
    super.dispose();
  }

  @Override
  public void drawUnderlyingFigure( VectorPad panel, Handle[] handles, Graphics g, boolean selected, boolean visible )
  {
    if( visible == false )
    return;

    Color savedColor = g.getColor();
    drawHandles(handles,g,selected,mMyHandles);
    // The meter lines are one shade paler than the current colour, which is restored at the end.
    g.setColor(paler(savedColor));
    DPoint[] points = calcPoints(handles);
    if (points.length == 6)
    {
      g.drawLine((int)points[0].x,(int)points[0].y,(int)points[1].x,(int)points[1].y);
      g.drawLine((int)points[1].x,(int)points[1].y,(int)points[2].x,(int)points[2].y);
      g.drawLine((int)points[3].x,(int)points[3].y,(int)points[4].x,(int)points[4].y);
      g.drawLine((int)points[4].x,(int)points[4].y,(int)points[5].x,(int)points[5].y);
    }
    else
    {
      // calcPoints returns four points, so this draws three segments.
      for ( int i=1; i < points.length; i++)
        g.drawLine((int)points[i-1].x,(int)points[i-1].y,(int)points[i].x,(int)points[i].y);
    }
    g.setColor( savedColor);
  }

  public Shape getBoundary(Handle[] handles)
  {
    GeneralPath boundary = new GeneralPath();
    DPoint[] points = calcPoints(handles);
    if (points.length == 6)
    {
      boundary.moveTo((float)points[0].x,(float)points[0].y);
      boundary.lineTo((float)points[1].x,(float)points[1].y);
      boundary.lineTo((float)points[2].x,(float)points[2].y);
      boundary.moveTo((float)points[3].x,(float)points[3].y);
      boundary.lineTo((float)points[4].x,(float)points[4].y);
      boundary.lineTo((float)points[5].x,(float)points[5].y);
    }
    else
    {
      boundary.moveTo((float)points[0].x,(float)points[0].y);
      for ( int i=1; i < points.length; i++)
        boundary.lineTo((float)points[i].x,(float)points[i].y);
    }

    return mStrokeFactory.createStrokedShape(boundary);
  }
  
  private DPoint[] calcPoints(Handle[] handles)
  {
    DPoint[] points = null;
    DPoint p0 = new DPoint(handles[mStartH].getDisplayPoint());
    DPoint p1 = new DPoint(handles[mEndH].getDisplayPoint());

    // The offset is found in user coordinates: the foot of the perpendicular from the display
    // handle onto the metered line, subtracted from the display handle, gives the sideways shift.
    // E.g. a line from (0,0) to (10,0) with the display handle at (5,3) has its foot at (5,0) and
    // a shift of (0,3).
    if( mDisplayH != -1)
    {
      ULine meteredLine = new ULine(handles[mStartH].getUserPoint(),
                                           handles[mEndH].getUserPoint());
      UPoint displayPoint = handles[mDisplayH].getUserPoint();
      UPoint displayPointOnLine = null;
      try
      {
        displayPointOnLine = meteredLine.closestPoint(displayPoint);
      }
      catch(IdenticalPointsException ipe) // line has length of zero?
      {
        // A zero-length line has no closest point, so its start is used as the foot.
        displayPointOnLine = new UPoint(handles[mStartH].getUserPoint());
      }

      double dX = displayPoint.x - displayPointOnLine.x;
      double dY = displayPoint.y - displayPointOnLine.y;
      // The shift is turned into display units with the scaling of handle 0 and applied equally to
      // both ends, so the offset line stays parallel to the original.
      DDimension displayDelta = handles[0].getScaling().dTransform(dX,dY);
      p0.x = p0.x + displayDelta.width;
      p0.y = p0.y - displayDelta.height;
      p1.x = p1.x + displayDelta.width;
      p1.y = p1.y - displayDelta.height;
    }
    // Returns a multi-segment polyline
    points = new DPoint[4];
    points[0] = handles[mStartH].getDisplayPoint();
    points[1] = p0;
    points[2] = p1;
    points[3] = handles[mEndH].getDisplayPoint();
    return points;
  }
}
