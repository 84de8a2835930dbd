package com.dranora.ortho.joint.ankle.total;

import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

/**
 * The talar part of a total ankle. It starts at the centre of the display image area and rotates
 * about its drag point.
 */
public class AnkleTotTalarTemplate
       extends AnkleTotJointTemplate
{

/****************************************************
* The normal constructor. 
****************************************************/
public AnkleTotTalarTemplate
	   (TemplatingView templatingView,
		Prosthesis     prosthesis)
{
	// Go build the prothesis part.
	
    super(templatingView, "Talar", prosthesis);
    
    // Handles are built after the superclass has built the part and before the first
    // positionFigure call.
    buildHandlesList();
    
	// Position the part at the middle of the drawing pad.

	URectangle pad = getDrawingModel().getDisplayImageArea();
	// The 90 degree turn is passed in radians, about 1.5708.
	positionFigure(pad.getCenter(), Math.toRadians(90));
}

/****************************************************
* Constructor called when restoring from an archive.
****************************************************/
public AnkleTotTalarTemplate()
{
}

/****************************************************
* Position the figure from the wizard settings.
* This part does no positioning here.
****************************************************/
public void positionFigureFromWizard()
{
}

/**************************************************************************
* Get a representative point for rotating the figure around.
*
* @return The relative PEL point that is used as a point that is representative
*         of the center of rotation.
**************************************************************************/
protected UDimension getRotationPointVector()
{
	// The talar is rotated around its drag point.

	return getDragPointVector();
}

} // End of AnkleTotTalarTemplate Class
