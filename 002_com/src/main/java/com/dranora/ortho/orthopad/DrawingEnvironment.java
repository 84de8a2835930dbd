/*
 * Declares the accessors drawing code uses for scaling and image bounds; ImageDrawPad answers them
 * by delegating to its DrawingModel.
 */
package com.dranora.ortho.orthopad;

import com.dranora.display.api.Scaling;
import com.dranora.ortho.geometry.URectangle;

/**
 * An interface for environment data.
 *
 */
public interface DrawingEnvironment {

    /**
     * ImageDrawPad returns a new ScalingModel wrapping getScaling() on each call.
     */
    public ScalingModel getScalingModel();
    public URectangle getDisplayImageArea();
    public Scaling getScaling();
}
