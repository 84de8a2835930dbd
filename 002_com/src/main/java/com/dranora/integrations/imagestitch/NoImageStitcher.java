package com.dranora.integrations.imagestitch;

import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.XRay;

/**
 * The object for when image stitching is not allocated.
 */
class NoImageStitcher implements ImageStitcher
{
    /**
     * Constructs nothing!
     */
    public NoImageStitcher()
    {
    }

    /**
     * @see com.dranora.integrations.imagestitch.ImageStitcher#isInstalled()
     */
    public boolean isInstalled()
    {
        // Always false, so callers that check this never reach doStitch.
        return false;
    }

    /**
     * @see com.dranora.integrations.imagestitch.ImageStitcher#doStitch(Series, XRay[])
     */
    public void doStitch(Series series, XRay[] images) throws ImageStitcherException
    {
        // This is unchecked, not an ImageStitcherException, so a caller catching only the declared
        // exception will not catch it.
        throw new UnsupportedOperationException("Not supported.");
    }
}
