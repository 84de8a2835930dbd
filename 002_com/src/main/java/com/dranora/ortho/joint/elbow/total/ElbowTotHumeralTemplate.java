/*
 * Humeral template for a total elbow, placed once at build time at the ratio point 0.5, 0.6 of the
 * display image area and turned 90 degrees; the wizard placement hook is empty, so that spot
 * stays.
 */
package com.dranora.ortho.joint.elbow.total;

import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

public class ElbowTotHumeralTemplate extends ElbowTotJointTemplate {
	public ElbowTotHumeralTemplate(TemplatingView view, Prosthesis prosthesis) {
		super(view, "Humeral", prosthesis);
		buildHandlesList();
		// position the figure 
		URectangle pad = getDrawingModel().getDisplayImageArea();
		positionFigure(pad.getPointFromRatio(0.5, 0.6), Math.toRadians(90.));
	}
	
	public ElbowTotHumeralTemplate() { super(); }
	
	public void positionFigureFromWizard() { } // don't do anything
} // class
