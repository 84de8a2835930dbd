/*
 * Draws the distal-assembly template of the elbow resurfacing prosthesis. On creation it builds
 * its handles, then places itself at ratios 0.5 and 0.45 of the display image area, rotated 90
 * degrees. It rotates about its drag point and ignores wizard placement.
 */
package com.dranora.ortho.joint.elbow.resurface;

import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

public class ElbowRsfDistalTemplate extends ElbowRsfJointTemplate
{
public ElbowRsfDistalTemplate( TemplatingView view, Prosthesis prosthesis )
{
	super( view, "ElbowDistal", prosthesis );

	buildHandlesList();
	//Now apply startup transforms
	URectangle pad = getDrawingModel().getDisplayImageArea();
	positionFigure( pad.getPointFromRatio( 0.5, 0.45 ), Math.toRadians( 90.0 ) );
}

/**
 * This empty constructor is required to correctly restore subclass.
 */
public ElbowRsfDistalTemplate()
{}

@Override
public void positionFigureFromWizard()
{}

@Override
protected UDimension getRotationPointVector()
{
	return ( getDragPointVector() );
}

}
