package com.dranora.ortho.gui.tileing;

/**
 * The TileSet contains a set of tiles that need to be arranged in a rectangular space.
 * <p>
 *
 * The TileSet is constructed with a set of Tile objects and the user can request to iterate
 * over the Tiles in any one of the possible orderings of the set.<br>
 *
 * Each ordering is identified by an integer code.
 *
 */
public class TileSet
{
    private Tile[] mTiles;

    public final static int BAD_ORDERING = -1;

    /**
     * Number of orderings, n! for n tiles. Valid codes run from 0 to this value minus one.
     */
    private int mMaxComboIndex;

    private int mCurrComboIndex;

    private int mTileIndex;

    private Combinations mTileCombinations;

    private Object[] mCurrCombo;

    public TileSet(Tile[] tiles)
    {
        if (tiles != null && tiles.length != 0)
        {
            mTiles = tiles;
            mTileCombinations = new Combinations(tiles);
            mMaxComboIndex = mTileCombinations.combinationCount();
            mCurrComboIndex = 0;
            mTileIndex = 0;

            // Ordering 0 is loaded at once, so getNextTile works before any ordering is chosen.
            mCurrCombo = mTileCombinations.getCombination(mCurrComboIndex);

        }
        else
        {
            throw new IllegalArgumentException("A TileSet must contain at least one tile.");
        }
    }

    /**
     * How many things do we have in this set of tiles.
     *
     * @return An integer that is the dimension of a single set of tiles.
     */
    public int size()
    {
        return mTiles.length;
    }

    /**
     * Move on to the next ordering of the tiles.
     *
     * @return            The code of the ordering now in use, or BAD_ORDERING when all orderings have been used.
     */
    public int nextOrdering()
    {
        int thisOrdering = BAD_ORDERING;
        if (mCurrComboIndex < mMaxComboIndex)
        {
            mTileIndex = 0;
            // Returns the current code and then advances, so after setOrdering(k) the next call
            // returns k. This is what lets TilingPattern restart at 0. The tile cursor is rewound
            // as well.
            thisOrdering = mCurrComboIndex++;

            mCurrCombo = mTileCombinations.getCombination(thisOrdering);
        }
        return thisOrdering;
    }

    /**
     * Change the ordering on the set so that the tiles will now be presented in this order.
     *  When the next tile is requested, it will be the first one.
     *
     * @param newOrdering The ordering code to apply to this tileset.
     */
    public void setOrdering(int newOrdering)
    {
        if (newOrdering > mMaxComboIndex)
        {
            throw new IllegalArgumentException("Illegal ordering code: " + newOrdering
                + ". Max permitted is " + mMaxComboIndex);
        }

        // The tile cursor restarts. A negative code is rejected by getCombination.
        mTileIndex = 0;
        mCurrComboIndex = newOrdering;
        mCurrCombo = mTileCombinations.getCombination(mCurrComboIndex);
    }

    /**
     * Get the next tile in the current ordering.
     *
     * @return                  The next tile, or null when all tiles of the current ordering have been delivered.
     */
    public Tile getNextTile()
    {
        if (mTileIndex < mTiles.length)
        {
            // Tiles come in the order of the current ordering. After the last one this returns
            // null until the ordering changes.
            return (Tile) mCurrCombo[mTileIndex++];
        }
        else
        {
            return null;
        }
    }

    public String toString()
    {
        StringBuffer buff = new StringBuffer();

        buff.append("TileSet: [");
        for (int i = 0; i < mCurrCombo.length; ++i)
        {
            buff.append(mCurrCombo[i]);
            buff.append("] [");
        }
        buff.append("]");

        return buff.toString();
    }
}
