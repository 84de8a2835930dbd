/*
 * Draws a straight line between two handles, optionally two shades paler, with evenly spaced
 * perpendicular tick marks across it. Drawing rebuilds the tick path and stores it. getBounds adds
 * that stored path, stroked, to the line, so the bounds include ticks only after at least one
 * draw.
 */
package com.dranora.ortho.figure;

import com.dranora.display.api.VectorPad;
import com.dranora.ortho.env.HDimension;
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
import java.awt.geom.Line2D;

/**
  This class models the simple connectivity line object.
*/
public class LineFigure extends Figure
{
  private static final int TICK_LENGTH = 3;

  protected int mStartH;
  protected int mEndH;
  private boolean mDrawPale;
  protected int mTickCount;
  private transient Shape mTicks;
  /**
   * Handles passed to drawHandles, end handle first.
   */
  private int[] mMyHandles;

  /**
   * Create a line between two handles.
   */
  public LineFigure(int start, int end)
  {
    this(start,end,0,false);
  }

  /**
   * Create a line between two handles.
   */
  public LineFigure(int start, int end, boolean drawPale )
  {
    this(start,end,0,drawPale);
  }

  /**
   * Create a line between two handles with the given style.
   */
  public LineFigure(int start, int end, int style)
  {
    this(start,end,style,false);
  }

  /**
   * Create a line between two handles with the given style.
   */
  public LineFigure(int start, int end, int style, boolean drawPale)
  {
    mStartH = start;
    mEndH = end;
    mMyHandles = new int[]{end,start};
    mDrawPale = drawPale;
    setStyle(style);
  }
  public void setHandles(int start, int end)
  {
    mStartH = start;
    mEndH = end;
    mMyHandles = new int[]{end,start};
  }
  public void setPaleDrawing( boolean pale )
  {
    mDrawPale = pale;
  }
  public void setTickCount( int tickCount )
  {
    mTickCount = tickCount;
  }
  /**
   * Draw the line and its ticks.
   */
  @Override
  public void draw(VectorPad panel, Handle[] handles, Graphics g, boolean selected, boolean visible)
  {
    // An invisible figure draws nothing and leaves the stored ticks from the previous draw
    // unchanged.
    if( visible == false )
      return;

    drawHandles(handles,g,selected,mMyHandles);
    DPoint s = handles[mStartH].getDisplayPoint();
    DPoint e = handles[mEndH].getDisplayPoint();
    if( mDrawPale )// drawn two steps paler
    {
      Color savedColor = g.getColor();
      // paler is applied twice, and the caller's colour is restored afterwards so later drawing is
      // not tinted.
      g.setColor( paler(paler(savedColor)) );
      g.drawLine((int)s.x,(int)s.y,(int)e.x,(int)e.y);
      ((Graphics2D)g).draw( makeTicks( g,s,e  ) );
      g.setColor( savedColor );
    }
    else
    {
      g.drawLine((int)s.x,(int)s.y,(int)e.x,(int)e.y);
      ((Graphics2D)g).draw( makeTicks( g,s,e  ) );
    }
  }

  @Override
  public Boundary	getBounds(Handle[] handles)
  {
    Boundary bounds = new Boundary();

    DPoint s = handles[mStartH].getDisplayPoint();
    DPoint e = handles[mEndH].getDisplayPoint();

    bounds.addShape( new Line2D.Double(s.x,s.y,e.x,e.y));
    // the ticks are stroked so that they have an area
    if( mTicks != null )
      bounds.addShape(mStrokeFactory.createStrokedShape( mTicks ));
    return bounds;
  }

  private Shape makeTicks( Graphics g, DPoint s, DPoint e )
  {
    GeneralPath ticks = new GeneralPath();
    // With N ticks the line is cut into N+1 equal segments and a tick sits at each inner cut; a
    // line of length 100 with 3 ticks gets ticks at 25, 50 and 75 from the start.
    if( mTickCount > 0 )
    {
      double segmentLength = Geometry.distance(s,e) / (mTickCount+1);
      try
      {
        double lineAngle = Geometry.angle(s,e);
        // Each tick runs tickLen to either side of the line, along the direction a quarter turn
        // from the line's angle.
        double tickLen = HDimension.size(TICK_LENGTH);
        double tickAngle = lineAngle + Math.PI/2;
        for( int tick=0;tick<mTickCount;tick++ )
        {
          DPoint tickRoot = Geometry.getPolarPoint(s,lineAngle,segmentLength*(tick+1));
          DPoint tickStart = Geometry.getPolarPoint(tickRoot, tickAngle,tickLen);
          DPoint tickEnd = Geometry.getPolarPoint(tickRoot, tickAngle,-tickLen);
          ticks.moveTo((float)tickStart.x,(float)tickStart.y);
          ticks.lineTo((float)tickEnd.x,(float)tickEnd.y);
        }
      }
      catch( IdenticalPointsException ipe )
      {
      }
    }
    // If a Geometry call throws IdenticalPointsException, the path built up to that point is kept;
    // a zero or negative tick count gives an empty path.
    mTicks = ticks;
    return ticks;
  }
}
