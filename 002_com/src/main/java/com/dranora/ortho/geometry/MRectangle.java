package com.dranora.ortho.geometry;

import java.io.Serializable;

/**
 * Stored as the lower-left corner plus a size. Width and height are not normalised, so they can be
 * negative.
 */
public class MRectangle
implements Serializable
{
  private MPoint mLL;
  private MDimension mSize;

  /** Create an empty MRectangle at the origin.
  */
  public MRectangle()
  { this(0, 0, 0, 0); }

  /** Create a MRectangle from the corner points ll and ur.
  */
  public MRectangle(MPoint ll, MPoint ur)
  {
    // Copies ll, so later changes to ll or ur do not affect this rectangle.
    mLL = new MPoint(ll);
    mSize = new MDimension(ur.x - ll.x, ur.y - ll.y);
  }

  /** Create a MRectangle having the reference MPoint at its lower left,
  * having width equal to the size.width field, and having height equal
  * to the size.height field.
  */
  public MRectangle(MPoint ref, MDimension size)
  { mLL = new MPoint(ref); mSize = new MDimension(size.width, size.height); }

  /** Creates an exact duplicate of the MRectangle r.
  */
  public MRectangle(MRectangle r)
  { mLL = new MPoint(r.getRef()); mSize = new MDimension(r.getWidth(), r.getHeight()); }

  public MRectangle(double llx, double lly, double w, double h)
  { mLL = new MPoint(llx, lly); mSize = new MDimension(w, h); }

  /** Returns a rectangle that includes all the given rectangles.
  */
  public static MRectangle commonBorder(MRectangle[] r)
  {
    // Null or empty input is rejected rather than giving an empty rectangle.
    if (r == null || r.length == 0)
    { throw new IllegalArgumentException("There must be at least one rectangle in the array."); }
    // Copies the first rectangle so none of the inputs is modified.
    MRectangle combination = new MRectangle(r[0]);
    for (int i = 1; i < r.length; i++)
    { combination.combine(r[i]); }
    return combination;
  }

  /** Sets the bounds of this MRectangle to the minimum rectangle that
  * completely contains this MRectangle and the MRectangle r.
  */
  public final void combine(MRectangle r)
  {
    // (0,0,2,2) combined with (3,1,1,4) gives x 0, y 0, maxX 4, maxY 5, which is (0,0,4,5).
    double x = Math.min(getX(), r.getX());
    double y = Math.min(getY(), r.getY());
    double maxX = Math.max(getMaxX(), r.getMaxX());
    double maxY = Math.max(getMaxY(), r.getMaxY());
    setBounds(x, y, maxX - x, maxY - y);
  }

  /**
   * Returns the live corner, so changing it moves this rectangle. getSize and getMinXMinY behave
   * the same way.
   */
  public MPoint getRef()
  { return mLL; }

  /**
   * Points on the edges count as inside.
   */
  public boolean contains(MPoint p)
  { return mLL.x <= p.x && mLL.y <= p.y && mLL.x + mSize.width >= p.x && mLL.y + mSize.height >= p.y; }

  public MDimension getSize()
  { return mSize; }

  public MPoint getMinXMinY()
  { return mLL; }

  public MPoint getMinXMaxY()
  { return new MPoint(mLL.x, mLL.y + mSize.height); }

  public MPoint getMaxXMinY()
  { return new MPoint(mLL.x + mSize.width, mLL.y); }

  public MPoint getMaxXMaxY()
  { return new MPoint(mLL.x + mSize.width, mLL.y + mSize.height); }

  public final double getMaxY()
  { return mLL.y + mSize.height; }

  public final double getMaxX()
  { return mLL.x + mSize.width; }

  public double getX() { return mLL.x; }

  public double getY() { return mLL.y; }

  public double getWidth() { return mSize.width; }

  public double getHeight() { return mSize.height; }

  public void setX(double x) { mLL.x = x; }

  public void setY(double y) { mLL.y = y; }

  public void setWidth(double width) { mSize.width = width; }

  public void setHeight(double height) { mSize.height = height; }

  public void setBounds(double x, double y, double width, double height)
  { mLL.x = x; mLL.y = y; mSize.width = width; mSize.height = height; }

  public String toString()
  { return "<MRECT: " + mLL + ", " + mSize + ">"; }

  /** This class does not support the hashCode function.
  */
  public int hashCode()
  { throw new UnsupportedOperationException("MRectangle does not support hash codes"); }

  public boolean equals(Object o)
  {
    boolean retVal = false;
    if (o instanceof MRectangle)
    {
      MRectangle d = (MRectangle)o;
      if (mLL.equals(d.mLL) && mSize.equals(d.mSize))
      { retVal = true; }
    }
    return retVal;
  }

}
