package com.dranora.mechanics.bendy;

import com.dranora.mechanics.bendy.model.FlexibleShapeNode;
import com.dranora.mechanics.bendy.model.Segment;

/**
 * A line segment in the skeleton that surrounds a physical bend.
 */
public class BentSkeletonSegment extends Segment {
    
    /**
     * Protected, so instances come only from this package or subclasses.
     */
    protected BentSkeletonSegment(FlexibleShapeNode pointA, FlexibleShapeNode pointB) {
        super(pointA, pointB);
    }
    
}
