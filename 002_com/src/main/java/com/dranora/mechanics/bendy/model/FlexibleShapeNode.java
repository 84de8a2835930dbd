/*
 * A point that also carries its place in a shape: its front and back neighbour links, its owning
 * shape and a segment object for each side. Nodes come from one static pool shared by all shapes.
 * allocate reuses the most recently pooled node if there is one, deAllocate clears a node and
 * returns it to the pool, and reset empties the pool. Setting a link creates that side's segment
 * through the owner, so a node needs an owner before it is linked.
 */
package com.dranora.mechanics.bendy.model;

import com.pellarix.common.util.DisposeUtils;
import com.dranora.ortho.geometry.UPoint;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;

public class FlexibleShapeNode extends UPoint
{
    private FlexibleShapeNode mFront;
    private FlexibleShapeNode mBack;
    private FlexibleShape mOwner;
    private Segment mForwardSegment;
    private Segment mBackwardSegment;
    /**
     * Each constructed node takes the next tally number. Pooled nodes keep their number when
     * reused, and reset restarts the count at 0, so IDs can repeat.
     */
    private int ID = mTally++;
    private static int mTally = 0;
    private static ArrayList mUnallocated = new ArrayList();

    private FlexibleShapeNode(UPoint p)
    {
        super(p);
    }

    public static FlexibleShapeNode allocate(FlexibleShape owner, UPoint p)
    {
        FlexibleShapeNode allocated;
        int numUnAllocated = mUnallocated.size();
        if (numUnAllocated == 0) {
            allocated = new FlexibleShapeNode(p);
        } else {
            allocated = (FlexibleShapeNode) mUnallocated.remove(numUnAllocated - 1);
            allocated.setLocation(p);
        }
        allocated.mOwner = owner;
        return allocated;
    }

    public static void reset()
    {
        DisposeUtils.clearCollection(mUnallocated);
        mTally = 0;
    }


    public void deAllocate()
    {
        mFront = null;
        mBack = null;
        mOwner = null;
        mForwardSegment = null;
        mBackwardSegment = null;
        // contains uses equals, which is identity for nodes, so calling deAllocate twice on the
        // same node throws.
        if (mUnallocated.contains(this)) {
            throw new IllegalStateException(this + " is already de-allocated");
        }
        mUnallocated.add(this);
    }

    public String toString()
    {
        return ("#" + ID + "=" + super.toString());
    }

    public boolean equals(Object o)
    {
        // Two distinct nodes at the same location are not equal. Comparing a node with any other
        // object falls back to the point comparison.
        if (o instanceof FlexibleShapeNode) {
            return (this == o);
        }
        return super.equals(o);

    }

    public final void setFrontLink(FlexibleShapeNode link)
    {
        mFront = link;
        if (link == null) {
            mForwardSegment = null;
        } else {
            // Each side's segment is made once, with this node as end A. Later links only move end
            // B, so the same Segment object survives relinking until the link is set to null.
            if (mForwardSegment == null) {
                mForwardSegment = mOwner.makeSegment(this, link);
            } else {
                mForwardSegment.setEndB(link);
            }
        }
    }

    public final FlexibleShapeNode forward()
    {
        return mFront;
    }

    public final void setBackLink(FlexibleShapeNode link)
    {
        mBack = link;
        if (link == null) {
            mBackwardSegment = null;
        } else {
            if (mBackwardSegment == null) {
                mBackwardSegment = mOwner.makeSegment(this, link);
            } else {
                mBackwardSegment.setEndB(link);
            }
        }

    }

    public final FlexibleShapeNode backward()
    {
        return mBack;
    }

    public final FlexibleShape owner()
    {
        return mOwner;
    }

    public void transform(AffineTransform xf)
    {
        xf.transform(this, this);
    }

    public final void clearLinks()
    {
        setFrontLink(null);
        setBackLink(null);
    }

    public Segment getSegment(Direction direction)
    {
        return (direction == Direction.REVERSE) ? mBackwardSegment : mForwardSegment;
    }
}
