/*
 * Holds a low and a high level plus a maximum, and derives the range's width and midpoint. The
 * setters mask each value to its low 20 bits, and the first two constructors go through them. The
 * copy constructor takes the fields as they are.
 */
package com.dranora.image;

public class DynamicRange {

    private int mLow;
    private int mHigh;
    private int mMax;

    public DynamicRange(
            int max) {
        this(0, max, max);
    }

    public DynamicRange(
            int low,
            int high,
            int max) {
        setMax(max);
        setLow(low);
        setHigh(high);
    }

    public DynamicRange(
            DynamicRange r) {
        mLow = r.mLow;
        mHigh = r.mHigh;
        mMax = r.mMax;
    }

    public final int getLow() {
        return mLow;
    }

    public final int getHigh() {
        return mHigh;
    }

    public final int getMax() {
        return mMax;
    }

    public final int getWidth() {
        return (mHigh - mLow);
    }

    public final double getCenter() {
        // The sum is taken as an int and then divided as a double, so low 10 and high 15 give
        // 12.5.
        return (((double) (mHigh + mLow)) / 2.0);
    }

    public final void setLow(
            int low) {
        // Only bits 0-19 are kept, so a negative input such as -1 is stored as 1048575 instead of
        // being rejected.
        mLow = (low & 0xFFFFF);
    }

    public final void setHigh(
            int high) {
        mHigh = (high & 0xFFFFF);
    }

    public final void setMax(
            int max) {
        mMax = (max & 0xFFFFF);
    }

    @Override
    public String toString() {
        return ("<" + mLow + "->" + mHigh + " max=" + mMax + ">");
    }
}
