/*
 * A construction line is a Parallels tool built from two end points with the feature manager's end
 * bar length. It is created from two placed points and archived under its own key, while its
 * geometry and drawing come from Parallels.
 */
package com.dranora.ortho.overlay;

import com.dranora.display.api.DrawingModel;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.incremental.FixedIncrementalCreationManager;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;

public class ConstructionLine extends Parallels {

	public ConstructionLine(DrawingModel model, DPoint start, DPoint end) {
		super(model, start, end, OVFeatureManager.getEndBarLength());
	}

    public ConstructionLine(DrawingModel model, UPoint start, UPoint end) {
        super(model, start, end, OVFeatureManager.getEndBarLength());
    }
	
	public ConstructionLine() {
	    super();
	}

	/**
	 * Creation ends after two placed points.
	 */
	protected IncrementalCreationManager createCreationManager() {
		return new FixedIncrementalCreationManager(this, 2);
	}

	protected int getArchiveKey() {
		return TOOL_CONSTRUCTION_LINE_ARC;
	}
}
