package com.dranora.ortho.geometry;

import com.dranora.gui.fields.NumberParser;

import java.io.Serializable;

/**
 * A generalized Dimension object
 */
abstract class GDimension implements Serializable {
  // the values are kept as doubles to prevent truncation
  public double width;
  public double height;

  public GDimension() {
    this(0, 0);
  }

  public GDimension(GDimension d) {
    this(d.getWidth(), d.getHeight());
  }

  /**
   * Instantiates a GDimension having the provided height and width.
   */
  public GDimension(double width,
                    double height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Length, calculated by sqrt(pythagoreum (width * width + height * height)
   */
  public final double getLength() {
    // For example, 3 by 4 gives 5.
    return Math.sqrt(width * width + height * height);
  }

  public final double getWidth() {
    return width;
  }

  public final double getHeight() {
    return height;
  }

  /**
   * @return The value as a string: (TYPE:WIDTH,HEIGHT)
   */
  public final String toString() {
    return "(" + getType() + ':' +
           NumberParser.asString2(width) + ',' +
           NumberParser.asString2(height) +
           ')';
  }

  /**
   * becomes Dimension-specific, overriding super's equals method.
   * GDimensions are equal if their width and height are the same.
   *
   * @param o the object to be compared to this one
   * @return true if the object is a GDimension with the same width and height
   */
  public boolean equals(Object o) {
    boolean retVal = false;
    // Any two GDimension subclasses with equal values compare equal, because the type code is not
    // compared.
    if (o instanceof GDimension) {
      final GDimension d = (GDimension) o;
      // Exact double comparison: sizes differing only by rounding are unequal, and a NaN width or
      // height never matches, not even itself.
      if (width == d.width && height == d.height)
        retVal = true;
    }
    return retVal;
  }

  /**
   * hashcode override, since equals override
   */
  public int hashCode() {
    // Always throws, so GDimensions cannot be used in hashed collections despite equals being
    // defined.
    throw new UnsupportedOperationException(getType() + "Dimension does not support hash codes");
  }

  abstract char getType();
}
