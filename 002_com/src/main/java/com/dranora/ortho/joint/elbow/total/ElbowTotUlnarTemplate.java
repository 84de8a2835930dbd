package com.dranora.ortho.joint.elbow.total;

import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

/* ==========================================================================
 * Template for the ulnar component of a total elbow prosthesis.
 * ==========================================================================
 */
public class ElbowTotUlnarTemplate extends ElbowTotJointTemplate
{
	// ----- ElbowTotUlnarTemplate methods -----

	public ElbowTotUlnarTemplate(TemplatingView view, Prosthesis prosth)
	{
		// The name "Ulnar" is passed to the parent template constructor.
		super(view, "Ulnar", prosth);

	    // Build the handles before positioning the figure.
	    buildHandlesList();

	    /**
	     * Put it in the middle of the image.
	     */
		URectangle drawingArea = getDrawingModel().getDisplayImageArea();
	    // -180 + 270 gives 90 degrees (about 1.571 radians), so the figure starts a quarter turn
	    // round, at the centre of the display area.
	    positionFigure(drawingArea.getCenter(),  Math.toRadians(-180.0 + 270.0));
	}
	public ElbowTotUlnarTemplate() { super(); }
	
	
	/**
	 * @see ProsthesisTemplate#positionFigureFromWizard()
	 */
	public void positionFigureFromWizard()
	{
	}
	
	
	// ----- Protected template methods -----
	/**
	 * @see ElbowTotJointTemplate#getRotationPointVector()
	 */
	protected UDimension getRotationPointVector()
	{
		/*
		 * Use the drag point as the rotation point.
		 */
		return getDragPointVector();
	}
}
