package com.dranora.ortho.joint.finger.total;

import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

/* ==========================================================================
 * Template for the joint component of a total finger prosthesis.
 * ==========================================================================
 */
public class FingerTotJointTemplate extends FingerTotTemplate
{
	// ----- FingerTotJointTemplate methods -----

	public FingerTotJointTemplate(TemplatingView view, Prosthesis prosth)
	{
		super(view, "FingerJoint", prosth);

	    // Build the handles before positioning the figure.
	    buildHandlesList();

	    /**
	     * Put it in the middle of the image.
	     */
		URectangle drawingArea = getDrawingModel().getDisplayImageArea();
	    // -180 + 270 gives 90 degrees (about 1.571 radians), at the exact centre of the display
	    // area. This is the opposite turn to the distal template's -90.
	    positionFigure(
	    		drawingArea.getCenter(),
	    		Math.toRadians(-180.0 + 270.0));
	}
	public FingerTotJointTemplate() { super(); }
	
	
	/**
	 * @see ProsthesisTemplate#positionFigureFromWizard()
	 */
	public void positionFigureFromWizard()
	{
	}
}
