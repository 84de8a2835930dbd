package com.dranora.ortho.gui.tileing;

import java.awt.geom.Rectangle2D;

/**
 * Steps through the rectangles of a split, in the order they were built.
 *
 * @see SplitSpec#rectangleIterator(java.awt.Dimension)
 */
public class RectangleIterator
{
    private Rectangle2D[] mRectangles;

    private int mNext;

    /**
     * @param rectangles The rectangles to deliver, in order.
     */
    public RectangleIterator(Rectangle2D[] rectangles)
    {
        mRectangles = rectangles;
    }

    /** @return true while there is a rectangle left. */
    public boolean hasNext()
    {
        return mNext < mRectangles.length;
    }

    /**
     * @return The next rectangle.
     * @throws java.util.NoSuchElementException when there is none left
     */
    public Rectangle2D next()
    {
        if (!hasNext())
        {
            throw new java.util.NoSuchElementException();
        }
        return mRectangles[mNext++];
    }
}
