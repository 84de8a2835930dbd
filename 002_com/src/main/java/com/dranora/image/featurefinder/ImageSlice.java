/*
 * Reads one image row through RowWalker, which averages each pixel's bands into a 0..255 level,
 * and stores a Sample for each column from the seed to the row's last column. The samples are read
 * back as distances from the seed, raw levels, moving averages or windowed differences. The
 * position, value and smoothed arrays are kept on the slice and refilled by each call, so callers
 * share them.
 */
package com.dranora.image.featurefinder;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This holds the pixel samples of one image row, taken from a seed point
 * onwards to the end of the row.
 */
public class ImageSlice {
    private List<Sample> mSamples;
    private float[] mPositions;
    private float[] mValues;
    private Point mSeed;
    private float[] mSmoothedValues;

    /**
     * This creates a slice and immediately extracts the pixel values from
     * the slice.
     *
     * @param img    the image to pull pixel data from.
     * @param fPixSeed the seed from which the scanning is to proceed.
     */
    public ImageSlice(BufferedImage img, Point fPixSeed) {
        mSeed = fPixSeed;
        mSamples = new ArrayList<Sample>();
        int seedX = fPixSeed.x;
        int seedY = fPixSeed.y;
        RowWalker walker = new RowWalker(seedY, img);
        // Steps rightward one column at a time from the seed; if the seed lies past the last
        // column, no samples are stored.
        walker.startWalk(seedX, 1);
        while (walker.hasNext()) {
            int val = walker.next();
            int col = walker.getReturnedX();
            mSamples.add(new Sample(col, seedY, val));
        }
    }

    public void dispose() {
        mSamples = null;
        mPositions = null;
        mValues = null;
        mSeed = null;
    }

    public int size() {
        return mSamples.size();
    }

    /**
     * Each position is the straight-line distance from the seed; since all samples share the
     * seed's row, this is just the column offset 0, 1, 2 and so on.
     */
    public float[] getPositions() {
        if (mPositions==null) {
            mPositions = new float[mSamples.size()];
        }
        int pos = 0;
        Iterator<Sample> i = mSamples.iterator();
        Sample s;
        int dX;
        int dY;
        while (i.hasNext()) {
            s = i.next();
            dX = s.getColumn() - mSeed.x;
            dY = s.getRow() - mSeed.y;
            mPositions[pos++] = (float) Math.sqrt(dX * dX + dY * dY);
        }
        return mPositions;
    }

    public final Point getSeed() {
        return mSeed;
    }

    /**
     * Returns the same array on every call, refilled from the samples, so a change made by one
     * caller is seen by others until the next call.
     */
    public float[] getValues() {
        if (mValues==null) {
            mValues = new float[mSamples.size()];
        }
        int col = 0;
        Iterator<Sample> i = mSamples.iterator();
        while (i.hasNext()) {
            mValues[col++] = i.next().getVal();
        }
        return mValues;
    }

    public float[] makeSmoothedLevels(int window) {
        float[] rawLevels = getValues();
        if (window<=1) {
            // There is nothing to change here; or bad parameters are passed on.
            return rawLevels;
        }
        // The window is split so that firstBorder+lastBorder is window-1, centring it on each
        // sample: window 4 gives borders 2 and 1, so output o averages raw levels o-2 to o+1,
        // while window 3 averages o-1 to o+1.
        int firstBorder = window / 2;
        int lastBorder = window % 2!=0 ? firstBorder : firstBorder - 1;

        float[] input = expandInput(rawLevels, firstBorder, lastBorder);
        // The result array is reused while the length matches, and is refilled on every call.
        if (mSmoothedValues==null || mSmoothedValues.length!=rawLevels.length) {
            mSmoothedValues = new float[rawLevels.length];
        }
        for (int o = 0; o<mSmoothedValues.length; o++) {
            mSmoothedValues[o] = 0;
            for (int i = 0; i<window; i++) {
                mSmoothedValues[o] += input[o+i];
            }
            mSmoothedValues[o] /= window;
        }

        return mSmoothedValues;
    }

    public float[] makeSmoothedDifferences(int window) {
        float[] rawLevels = getValues();
        // The window is widened by one, and anything below 1 becomes 2, so the smallest span
        // compares the neighbours on either side of a sample.
        window = (window<1) ? 2 : (window+1);
        int firstBorder = window / 2;
        // The borders add up to the window, and output o is raw[o+lastBorder] minus
        // raw[o-firstBorder]; window 3 becomes 4 with borders 2 and 2, so output o is
        // raw[o+2]-raw[o-2], positive where the level rises away from the seed.
        int lastBorder = 1+(window % 2!=0 ? firstBorder : firstBorder - 1);

        float[] input = expandInput(rawLevels, firstBorder, lastBorder);
        float[] output = new float[rawLevels.length];
        for (int o = 0; o<output.length; o++) {
            output[o] = input[o+firstBorder+lastBorder]-input[o];
        }

        return output;
    }

    /**
     * Pads the levels with firstBorder copies of the first value and lastBorder copies of the
     * last, so windows near the ends read repeated edge values instead of running off the array.
     */
    private float[] expandInput(float[] rawLevels, int firstBorder, int lastBorder) {
        float[] expanded = new float[rawLevels.length+firstBorder+lastBorder];
        int outX = firstBorder;
        for (int rowPixN = 0; rowPixN<rawLevels.length; rowPixN++) {
            expanded[outX++] = rawLevels[rowPixN];
        }
        for (int i = 0; i<firstBorder; i++) {
            expanded[i] = expanded[firstBorder];
        }
        int len = expanded.length;
        for (int i = 0; i<lastBorder; i++) {
            expanded[len-lastBorder+i] = expanded[len-lastBorder-1];
        }
        return expanded;
    }

    /**
     * This iterates over the pixels in a row.
     */
    public static class RowWalker {
        private int mMinX;
        private int mMaxX;
        private int mInc;
        private int mCurrX;
        private int[] mPixelValues;
        private int mReturnedX;

        public RowWalker(int rowY, RenderedImage image) {
            int w = image.getWidth();
            // Only one row is fetched; the bands of each pixel are averaged into one level.
            Raster srcRaster = image.getData(new Rectangle(0, rowY, w, 1));
            int bands = srcRaster.getNumBands();
            int[] data = new int[w*bands];
            data = srcRaster.getPixels(0, rowY, w, 1, data);
            mPixelValues = new int[w];
            int dataType = srcRaster.getDataBuffer().getDataType();
            if (dataType==DataBuffer.TYPE_BYTE) {
                for (int i = 0; i<data.length; i++) {
                    mPixelValues[i/bands] += data[i]&0xff;
                }
            } else if (dataType==DataBuffer.TYPE_INT || dataType==DataBuffer.TYPE_USHORT) {
                int shift = srcRaster.getSampleModel().getSampleSize(0)>8 ? 8 : 0;
                for (int i = 0; i<data.length; i++) {
                    // For samples wider than 8 bits, bits 8 to 15 are kept, so a 16-bit sample
                    // 0xABCD becomes 0xAB and all types share the 0..255 range.
                    mPixelValues[i/bands] += (data[i]>>shift)&0xff;
                }
            } else {
                throw new FeatureExtractionException("Un-supported image transfer type: "
                    +dataType);
            }
            for (int i = 0; i<mPixelValues.length; i++) {
                mPixelValues[i] /= bands;
            }
            mMinX = image.getMinX();
            mMaxX = mMinX+image.getWidth()-1;
        }

        public void dispose() {
            mPixelValues = null;
        }

        public void startWalk(int start, int inc) {
            // A zero step would never leave the row, so hasNext would stay true forever.
            if (inc==0) {
                throw new FeatureExtractionException("Increment must not be zero.");
            }
            mCurrX = start;
            mInc = inc;
        }

        public boolean hasNext() {
            return mCurrX>=mMinX&&mCurrX<=mMaxX;
        }

        public int getReturnedX() {
            return mReturnedX;
        }

        /**
         * Reads the level at the current column, clamped to the row ends, then steps on from that
         * column; with last column 99 and current column 105 after a skip, it returns column 99's
         * level and moves to 100, which ends the walk.
         */
        public int next() {
            mReturnedX = clipToRow();
            int val = mPixelValues[mReturnedX];
            mCurrX = mReturnedX+mInc;
            return val;
        }

        /**
         * Averages width levels from the current column in the walk direction without moving,
         * clamping columns past either end; width must be at least 1, and integer division
         * truncates, so levels 10, 11 and 11 give 10.
         */
        public int mean(int width) {
            int tot = 0;
            int inc = mInc/Math.abs(mInc);
            for (int offs = 0; offs<width; offs++) {
                int x = mCurrX+offs*inc;
                if (x>mMaxX) {
                    x = mMaxX;
                } else if (x<mMinX) {
                    x = mMinX;
                }
                tot += mPixelValues[x];
            }
            return tot/width;
        }

        /**
         * May move past either end of the row; the returned column is set to the raw new position,
         * and the next call to next clamps it.
         */
        public void skip(int skip) {
            mCurrX += skip*mInc;
            mReturnedX = mCurrX;
        }

        private final int clipToRow() {
            if (mCurrX<mMinX) {
                mCurrX = mMinX-1;
                return mMinX;
            }
            if (mCurrX>mMaxX) {
                mCurrX = mMaxX+1;
                return mMaxX;
            }
            return mCurrX;
        }
    }
}
