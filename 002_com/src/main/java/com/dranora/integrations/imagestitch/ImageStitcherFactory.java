package com.dranora.integrations.imagestitch;

import com.dranora.integrations.imagestitch.iqstitch.IQStitchImageStitcher;
import com.dranora.ortho.preferences.OVPreferences;

/**
 * Factory to create the appropriate object that allows user to stitch images.
 * 
 */
public class ImageStitcherFactory
{
    /**
     * Cache the stitcher instance.
     * 
     */
    private static ImageStitcher mStitcher;

    /**
     * Can't create one!
     */
    private ImageStitcherFactory()
    {
    }

    /**
     * Returns the instance currently permitted.
     * 
     * @return The stitcher object created used for real stitching or
     *         a bogus implementation for no stitching.
     * 
     */
    public static ImageStitcher getInstance()
    {
        // The choice is made once per run; a later change to the permission preference does not
        // switch the cached implementation.
        if (mStitcher == null)
        {
            // Stitching permitted?
            if (OVPreferences.isImageStitchPermitted())
            {
                mStitcher = new IQStitchImageStitcher();
            }
            else
            {
                // Used when stitching is not permitted, so callers always get a non-null stitcher.
                mStitcher = new NoImageStitcher();
            }
        }

        return mStitcher;
    }
}
