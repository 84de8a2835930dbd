package com.dranora.image.featurefinder;

import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.geometry.RegressionException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.imagefeaturefinder.VerticalShaftExtractor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.util.Iterator;
import java.util.List;

import javax.media.jai.BorderExtender;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.PlanarImage;

/**
 * This class defines the basics that are needed by an object to extract
 * features that run vertically from the top of the image to the bottom of
 * the image.
 */
public abstract class VerticalFeatureExtractor extends AbstractFeatureExtractor {
    /**
     * This is returned by skipThinRegion when no end to a thin region is
     * found within the region width threshold.
     */
    protected int REGION_IS_THICK = -1;

    /**
     * This is the threshold level used when detecting the exterior
     * (i.e. background) of the object being extracted.
     */
    private final int mExteriorEdgeThreshold;

    /**
     * This is the amount of blur to apply to the image.  A value of zero
     * means no blurring.
     */
    private final int mBlurSize;

    /**
     * This creates a new feature extractor.
     *
     * @param model                the drawing model from which we grab images.
     * @param rectangleOfInterest  the rectangle area in which we should search
     *                             for the feature.
     * @param exteriorEdgeThreshold this is the threshold level to use when we
     *                             are detecting the exterior (i.e. background)
     *                             of the object being extracted.
     * @param blurSize             this is the size of the blur applied to the
     *                             image.  Bigger equals more blurring.
     * @param direction            the scan direction.
     */
    public VerticalFeatureExtractor(DrawingModel model,
        URectangle rectangleOfInterest, int exteriorEdgeThreshold,
        int blurSize, ScanDirection direction) {
        super(model, rectangleOfInterest, direction);
        mExteriorEdgeThreshold = exteriorEdgeThreshold;
        mBlurSize = blurSize;
    }

    /**
     * This filters the image to something suitable for vertical edge detection.
     */
    @Override
    protected PlanarImage makeFilteredImage(PlanarImage src, ScanDirection direction) {
        PlanarImage outImg;
        // Negative blur sizes are rejected, and zero returns the source image itself.
        if (mBlurSize>0) {
            outImg = blurImage(src, mBlurSize);
        } else if (mBlurSize==0) {
            outImg = src;
        } else {
            throw new IllegalArgumentException
                ("blursize must be positive but was "+mBlurSize);
        }
        return outImg;
    }

    public UPoint getFeatureEdgePoint(ExtractedFeatureID featureID,
        int pointNum) throws FeatureExtractionException {
        // This follows pointNum next links from the root. A pointNum of 0 or less gives the root,
        // and a chain that is too short gives null.
        FeaturePoint p = getFeatureRoot(featureID);
        if (p!=null) {
            for (int i = 0; i<pointNum; i++) {
                p = p.getNext();
                if (p==null) {
                    break;
                }
            }
        }
        if (p==null) {
            return null;
        } else return getGeometry().featPix2U(p.getPosition());
    }

    /**
     * This scans the differences from a start point, accumulating them until
     * the accumulated level crosses zero against the sign of the threshold.
     *
     * @param smoothedDiffs           the set of differences to search.
     * @param regionStart             the start point at which we wish to start looking.
     * @param significanceThreshold   the threshold whose sign gives the
     *                                direction of the transition.
     * @param regionWidthThreshold    the maximum width of a region that is
     *                                considered thin.
     * @return the index where the thin region ends, or REGION_IS_THICK.
     */
    protected int skipThinRegion(float[] smoothedDiffs, int regionStart,
        int significanceThreshold, int regionWidthThreshold) {
        int thinRegionEnd = REGION_IS_THICK;
        // The scan covers at most regionWidthThreshold entries and stops at the array end; a start
        // at or past the end returns REGION_IS_THICK.
        int scanEnd = regionStart+regionWidthThreshold;
        if (scanEnd>smoothedDiffs.length) {
            scanEnd = smoothedDiffs.length;
        }
        float level = 0;

        for (int i = regionStart; i<scanEnd; i++) {
            level += smoothedDiffs[i];

            // Only the threshold's sign matters, with zero counting as positive, and a level of
            // exactly zero does not end the region. E.g. diffs 3, -1, -4 from index 0 with a
            // positive threshold give levels 3, 2, -2 and return 2.
            if ((significanceThreshold>=0&&level<0) ||
                (significanceThreshold<0&&level>0)) {
                // The accumulated level has crossed back over zero, so
                // the thin region ends here.
                thinRegionEnd = i;
                break;
            }
        }
        return thinRegionEnd;
    }

    protected int getThreshold() {
        return mExteriorEdgeThreshold;
    }

    /**
     * This method applies a vertical box blur to the image.
     *
     * @param blurSize the size of the blur to apply.
     */
    private PlanarImage blurImage(RenderedImage src, int blurSize) {
        BorderExtender ext = BorderExtender.createInstance(BorderExtender.BORDER_COPY);
        ParameterBlock extendPb = new ParameterBlock();
        extendPb.addSource(src);
        // Padding is added only above and below, blurSize rows each, so the vertical kernel has
        // rows to read at the top and bottom edges.
        extendPb.add(0);
        extendPb.add(0);
        extendPb.add(blurSize);
        extendPb.add(blurSize);
        extendPb.add(ext);
        extendPb.add(null);
        RenderedImage extended = JAI.create("border", extendPb);
        // The kernel is a single column of 2*blurSize+1 equal weights; blurSize 2 gives five taps
        // of 0.2.
        int kernelSize = blurSize+blurSize+1;
        float kernelVal = 1F/kernelSize;
        float[] matrix = new float[kernelSize];
        for (int i = 0; i<kernelSize; i++) {
            matrix[i] = kernelVal;
        }
        KernelJAI blurKernel = new KernelJAI(1, kernelSize, matrix);
        return JAI.create("convolve", extended, blurKernel);
    }

    /**
     * This evaluates a linear regression through the edge points of the
     * slices, optionally removing outliers before accepting the fit.
     */
    public static ULine findBestFit(List<VerticalShaftExtractor> analysedSlices,
        VerticalShaftExtractor.SHAFT_FEATURE_ID edgeID, double outlierThreshold, boolean eliminateOutliers)
        throws FeatureExtractionException {
        ULine bestFit = null;
        // points stays index-aligned with analysedSlices so that an outlier's index can clear the
        // matching slice. Null slices give null points.
        UPoint[] points = new UPoint[analysedSlices.size()];
        int count = 0;
        for (VerticalShaftExtractor verticalShaftExtractor : analysedSlices) {
            if (verticalShaftExtractor!=null) {
                points[count] = verticalShaftExtractor.getFeatureEdgePoint(edgeID, 0);
            } else {
                points[count] = null;
            }
            count++;
        }
        try {
            if (outlierThreshold!=0) {
                // At most max(n-4, n/2) points may be removed: 10 points allow 6 attempts and 6
                // points allow 3. If every attempt removes a point, no fit is returned.
                int stat = points.length-4;
                int frac = points.length/2;
                int maxToleratedOutliers = (frac>stat) ? frac : stat;
                for (int outlierCount = 0; outlierCount<maxToleratedOutliers; outlierCount++) {
                    bestFit = removeAnOutlier(points, outlierThreshold,
                        eliminateOutliers ? analysedSlices : null);
                    if (bestFit!=null) {
                        break;
                    }
                }
                // Null slices are removed only after all index-based clearing, since removal
                // shifts later indices. The list must support set and remove.
                Iterator<VerticalShaftExtractor> i = analysedSlices.iterator();
                while (i.hasNext()) {
                    if (i.next()==null) {
                        i.remove();
                    }
                }
            } else {
                // A zero threshold fits all points at once, with no outlier removal.
                bestFit = new ULine();
                bestFit.setRegressionLine(points);
            }
        } catch (RegressionException regrEx) {
            // A failed regression yields null rather than an exception.
            bestFit = null;
        }
        return bestFit;
    }

    /**
     * At most one point is removed per call, and null is returned whenever one was, so the caller
     * retries. A line is returned only when every remaining point lies within outlierThreshold of
     * it. With a null list only the points array changes.
     */
    private static ULine removeAnOutlier(UPoint[] points, double outlierThreshold,
        List<VerticalShaftExtractor> analysedSlices) {
        ULine bestFit;
        // A point far from all its neighbours is dropped before fitting, so it cannot pull the
        // line towards itself.
        int seriousN = findSeriousOutlier(points);
        if (seriousN>=0) {
            bestFit = null;
            points[seriousN] = null;
            if (analysedSlices!=null) {
                analysedSlices.set(seriousN, null);
            }
        } else {
            bestFit = new ULine();
            bestFit.setRegressionLine(points);
            double d;
            double largestDistance = 0;
            int largestDistanceN = -1;
            for (int i = 0; i<points.length; i++) {
                if (points[i]!=null) {
                    d = bestFit.distance(points[i]);
                    if (d>largestDistance) {
                        largestDistance = d;
                        largestDistanceN = i;
                    }
                }
            }
            if (largestDistance>outlierThreshold) {
                bestFit = null;
                points[largestDistanceN] = null;
                if (analysedSlices!=null) {
                    analysedSlices.set(largestDistanceN, null);
                }
            }
        }
        return bestFit;
    }

    /**
     * This returns the point whose nearest neighbour is farthest away, or -1 when that gap is
     * under 1.5 times the mean of the other points' gaps. E.g. gaps 10, 10, 10 and 40 give a mean
     * of 10, so 40 marks an outlier. Ties keep the first index.
     */
    private static int findSeriousOutlier(UPoint[] points) {
        int worstN = -1;
        double maxClosestDist = 0;
        int validPointCount = 0;
        double sum = 0;
        for (int chekN = 0; chekN<points.length; chekN++) {
            if (points[chekN]!=null) {
                double closestForThisPair = Double.MAX_VALUE;
                int closestN = -1;
                for (int otherN = 0; otherN<points.length; otherN++) {
                    if (otherN!=chekN && points[otherN]!=null) {
                        double dist = points[chekN].distance(points[otherN]);
                        if (dist<closestForThisPair) {
                            closestForThisPair = dist;
                            closestN = otherN;
                        }
                    }
                }
                // Points with no other non-null point are not counted.
                if (closestN>=0) {
                    validPointCount++;
                    sum += closestForThisPair;
                    if (closestForThisPair>maxClosestDist) {
                        maxClosestDist = closestForThisPair;
                        worstN = chekN;
                    }
                }
            }
        }

        // Now i know the maximum spacing between a pair of points
        // at this stage I need to see how this is related to the
        // average spacing between all points (use the distance to
        // the closest neighbour).  If the max spacing is more than
        // 50% bigger then I will call the outlier a significant one.
        double meanDistance = (sum-maxClosestDist)/(validPointCount-1);
        if (maxClosestDist<meanDistance*1.5) {
            worstN = -1;
        }
        return worstN;
    }

    /**
     * This draws a small red dot on the first edge point of each
     * extracted feature.
     *
     * @param g2d         the graphics to draw with
     * @param displayRect the display area, in image coordinates.
     */
    @Override
    public void drawDiagnostics(Graphics2D g2d, DRectangle displayRect) {
        super.drawDiagnostics(g2d, displayRect);
        Scaling scaling = getDrawingModel().getScaling();
        Color saved = g2d.getColor();
        g2d.setColor(Color.RED);
        // Features whose extraction fails are skipped, and the caller's colour is restored
        // afterwards.
        for (ExtractedFeatureID featureID : getExtractedFeatureIDs()) {
            try {
                UPoint edgeU = getFeatureEdgePoint(featureID, 0);
                DPoint edgeD = scaling.transform(edgeU);
                g2d.fillOval
                    ((int) (edgeD.x-0.5), (int) (edgeD.y-0.5), 3, 3);
            } catch (FeatureExtractionException ex) {
            }
        }
        g2d.setColor(saved);
    }
}
