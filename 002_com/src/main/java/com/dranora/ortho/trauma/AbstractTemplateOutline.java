package com.dranora.ortho.trauma;

import com.dranora.env.typelists.Orientation;
import com.dranora.gui.OVColorFactory;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.geometry.BezierSpline;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.trauma.holes.TemplateHole;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Default implementation of ParametricTemplateOutline.
 */
public abstract class AbstractTemplateOutline implements ParametricTemplateOutline {

  /**
   * Shared stroke used only to turn sideways slot lines into outline shapes, not to paint.
   */
  protected static final BasicStroke STROKE_FACTORY =
      new BasicStroke(HDimension.size(13));   // STROKE SIZE

  protected Shape mOutlineShape;
  protected Shape mGuideShape;
  protected GeneralPath mDecorationShape;
  private Segments mSegments;
  private List<Shape> mHoleShapes;
  private List<Shape> mScrewShapes;
  private TraumaTemplate mTemplate;
  private transient DPoint mTmpDPoint;

  protected AbstractTemplateOutline(TraumaTemplate template) {
    if (template == null) {
      throw new IllegalArgumentException("Template must not be null.");
    }
    mTemplate = template;
    mSegments = new Segments();
    mHoleShapes = new ArrayList<>();
    mScrewShapes = new ArrayList<>();
    mDecorationShape = new GeneralPath();
    mTmpDPoint = new DPoint();
  }

  public ProsthesisTemplate getTemplate() {
    return mTemplate;
  }

  public void addLine(float xDown, float yDown, float xUp, float yUp) {
    mSegments.addLine(xDown, yDown, xUp, yUp);
  }

  /**
   * Adds an arc made from a circular arc at the center which is then connected to the actual
   * points with bezier splines.
   * The arc is specifed by a point reference (either (xDown,yDown) or (xUp,yUp)) and an angle
   * from that point.
   * <p/>
   * * curve from the Down point: up-arrow indicates direction at center. The pt connects to Up.
   * ^ Up (+ve ang)
   * ^ Down. (+ve ang)
   * v Down. (-ve ang)
   * v Up (-ve ang)
   * v Down.  (+ve ang)
   * v Up. (+ve ang)
   * ^ Down. (-ve ang)
   * ^ Up. (-ve ang)
   */
  public void addArc(float xDown, float yDown, int refDown, double angDown, float xUp, float yUp,
                     int refUp, double angUp) {
    mSegments.addArc(xDown, yDown, refDown, angDown, xUp, yUp, refUp, angUp);
  }


  /**
   * Add decor lines such as those for a percentage mark.
   */
  public void addDecorationLine(float x1, float y1, float x2, float y2) {
    // Each call starts a new subpath, so decoration lines are never joined to each other.
    mDecorationShape.moveTo(x1, y1);
    mDecorationShape.lineTo(x2, y2);
  }

  public void addHole(Shape outline, float xPosn, float yPosn, TemplateHole tHole,
                      Orientation pros2Xray) {
    DPoint ref = mTemplate.getMovementHandle().getDisplayPoint();

    // Only the x offset is halved; yPosn is added unscaled. Hole shapes are kept in template
    // coordinates and transformed in draw.
    mTmpDPoint.x = ref.getX() + (xPosn / 2f);
    mTmpDPoint.y = ref.getY() + yPosn;
    double axisAng = tHole.getInPlaneAngle(pros2Xray);
    // The scratch point is read at once and its values copied into the new shape. This makes
    // addHole non-reentrant but keeps later calls from moving earlier holes.
    double[] exits = getHoleEntrances(outline, mTmpDPoint, axisAng);
    mHoleShapes.add(makeHolePath(mTmpDPoint, axisAng, exits, tHole, pros2Xray));
  }

  /**
   * Returns the outline shape in display coordinates.
   */
  public Shape getBounds(Graphics2D g2d) {
    return mTemplate.getTemplateToDisplayTransform().createTransformedShape(getOutlineShape());
  }

  /**
   * Drawing order is holes, guides, decorations, then outline in the caller's colour, then screws.
   * The caller's colour is restored before returning.
   */
  public void draw(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;
    AffineTransform xf = mTemplate.getTemplateToDisplayTransform();
    Color currColour = g2d.getColor();

    // Screw holes in green
    g2d.setColor(Color.GREEN);
    for (Iterator<Shape> holeIter = mHoleShapes.iterator(); holeIter.hasNext(); ) {
      Shape s = holeIter.next();
      g2d.draw(xf.createTransformedShape(s));
    }

    // Guide paths in cyan
    g2d.setColor(Color.CYAN);
    Shape guides = getGuideShape();
    if (guides != null) {
      g2d.draw(xf.createTransformedShape(guides));
    }

    // Decorations in a faint version of the current draw color
    g2d.setColor(OVColorFactory.paler(currColour));
    g2d.draw(xf.createTransformedShape(getDecorationShape()));

    // Revert to the orignal color
    g2d.setColor(currColour);

    // Generate the outline shape when we first do the draw.
    // This should only ever happen once.
    if (mOutlineShape == null) {
      mOutlineShape = mSegments.getShape();
    }
    g2d.draw(xf.createTransformedShape(mOutlineShape));

    // Draw screws in red
    g2d.setColor(Color.RED);
    for (Iterator<Shape> screwIter = mScrewShapes.iterator(); screwIter.hasNext(); ) {
      Shape s = screwIter.next();
      g2d.draw(xf.createTransformedShape(s));
    }
    g2d.setColor(currColour);
  }

  protected Shape makeHolePath(DPoint ref, double ang, double[] exits,
                               TemplateHole tHole, Orientation pros2Xray) {
    GeneralPath path = new GeneralPath();
    int type = tHole.getType();
    double diam = tHole.getDiameter();
    double slotLen = tHole.getSlotLen();
    switch (type) {
      case 1 :
      case 2 :
      case 4 :
        if (!tHole.isHoleSideways(pros2Xray)) {
          path.append(new Ellipse2D.Double(ref.x - (diam / 2.0),
              ref.y - (diam / 2.0), diam, diam), false);
        } else  {   // Second rotation hole
          // A hole seen sideways becomes a band diam wide. Its two long edges are offset half a
          // diameter either side of the axis and run between the outline edges measured from the
          // centre.
          DPoint start, end;
          DPoint ref0 = Geometry.getPolarPoint(ref, ang + (Math.PI / 2), (diam/2.0));
          DPoint ref1 = Geometry.getPolarPoint(ref, ang - (Math.PI / 2), (diam/2.0));

          start = Geometry.getPolarPoint(ref0, ang, exits[0]);
          end = Geometry.getPolarPoint(ref0, ang, exits[1]);
          path.moveTo((float) start.x, (float) start.y);
          path.lineTo((float) end.x, (float) end.y);

          start = Geometry.getPolarPoint(ref1, ang, exits[0]);
          end = Geometry.getPolarPoint(ref1, ang, exits[1]);
          path.lineTo((float) end.x, (float) end.y);
          path.lineTo((float) start.x, (float) start.y);
          path.closePath();
        }
        break;
      case 3 :
        // Stadium along y with slotLen as the full end-to-end length. For diam 4 and slotLen 10
        // around (0,0), the end arcs are centred at y = -3 and y = 3 and the straight sides run
        // between them. The sides exist only when slotLen > diam.
        if (!tHole.isHoleSideways(pros2Xray)) {
          GeneralPath slot = new GeneralPath();
          double d2 = diam/2.0;
          double s2 = slotLen/2.0;

          slot.append(new Arc2D.Double(ref.x-d2, ref.y-s2, diam, diam,
                                       0, 180, Arc2D.OPEN), false);
          slot.lineTo((float)(ref.x-d2), (float)(ref.y+s2-d2));

          slot.append(new Arc2D.Double(ref.x-d2, ref.y+s2-diam, diam, diam,
                                       180, 180, Arc2D.OPEN), true);
          // The bottom arc is appended connected, so this line and closePath finish the single
          // slot subpath.
          slot.lineTo((float)(ref.x+d2), (float)(ref.y-s2+d2));

          path.append(slot, false);
          path.closePath();
        } else  {   // 2nd rotation sloted round hole
          // The line reaches twice the measured edge distance each way. It is then widened by
          // STROKE_FACTORY into an outline shape so that draw() renders it as a band.
          DPoint start = Geometry.getPolarPoint(ref, ang, exits[0]*2);
          DPoint end = Geometry.getPolarPoint(ref,ang, exits[1]*2);
          GeneralPath line = new GeneralPath();
          line.moveTo((float) start.x, (float) start.y);
          line.lineTo((float) end.x, (float) end.y);
          path.append(STROKE_FACTORY.createStrokedShape(line), false);
        }
        break;
      default:
        throw new IllegalArgumentException("Unknown SrewHole Type: " + type);
    }
    return path;
  }



  protected void addScrew(int type, int style, float diam, float len,
                          double xPos, double yPos, double angle) {
    AffineTransform xf = AffineTransform.getTranslateInstance(xPos, yPos);
    xf.rotate(angle);
    // The rectangle is centred on the origin with its length on x. It is rotated before it is
    // translated, so (xPos, yPos) is the screw centre and angle turns its long axis.
    Shape s = xf.createTransformedShape(
        new Rectangle2D.Float(-len/2.0f, -diam/2.0f, len, diam));
    mScrewShapes.add(s);
  }

  /*****************************************************************************
   * OUTLINE/SHAPE PROVIDER
   *****************************************************************************/

  /**
   * Returns the shape describing the available outline area of the Template.
   * Variants can modify the underlying shape to adjust for different scaling/distortions
   * effects.
   */
  protected Shape getOutlineShape() {
    if (mOutlineShape == null) {
      mOutlineShape = mSegments.getShape();
    }
    return mOutlineShape;
  }

  /**
   * Returns an optional shape of guide lines to be drawn in cyan and used to provide different
   * style stem placement guides.
   */
  protected abstract Shape getGuideShape();

  /**
   * Returns a shape which is drawn in a faint version of the drawing colour to provide
   * style decorations such as in-line percentage markings.
   */
  protected Shape getDecorationShape() {
    return mDecorationShape;
  }


  /**
   * Returns the distances from the reference point to the outline edge in both directions
   * along the hole axis.
   */
  protected double[] getHoleEntrances(Shape outline, DPoint ref, double ang) {
    double[] entrances = new double[2];
    entrances[0] = getEdgeDist(outline, ref, ang, -128.0);
    entrances[1] = getEdgeDist(outline, ref, ang, 128.0);
    return entrances;
  }

  /**
   * Binary search along the given direction for the furthest distance still inside the outline.
   */
  protected double getEdgeDist(Shape outline, DPoint ref, double ang, double jump) {
    double max = 0;
    double inc = jump;
    double dist = inc;
    DPoint edge = ref;
    // With jump = 128 there are ten probes, the step halving to 0.125. That gives about 0.25
    // precision and a reach of at most 255.75 from ref.
    while (Math.abs(jump) > 0.2) {
      jump /= 2;
      edge = Geometry.getPolarPoint(ref, ang, dist);
      if (outline.contains(edge.x, edge.y)) {
        max = dist;
        dist += jump;
      } else {
        dist -= jump;
      }
    }
    return max;
  }



  /**
   * Encapsulates the entire list of curves and lines that make up the outline.
   */
  protected static class Segments {
    private ArrayList mOutline;
    private GeneralPath mPath;

    public Segments() {
      mOutline = new ArrayList();
      mPath = new GeneralPath();
    }

    public void addArc(float xDown, float yDown, int refDown, double angDown,
                       float xUp, float yUp, int refUp, double angUp) {
      ArcSegment seg = new ArcSegment(
          xDown, yDown, refDown, angDown, xUp, yUp, refUp, angUp);
      mOutline.add(seg);
    }

    public void addLine(float xDown, float yDown, float xUp, float yUp) {
      mOutline.add(new StraightSegment(xDown, yDown, xUp, yUp));
    }

    /**
     * Builds a closed band. The forward pass follows the Down points, a line crosses to the last
     * Up point, and the backward pass follows the Up points. The curve between segments i-1 and i
     * always uses segment i's arc settings, so the first segment's arc settings are never used.
     * One segment gives a single closed line; no segments give an empty path.
     */
    public Shape getShape() {
      // The same GeneralPath is reset and returned on every call, so earlier results change too.
      mPath.reset();
      if (!mOutline.isEmpty()) {
        Segment curr = (Segment) mOutline.get(0);
        mPath.moveTo(curr.mXDown, curr.mYDown);

        Segment prev = curr;
        for (int i = 1; i < mOutline.size(); i++) {
          curr = (Segment) mOutline.get(i);
          curr.addCurve(mPath, false, prev.mXDown, prev.mYDown);
          prev = curr;
        }
        curr.addLine(mPath, true);
        Segment next = null;
        for (int i = mOutline.size() - 2; i >= 0; i--) {
          next = (Segment) mOutline.get(i);
          curr.addCurve(mPath, true, next.mXUp, next.mYUp);
          curr = next;
        }
        if (next != null) {
          next.addLine(mPath, true);
        }
        mPath.closePath();
      }
      return mPath;
    }

    private abstract static class Segment {
      public float mXDown;
      public float mYDown;
      public float mXUp;
      public float mYUp;

      public Segment(float xDown, float yDown, float xUp, float yUp) {
        mXDown = xDown;
        mYDown = yDown;
        mXUp = xUp;
        mYUp = yUp;
      }

      public abstract void addCurve(GeneralPath path, boolean up,
                                    float connectingX, float connectingY);

      public abstract void addLine(GeneralPath path, boolean up);

      public String dump(boolean up) {
        if (up) {
          return "end=<" + mXUp + "," + mYUp + ">";
        } else {
          return "end=<" + mXDown + "," + mYDown + ">";
        }
      }
    }

    private static class ArcSegment extends Segment {
      public double mAngDown;
      public int mRefDown;
      public double mAngUp;
      public int mRefUp;

      public ArcSegment(float xDown, float yDown, int refDown, double angDown,
                        float xUp, float yUp, int refUp, double angUp) {
        super(xDown, yDown, xUp, yUp);
        mAngDown = angDown;
        mRefDown = refDown;
        mAngUp = angUp;
        mRefUp = refUp;
      }

      /**
       * curve from the Down point: up-arrow indicated direction at center. The pt connects to Up.
       * ^ Up (+ve ang)
       * ^ Down. (+ve ang)
       *
       * v Down. (-ve ang)
       * v Up (-ve ang)
       *
       * v Down.  (+ve ang)
       * v Up. (+ve ang)
       *
       * ^ Down. (-ve ang)
       * ^ Up. (-ve ang)
       */
      public void addCurve(GeneralPath path, boolean up, float connectingX, float connectingY) {
        // The arc runs from this segment's Up point back to the earlier segment's Up point, using
        // the Up reference and angle.
        if (up) { // then draw curve from the Up point: down-arrow indicated dir at middle. Pt connects to Down.
          addCircularArc(path, mXUp, mYUp, connectingX, connectingY, mRefUp, mAngUp);
        } else {
          // The arc runs from the earlier segment's Down point to this one, using the Down
          // reference and angle.
          addCircularArc(path, connectingX, connectingY, mXDown, mYDown, mRefDown, mAngDown);
        }
      }

      public final void addLine(GeneralPath path, boolean up) {
        if (up) {
          path.lineTo(mXUp, mYUp);
        } else {
          path.lineTo(mXDown, mYDown);
        }
      }

      public String dump(boolean up) {
        if (up) {
          return super.dump(up) + ", ang=" + Math.toDegrees(mAngUp) + ", ref=" + mRefUp;
        } else {
          return super.dump(up) + ", ang=" + Math.toDegrees(mAngDown) + ", ref=" + mRefDown;
        }
      }

      private void addCircularArc(GeneralPath path, float x0, float y0, float x3, float y3,
                                  int ref, double angle) {
        BezierSpline arc = new BezierSpline(x0, y0, x3, y3, ref, angle);

        path.curveTo(
            (float) arc.x1(), (float) arc.y1(),
            (float) arc.x2(), (float) arc.y2(),
            (float) arc.x3(), (float) arc.y3());
      }
    }

    private static class StraightSegment extends Segment {
      public StraightSegment(float xDown, float yDown, float xUp, float yUp) {
        super(xDown, yDown, xUp, yUp);
      }

      /**
       * A straight segment ignores the connecting point going down but uses it going up. Either
       * way the link to the neighbour is a line.
       */
      public void addCurve(GeneralPath path, boolean up, float connectingX, float connectingY) {
        if (up) {
          path.lineTo(connectingX, connectingY);
        } else {
          path.lineTo(mXDown, mYDown);
        }
      }

      public void addLine(GeneralPath path, boolean up) {
        if (up) {
          path.lineTo(mXUp, mYUp);
        } else {
          path.lineTo(mXDown, mYDown);
        }
      }
    }

  }
}
