/*
 * Distal toe template: built with the "ToeDistal" assembly, it gets its handles and is placed at
 * ratio (.5, .6) of the display image area, turned -90 degrees.
 */
package com.dranora.ortho.joint.toe.total;

import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

public class ToeTotDistalTemplate extends ToeTotTemplate
{
	//===================================================================
	// Public Methods
	//~~~~~~~~~~~~~~~
	public ToeTotDistalTemplate(TemplatingView view, Prosthesis prosthesis)
	{
		super(view, "ToeDistal", prosthesis);
		buildHandlesList();

		URectangle pad = getDrawingModel().getDisplayImageArea();
		positionFigure(pad.getPointFromRatio(.5, .6),
			 Math.toRadians(-90));
	}

	public ToeTotDistalTemplate()
	{
	}
	
	public void positionFigureFromWizard()
	{
	}
}
