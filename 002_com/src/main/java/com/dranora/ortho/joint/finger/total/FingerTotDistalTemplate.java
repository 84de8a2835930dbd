package com.dranora.ortho.joint.finger.total;

import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

/* ==========================================================================
 * Template for the distal component of a total finger prosthesis.
 * ==========================================================================
 */
public class FingerTotDistalTemplate extends FingerTotTemplate
{
	// ----- FingerTotDistalTemplate methods -----

	public FingerTotDistalTemplate(TemplatingView view, Prosthesis prosth)
	{
		// "FingerDistal" must be the same name that FingerTotProsthesis.makeTemplate maps to this
		// class.
		super(view, "FingerDistal", prosth);

	    // Build the handles before positioning the figure.
	    buildHandlesList();

	    /**
	     * Put it near the middle of the image.
	     */
		URectangle drawingArea = getDrawingModel().getDisplayImageArea();
	    // The figure is placed at ratios 0.50 and 0.60 of the display area and turned -90 degrees
	    // (-π/2 radians). This is the opposite turn to the joint template.
	    positionFigure(
	    		drawingArea.getPointFromRatio(0.50, 0.60),
	    		Math.toRadians(-90.0));
	}
	public FingerTotDistalTemplate() { super(); }
	
	
	/**
	 * @see ProsthesisTemplate#positionFigureFromWizard()
	 */
	public void positionFigureFromWizard()
	{
	}
}
