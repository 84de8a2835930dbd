/*
 * Segment kind built from two flexible shape nodes that adds nothing to the base Segment; its
 * constructor is protected.
 */
package com.dranora.mechanics.bendy;

import com.dranora.mechanics.bendy.model.FlexibleShapeNode;
import com.dranora.mechanics.bendy.model.Segment;

public class EdgeSegment extends Segment {
    
    protected EdgeSegment(FlexibleShapeNode pointA, FlexibleShapeNode pointB) {
        super(pointA, pointB);
    }
 
}
