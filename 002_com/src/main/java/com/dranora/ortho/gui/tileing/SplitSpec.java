package com.dranora.ortho.gui.tileing;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

/**
 * Definition of a particular split in the layout arrangement of a rectangle.
 * <p>
 *
 * This class encapsulates how a rectangle can be split into segments.
 * <p>
 *
 * The constructor takes in the pattern, and the class can subsequently iterate through
 * the rectangles of a split rectangle.
 * <p>
 *
 * The rectangles are built the first time an iterator is requested and are kept for later requests,
 * so the size passed to later requests is not used.
 *
 */
public class SplitSpec
{
    /**
     * Characters other than H, h, V, v and '|' are only rejected when the rectangles are built,
     * not by the constructor.
     */
    private String mSpec;

    private Rectangle2D[] mRectangles;

    /**
     * Constructor : create a split for the specification passed as an argument.
     *
     * @param spec   A definition of the split arrangement that is committed to
     */
    public SplitSpec(String spec)
    {
        if (null == spec)
        {
            throw new IllegalArgumentException("null not permitted");
        }

        mSpec = spec;
    }

    /**
     * Two SplitSpec objects are equal if they have the same specification.
     *
     * @param other Another object. If this object is an instance of SplitSpec, compare.
     * @return true - I am of the same family; false otherwise
     */
    public boolean equals(Object other)
    {
        boolean match = false;

        if (other instanceof SplitSpec)
       {
           match = mSpec.equals(((SplitSpec)other).mSpec);
       }

       return match;
    }

    /**
     * Hash codes are not supported.
     *
     * @throws UnsupportedOperationException always
     */
    public int hashCode()
    {
        // Because hashCode always throws, a SplitSpec cannot be used as a key or element in a
        // hash-based collection.
        throw new UnsupportedOperationException("SplitSpec does not support hash codes");
    }

    /** @return The expression for this SplitSpec.
     */
    public String toString()
    {
        return mSpec;
    }

    /**
     * Build up a fatness iterator that will operate over this spec.
     * Use:
     *      <pre>
     *      FatnessIterator fatnessIterator = splitSpec.fatnessIterator(size);
     *      </pre>
     *
     * @param parentTile        The size of the thing what's being split up.
     * @return A fatness iterator that will deliver the 'fatness' value for each rectangle in the split.
     */
    public FatnessIterator fatnessIterator(Dimension parentTile)
    {
        // Only the first call, from either iterator method, fixes the rectangles. A different size
        // passed later still gets the cached ones.
        if (mRectangles == null)
        {
            mRectangles = buildRectList(new Rectangle2D.Double(0, 0, parentTile.width, parentTile.height), mSpec);
        }

        // Fatness is recomputed from the cached rectangles on each call.
        return new FatnessIterator(buildFatnessList());
    }

    /**
     * Build up a rectangle iterator that will operate over this spec.
     * Use:
     *      <pre>
     *      RectangleIterator rectangleIterator = splitSpec.rectangleIterator(size);
     *      </pre>
     *
     * Note that the first time this method is used, the rectangles need to be built.
     *
     * @param       parentTile The source wherein this set of rectangles will fit.
     * @return A rectangle iterator that will have the rectangles that result from cutting up a surface of dimensions in 'parentTile'
     */
    public RectangleIterator rectangleIterator(Dimension parentTile)
    {
        if (mRectangles == null)
        {
            mRectangles = buildRectList(new Rectangle2D.Double(0, 0, parentTile.width, parentTile.height), mSpec);
        }

        return new RectangleIterator(mRectangles);
    }

    /**
     * Build all the rectangles required to form the split.  The part after a pipe is applied
     * recursively to each of the tiles made before it.
     *
     * @param parent The rectangle where the splits are to apply.
     * @param spec A specification of the pattern that we want to impose.
     * @return A list of rectangles.
     */
    private Rectangle2D[] buildRectList(Rectangle2D.Double parent, String spec)
    {
        // Splits are counted only up to the first pipe. The rest of the string becomes rightSide
        // and is applied to each tile made here.
        int nSplits = 0;
        boolean hitPipe = false;

        String rightSide = null;

        // figure out how many single char splits I need to do in this set, stopping at the first pipe
        for (int charN = 0; charN < spec.length() && rightSide == null; ++charN)
        {
            switch (spec.charAt(charN))
            {
                case 'H':
                case 'h':
                case 'V':
                case 'v':
                {
                    ++nSplits;
                    break;
                }

                case '|':
                {
                    hitPipe = true;
                    // A trailing pipe leaves an empty rightSide, which turns each tile into a
                    // single copy of itself.
                    rightSide = spec.substring(charN+1);
                    break;
                }

                default :
                {
                    throw new IllegalStateException("Unexpected split type " + spec.charAt(charN));
                }
            }
        }

        int nTiles = nSplits + 1;

        Rectangle2D.Double[] tileList = new Rectangle2D.Double[nTiles];

        Rectangle2D.Double baseTile = new Rectangle2D.Double(parent.x, parent.y, parent.width, parent.height);

        // Every tile gets the same area. 'H' takes a full-width strip off the top and 'V' a
        // full-height strip off the left; what is left becomes the last tile. E.g. 400x300 with
        // "HV" gives 40000 each: H gives 400x100, V gives 200x200 from the 400x200 remainder,
        // leaving 200x200.
        double panelArea = parent.width * parent.height / nTiles;

        // cut the rectangle up for the required number of tiles
        for (int splitN = 0; splitN < nSplits; ++splitN)
        {
            Rectangle2D.Double thisTile = new Rectangle2D.Double();

            // Indexing the spec by splitN is valid because the first nSplits characters are the
            // letters before any pipe.
            switch (spec.charAt(splitN))
            {
                case 'H':
                case 'h':
                {
                    thisTile.x = baseTile.x;
                    thisTile.y = baseTile.y;

                    thisTile.width = baseTile.width;
                    thisTile.height = panelArea / baseTile.width;

                    baseTile.y += thisTile.height;
                    baseTile.height -= thisTile.height;

                    tileList[splitN] = thisTile;
                    break;
                }

                case 'V':
                case 'v':
                {
                    thisTile.x = baseTile.x;
                    thisTile.y = baseTile.y;

                    thisTile.width = panelArea / baseTile.height;
                    thisTile.height = baseTile.height;

                    baseTile.x += thisTile.width;
                    baseTile.width -= thisTile.width;

                    tileList[splitN] = thisTile;
                    break;
                }

                default :
                {
                    throw new IllegalStateException("Illegal tile split type " + spec.charAt(splitN));
                }
            }
        }

        // add final baseTile to the list
        tileList[nSplits] = baseTile;


        // make up all the subdivisions as required.
        if (rightSide != null)
        {
            // Sub-tiles are appended tile by tile, so all pieces of the first tile come before
            // those of the second.
            Rectangle2D.Double[] reTiles = new Rectangle2D.Double[0];
            for (int tileN = 0; tileN < nTiles; ++tileN)
            {
                Rectangle2D[] subTiles = buildRectList(tileList[tileN], rightSide);

                Rectangle2D.Double[] tmpTiles = new Rectangle2D.Double[reTiles.length + subTiles.length];

                System.arraycopy(reTiles, 0, tmpTiles, 0, reTiles.length);
                System.arraycopy(subTiles, 0, tmpTiles, reTiles.length, subTiles.length);

                reTiles = tmpTiles;
            }

            tileList = reTiles;
        }

        return tileList;
    }

    /**
     * Assuming that the rectangles have been built up already, build a list of 'fatness' values for them.
     *
     * @return A list of the fatness values (width / height) corresponding to the rectangles.
     */
    private double[] buildFatnessList()
    {
        if (mRectangles == null)
        {
            throw new IllegalStateException(
                "mRectangles must have been built before calling this method.");
        }

        double[] list = new double[mRectangles.length];
        for (int tileN = 0; tileN < mRectangles.length; ++tileN)
        {
            // Width over height, so a value above 1 means the rectangle is wider than tall.
            list[tileN]= mRectangles[tileN].getWidth() / mRectangles[tileN].getHeight();
        }
        return list;
    }
}
