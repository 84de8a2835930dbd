/*
 * Collects lines and points, each tagged with a color and an optional label, and paints them onto
 * a Graphics in the order they were added. Each element is wrapped in a private holder that
 * implements one draw contract, and the list is the only shared state: addElement fills it, clear
 * empties it and draw walks it. The Graphics passed to draw must be a Graphics2D because both
 * holders cast it, and each holder restores the previous color when it finishes.
 */
package com.dranora.ortho.geometry;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;

/**
 * Vary basic debug object to used to highlight debug geometry
 */

public class DebugGeomety {

  /**
   * Raw list whose entries are only LineElements or PointElements, which is what lets draw cast
   * every entry to the element interface.
   */
  private transient ArrayList mGeometyElements = new ArrayList();      // list of the elements to draw

  public void addElement(DLine element,
                         Color color,
                         String debugString) {
    mGeometyElements.add(new LineElements(element,
                                          color,
                                          debugString));
  }

  public void addElement(DPoint element,
                         Color color,
                         String debugString) {
    mGeometyElements.add(new PointElements(element,
                                           color,
                                           debugString));
  }

  public void clear() {
    mGeometyElements.clear();
  }

  public void draw(Graphics g) {
    if (!mGeometyElements.isEmpty()) {
      // The list index doubles as the counter for default labels, so lines and points share one
      // numbering; a point added after one line is labeled P1, not P0.
      for (int i = 0; i < mGeometyElements.size(); i++) {
        ((GeometyElements) mGeometyElements.get(i)).draw(g,
                                                         i);
      }
    }
  }

  // element interface
  private interface GeometyElements {
    public void draw(Graphics g,
                     int counter);
  }

  // line elements
  private static class LineElements implements GeometyElements {
    private DLine mElement;
    private Color mColor;
    private String mText;

    public LineElements(DLine element,
                        Color color,
                        String text) {
      mElement = element;
      mColor = color;
      mText = text;
    }

    public void draw(Graphics g,
                     int counter) {

      final Graphics2D g2d = (Graphics2D) g;
      Color savedColor = g2d.getColor();

      final DPoint startPoint = mElement.getStartPoint();
      final DPoint endPoint = mElement.getEndPoint();

      // A null label falls back to L plus the counter, so a default label still tells lines apart
      // from points.
      final String text = (mText == null) ? "L" + String.valueOf(counter) : mText;
      // Coordinates are cast to int, which truncates; x = 12.7 prints and draws as 12.
      final String startText = text + "[" + (int) startPoint.getX() + ',' + (int) startPoint.getY() + ']';
      final String endText = text + "[" + (int) endPoint.getX() + ',' + (int) endPoint.getY() + ']';

      g2d.setColor(mColor);
      ((Graphics2D) g).drawString(startText,
                                  (int) startPoint.getX(),
                                  (int) startPoint.getY());
      ((Graphics2D) g).drawLine((int) startPoint.getX(),
                                (int) startPoint.getY(),
                                (int) endPoint.getX(),
                                (int) endPoint.getY());
      ((Graphics2D) g).drawString(endText,
                                  (int) endPoint.getX(),
                                  (int) endPoint.getY());

      // arrow head shape, drawn every 100 units along the line
      GeneralPath mRotatableHandleShape = new GeneralPath();
      // The arrowhead is a closed triangle with its tip at the origin, 6 units long and 6 units
      // wide, opening toward +x so it can be rotated about its tip.
      float len = 6f;
      mRotatableHandleShape.moveTo(len,
                                   -3);
      mRotatableHandleShape.lineTo(0,
                                   0);
      mRotatableHandleShape.lineTo(len,
                                   3);
      mRotatableHandleShape.closePath();
      double length = mElement.getLength();
      // Only whole hundreds count; a length of 250 gives 2.5, the loop runs twice, and arrows land
      // at 100 and 200 from the start, while a line shorter than 100 gets none.
      double count = length / 100.;

      DPoint arrowPosition = startPoint;

      for (int i = 0; i < (int) count; i++) {
        // Each step moves 100 from the previous arrow position along the line's angle, so
        // positions accumulate from the start point.
        arrowPosition = arrowPosition.polarPoint(mElement.getAngle(),
                                                 100);
        GeneralPath p = new GeneralPath(mRotatableHandleShape);
        // The rotation happens first, about the tip at the origin, so the translation that follows
        // puts the tip on arrowPosition; in the opposite order the translated shape would swing
        // around the origin.
        p.transform(AffineTransform.getRotateInstance(mElement.getAngle() - Math.PI));
        p.transform(new AffineTransform(1,
                                        0,
                                        0,
                                        1,
                                        arrowPosition.getX(),
                                        arrowPosition.getY()));
        ((Graphics2D) g).fill(p);
      }

      // Restoring the saved color keeps this element's color from leaking into whatever the caller
      // draws next.
      g2d.setColor(savedColor);

    }
  }

  // point elements
  private static class PointElements implements GeometyElements {
    private DPoint mElement;
    private Color mColor;
    private String mText;

    public PointElements(DPoint element,
                         Color color,
                         String text) {
      mElement = element;
      mColor = color;
      mText = text;
    }

    public void draw(Graphics g,
                     int counter) {

      final Graphics2D g2d = (Graphics2D) g;
      Color savedColor = g2d.getColor();

      final String text = (mText == null) ? "P" + String.valueOf(counter) : mText;

      final String pointText = text + "[" + (int) mElement.getX() + ',' + (int) mElement.getY() + ']';

      // The label is offset 7 right and 5 down so it sits beside the 10 by 10 square centered on
      // the point.
      g2d.setColor(mColor);
      ((Graphics2D) g).drawString(pointText,
                                  (int) mElement.getX() + 7,
                                  (int) mElement.getY() + 5);
      ((Graphics2D) g).drawRect((int) mElement.getX() - 5,
                                (int) mElement.getY() - 5,
                                10,
                                10);

      g2d.setColor(savedColor);

    }
  }

}
