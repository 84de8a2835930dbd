package com.dranora.ortho.imagefeaturefinder;

/**
 * ShaftDimensionLimits holds the cortex and medulla width limits of a bone shaft, in centimetres.
 */
public class ShaftDimensionLimits {
    public final double MIN_CORTEX_WIDTH_CM;
    public final double MAX_CORTEX_WIDTH_CM;
    public final double MIN_MEDULLA_WIDTH_CM;
    public final double MAX_MEDULLA_WIDTH_CM;

    /**
     * The limits are stored unchanged, in centimetres; the extractor converts them to feature
     * pixels.
     */
    public ShaftDimensionLimits(double minCortexWidthCm, double maxCortexWidthCm,
                                double minMedullaWidthCm, double maxMedullaWidthCm) {
        MIN_CORTEX_WIDTH_CM = minCortexWidthCm;
        MAX_CORTEX_WIDTH_CM = maxCortexWidthCm;
        MIN_MEDULLA_WIDTH_CM = minMedullaWidthCm;
        MAX_MEDULLA_WIDTH_CM = maxMedullaWidthCm;
    }
}
