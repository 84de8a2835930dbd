/*
 * Joint toe template: built with the "ToeJoint" assembly, it gets its handles and is centred on
 * the display image area, turned 90 degrees; positionFigureFromWizard leaves it where it is.
 */
package com.dranora.ortho.joint.toe.total;

import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

public class ToeTotJointTemplate extends ToeTotTemplate
{
	//===================================================================
	// Public Methods
	//~~~~~~~~~~~~~~~
	public ToeTotJointTemplate(TemplatingView view, Prosthesis prosthesis)
	{
		super(view, "ToeJoint", prosthesis);
		buildHandlesList();

		// Position in center of image
		URectangle pad = getDrawingModel().getDisplayImageArea();
		positionFigure(pad.getCenter(), Math.toRadians(90));
	}

	public ToeTotJointTemplate()
	{
	}
	
	public void positionFigureFromWizard()
	{
	}
}
