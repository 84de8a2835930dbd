package com.dranora.ortho.joint.wrist.total;

import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

/******************************************************************************
* The WristTotCarpalTemplate class represents the shape and configuration of the
* wrist carpal piece.
******************************************************************************/

public class WristTotCarpalTemplate extends WristTotJointTemplate
{

	/**************************************************************************
		Constructor
	**************************************************************************/
	
 	public WristTotCarpalTemplate(TemplatingView view,Prosthesis prosthesis)
 /**********************************************************
 	Constructor for initializing a WristTotCarpalTemplate
 	centred in the display image area.
 **********************************************************/
 	{
 		// The figure starts at the centre of the display image area, turned 90 degrees;
 		// Math.toRadians converts because positionFigure takes radians.
 		super(view,"Carpal",prosthesis);
 		buildHandlesList();
 		URectangle pad = getDrawingModel().getDisplayImageArea();
		positionFigure(pad.getCenter(),Math.toRadians(90.0));
 	}

    /**
     * This skips handle building and positioning, so an instance made here has no handles and no
     * position.
     */
    public WristTotCarpalTemplate()
    /**********************************
    	Reduced-functionality constructor.
    **********************************/
    {
    }	
	
	
	/**************************************************************************
		Handle Construction
	**************************************************************************/
	
	public void positionFigureFromWizard()
	/**************************************************************
		We override this method but don't do anything here.
	**************************************************************/
	{
	}
	
	protected UDimension getDragPointVector()
	/******************************************
		We override this method to make
		this figure immobile.
	******************************************/
	{
		// A new UDimension is returned on every call, so no caller shares or alters one held by
		// the template.
		return new UDimension();
	}
	
	protected UDimension getRotationPointVector()
	/*************************************************
		We override this method to make this figure
		immobile.
	*************************************************/
	{
		// Rotation reuses the drag vector, so any change to getDragPointVector changes both.
		return getDragPointVector();
	}
	
}
