package com.dranora.ortho.series;

/**
 * Selection of the orientation of an image.
 */
public interface ImageOrientationSelection {
    /**
     * Returns horizontal flip.
     */
    public boolean getHorizontalFlip();

    /**
     * Returns vertical flip.
     */
    public boolean getVerticalFlip();

    /**
     * Returns whether the image is rotated 90 degrees anticlockwise.
     */
    public boolean getAnticlockwise90();

}
