package com.dranora.ortho.geometry;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * A double-precision rectangle
 */
public class DRectangle implements Serializable {

  /**
   * Constructors build new point and size objects rather than storing the caller's references.
   */
  private DPoint mUL;
  private DDimension mSize;

  /**
   * Instantiate new rectangle at <code>0, 0</code> with zero width and height.
   */
  public DRectangle() {
    this(0, 0, 0, 0);
  }

  /**
   * Instantiate a rectangle with the upper-left at the first point and the size given by the offset from the first
   * point to the second.
   *
   * @param p1   upper-left point
   * @param p2   lower-right point
   */
  public DRectangle(DPoint p1,
                    DPoint p2) {
    mUL = new DPoint(p1);
    // Width and height are p2 minus p1, so a p2 above or left of p1 gives a negative size. Z of p2
    // is ignored and Z of p1 is kept.
    mSize = new DDimension(p2.x - p1.x,
                           p2.y - p1.y);
  }

  /**
   * Instantiate a rectangle having the provided upper-left location and size.
   *
   * @param upperLeft upper-left of this rectangle
   * @param size     size of this rectangle
   */
  public DRectangle(DPoint upperLeft,
                    DDimension size) {
    mUL = new DPoint(upperLeft);
    mSize = new DDimension(size);
  }

  /**
   * Copy constructor.
   *
   * @param rect  rectangle to make a copy from
   */
  public DRectangle(DRectangle rect) {
    // Only X and Y are copied, so the copy's upper-left has Z = 0 whatever the source held.
    mUL = new DPoint(rect.getX(),
                     rect.getY());
    mSize = new DDimension(rect.getWidth(),
                           rect.getHeight());
  }

  /**
   * Instantiate a new rectangle at <code>0, 0</code> having the provided width / height.
   */
  public DRectangle(double width, double height) {
    mUL = new DPoint(0, 0);
    mSize = new DDimension(width,
                           height);
  }

  /**
   * Instantiate a new rectangle at once supplied with the upper left (x, y) and dimensions (width, height).
   */
  public DRectangle(double x, double y, double width, double height) {
    mUL = new DPoint(x, y);
    mSize = new DDimension(width,
                           height);
  }

  /**
   * Return the smallest enclosing rectilinear boundary of a list of rectangles.
   * <p/>
   * If the two rectangles are <code>(0, 0)-(10, 10)</code> and <code>(10, 10)-(30, 30)</code>, the returned rectangle
   * will be <code>(0, 0)-(30, 30)</code>
   */
  public static DRectangle commonBorder(DRectangle[] r) {
    // Null or empty input is rejected. A null element later in the array fails inside combine.
    if (r == null || r.length == 0)
      throw new IllegalArgumentException(
          "There must be at least one rectangle in the array.");

    // Starting from a copy leaves every rectangle in the array unchanged.
    final DRectangle combination = new DRectangle(r[0]);

    for (int i = 1; i < r.length; i++)
      combination.combine(r[i]);

    return combination;
  }

  /**
   * Grows this rectangle to also enclose the given rectangle.
   */
  public final void combine(DRectangle r) {
    final double x, y, w, h;
    x = Math.min(getX(), r.getX());
    y = Math.min(getY(), r.getY());
    // w and h hold the right and bottom edges, not sizes; setBounds subtracts x and y. For
    // example, (0,0,10,10) with (10,10,20,20) gives edges 30 and 30, so the result is (0,0,30,30).
    w = Math.max(getMaxX(), r.getMaxX());
    h = Math.max(getMaxY(), r.getMaxY());
    setBounds(x, y, w - x, h - y);
  }

  /**
   * Creates an instance of Java2D Rectangle2D type from this DRectangle.
   */
  public final Rectangle2D makeJava2DRectangle() {
    return new Rectangle2D.Double(getX(),
                                  getY(),
                                  getWidth(),
                                  getHeight());
  }

  /**
   * Check if the provided DPoint lies within this rectangle, edges included.
   */
  public final boolean contains(DPoint p) {
    boolean isInside = false;
    // Edges count as inside. With a negative width or height, no point passes.
    if (p.x >= mUL.x
        && p.y >= mUL.y
        && p.x <= getMaxX()
        && p.y <= getMaxY()) {
      isInside = true;
    }
    return isInside;
  }

  /**
   * Accesor
   *
   * @return Size of this rectangle
   */
  public final DDimension getSize() {
    // Returns the stored size, not a copy, so changing it resizes this rectangle.
    return mSize;
  }

  /**
   * Accesor.
   *
   * @return The upper-left coordinate of this rectangle
   */
  public final DPoint getUL() {
    // Returns the stored point, so changing it moves this rectangle.
    return mUL;
  }

  /**
   * Accesor.
   *
   * @return The lower left of this rectangle
   */
  public final DPoint getLL() {
    // Corners other than upper-left are new points with Z = 0, and changing them does not move the
    // rectangle.
    return new DPoint(mUL.x,
                      mUL.y + mSize.height);
  }

  /**
   * Accesor.
   *
   * @return The upper right of this rectangle
   */
  public final DPoint getUR() {
    return new DPoint(mUL.x + mSize.width,
                      mUL.y);
  }

  /**
   * Accesor.
   *
   * @return The lower right of this rectangle
   */
  public final DPoint getLR() {
    return new DPoint(mUL.x + mSize.width,
                      mUL.y + mSize.height);
  }

  public final DPoint getRef() {
    // The same object as getUL returns.
    return mUL;
  }

  /**
   * Accessor.
   *
   * @return The bottom of this rectangle (<code>y + height</code>)
   */
  public final double getMaxY() {
    return mUL.y + mSize.height;
  }

  /**
   * Accessor.
   *
   * @return The right side of this rectangle (<code>x + width</code>)
   */
  public final double getMaxX() {
    return mUL.x + mSize.width;
  }

  /**
   * Accessor.
   *
   * @return The absolute upper-left x coordinate
   */
  public final double getX() {
    return mUL.x;
  }

  /**
   * Accessor.
   *
   * @return The absolute upper-left y coordinate
   */
  public final double getY() {
    return mUL.y;
  }

  /**
   * Accessor.
   *
   * @return The width of this rectangle
   */
  public final double getWidth() {
    return mSize.width;
  }

  /**
   * Accessor.
   *
   * @return The height of this rectangle
   */
  public final double getHeight() {
    return mSize.height;
  }

  /** Mutator. */
  public void setX(double x) {
    mUL.x = x;
  }

  /** Mutator. */
  public void setY(double y) {
    mUL.y = y;
  }

  /** Mutator. */
  public void setWidth(double width) {
    mSize.width = width;
  }

  /** Mutator. */
  public void setHeight(double height) {
    mSize.height = height;
  }

  /** Mutator. */
  public void setBounds(Rectangle rect) {
    setBounds(rect.getX(),
              rect.getY(),
              rect.getWidth(),
              rect.getHeight());
  }

  /** Mutator. */
  public void setBounds(DRectangle rect) {
    setBounds(rect.getX(),
              rect.getY(),
              rect.getWidth(),
              rect.getHeight());
  }

  /**
   * Mutator - a useful method to refresh all properties of the rectangle.
   *
   * @param x x value for the upper-lefts
   * @param y y values for the upper-lefts
   * @param width width of the rectangle
   * @param height height of the rectangle
   */
  public void setBounds(double x, double y, double width, double height) {
    // Updated in place, so anyone holding the point from getUL or the size from getSize sees the
    // change.
    mUL.x = x;
    mUL.y = y;
    mSize.width = width;
    mSize.height = height;
  }

  /**
   * Return the string representation of the rectangle.
   *
   * @return upper-left and size, enclosed in angle brackets
   */
  public String toString() {
    return "<DRECT: " + mUL + ", " + mSize + '>';
  }

  /**
   * hashcode override, since equals override
   */
  public int hashCode() {
    // Always throws, so a DRectangle cannot be a HashMap key or a HashSet element even though
    // equals is defined.
    throw new UnsupportedOperationException(
        "DRectangle does not support hash codes");
  }

  /**
   * Returns true if the given rectangle has the same dimensions and
   * coordinates as this DRectangle, otherwise false.
   */
  public boolean equals(Object o) {
    boolean retVal = false;
    if (o instanceof DRectangle) {
      final DRectangle d = (DRectangle) o;
      if (mUL.equals(d.mUL) && mSize.equals(d.mSize))
        retVal = true;
    }
    return retVal;
  }
}
