package com.dranora.ortho.wizard.osteotomy;

import com.dranora.display.api.VectorPad;
import com.dranora.env.typelists.OsteotomyCutType;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A figure corresponding to an osteotomy cut.
 */
public class OsteotomyCutFigure extends Figure {

  /**
   * Reads the cut's type, handle IDs, tip and labels on every call. Must not be used after
   * dispose() sets it to null.
   */
  private OsteotomyCutView mCutView;
  private int[] mMyHandles;

  /**
   * The distance in pixels between the tip of the cut line and the cut id.
   */
  private static final int CUT_ID_SEPARATION = 60;

  /**
   * Percentage transparency for the cut shading.
   */
  public static final float FILL_TRANSPARENCY = 0.1f;

  /**
   * Creates an OsteotomyCutFigure.
   *
   * @param cutView
   */
  public OsteotomyCutFigure(OsteotomyCutView cutView) {
    mCutView = cutView;
    setStyle(STANDARD_STYLE);
    // Shading is 10% opaque (0.1), so the image under the cut stays visible.
    setFillTransparency(FILL_TRANSPARENCY);
  }

  @Override
  public void dispose() {
    super.dispose();
    mCutView = null;
  }

  /**
   * Draws this cut over the plane.
   */
  @Override
  public void draw(VectorPad panel, Handle[] handles, Graphics g, boolean selected, boolean visible) {
    if (visible) {
      Graphics2D g2d = (Graphics2D) g;
      Stroke savedStroke = g2d.getStroke();
      Color savedColour = g2d.getColor();
      Font savedFont = g2d.getFont();

      // A leveling cut draws no handles, lines or label here. The shared stroke, colour and font
      // restore below still runs.
      if (mCutView.getType() != OsteotomyCutType.LEVELING) {
        CutHandleIDs handleIDs = mCutView.getHandleIDs();

        // Color the handles
        handleIDs.setColor(handles, g2d.getColor());

        // Draw the handles
        drawHandles(handles, g, selected, handleIDs.getHandles());

        // Draw the cutting lines
        Stroke wedgeStroke = (mCutView.getType() == OsteotomyCutType.OPEN) ?
                new BasicStroke(panel.getStandardLineWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f,
                        new float[]{5.0f, 5.0f}, 0.0f) :
                new BasicStroke(panel.getStandardLineWidth());

        g2d.setStroke(wedgeStroke);

        // Draw the wedge outline
        boolean smallAngle = isCutAngleSmall(handles);
        // The wedge outline is skipped when the angle is under a degree. For anything other than
        // OPEN, makeDecorationPath returns an empty path, so nothing shows anyway.
        if (!smallAngle) g2d.draw(makeDecorationPath(handles));

        // Draw the cut
        if (smallAngle) g2d.setStroke(wedgeStroke);
        else g2d.setStroke(new BasicStroke(panel.getStandardLineWidth()));
        g2d.draw(makeCutPath(handles));

        // Draw the cut order ID
        g2d.setFont(OVFontFactory.BIG_BOLD_FONT.getFont());
        String cutName = mCutView.getCutShorthandName().toString();

        TextLayout layout = new TextLayout(cutName, g2d.getFont(), g2d.getFontRenderContext());
        Rectangle2D bounds = layout.getBounds();

        // Find the point on the perimeter of the cut id circle
        DPoint tip = mCutView.getTipPosition(handles);
        DPoint displayPosition = mCutView.getCutIDPosition(handles, CUT_ID_SEPARATION);
        // The label circle's radius is a third of the text box's width plus height. Example: a box
        // 30 wide and 18 high gives (30 + 18) / 3 = 16.
        UCircle idEdge = new UCircle((bounds.getWidth() + bounds.getHeight()) / 3.0, displayPosition.x, displayPosition.y);

        // Extend a segment between the tip and display position until it strikes the perimeter
        double connctorAng = tip.angle(displayPosition);

        // The connector line runs through the circle's centre, and both intercepts are read. The
        // one nearer the tip is where the dotted connector stops, so it ends at the circle's edge
        // and not under the text.
        UPoint[] intercepts = idEdge.cut(new ULine(new UPoint(tip.x, tip.y), new UPoint(displayPosition.x, displayPosition.y)));
        double len0 = tip.distance(intercepts[0].x, intercepts[0].y);
        double len1 = tip.distance(intercepts[1].x, intercepts[1].y);

        DPoint connectorEnd = tip.polarPoint(connctorAng, Math.min(len0, len1));

        // Draw the connector between cut id and tip
        g2d.setColor(OVColorFactory.paler(mCutView.getColor()));
        // Dotted guide stroke: 1 pixel on, 7 off.
        Stroke guideStroke = new BasicStroke(panel.getStandardLineWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
                10.0f, new float[]{1.0f, 7.0f}, 0.0f);

        g2d.setStroke(guideStroke);
        g2d.drawLine((int) tip.x, (int) tip.y, (int) connectorEnd.x, (int) connectorEnd.y);

        // Draw the cut id as text
        g2d.setColor(savedColour);
        // drawString positions text by its baseline origin. Subtracting the layout's centre puts
        // the text's visual centre on displayPosition. Adding 0.5 before the cast rounds positive
        // values; a negative centre such as -7.6 becomes -7.1 and truncates to -7.
        int offsX = (int) (bounds.getCenterX() + 0.5);
        int offsY = (int) (bounds.getCenterY() + 0.5);

        int stringX = (int) displayPosition.getX() - offsX;
        int stringY = (int) displayPosition.getY() - offsY;

        g2d.drawString(cutName, stringX, stringY);
      }

      // Puts the Graphics back as it was, so figures drawn later keep their own stroke, colour and
      // font.
      g2d.setStroke(savedStroke);
      g2d.setColor(savedColour);
      g2d.setFont(savedFont);
    }
  }

  /**
   * Calculates whether the angle for this cut is so small that it can be ignored.
   */
  private boolean isCutAngleSmall(Handle[] handles) {
    int tip = mCutView.getHandleIDs().getTipID();
    int prox = mCutView.getHandleIDs().getProxID();
    int dist = mCutView.getHandleIDs().getDistID();
    DPoint t = handles[tip].getDisplayPoint();
    DPoint p = handles[prox].getDisplayPoint();
    DPoint d = handles[dist].getDisplayPoint();

    // If tip and a side handle coincide, the angle is undefined, so the cut counts as small.
    if (p.isCloseTo(t) || d.isCloseTo(t)) return true;

    // Only the magnitude is compared. A reading of -0.5 degrees counts as small, the same as 0.5.
    double angle = Math.toDegrees(Math.abs(Geometry.angle(d, t, p)));
    return angle < 1.0;
  }

  /**
   * Fills the interior of this figure with its defined colour.
   *
   * @see #setColor
   * @see #setFillTransparency
   */
  @Override
  public void fill(VectorPad panel, Handle[] handles, Graphics g, boolean selected, boolean visible) {
    // Cora cut views get no shading; only the line work from draw() shows.
    if (visible && !(mCutView instanceof OsteotomyCutViewCora)) {
      Graphics2D g2d = (Graphics2D) g;
      g2d.fill(makeBoundaryPath(handles));
    }
  }

  /**
   * Generate the GeneralPath implied by this figure.
   */
  public GeneralPath makePath(Handle[] handles) {
    GeneralPath path = new GeneralPath();
    path.append(makeBoundaryPath(handles), false);
    return path;
  }

  /**
   * Gets the boundary of this figure.
   */
  @Override
  public Boundary getBounds(Handle[] handles) {
    return new Boundary(makePath(handles));
  }

  /**
   * Makes the boundary path for this cut.
   */
  private Shape makeBoundaryPath(Handle[] handles) {
    // OPEN and CLOSED give the closed triangle prox-tip-dist. DOME gives a half circle on the
    // base-tip diameter. LEVELING gives an arc about the centre handle.
    Shape rtn = null;

    int base = mCutView.getHandleIDs().getBaseID();
    int tip = mCutView.getHandleIDs().getTipID();
    int ctr = mCutView.getHandleIDs().getCenterID();
    int prox = mCutView.getHandleIDs().getProxID();
    int dist = mCutView.getHandleIDs().getDistID();
    if (mCutView.getType() == OsteotomyCutType.OPEN || mCutView.getType() == OsteotomyCutType.CLOSED) {
      GeneralPath path = new GeneralPath();
      DPoint t = handles[tip].getDisplayPoint();
      DPoint p = handles[prox].getDisplayPoint();
      DPoint d = handles[dist].getDisplayPoint();
      path.moveTo((float) p.x, (float) p.y);
      path.lineTo((float) t.x, (float) t.y);
      path.lineTo((float) d.x, (float) d.y);
      path.closePath();
      rtn = path;
    } else if (mCutView.getType() == OsteotomyCutType.DOME) {
      DPoint t = handles[tip].getDisplayPoint();
      DPoint b = handles[base].getDisplayPoint();
      rtn = makeArc(b, t, false, Arc2D.OPEN);
    } else if (mCutView.getType() == OsteotomyCutType.LEVELING) {
      DPoint t = handles[tip].getDisplayPoint();
      DPoint b = handles[base].getDisplayPoint();
      DPoint c = handles[ctr].getDisplayPoint();
      rtn = makeArc(c, t, b, Arc2D.OPEN);
    }

    // Types not listed above, and arcs whose end points coincide (makeArc returns null), both give
    // an empty path. getBounds and fill therefore never receive null.
    if (rtn == null) rtn = new GeneralPath();
    return rtn;
  }

  /**
   * Makes a decoration path for this cut.
   */
  private Shape makeDecorationPath(Handle[] handles) {
    GeneralPath path = new GeneralPath();

    if (mCutView.getType() == OsteotomyCutType.OPEN) {
      int tip = mCutView.getHandleIDs().getTipID();
      int prox = mCutView.getHandleIDs().getProxID();
      int dist = mCutView.getHandleIDs().getDistID();
      DPoint t = handles[tip].getDisplayPoint();
      DPoint p = handles[prox].getDisplayPoint();
      DPoint d = handles[dist].getDisplayPoint();
      path.moveTo((float) p.x, (float) p.y);
      path.lineTo((float) t.x, (float) t.y);
      path.lineTo((float) d.x, (float) d.y);
    }

    return path;
  }

  /**
   * Makes a path which will be used to draw the cut.
   */
  private Shape makeCutPath(Handle[] handles) {
    Shape rtn = null;

    int base = mCutView.getHandleIDs().getBaseID();
    int tip = mCutView.getHandleIDs().getTipID();
    int ctr = mCutView.getHandleIDs().getCenterID();
    int prox = mCutView.getHandleIDs().getProxID();
    int dist = mCutView.getHandleIDs().getDistID();

    // An open wedge's cut is the single base-to-tip line. A closed wedge draws both sides of the
    // wedge, left open at the base.
    if (mCutView.getType() == OsteotomyCutType.OPEN) {
      GeneralPath path = new GeneralPath();
      DPoint b = handles[base].getDisplayPoint();
      DPoint t = handles[tip].getDisplayPoint();

      path.moveTo((float) b.x, (float) b.y);
      path.lineTo((float) t.x, (float) t.y);

      rtn = path;
    } else if (mCutView.getType() == OsteotomyCutType.CLOSED) {
      GeneralPath path = new GeneralPath();
      DPoint t = handles[tip].getDisplayPoint();
      DPoint p = handles[prox].getDisplayPoint();
      DPoint d = handles[dist].getDisplayPoint();
      path.moveTo((float) p.x, (float) p.y);
      path.lineTo((float) t.x, (float) t.y);
      path.lineTo((float) d.x, (float) d.y);

      rtn = path;
    } else if (mCutView.getType() == OsteotomyCutType.DOME) {
      DPoint t = handles[tip].getDisplayPoint();
      DPoint b = handles[base].getDisplayPoint();
      rtn = makeArc(b, t, false, Arc2D.OPEN);
    } else if (mCutView.getType() == OsteotomyCutType.LEVELING) {
      DPoint t = handles[tip].getDisplayPoint();
      DPoint b = handles[base].getDisplayPoint();
      DPoint c = handles[ctr].getDisplayPoint();
      rtn = makeArc(c, t, b, Arc2D.OPEN);
    }

    if (rtn == null) rtn = new GeneralPath();
    return rtn;
  }

  /**
   * Returns a circle whose diameter runs from tip to base.
   *
   * @param tip
   * @param base
   */
  private Shape makeCircle(DPoint tip, DPoint base) {
    if (!tip.isCloseTo(base)) {
      // Get the radius
      DPoint mid = tip.midPoint(base);

      UCircle circ = new UCircle(base.distance(tip) / 2, mid);
      URectangle bounds = circ.getBounds();

      return new Ellipse2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    }

    return null;
  }

  /**
   * Returns a half circle whose diameter runs from tip to base.
   *
   * @param tip       One end of the diameter.
   * @param base      The other end of the diameter.
   * @param proxArc   True to return the opposite half of the circle.
   * @param closure   The closure to use for the arc. Valid values are <code>Arc2D.PIE</code>,
   *                  <code>Arc2D.CHORD</code> or <code>Arc2D.OPEN</code>.
   */
  private Shape makeArc(DPoint tip, DPoint base, boolean proxArc, int closure) {
    // Returns null when the two ends coincide, since no circle exists. Callers fall back to an
    // empty path.
    if (!tip.isCloseTo(base)) {
      DPoint mid = tip.midPoint(base);

      UCircle circ = new UCircle(base.distance(tip) / 2, mid);
      URectangle bounds = circ.getBounds();

      // Arc2D takes start angles in degrees, counter-clockwise as seen on screen, so mid.angle is
      // negated. Adding PI starts from the far end and picks the other half. The 180-degree extent
      // always gives a half circle.
      double angStart = Math.toDegrees(-mid.angle(tip) + ((proxArc) ? Math.PI : 0));
      return new Arc2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(), angStart, 180.0, closure);
    }

    return null;
  }

  /**
   * Makes an arc segment of a circle, given a center, a base point
   * and a tip.
   *
   * @param tip
   * @param base
   * @param closure
   */
  private Shape makeArc(DPoint ctr, DPoint tip, DPoint base, int closure) {
    if (!tip.isCloseTo(base)) {
      DPoint opp = tip.extend(ctr, 2);
      // The circle passes through opp, tip and base.
      UCircle circ = new UCircle(opp, tip, base);
      URectangle bounds = circ.getBounds();

      double angStart = Math.toDegrees(-ctr.angle(tip));
      double angWidth = Math.toDegrees(Geometry.normaliseAngle(ctr.angle(tip) - ctr.angle(base)));
      return new Arc2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(), angStart, angWidth, closure);
    }

    return null;
  }
}
