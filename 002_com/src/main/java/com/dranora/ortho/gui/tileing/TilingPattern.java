package com.dranora.ortho.gui.tileing;

import com.dranora.util.DebugUtils;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Determines the arrangement of a set of tiles within a frame.
 * <p>
 *
 * The idea is to build up a set of split specifications that decide how the rectangle that is
 * available should be broken up into segments to take the available Tiles.<br>
 *
 * The user will load a set of Tiles into the layout and this class will determine which Tiles go into
 * which slots for the best fit.
 *
 */
public class TilingPattern
{
    private TileSet mTiles;

    private int mBestTileOrder;

    private SplitSpec mBestSplit;

    /**
     * Build up available permations
     *
     * @param activeFrame The rectangle where the tiles are to be placed.
     * @param tiles     All of the tiles that need to be placed.
     */
    public TilingPattern(Rectangle activeFrame, Tile[] tiles)
    {
        // have to find our tiles before I start throwing splits at them.
        mTiles = new TileSet(tiles);

        // optimise over the whole 'set' space.
        findBestSplitSet(activeFrame);
    }

    /**
     * Provide the next tile in the tile set.
     *
     * @return The tile requested
     */
    public Tile getNextTile()
    {
        return mTiles.getNextTile();
    }

    /**
     * For the frame provided, try and fit the tiles in.
     * Every split spec for the number of tiles is tried with every ordering of the tiles,
     * and the combination with the least waste is kept.
     * Between 1 and 4 tiles are supported.
     *
     * @param activeFrame The rectangle into which the Tiles are to be fitted.
     */
    private void findBestSplitSet(Rectangle activeFrame)
    {
        int nTiles = mTiles.size();
        switch (nTiles)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            {
                // E.g. 4 tiles give 8 split specs, each tried with 24 orderings: 192 evaluations.
                SplitSet splits = new SplitSet(nTiles);

                SplitSpec currSpec = splits.nextSplitSpec();

                // start with a large value for the least waste found so far.
                double minWasted = 100000000.0;

                // there's a split set I'm interested in, but also a combination of tile sizes that is going to be required
                while (currSpec != null)
                {
                    DebugUtils.println("TilingPattern.findBestSplitSet() currSpec=" + currSpec);

                    // try every ordering again for this spec
                    mTiles.setOrdering(0);

                    // setOrdering(0) above makes this return 0, so every spec is tried against all
                    // orderings from the first. It also rewinds the tile cursor that
                    // proportionWasted consumes.
                    int orderingCode = mTiles.nextOrdering();

                    while (orderingCode != TileSet.BAD_ORDERING)
                    {
                        double totalWaste = proportionWasted(currSpec, mTiles, activeFrame.getSize());

                        // Each tile adds less than 1 to the waste, so any real candidate beats the
                        // start value. The strict comparison keeps the first of equally good
                        // candidates.
                        if (totalWaste < minWasted)
                        {
                            minWasted = totalWaste;
                            mBestTileOrder = orderingCode;
                            // The spec caches its rectangles at the first size it is given, which
                            // here is the frame size.
                            mBestSplit = currSpec;

                            DebugUtils.println("    minWasted=" + minWasted +
                                ", tileOrderCode=" + mBestTileOrder + ", splits=" + mBestSplit + ", tiles=" + mTiles);
                        }

                        orderingCode = mTiles.nextOrdering();
                    }
                    currSpec = splits.nextSplitSpec();
                }

                // deliver the tiles in the best ordering found
                mTiles.setOrdering(mBestTileOrder);
                break;
            }
            default:
            {
                throw new IllegalArgumentException("Attempt to tile " + mTiles.size()
                    + " components. Must be between 1 and 4 inclusive.");
            }
        }
    }

    /**
     * Analyse the waste for each of the tiles in the set.
     *
     * @param splitSpec  The spec that sets up split co-ordinates.
     * @param tileSet   The specific tiles we'd like to try into the rectangle.
     * @param size      The size of the rectangle being split.
     * @return The sum over the tiles of the wasted proportion:
     * (avail.pixels - used.pixels) / avail.pixels
     */
    private double proportionWasted(SplitSpec splitSpec, TileSet tileSet, Dimension size)
    {
        double waste = 0;

        // Tiles come from the set's current ordering and are paired in turn with the split's
        // rectangles. Pairing stops at whichever runs out first.
        Tile currTile = tileSet.getNextTile();

        FatnessIterator fatnessIterator = splitSpec.fatnessIterator(size);

        while (currTile != null && fatnessIterator.hasNext())
        {
            double frameFatness = fatnessIterator.next();
            double tileFatness = currTile.getFatness();

             // The formula treats the tile as scaled into the cell with its proportions kept, so
             // only the two fatness values matter. When the tile is wider, the inverses are
             // compared instead. E.g. cell 2 with tile 1: (2 - 1) / 2 = 0.5. Tile 4 with cell 2:
             // (0.5 - 0.25) / 0.5 = 0.5.
             if (tileFatness > frameFatness)
            {
                // the tile is wider than the cell.
                // this means I need to do the whole calc
                // upside down.

                double usedArea = 1 / tileFatness;
                double totalArea = 1 / frameFatness;

                double wasteProportion = (totalArea - usedArea) / totalArea;

                waste += wasteProportion;
            }
            else
            {
                double usedArea = tileFatness;
                double totalArea = frameFatness;

                double wasteProportion = (totalArea - usedArea) / totalArea;

                waste += wasteProportion;
            }

            currTile = tileSet.getNextTile();
        }

        return waste;
    }
}
