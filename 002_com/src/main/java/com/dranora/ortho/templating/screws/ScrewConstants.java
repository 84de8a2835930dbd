package com.dranora.ortho.templating.screws;

/**
 * This class provides useful constants for the Screws Classes.
 */
public final class ScrewConstants {

  /**
   * The distance from the axis line that the label/insertion order number (Integer) should be
   * placed.  This is also the distance from the horizontal line of an axis that the number should
   * be placed.
   */
  public static final byte SCREW_LABEL_DISTANCE = 50;
  /** The fraction of the ScrewType length to place the label at, if not otherwise positioned. */
  public static final byte SCREW_LABEL_FRACTION = 2;
  /** The number of pixels that an insertion order can be wide. */
  public static final byte MAX_LABEL_WIDTH = 70;

  /** Not instantiable. */
  private ScrewConstants() {
  }
}
