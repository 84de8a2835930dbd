/*
 * Abstract base shared by the arthrodesis procedures, passing the name, display text, tooltip and
 * both image paths unchanged to FractureNailProcedure.
 */
package com.dranora.ortho.activity.fracture.nail.arthodesis;

import com.dranora.ortho.activity.fracture.nail.FractureNailProcedure;

public abstract class FractureArthrodesisProcedure extends FractureNailProcedure {
	protected FractureArthrodesisProcedure(String name, String displayName, String toolTip,
			String leftImagePath, String rightImagePath) {
    	super(name, displayName, toolTip, leftImagePath, rightImagePath);
    }
}
