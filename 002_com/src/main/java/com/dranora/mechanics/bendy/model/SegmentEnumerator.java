/*
 * Walks a shape's segments from a start node along front links (FORWARD) or back links (REVERSE),
 * returning each node's segment for that direction. For n linked nodes it yields n-1 segments in
 * both open and closed shapes, because it stops before a step that would reach a null link or the
 * start again; the wrap-round segment of a closed shape is therefore not returned. removeNode lets
 * a caller delete nodes during a walk without losing its place.
 */
package com.dranora.mechanics.bendy.model;

public class SegmentEnumerator
{
    private Direction mDirection;
    private FlexibleShapeNode mCurr, mStart;
    private FlexibleShape mShape;

    private boolean mStarted;

    public SegmentEnumerator(FlexibleShape shape, FlexibleShapeNode firstNode, Direction direction)
    {
        mShape = shape;
        mCurr = firstNode;
        mStart = firstNode;
        mDirection = direction;
    }

    public final synchronized Segment next()
    {
        FlexibleShapeNode nextNode;
        Segment seg = null;
        if (mCurr != null) {
            seg = mCurr.getSegment(mDirection);
            if (mDirection == Direction.REVERSE) {
                nextNode = mCurr.backward();
            } else {
                nextNode = mCurr.forward();
            }
            mStarted = true;
            if (mCurr == nextNode) {
                throw new IllegalStateException("Only one node left and its not the start. hasNext should have picked this up.");
            }
            mCurr = nextNode;
        }

        return seg;
    }

    public final synchronized boolean hasNext()
    {
        boolean hasNext = false;
        if (mCurr != null) {
            // A one-node shape yields nothing, because its link is null when the shape is open and
            // points to itself when it is closed.
            if (!mStarted || (mCurr != mStart)) {
                if (mDirection == Direction.REVERSE) {
                    hasNext = ((mCurr.backward() != null) && (mCurr.backward() != mStart) && (mCurr.backward() != mCurr));
                } else {
                    hasNext = ((mCurr.forward() != null) && (mCurr.forward() != mStart) && (mCurr.forward() != mCurr));
                }
            }
        }
        return hasNext;
    }

    public final synchronized Segment getCurrentSegment()
    {
        return mCurr.getSegment(mDirection);
    }

    public final synchronized void removeNode(FlexibleShapeNode node)
    {
        if ((node == mStart) && (mStart != null)) {
            if (mDirection == Direction.REVERSE) {
                mStart = mStart.backward();
            } else {
                mStart = mStart.forward();
            }
        }
        // The enumerator steps past the removed node before that node is unlinked, so mCurr stays
        // on a node that is still in the shape. mStarted is restored so that removing the current
        // node before the first next call does not count as having started.
        if (node == mCurr) {
            boolean started = mStarted;
            next();
            mStarted = started;
        }
        if (mShape == null) {
            throw new IllegalStateException("Cannot delete nodes unless the shape has been set.");
        }
        mShape.removeNode(node);
    }
}
