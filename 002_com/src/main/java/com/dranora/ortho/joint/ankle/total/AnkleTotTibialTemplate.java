package com.dranora.ortho.joint.ankle.total;

import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

/**
 * The tibial part of a total ankle. Unlike the talar part, it starts off the centre of the display
 * image area.
 */
public class AnkleTotTibialTemplate
       extends AnkleTotJointTemplate
{

/****************************************************
* The normal constructor.
****************************************************/
public AnkleTotTibialTemplate
	   (TemplatingView templatingView,
		Prosthesis     prosthesis)
{
	// Go build the prothesis part.
	
    super(templatingView, "Tibial", prosthesis);
    
    buildHandlesList();
    
	// Position the part near the middle of the drawing pad.

	URectangle pad = getDrawingModel().getDisplayImageArea();
	// A ratio of 0.6 instead of the centre's 0.5 moves the part off centre on the second axis. It
	// is turned 90 degrees, the same as the talar part.
	positionFigure(pad.getPointFromRatio(0.5, 0.6),
					Math.toRadians(90));
}

/****************************************************
* Constructor called when restoring from an archive.
****************************************************/
public AnkleTotTibialTemplate()
{
}

/****************************************************
* Position the figure from the wizard settings.
* This part does no positioning here.
****************************************************/
public void positionFigureFromWizard()
{
}

} // End of AnkleTotTibialTemplate Class
