package com.dranora.ortho.orthopad;

import com.dranora.display.api.Scaling;

/**
 * A utility class to represent scaling for non-GUI applications.
 *
 */
public class ScalingModel {
    
    /**
     * All conversions delegate to this instance; nothing is cached here.
     */
    private Scaling mScaling;
    
    /**
     * Create a ScalingModel from another scaling
     * @param scaling reference scaling
     */
    public ScalingModel(Scaling scaling) {
        mScaling = scaling;
    }
    
    /**
     * Convert millimeters to user units
     * @param mmLen length in millimeters
     * @return lenght in user units
     */
    public double mmToUsr(double mmLen) {
        // A null scaling passed to the constructor throws NullPointerException here.
        return mScaling.mmToUsr(mmLen); 
    }
}
