/*
 * Contract for a flexible shape that can wrap itself around an anvil, draw its diagnostics through
 * a display transform, and hold a replaceable edge.
 */
package com.dranora.mechanics.bendy;

import com.dranora.mechanics.bendy.model.FlexibleShape;
import com.dranora.ortho.geometry.OVTransform;

import java.awt.Graphics;

public interface FlexibleBody extends FlexibleShape {

    void wrapAround(Anvil anvil);
    
    void drawDiagnostics(Graphics g, OVTransform toDisplay);

    BasicFlexibleEdge getEdge();
    
    void setEdge(BasicFlexibleEdge edge);
    
}
