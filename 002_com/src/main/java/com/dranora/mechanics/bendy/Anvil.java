/*
 * Declares a flexible shape that accepts a display transform and draws diagnostics with it.
 */
package com.dranora.mechanics.bendy;

import com.dranora.mechanics.bendy.model.FlexibleShape;

import java.awt.Graphics;
import java.awt.geom.AffineTransform;

public interface Anvil extends FlexibleShape
{
  public void setToDisplayTranform(AffineTransform toDisplay);
  public void drawDiagnostics(Graphics g);
}
