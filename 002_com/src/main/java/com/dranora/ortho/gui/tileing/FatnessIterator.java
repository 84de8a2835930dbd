package com.dranora.ortho.gui.tileing;

/**
 * Steps through the 'fatness' values (width / height) of the rectangles of a split, in the
 * order of the rectangles.
 *
 * @see SplitSpec#fatnessIterator(java.awt.Dimension)
 */
public class FatnessIterator
{
    private double[] mFatness;

    private int mNext;

    /**
     * @param fatness The fatness values to deliver, in order.
     */
    public FatnessIterator(double[] fatness)
    {
        mFatness = fatness;
    }

    /** @return true while there is a value left. */
    public boolean hasNext()
    {
        return mNext < mFatness.length;
    }

    /**
     * @return The next fatness value.
     * @throws java.util.NoSuchElementException when there is none left
     */
    public double next()
    {
        if (!hasNext())
        {
            throw new java.util.NoSuchElementException();
        }
        return mFatness[mNext++];
    }
}
