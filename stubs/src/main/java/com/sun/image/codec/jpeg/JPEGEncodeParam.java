// Stands in for the JDK 6 com.sun.image.codec.jpeg.JPEGEncodeParam (removed from the JDK in 7).
package com.sun.image.codec.jpeg;

/**
 * JPEG encoding settings: the compression quality, 0 (smallest) to 1 (best).
 */
public class JPEGEncodeParam {

    /** ImageIO's JPEG writer default, the same as the old codec's 0.75. */
    static final float DEFAULT_QUALITY = 0.75f;

    private float mQuality = DEFAULT_QUALITY;

    JPEGEncodeParam() {
    }

    /**
     * Sets the quality; forceBaseline (keep quantisation values within 8 bits) is always the case
     * with ImageIO's baseline writer.
     */
    public void setQuality(float quality, boolean forceBaseline) {
        mQuality = quality;
    }

    float getQuality() {
        return mQuality;
    }
}
