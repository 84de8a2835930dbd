/*
 * Segment subtype created by BasicAnvil.makeSegment; it adds no state or behaviour beyond Segment.
 */
package com.dranora.mechanics.bendy;

import com.dranora.mechanics.bendy.model.FlexibleShapeNode;
import com.dranora.mechanics.bendy.model.Segment;

public class AnvilSegment extends Segment
{
  protected AnvilSegment(FlexibleShapeNode pointA,FlexibleShapeNode pointB)
  {
    super(pointA,pointB);
  }
}
