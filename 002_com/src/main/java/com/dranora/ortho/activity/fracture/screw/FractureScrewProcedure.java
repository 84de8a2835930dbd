/*
 * Abstract base for screw fracture procedures that forwards its five constructor strings to
 * FractureProcedure unchanged.
 */
package com.dranora.ortho.activity.fracture.screw;

import com.dranora.ortho.activity.fracture.FractureProcedure;

public abstract class FractureScrewProcedure extends FractureProcedure {

    protected FractureScrewProcedure(String archiveName, String nameKey, String tooltipKey,
            String imageLeftKey, String imageRightKey) {
        super(archiveName, nameKey, tooltipKey, imageLeftKey, imageRightKey);
    }
}
