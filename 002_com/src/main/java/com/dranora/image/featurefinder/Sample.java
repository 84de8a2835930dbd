/*
 * Holds the column, row and level of one pixel, fixed once built; ImageSlice stores one for each
 * column it scans.
 */
package com.dranora.image.featurefinder;

/**
 * This is a single sample from the line.
 */
public class Sample {
    private int mCol;
    private int mRow;
    private int mVal;

    public Sample(int col, int row, int val) {
        mCol = col;
        mRow = row;
        mVal = val;
    }

    public final int getRow() {
        return mRow;
    }

    public final int getVal() {
        return mVal;
    }

    public final int getColumn() {
        return mCol;
    }
}
