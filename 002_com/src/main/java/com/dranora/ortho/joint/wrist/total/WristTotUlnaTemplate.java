/*
 * A total-wrist ulnar template. When built with a view, it creates its handles and places itself
 * at ratio (.5, .43) of the display image area, turned 90 degrees. Wizard positioning does
 * nothing.
 */
package com.dranora.ortho.joint.wrist.total;

import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

public class WristTotUlnaTemplate extends WristTotJointTemplate
{
	public WristTotUlnaTemplate()
	{
	}
	public WristTotUlnaTemplate(TemplatingView view, Prosthesis prosthesis)
	{
		super(view, "Ulnar", prosthesis);
		buildHandlesList();
		URectangle pad = getDrawingModel().getDisplayImageArea();
		positionFigure(pad.getPointFromRatio(.5, .43), Math.toRadians(90));
	}
	
	public void positionFigureFromWizard()
	{
		// NOP
	}
}
