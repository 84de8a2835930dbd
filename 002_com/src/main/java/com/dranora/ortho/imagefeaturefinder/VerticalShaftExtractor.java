/*
 * Finds four edge positions on one image row through a seed: medial cortex, medial medulla,
 * lateral cortex and lateral medulla. extractFeature converts the seed to feature pixels, builds
 * an ImageSlice of the enhanced image, converts the centimetre maxima to feature pixels and calls
 * extractShaftEdge. That method walks the features in enum order, computes each one not yet
 * stored, and stops after the requested one. Each later feature starts its search from a point an
 * earlier one stored in the ShaftSlice, so the enum order must be kept. Both slices are cached
 * from the first seed until dispose, and drawSavedRow plots the slice's levels and gradients.
 */
package com.dranora.ortho.imagefeaturefinder;

import com.dranora.display.api.DrawingModel;
import com.dranora.image.featurefinder.AbstractFeatureExtractor;
import com.dranora.image.featurefinder.ExtractedFeatureID;
import com.dranora.image.featurefinder.FPoint;
import com.dranora.image.featurefinder.FeatureExtractionException;
import com.dranora.image.featurefinder.FeaturePoint;
import com.dranora.image.featurefinder.ImageSlice;
import com.dranora.image.featurefinder.VerticalFeatureExtractor;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.GeneralPath;

/**
 * VerticalShaftExtractor locates the medial and lateral cortices and medullas of a shaft
 * along the row of a given seed point.
 * The lateral side is searched on reversed copies of the level and gradient arrays.
 */
public class VerticalShaftExtractor extends VerticalFeatureExtractor {
    /**
     * Only the two maxima are read here, converted to feature pixels on each call.
     */
    private final ShaftDimensionLimits mShaftDimensionLimits;

    /**
     * extractShaftEdge iterates values() in declaration order, and each entry after the first
     * reads a point stored for an earlier entry.
     */
    public static enum SHAFT_FEATURE_ID implements ExtractedFeatureID {    // Order is significant
        MEDIAL_CORTEX,
        MEDIAL_MEDULLA,
        LATERAL_CORTEX,
        LATERAL_MEDULLA
    }

    /**
     * Chooses which point of a significant gradient region findNextEdgePosition returns; this
     * class only passes LARGEST.
     */
    enum POSITION_IN_PEAK {MEDIAL, LATERAL, LARGEST}

    /**
     * Window passed to makeSmoothedDifferences for the gradient array that every feature search
     * uses.
     */
    private transient int mExternalDiffSmoothingWindow = 6;
    /**
     * Gradient a cortex edge must exceed; it is passed positive for the medial cortex and negated
     * for the lateral cortex.
     */
    private transient int mDiffExternalSignificanceThreshold = 15;
    /**
     * Fallback returned by calculateCanalDiffThreshold when it cannot scale to the level range.
     */
    private transient int mDiffCanalSignificanceThreshold = 11;          // Used as threshold for canal
    /**
     * Passed as the peak width threshold to the inherited skipThinRegion, whose result decides
     * whether a region counts as thick.
     */
    private transient int mPeakThicknessThreshold = 20;
    /**
     * Built from the first seed handled; later calls reuse it, whatever their seed, until dispose.
     */
    private transient ImageSlice mImageSlice;
    /**
     * Holds the row of the first seed and the points found so far; it is kept across calls until
     * dispose.
     */
    private transient ShaftSlice mShaftSlice;

    public VerticalShaftExtractor(DrawingModel model, URectangle rectangleOfInterest, int exteriorEdgeThreshold,
                                  int blurSize, AbstractFeatureExtractor.ScanDirection direction,
                                  ShaftDimensionLimits shaftDimensionLimits) {
        super(model, rectangleOfInterest, exteriorEdgeThreshold, blurSize, direction);

        mShaftDimensionLimits = shaftDimensionLimits;
    }

    @Override
    public void dispose() {
        // Releases the base extractor, then the cached slices, so the next extraction rebuilds
        // them.
        super.dispose();
        if (mImageSlice != null) {
            mImageSlice.dispose();
            mImageSlice = null;
        }
        if (mShaftSlice != null) {
            mShaftSlice.dispose();
            mShaftSlice = null;
        }
    }

    /**
     * Extracts the given shaft feature on the row of the seed point, finding the features
     * that precede it first.
     * return true if it found the feature
     */
    @Override
    public boolean extractFeature(ExtractedFeatureID imageFeatureID, UPoint uSeed) throws FeatureExtractionException,
            IllegalArgumentException {
        // Features from any other enum are rejected before any work is done.
        if (!(imageFeatureID instanceof SHAFT_FEATURE_ID)) {
            throw new IllegalArgumentException("imageFeatureID must be a SHAFT_FEATURE_ID. Was: " + imageFeatureID);
        }

        SHAFT_FEATURE_ID featureID = (SHAFT_FEATURE_ID) imageFeatureID;
        boolean succeeded = true;

        // A feature already stored returns true without searching again.
        if (!featureAlreadyFound(imageFeatureID)) {
            Point seed = getGeometry().u2FeatPix(uSeed);

            if (mImageSlice == null) {
                mImageSlice = new ImageSlice(getEnhancedImage(), seed);
            }

            // Centimetres become user units and then feature pixels. For example, with 0.02 user
            // units per cm and a 1.5 cm limit, 0.03 user units are converted to a pixel count.
            double cm = getDrawingModel().getCentimeterU();

            int maxCortexWidth = getGeometry().u2FeatPix(cm * mShaftDimensionLimits.MAX_CORTEX_WIDTH_CM);
            int maxMedullaWidth = getGeometry().u2FeatPix(cm * mShaftDimensionLimits.MAX_MEDULLA_WIDTH_CM);

            succeeded = extractShaftEdge(seed, featureID, maxCortexWidth, maxMedullaWidth);
        }

        return succeeded;
    }

    /**
     * Fills in, in enum order, each feature not yet stored up to and including featureID, and
     * returns true once featureID is reached. Each case reads the position an earlier case stored.
     */
    protected boolean extractShaftEdge(Point seed, SHAFT_FEATURE_ID featureID,
                                       int maxCortexWidth, int maxMedullaWidth) {
        boolean succeeded = false;

        if (mShaftSlice == null) {
            mShaftSlice = new ShaftSlice(seed.y);
        }

        // Both arrays come from the same slice. The lateral cases reverse them in place and
        // reverse them back before leaving, so each case finds them in slice order.
        float[] smoothedDiffs = mImageSlice.makeSmoothedDifferences(mExternalDiffSmoothingWindow);
        float[] levels = mImageSlice.getValues();

        FeaturePoint p;
        int safe;
        int peak;
        Point point;
        int diffThreshold;
        int start;

        // The edge extraction process
        SHAFT_FEATURE_ID[] ids = SHAFT_FEATURE_ID.values();

        // The loop goes on past features already found so that the stop check runs for each id.
        for (int i = 0; i < ids.length; i++) {
            if (!featureAlreadyFound(ids[i])) {
                switch (ids[i]) {
                    case MEDIAL_CORTEX:
                        // Skips a leading light-then-dark area from sample 0, then takes the
                        // largest rising gradient inside the first thick significant region.
                        safe = skipArtefact(levels, 0);
                        peak = findNextEdgePosition(smoothedDiffs, POSITION_IN_PEAK.LARGEST, safe, maxCortexWidth,
                                mDiffExternalSignificanceThreshold, mPeakThicknessThreshold);
                        // The seed column is added to the slice offset before storing.
                        p = new FeaturePoint(peak + seed.x, seed.y);
                        mShaftSlice.setMedialCortex(p);
                        break;

                    case MEDIAL_MEDULLA:
                        // Needs the medial cortex stored earlier in this loop or by an earlier
                        // call.
                        point = mShaftSlice.getMedialCortex().getPosition();
                        // The stored cortex includes the seed column; the slice starts at the seed.
                        start = point.x - seed.x;
                        // The threshold is scaled to the level range over the expected medulla
                        // width, and it is negated below so the search looks for a falling
                        // gradient.
                        diffThreshold = calculateCanalDiffThreshold(levels, start, maxMedullaWidth);
                        peak = findNextEdgePosition(smoothedDiffs, POSITION_IN_PEAK.LARGEST, start,
                                maxMedullaWidth, -diffThreshold, mPeakThicknessThreshold);
                        // Stored as the slice offset returned by the search, with no seed column
                        // added.
                        p = new FeaturePoint(peak, seed.y);
                        mShaftSlice.setMedialMedulla(p);
                        break;

                    case LATERAL_CORTEX:
                        // Reversing lets the same forward search scan from the far end of the row;
                        // index i in the reversed arrays is index len - 1 - i in slice order.
                        reverseArrays(smoothedDiffs, levels);
                        int medialMedullaX = mShaftSlice.getMedialMedulla().getPosition().x;
                        // Moves past the medial medulla by both maximum widths. For example, a
                        // medulla at 40 with widths 25 and 60 gives 125; in 400 samples the
                        // reversed start is 399 - 125 = 274.
                        int lateralX = medialMedullaX + maxCortexWidth + maxMedullaWidth;
                        start = (smoothedDiffs.length - 1) - lateralX;
                        // The reversed search never starts within its first 10 samples.
                        if (start < 10) {
                            start = 10;
                        }
                        safe = skipArtefact(levels, start);
                        // Looks for the strongest gradient below the negative threshold, i.e. a
                        // level drop in slice order, met first from the lateral end.
                        peak = findNextEdgePosition(smoothedDiffs, POSITION_IN_PEAK.LARGEST, safe, maxCortexWidth,
                                -mDiffExternalSignificanceThreshold, mPeakThicknessThreshold);
                        // Maps the reversed index back to slice order; for example, peak 30 in 400
                        // samples gives 369.
                        p = new FeaturePoint(smoothedDiffs.length - 1 - peak, seed.y);
                        mShaftSlice.setLateralCortex(p);
                        // Restores slice order for the next case.
                        reverseArrays(smoothedDiffs, levels);
                        break;

                    case LATERAL_MEDULLA:
                        reverseArrays(smoothedDiffs, levels);
                        point = mShaftSlice.getLateralCortex().getPosition();
                        // Turns the stored lateral cortex into a reversed index so the search runs
                        // inward from it.
                        start = (smoothedDiffs.length - 1) - point.x;
                        diffThreshold = calculateCanalDiffThreshold(levels, start, maxMedullaWidth);
                        // Positive threshold: a level rise in slice order, the opposite sign to
                        // the medial medulla search.
                        peak = findNextEdgePosition(smoothedDiffs, POSITION_IN_PEAK.LARGEST, start,
                                maxMedullaWidth, diffThreshold, mPeakThicknessThreshold);
                        p = new FeaturePoint(smoothedDiffs.length - 1 - peak, seed.y);
                        mShaftSlice.setLateralMedulla(p);
                        reverseArrays(smoothedDiffs, levels);
                        break;

                    default:
                        throw new FeatureExtractionException("Unexpected feature id: " + ids[i]);
                }

                // Records the point under its id so featureAlreadyFound skips it on later calls.
                storeFeaturePoint(ids[i], p);
            }

            // Stops after the requested feature and leaves later ones for a later call.
            if (featureID == ids[i]) {
                succeeded = true;
                break;
            }
        }

        return succeeded;
    }

    /**
     * Returns one eighth of the level range over [start, start + maxMedullaWidth), with the end
     * clamped to the array length. For example, levels from 40 to 200 give (200 - 40) / 8 = 20.
     */
    private int calculateCanalDiffThreshold(float[] levels, int start, int maxMedullaWidth) {
        int end = start + maxMedullaWidth;

        if (end > levels.length) {
            end = levels.length;
        }

        float minMedulla = Float.MAX_VALUE;
        float maxBone = Float.MIN_VALUE;

        for (int x = start; x < end; x++) {
            if (levels[x] < minMedulla) {
                minMedulla = levels[x];
            }

            if (levels[x] > maxBone) {
                maxBone = levels[x];
            }
        }

        // Default threshold
        int threshold = mDiffCanalSignificanceThreshold;

        // Scale to the level range unless no levels were inspected
        if (minMedulla != Float.MAX_VALUE && maxBone != Float.MIN_VALUE) {
            // The cast truncates the range before the integer division, so a range of 15.9 gives
            // 15 / 8 = 1.
            threshold = (int)(maxBone - minMedulla) / 8;
        }

        return threshold;
    }

    /**
     * Reverses both arrays in place through temporary copies, so a second call restores the first
     * order. Unequal lengths throw before either array changes.
     */
    private void reverseArrays(float[] smoothedDiffs, float[] levels) throws IllegalArgumentException {
        int len = smoothedDiffs.length;
        if (len != levels.length) {
            throw new IllegalArgumentException("Levels[" + levels.length + "] & Diffs[" + len + "] must be the same length");
        }
        float[] tmpDiffs = new float[len];
        float[] tmpLevels = new float[len];

        System.arraycopy(smoothedDiffs, 0, tmpDiffs, 0, len);
        System.arraycopy(levels, 0, tmpLevels, 0, len);

        int dst = len - 1;

        for (int src = 0; src < len; src++) {
            smoothedDiffs[dst] = tmpDiffs[src];
            levels[dst] = tmpLevels[src];
            dst--;
        }
    }

    // Skips past the first light area and then the following dark area, and returns a position
    // 10 samples before where the dark area ends.
    private int skipArtefact(float[] levels, int start) {
        // Min and max cover the levels from start to the end, not the whole slice.
        float min = Float.MAX_VALUE;
        float max = Float.MIN_VALUE;

        for (int i = start; i < levels.length; i++) {
            if (levels[i] < min) {
                min = levels[i];
            }

            if (levels[i] > max) {
                max = levels[i];
            }
        }

        // For example, levels from 0 to 100 give light 80 and dark 20.
        float light = min + (max - min) * 0.80f;        // Lightest shade (large number)
        float dark = min + (max - min) * 0.20f;         // Darkest shade (low number)

        int safe = start;

        // Advances while samples stay at or above light, and stops at the first darker one.
        for (; safe < levels.length; safe++) {
            if (levels[safe] < light) {
                break;
            }
        }

        // Then advances while samples stay at or below dark.
        for (; safe < levels.length; safe++) {
            if (levels[safe] > dark) {
                break;
            }
        }

        // Backs off 10 samples, with any result below 10 set to 0.
        safe = safe < 10 ? 0 : safe - 10;

        return safe;
    }

    /**
     * Scans from startPosition for the first sample beyond significanceThreshold, meaning above it
     * when the threshold is non-negative and below it when negative. For a thick region, it
     * follows the region for at most maxRegionWidth samples, tracking the extreme value, and stops
     * once the gradient passes half the threshold with the opposite sign. If no thick region is
     * found, it returns startPosition.
     */
    private int findNextEdgePosition(float[] smoothedDiffs, POSITION_IN_PEAK posInPeak, int startPosition,
                                     int maxRegionWidth, int significanceThreshold, int peakWidthThreshold) {
        int peakEdgePosition;
        int foundPosition = startPosition;

        // For the greyscale transition to count it must skip past a 'significant' region (beyond the threshold)
        // See skipThinRegion() for skip details
        if (significanceThreshold >= 0) {
            for (int position = startPosition; position < smoothedDiffs.length; position++) {
                float curr = smoothedDiffs[position];

                if (curr > significanceThreshold) {
                    peakEdgePosition = position;
                    int postSkip = skipThinRegion(smoothedDiffs, position, significanceThreshold, peakWidthThreshold);

                    if (postSkip == REGION_IS_THICK) {
                        float maxDiffValue = smoothedDiffs[position];
                        // Clamps the end of the region walk to the array length.
                        int regionEnd = position + maxRegionWidth > smoothedDiffs.length ? smoothedDiffs.length :
                            position + maxRegionWidth;

                        for (; position < regionEnd; position++) {
                            float check = smoothedDiffs[position];

                            if (check > maxDiffValue) {
                                maxDiffValue = check;
                                peakEdgePosition = position;
                            } else if (check < -(significanceThreshold / 2)) {
                                break;
                            }
                        }

                        foundPosition = peakEdgePosition;
                        break;
                    } else {
                        // Resumes at the index skipThinRegion returned, and the loop increment
                        // moves one past it.
                        position = postSkip;
                    }
                }
            }
        } else {
            for (int position = startPosition; position < smoothedDiffs.length; position++) {
                float curr = smoothedDiffs[position];

                if (curr < significanceThreshold) {
                    peakEdgePosition = position;
                    int postSkip = skipThinRegion(smoothedDiffs, position, significanceThreshold, peakWidthThreshold);

                    if (postSkip == REGION_IS_THICK) {
                        float minDiffValue = smoothedDiffs[position];
                        int regionEnd = position + maxRegionWidth > smoothedDiffs.length ? smoothedDiffs.length :
                            position + maxRegionWidth;

                        for (; position < regionEnd; position++) {
                            float check = smoothedDiffs[position];

                            if (check < minDiffValue) {
                                minDiffValue = check;
                                peakEdgePosition = position;
                            } else if (check > -(significanceThreshold / 2)) {
                                break;
                            }
                        }

                        foundPosition = peakEdgePosition;
                        break;
                    } else {
                        // Same skip as the rising branch; for a threshold of -15 the region walk
                        // stops at values above 7.
                        position = postSkip;
                    }
                }
            }
        }

        // Finding the extremes
        switch (posInPeak) {
            // Walks back from the found position to the first sample that is no longer
            // significant; index 0 is never checked.
            case MEDIAL:
                // Find the edge of the region that is significant
                for (int pos = foundPosition; pos > 0; pos--) {
                    if (significanceThreshold >= 0 && smoothedDiffs[pos] < significanceThreshold
                            || significanceThreshold < 0 && smoothedDiffs[pos] > significanceThreshold) {
                        foundPosition = pos;
                        break;
                    }
                }
                break;

            // Walks forward from the found position to the first sample that is no longer
            // significant.
            case LATERAL:
                // Find the edge of the region that is significant
                for (int pos = foundPosition; pos < smoothedDiffs.length; pos++) {
                    if (significanceThreshold >= 0 && smoothedDiffs[pos] < significanceThreshold
                            || significanceThreshold < 0 && smoothedDiffs[pos] > significanceThreshold) {
                        foundPosition = pos;
                        break;
                    }
                }
                break;

            case LARGEST:
                // Do nothing, the position found is already the largest in the region
                break;

            default:
                throw new FeatureExtractionException("Unexpected POSITION_IN_PEAK: " + posInPeak);
        }

        return foundPosition;
    }

    /**
     * Draws the values inspected during this slice when an edge was being searched for.
     */
    public void drawSavedRow(Graphics2D g2d, DPoint levelGraphOrigin, DPoint diffGraphOrigin,
                             int levelSmoothingWindow, int gradientSmoothingWindow) {
        // At least two samples are needed to draw a line.
        if (mImageSlice != null && mImageSlice.size() > 1) {
            float origXLevel = (float)levelGraphOrigin.x;
            float origXDiff = (float)diffGraphOrigin.x;
            float origYLevel = (float)levelGraphOrigin.y;
            float origYDiff = (float)diffGraphOrigin.y;

            float[] xVals = new float[mImageSlice.size()];
            float[] yVals = new float[mImageSlice.size()];
            float[] positions = mImageSlice.getPositions();
            float[] levels = mImageSlice.getValues();

            FPoint p = new FPoint();
            int initialX = mImageSlice.getSeed().x;

            // Convert the slice data from feature pixels to display pixels and save
            for (int sample = 0; sample < mImageSlice.size(); sample++) {
                // Slice positions are offsets from the seed column, so the seed x is added before
                // converting to display coordinates.
                p.setLocation(positions[sample] + initialX, levels[sample]);
                DPoint d = getGeometry().featPix2D(p);
                xVals[sample] = (float)d.x;
                yVals[sample] = (float)d.y;
            }

            // === Drawing the level bar graph ===
            float[] levelVals = mImageSlice.makeSmoothedLevels(levelSmoothingWindow);

            GeneralPath levelGraph = new GeneralPath();

            // Seed the start
            levelGraph.moveTo(origXLevel + xVals[0], origYLevel - levelVals[0]);

            // Draw the rest
            for (int i = 1; i < xVals.length; i++) {
                // Values are subtracted from the origin y so that larger levels plot higher on
                // screen.
                levelGraph.lineTo(origXLevel + xVals[i], origYLevel - levelVals[i]);
            }

            g2d.setColor(Color.GREEN);
            g2d.draw(levelGraph);

            // === Drawing the gradient bar graph ===
            float[] diffVals = mImageSlice.makeSmoothedDifferences(gradientSmoothingWindow);

            GeneralPath diffGraph = new GeneralPath();

            // Seed the start
            diffGraph.moveTo(origXDiff + xVals[0], origYDiff - diffVals[0]);

            // Draw the rest
            for (int i = 1; i < xVals.length; i++) {
                // Negative gradients plot below the origin line, positive ones above it.
                diffGraph.lineTo(origXDiff + xVals[i], origYDiff - diffVals[i]);
            }

            g2d.setColor(Color.ORANGE);
            g2d.draw(diffGraph);
        }
    }

    /**
     * ShaftSlice is used to hold the current set of outer edges located by the current vertical slice for a shaft.
     * It is used to assist the searching of one property, by requiring one property (such as the lateral cortex)
     * to have information retrieved from another (such as the medial location) to limit its search region.
     */
    private static class ShaftSlice {
        private int mRow;                   // The row all the features are seeded from on this vertical line
        private FeaturePoint mMedialCortex;
        private FeaturePoint mMedialMedulla;
        private FeaturePoint mLateralMedulla;
        private FeaturePoint mLateralCortex;

        public ShaftSlice(int row) {
            mRow = row;
        }

        /**
         * Clears the four points; the row is kept.
         */
        public void dispose() {
            mMedialCortex = null;
            mMedialMedulla = null;
            mLateralMedulla = null;
            mLateralCortex = null;
        }

        public void setMedialCortex(FeaturePoint p) {
            mMedialCortex = p;
        }

        public void setMedialMedulla(FeaturePoint p) {
            mMedialMedulla = p;
        }

        public void setLateralMedulla(FeaturePoint p) {
            mLateralMedulla = p;
        }

        public void setLateralCortex(FeaturePoint p) {
            mLateralCortex = p;
        }

        public FeaturePoint getMedialCortex() {
            return mMedialCortex;
        }

        public FeaturePoint getMedialMedulla() {
            return mMedialMedulla;
        }

        public FeaturePoint getLateralMedulla() {
            return mLateralMedulla;
        }

        public FeaturePoint getLateralCortex() {
            return mLateralCortex;
        }

        /**
         * True only once all four edges have been set.
         */
        public boolean isComplete() {
            return mMedialCortex != null && mMedialMedulla != null && mLateralMedulla != null &&
                mLateralCortex != null;
        }
    }
}
