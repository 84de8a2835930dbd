package com.dranora.ortho.joint.hip.hemiarthroplasty;

import com.dranora.display.api.Scaling;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.JointTemplate;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;

/**
 * A Hip Hemi Arthroplasty template.
 */

public class HipHemiArthroTemplate extends JointTemplate
{
	/**
	 * Negated before conversion, so the rotation vector points this depth along negative height in
	 * user units.
	 */
	private static final double ROTATION_POINT_DEPTH_MM = 60.0;
        

	/**
	 * Construct a Joint Template.  A prosthesis must be specified;
	 * you can set the size and position of the template later.
	 * @param view The view on which this will be drawn.
	 * @param mProsthesis A reference to the HipHemiArthroProsthesis
	 */
	public HipHemiArthroTemplate(TemplatingView view, Prosthesis mProsthesis)
	{
		// The assembly name must stay "Femoral", or getRotationPointVector returns an unset
		// vector.
		super(view, "Femoral", mProsthesis);
				
		buildHandlesList();
		// The rotation point handle is shown as a non-interactive marker.
		mHandles[ROTATION_POINT_HANDLE].setVisible(true);
		mHandles[ROTATION_POINT_HANDLE].setInteractive(false);
		mHandles[ROTATION_POINT_HANDLE].setDisplayStyle(Handle.BULLSEYE_STYLE);
		
		URectangle imageArea = getDrawingModel().getDisplayImageArea();
		// Places the template at the image centre, turned 90 degrees.
		positionFigure(imageArea.getCenter(), Math.toRadians(90.));
	}
		
	/**
	 * No-argument constructor; no fields are set.
	 */
	public HipHemiArthroTemplate()
	{}
	
	public void positionFigureFromWizard()
	{
		// Intentionally does nothing.
	}
	
	protected UDimension getRotationPointVector()
	{
		UDimension vec = new UDimension();
	    if (getAssemblyName().equals("Femoral") )
	    {
        	Scaling scaling = mHandles[0].getScaling();
        	double len = scaling.mmToUsr(-ROTATION_POINT_DEPTH_MM);
        	// A NaN or infinite conversion leaves the height at its default instead of
        	// propagating.
        	if (!Double.isNaN(len) && !Double.isInfinite(len))
        	{vec.height = len;}   	 
	    }
	    return vec;
	}	
}
