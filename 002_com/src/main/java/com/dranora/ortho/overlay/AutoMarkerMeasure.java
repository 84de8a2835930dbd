/*
 * A circle-diameter measure placed with a single click, which hands diagnostic drawing to the
 * QuickScaleMeasure given at construction. The finder is transient, so after a restore through the
 * no-arg constructor it is null and drawDiagnostics draws nothing.
 */
package com.dranora.ortho.overlay;

import com.dranora.display.api.DrawingModel;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.overlay.incremental.SingleClickCreationManager;

import java.awt.Graphics;

public class AutoMarkerMeasure extends CircleDiameterMeasure {
    private transient QuickScaleMeasure mFinder;
    
    public AutoMarkerMeasure(DrawingModel canvas, UPoint pos1, UPoint pos2, String tooltipText, QuickScaleMeasure finder) {
        super(canvas, pos1, pos2, tooltipText, false);
        mFinder = finder;
    }
    
    public AutoMarkerMeasure() {}
    
    /**
     * Runs the figure's actions and always reports success.
     */
    public boolean executeAction() {
        mFigure.doActions();
        return true;
    }
    
    public void drawDiagnostics(Graphics diagnostic2D) {
        if (mFinder != null) {
            mFinder.drawDiagnostics(diagnostic2D);
        }
    }

    @Override
	protected IncrementalCreationManager createCreationManager() {
		return new SingleClickCreationManager();
	}
}
