package com.dranora.integrations.imagestitch;

import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.XRay;

/**
 * Interface for image stitching.
 */
public interface ImageStitcher
{
    /**
     * Whether the external image stitching application is installed.
     * 
     * @return <code>true</code> if the image stitching application is installed
     *         otherwise <code>false</code>.
     * 
     */
    boolean isInstalled();

    /**
     * Performs the image stitching to the current series to create a stitched composite image.
     * 
     * @param series The series to stitch.
     * @param images The images to stitch.
     * 
     * @throws ImageStitcherException Thrown if there was a serious problem when trying to stitch.
     */
    void doStitch(Series series, XRay[] images) throws ImageStitcherException;
}
