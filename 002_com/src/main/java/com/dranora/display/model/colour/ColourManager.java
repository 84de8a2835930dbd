package com.dranora.display.model.colour;

import com.pellarix.common.env.MTLDisposable;

import java.awt.Color;

/**
 * An extension of ColourProvider, this interface provides multi-level
 * colour capability by allowing one ColourProvider to be assigned to another
 * ColourProvider. Since a ColourManager is also a ColourProvider, this creates
 * a tree structure with the root lying closest to DEFAULT_COLOUR.
 */
public interface ColourManager extends ColourProvider, MTLDisposable {
    /** fallback colour if no colour is found in the ancestry chain */
    public static final Color DEFAULT_COLOUR = Color.PINK;
    /** diagnostics, prints the inheritance tree to the Debug log */
    public void printColourTree(String callerID);
    /** associates another colour ancestor for the colour pushdown to use if a local colour is not set */
    public void setAncestor(ColourProvider ancestor);
    /** sets the colour for this instance if required, this will prevent inheritance */
    public void setColor(Color colour);
}
