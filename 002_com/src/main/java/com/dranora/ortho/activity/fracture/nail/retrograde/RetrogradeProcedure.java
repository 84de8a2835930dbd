/*
 * Abstract base for the retrograde nails. It extends FractureProcedure directly rather than
 * FractureNailProcedure and forwards all five constructor arguments unchanged.
 */
package com.dranora.ortho.activity.fracture.nail.retrograde;

import com.dranora.ortho.activity.fracture.FractureProcedure;

public abstract class RetrogradeProcedure extends FractureProcedure {
	protected RetrogradeProcedure(String name, String displayName, String toolTip,
			String leftImagePath, String rightImagePath) {
    	super(name, displayName, toolTip, leftImagePath, rightImagePath);
    }

}
