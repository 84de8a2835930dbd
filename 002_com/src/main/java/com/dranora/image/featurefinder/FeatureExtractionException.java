package com.dranora.image.featurefinder;

import java.awt.geom.NoninvertibleTransformException;

/**
 * Thrown when a feature extractor cannot analyse an image, for example because the region of interest
 * does not overlap the image or the image geometry cannot be inverted.
 */
public class FeatureExtractionException extends RuntimeException {

    /**
     * @param message the reason the extraction failed.
     */
    public FeatureExtractionException(String message) {
        super(message);
    }

    /**
     * @param message the reason the extraction failed.
     * @param cause the transform failure that made the extraction geometry unusable.
     */
    public FeatureExtractionException(String message, NoninvertibleTransformException cause) {
        super(message, cause);
    }
}
