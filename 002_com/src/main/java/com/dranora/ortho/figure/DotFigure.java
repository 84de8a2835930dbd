package com.dranora.ortho.figure;

import com.dranora.display.api.VectorPad;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

/**
  A ring with a little hole in the middle at a single handle; a small
  solid dot when selected.
*/

public class DotFigure extends Figure {
  private static final int BIG_RADIUS =   HDimension.size(4);
  private static final int SMALL_RADIUS = HDimension.size(2);

  protected int mDotH;   // handle index
  
  private int[] mMyHandles;

  public DotFigure(int dotH) {
  
    super();

    mDotH = dotH;
    
    mMyHandles = new int[]{mDotH};

  } // new DotFigure
  

  @Override
  public void draw(VectorPad cb, Handle [] handles, Graphics g,
                   boolean callerIsSelected, boolean callerIsOwner) {

    // Nothing is drawn unless the caller owns this figure.
    if (callerIsOwner) {
      drawHandles(handles, g, callerIsSelected, mMyHandles);
		
      // Now fill the shape
      Shape aShape = getShape(handles[mDotH].getDisplayPoint(),
                              callerIsSelected);
      ((Graphics2D)g).fill(aShape);
    } // if the caller thinks we own it

  } // draw

  /**
    The bounds are those of the big ring around the dot.
  */

  @Override
  public Boundary getBounds(Handle [] handles) {

    Boundary b = new Boundary();
    DPoint dot = handles[mDotH].getDisplayPoint();
    // Bounds always use the big radius, even when the figure is selected and only the smaller dot
    // is drawn.
    b.addShape(new GeneralPath(new Ellipse2D.Double((dot.x-BIG_RADIUS),
                                      (dot.y-BIG_RADIUS),
                                      (BIG_RADIUS+BIG_RADIUS),
                                      (BIG_RADIUS+BIG_RADIUS))));
    return b;

  } // getBounds

  //--------------------------------------------------------------------------
  // Private Functions
  //--------------------------------------------------------------------------

  private Shape getShape(DPoint dotPt, boolean callerIsSelected) {

		Shape result;
    
		// When selected, the mark is a solid dot with no hole.
		if (callerIsSelected) {
			result = new Ellipse2D.Double((dotPt.x-SMALL_RADIUS),
                                    (dotPt.y-SMALL_RADIUS),
                                    (SMALL_RADIUS + SMALL_RADIUS),
                                    (SMALL_RADIUS + SMALL_RADIUS));
		} else {
			// I do this by making the regular mark a big ellipse, and
			// subtracting a little ellipse out of it in the middle.  This
			// keeps the hole transparent.
      
      GeneralPath big =
				new GeneralPath(new Ellipse2D.Double((dotPt.x-BIG_RADIUS),
                                       (dotPt.y-BIG_RADIUS),
                                       (BIG_RADIUS+BIG_RADIUS),
                                       (BIG_RADIUS+BIG_RADIUS)));
			
			// The hole radius is a fixed 1 and is not passed through HDimension.size like the
			// outer radii.
			GeneralPath hole =
				new GeneralPath(new Ellipse2D.Double((dotPt.x-1),
                                       (dotPt.y-1),
                                       (1+1),(1+1)));
			
			// False keeps the hole as its own subpath rather than joining it to the outer ring.
			big.append(hole, false);
			
			// Both ellipses wind the same way, so the default non-zero rule would fill the hole.
			// Even-odd leaves points inside both ellipses unfilled.
			big.setWindingRule(GeneralPath.WIND_EVEN_ODD);
			result = big;
		}

		return result;
    
  } // getShape

} // class DotFigure
