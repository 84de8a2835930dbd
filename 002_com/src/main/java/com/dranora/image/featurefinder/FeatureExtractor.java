package com.dranora.image.featurefinder;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.geometry.UPoint;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Collection;

/**
 * This is the public face to an object that extracts features from an image.
 */
public interface FeatureExtractor extends MTLDisposable {
    /**
     * This forces an extraction of a feature.
     *
     * @param featureID the feature who's position we need
     * @param location  the location to start the extraction
     * @return true if the feature was found.
     * @throws FeatureExtractionException if there was a problem analysing
     *                                    the image to find the feature.
     */
    boolean extractFeature(ExtractedFeatureID featureID,
            UPoint location) throws FeatureExtractionException;

    /**
     * This returns a collection of features that are available as features.
     *
     * @return a collection of features that are/can be extracted.
     */
    Collection<ExtractedFeatureID> getExtractedFeatureIDs();

    /**
     * This returns the root point for  given feature in pixels.
     *
     * @param featureID the feature we need a root for
     */
    FeaturePoint getFeatureRoot(ExtractedFeatureID featureID)
            throws FeatureExtractionException;

    /**
     * This returns the enhanced image associated with the original image.
     *
     * @return the enhanced image that we are using to extract the features
     *         from.
     */
    BufferedImage getEnhancedImage();

    /**
     * This returns the geometry object that manages the transitions between
     * pixel space and user space.
     */
    public FeatureExtractionGeometry getGeometry();

    /**
     * This allows us to produce diagnostic information about the extractor.
     * <p/>
     * If no diagnostics can be drawn then this method should do nothing.
     *
     * @param g2d         the graphics to draw with
     * @param displayRect the display area, in image coordinates.
     */
    public void drawDiagnostics(Graphics2D g2d, DRectangle displayRect);
}
