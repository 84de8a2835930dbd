package com.dranora.ortho.figure;

import com.dranora.display.api.Scaling;
import com.dranora.display.api.VectorPad;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UEllipse;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

/*

Ellipse Figure.

The ellipse is arranged in a special way:  two handles are the ends
of the major axis, and the third handle gives the minor radius as its
distance from the centre between the first two.

*/

public class EllipseFigure extends Figure {

  /* Used by child classes to be able to find the type of handle required. */
  protected static final int START = 0;
  protected static final int END =   START+1;

  protected int mMajorA;   // index of the handle at one end of the major axis
  protected int mMajorB;   // index of the handle at the other end of the major axis
  protected int mMinor;    // index of handle giving the minor radius

  // If not null, this array of length 2 contains the
  // degrees of arc of the respective sector of the ellipse to display.
  protected double[] mArcEnds;
  
  /**
   * mCtr and mAngle are set by makeShape. draw and fill read them right after calling it, so
   * makeShape must run first.
   */
  private transient DPoint  mCtr;
  private transient double  mAngle;
  
  private int[] mMyHandles;

  /**
    New Elliptical Figure
  */

  public EllipseFigure(int majA, int majB, int min) {

    mMajorA = majA;
    mMajorB = majB;
    mMinor = min;
    
    mMyHandles = new int[]{mMajorA, mMajorB, mMinor};

  } // new

  /**
    Instead of drawing the full ellipse, draw the arc
    between the two angles.
  */

  public void setArcAngles(double startAngle, double endAngle) {

    if(mArcEnds == null)
      mArcEnds = new double[2];

    // Callers pass radians, but Arc2D takes degrees. The second value is handed to Arc2D as the
    // angular extent from the first.
    mArcEnds[0] = Math.toDegrees(startAngle);
    mArcEnds[1] = Math.toDegrees(endAngle);

  }

  /**
    Reverse of setArcAngles.
  */

  public void clearArcAngles() {
    mArcEnds = null;
  }
  
  /**
    Draw the handles and the outline of the ellipse.
  */
  @Override
  public void draw(VectorPad cb, Handle [] handles, Graphics g,
                   boolean callerIsSelected, boolean callerIsOwner) {

    if (callerIsOwner) {
      drawHandles(handles, g, callerIsSelected, mMyHandles);
      // The shape is built around the origin, so move it to the
      // centre and rotate it before drawing.
      Shape  aShape = makeShape(handles);
      Graphics2D  g2 = (Graphics2D)g;
      // Translate, then rotate, and undo in reverse order so the Graphics transform is back as it
      // was for later painting.
      g2.translate(mCtr.x, mCtr.y);
      g2.rotate(-mAngle);
      g2.draw(aShape);
      g2.rotate(mAngle);
      g2.translate(-mCtr.x, -mCtr.y);
    } // if the caller thinks we own it

  } // draw

  /**
    Fill the ellipse circumference and all.
  */

  @Override
  public void fill(VectorPad cb, Handle [] handles, Graphics g,
                   boolean callerIsSelected, boolean callerIsOwner) {

    if (callerIsOwner) {
      // The shape is built around the origin, so move it to the
      // centre and rotate it before filling.
      Shape  aShape = makeShape(handles);
      Graphics2D  g2 = (Graphics2D)g;
      g2.translate(mCtr.x, mCtr.y);
      g2.rotate(-mAngle);
      g2.fill(aShape);
      g2.rotate(mAngle);
      g2.translate(-mCtr.x, -mCtr.y);
    } // if the caller thinks we own it

  } // fill

  /**
    Offer up the outline of this figure in display co-ordinates,
    slightly enlarged.
  */

  public Shape getShape(Handle [] handles) {

    DPoint wireMajorA = handles[mMajorA].getDisplayPoint();
    DPoint wireMajorB = handles[mMajorB].getDisplayPoint();
    DPoint wireMinor = handles[mMinor].getDisplayPoint();
    UEllipse wire = new UEllipse(wireMajorA, wireMajorB, wireMinor);

    // Pad both radii by a few pixels around the drawn outline.
    double majorR = wire.getMajorRadius() + 4.0;
    double minorR = wire.getMinorRadius() + 4.0;
    // This overwrites mAngle with the display-space angle. draw and fill recompute it in makeShape
    // before using it.
    mAngle = Geometry.angle(wireMajorA, wireMajorB);

    Ellipse2D raw = new Ellipse2D.Double(-majorR, -minorR,
                                majorR + majorR, minorR + minorR);
    AffineTransform xf = new AffineTransform();
    xf.translate(wire.getCenter().x, wire.getCenter().y);
    // Points are rotated about the origin first, then moved to the centre.
    xf.rotate(mAngle);
    return xf.createTransformedShape(raw);

  } // getShape

  /**
    The bounds of the ellipse are calculated from the shape of
    the figure rather than trying to integrate a calculation based
    on radiuses, center point, and arc angles.
  */
  @Override
  public Boundary getBounds(Handle [] handles) {

    return new Boundary(getShape(handles));

  } // getBounds

  ///////////////////////////////////////////////////////////
  //  Private routines.
  ///////////////////////////////////////////////////////////

  /**
    Builds the ellipse around the origin from the handles found
    at the major and minor index positions.  Also sets the centre
    and angle used for placing it.
  */

  private Shape makeShape(Handle [] handles) {

    // Use the handles to figure out the ellipse parameters

    double uMajorRadius = Geometry.distance(handles[mMajorA].getUserPoint(),
                                        handles[mMajorB].getUserPoint())/2.0;
    UPoint uCenter = Geometry.midPoint(
                            handles[mMajorA].getUserPoint(),
                            handles[mMajorB].getUserPoint());
    double uMinorRadius = Geometry.distance(uCenter,
                                        handles[mMinor].getUserPoint());
                                        
    mAngle = Geometry.angle(handles[mMajorA].getUserPoint(),
                            handles[mMajorB].getUserPoint());

    // Scaling comes from the first major handle, so the others must share it.
    Scaling scaling = handles[mMajorA].getScaling();                        
    mCtr = scaling.transform(uCenter);

    // Convert the major radius to display units.
		DDimension majorDimDisply = scaling.dTransform(uMajorRadius,0.0);
		// Take the length of the transformed radius so any rotation in the scaling does not shrink
		// it: a transform of (6, 8) gives 10.
		double majorRad = Math.sqrt(majorDimDisply.width * majorDimDisply.width +
                                majorDimDisply.height * majorDimDisply.height);

    // Coincident major handles make this ratio infinite, or NaN if the minor handle is there too.
    double minorSquash = uMinorRadius/uMajorRadius;

    // This stays an empty path when the minor radius is clearly larger than the major, so nothing
    // is drawn.
    Shape shape = new GeneralPath();
    
    // A flat ellipse becomes a line along the major axis.
    if(Geometry.closeToZero(minorSquash)) {

      // It's all squashed down - just return a line
      handles[mMajorA].getDisplayPoint();
      handles[mMajorB].getDisplayPoint();
      ((GeneralPath)shape).moveTo((float)-majorRad, (float)(0));
      ((GeneralPath)shape).lineTo((float)majorRad, (float)(0));

    } else if((minorSquash <= 1) ||
              (Geometry.closeTo(minorSquash,1))) {

      // Else create it.
      double minorRad = majorRad * minorSquash;
      // The minor radius reuses the major axis' display scale: majorRad 50 and ratio 0.4 give 20.
      if(mArcEnds == null) {
        shape = new Ellipse2D.Double(-majorRad, -minorRad,
                                majorRad + majorRad, minorRad + minorRad);
      } else {
        // OPEN leaves no closing segment on the outline.
        shape = new Arc2D.Double(-majorRad, -minorRad,
                                majorRad + majorRad, minorRad + minorRad,
                                mArcEnds[0], mArcEnds[1], Arc2D.OPEN);
      }

    }

    return shape;
    
  }  // makeShape

}
