package com.dranora.display.model.colour;

import java.awt.Color;

/**
 * Simple ColourProvider interface.
 * This minimal interface enables the BasicColourManager hierarchy
 * @see com.dranora.display.model.colour.BasicColourManager
 */
public interface ColourProvider {
    /** Returns the given colour (or inherited if unset) */
    public Color getColor();
}
