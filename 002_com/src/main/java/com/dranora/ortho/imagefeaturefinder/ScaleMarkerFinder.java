/*
 * Searches once, at construction, for the ring edge around a seed point given in user units, and
 * keeps the extractor so the edge it found can be read afterwards. The constructor calls
 * findSurroundingEdge. That method rejects seeds on or outside the image's aspect-ratio bounds,
 * builds a square search window around the seed clipped to those bounds, and passes the window
 * with a fixed threshold to a ClosedFeatureExtractor. The accessors and drawDiagnostics read from
 * that extractor, and dispose releases it and clears the reference.
 */
package com.dranora.ortho.imagefeaturefinder;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.image.featurefinder.ClosedFeatureExtractor;
import com.dranora.image.featurefinder.FPoint;
import com.dranora.image.featurefinder.FeatureExtractionException;
import com.dranora.image.featurefinder.FeatureExtractionGeometry;
import com.dranora.image.featurefinder.FeaturePoint;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.util.DebugUtils;

import java.awt.Graphics2D;

/**
 * ScaleMarkerFinder finds the edge that surrounds a circular scale marker.
 */
public class ScaleMarkerFinder implements MTLDisposable {
    /**
     * Result of the search made in the constructor; it never changes afterwards.
     */
    private final boolean mFoundEdge;
    private static final int THRESHOLD = 70;
    /**
     * Smallest window side in user units; the window uses this or the pixel limit converted to
     * user units, whichever is larger.
     */
    private static final double MAX_SEARCH_SIZE_U = 0.3;
    /**
     * Created only when the seed lies inside the image, so it stays null otherwise; dispose sets
     * it back to null.
     */
    private ClosedFeatureExtractor mExtractor;
    /**
     * Window side in display pixels, converted to user units by Scaling.pixToUsr.
     */
    private static final double MAX_SEARCH_SIZE_D = 300;

    public ScaleMarkerFinder(DrawingModel model, UPoint initialCenter) {
        mFoundEdge = findSurroundingEdge(model, initialCenter);
    }

    public boolean foundMarker() {
        return mFoundEdge;
    }

    /**
     * Reads the count from the extractor, so it needs a seed that was inside the image and an
     * extractor not yet disposed.
     */
    public int getNumPoints() {
        return mExtractor.getPointCount(ClosedFeatureExtractor.FEATURE_ID.RING_EDGE);
    }

    public FeaturePoint getFeature() {
        return mExtractor.getFeatureRoot(ClosedFeatureExtractor.FEATURE_ID.RING_EDGE);
    }

    public UPoint featurePix2UPoint(FPoint featPix) {
        FeatureExtractionGeometry geom = mExtractor.getGeometry();
        return geom.featPix2U(featPix);
    }

    public void drawDiagnostics(Graphics2D g2d, DRectangle displayRect) {
        if (mExtractor != null) {
            // Diagnostics are drawn only while the quick scale detection debug signature is
            // active.
            if (DebugUtils.isSignatureActive(DranoRaDebugControl.QUICK_SCALE_DETECTION)) {
                mExtractor.drawDiagnostics(g2d, displayRect);
            }
        }
    }

    private boolean findSurroundingEdge(DrawingModel model, UPoint seed) {
        Scaling scalingModel = model.getScaling();

        double aspectRatioX = scalingModel.getAspectRatioX();
        double aspectRatioY = scalingModel.getAspectRatioY();

        double hitX = seed.getX();
        double hitY = seed.getY();

        boolean foundFeature = true;

        // A seed on or beyond any edge of the 0..aspect-ratio range fails at once, and no
        // extractor is made.
        if (hitX <= 0 || hitX >= aspectRatioX || hitY <= 0 || hitY >= aspectRatioY) {
            foundFeature = false;
        }

        if (foundFeature) {
            double maxPixelsU = scalingModel.pixToUsr(MAX_SEARCH_SIZE_D);
            // For example, if 300 pixels map to 0.5 user units, the side is max(0.3, 0.5) = 0.5
            // and the half-spread is 0.25.
            double halfMaxSpreadU = Math.max(MAX_SEARCH_SIZE_U, maxPixelsU) / 2;

            // Top is the larger y; each of the four sides is then clamped to the image separately.
            double top = hitY + halfMaxSpreadU;
            double bottom = hitY - halfMaxSpreadU;
            double left = hitX - halfMaxSpreadU;
            double right = hitX + halfMaxSpreadU;

            if (top > aspectRatioY) {
                top = aspectRatioY;
            }

            if (bottom < 0) {
                bottom = 0;
            }

            if (right > aspectRatioX) {
                right = aspectRatioX;
            }

            if (left < 0) {
                left = 0;
            }

            // Built from the clipped left/bottom corner and the clipped extents, so a window near
            // an edge comes out smaller than the full spread.
            URectangle areaOfInterest = new URectangle(left, bottom, right - left, top - bottom);

            mExtractor = new ClosedFeatureExtractor(model, areaOfInterest, THRESHOLD);

            try {
                // An extraction exception counts as not found instead of escaping from the
                // constructor.
                foundFeature = mExtractor.extractFeature(ClosedFeatureExtractor.FEATURE_ID.RING_EDGE, seed);
            } catch (FeatureExtractionException ex) {
                foundFeature = false;
            }
        }


        return foundFeature;
    }

    @Override
    public void dispose() {
        // The guard lets dispose run when no extractor was made, or a second time.
        if (mExtractor != null) {
            mExtractor.dispose();
            mExtractor = null;
        }
    }
}
