/*
 * A directed link between two nodes, end A and end B, with helpers for its line, its length and
 * which end lies near a point; each shape's makeSegment creates the subclasses. A node's forward
 * segment runs from that node to its front neighbour, and its backward segment from that node to
 * its back neighbour. owner and getBladeLine both work from end A.
 */
package com.dranora.mechanics.bendy.model;

import com.dranora.mechanics.bendy.BladeLine;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UVector;

public abstract class Segment
{
    public static final UVector NO_INFLUENCE = new UVector();

    protected static final int WITHIN = 2;
    protected static final int NONE = 3;
    protected static final int STRADDLES = 4;
    protected static final int OVERLAP_A = 5;
    protected static final int OVERLAP_B = 6;
    private FlexibleShapeNode mEndA;
    private FlexibleShapeNode mEndB;

    protected Segment(FlexibleShapeNode endA, FlexibleShapeNode endB)
    {
        mEndA = endA;
        mEndB = endB;
    }

    public final void setEndA(FlexibleShapeNode a)
    {
        mEndA = a;
    }

    public final void setEndB(FlexibleShapeNode b)
    {
        mEndB = b;
    }

    public final FlexibleShapeNode getEndA()
    {
        return mEndA;
    }

    public final FlexibleShapeNode getEndB()
    {
        return mEndB;
    }

    public final ULine getLine()
    {
        return new ULine(mEndA, mEndB);
    }

    public final double length()
    {
        return Geometry.distance(mEndA, mEndB);
    }


    public FlexibleShapeNode findCoincidentEnd(UPoint point)
    {
        // End A is checked first, so if both ends are close to the point, end A is returned. The
        // result is null when neither end is close.
        FlexibleShapeNode match = null;
        if (Geometry.closeTo(point, mEndA)) {
            match = mEndA;
        } else if (Geometry.closeTo(point, mEndB)) {
            match = mEndB;
        }
        return match;
    }

    public String toString()
    {
        return (mEndA.toString() + "->" + mEndB);
    }

    public FlexibleShape owner()
    {
        return mEndA.owner();
    }

    public BladeLine getBladeLine()
    {
        FlexibleShapeNode reference = getEndA();
        FlexibleShapeNode floater = getEndB();
        // The reference node's backward segment has the reference as end A and its back neighbour
        // as end B, so prev is the node that comes before this segment.
        Segment prevSeg = reference.getSegment(Direction.REVERSE);
        UPoint prev;
        if (prevSeg == null) {
            // No previous segment: use a distant point on the far side of the reference
            prev = reference.polarPoint(floater.angle(reference), 1000.0);
        } else {
            prev = prevSeg.getEndB();
        }
        // The blade direction is prev.angle(reference) plus a quarter turn, normalised. latePoint
        // lies 10 units from the reference along the unrotated angle.
        double bladeDirection = Geometry.normaliseAngle(prev.angle(reference) + Math.PI / 2);
        UPoint latePoint = reference.polarPoint(prev.angle(reference), 10.0);
        return new BladeLine(reference, bladeDirection, latePoint);
    }
}
