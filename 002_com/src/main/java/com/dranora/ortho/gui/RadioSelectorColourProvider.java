package com.dranora.ortho.gui;

import java.awt.Color;

import javax.swing.border.Border;

/**
 * Supplies the colours and borders RadioSelector applies on each selection change. Methods are
 * called for every button each time, and selected and unselected values may be the same.
 */
public interface RadioSelectorColourProvider
{
  /**
   * Returns the radio selected item's foreground colour
   *
   * @return the radio selected item's foreground colour
   */
  Color getSelectedForegroundColor();

  /**
   * Returns the radio unselected item's foreground colour
   *
   * @return the radio unselected item's foreground colour
   */
  Color getUnSelectedForegroundColor();

  /**
   * Returns the radio selected item's background colour
   *
   * @return the radio selected item's background colour
   */
  Color getSelectedBackgroundColor();

  /**
   * Returns the radio unselected item's background colour
   *
   * @return the radio unselected item's background colour
   */
  Color getUnSelectedBackgroundColor();

  /**
   * Returns the radio selected item's border
   *
   * @return the radio selected item's border
   */
  Border getSelectedBorder();

  /**
   * Returns the radio unselected item's border
   *
   * @return the radio unselected item's border
   */
  Border getUnSelectedBorder();

}
