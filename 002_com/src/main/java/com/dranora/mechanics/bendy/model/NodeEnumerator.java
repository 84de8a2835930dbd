/*
 * Walks front links from a start node, stopping at a null link or on returning to the start;
 * mStarted lets the first call pass while the current node still equals the start.
 */
package com.dranora.mechanics.bendy.model;

public class NodeEnumerator
{
    private FlexibleShapeNode mCurr, mStart;

    private boolean mStarted;

    public NodeEnumerator(FlexibleShapeNode start)
    {
        mCurr = start;
        mStart = start;
    }

    public final synchronized FlexibleShapeNode next()
    {
        FlexibleShapeNode c = mCurr;
        if (c != null) {
            mCurr = mCurr.forward();
            mStarted = true;
            return c;
        }
        return null;
    }

    public final synchronized boolean hasNext()
    {
        return ((mCurr != null) && ((!mStarted) || (mCurr != mStart)));
    }
}
