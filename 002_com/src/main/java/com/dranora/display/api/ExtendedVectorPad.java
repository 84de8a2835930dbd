package com.dranora.display.api;

import com.dranora.display.DrawPad;

/**
 * This is an extension to {@link VectorPad} interface to narrow what a VectorPad can do, e.g. get the DrawPad it is associated with.
 * 
 */
public interface ExtendedVectorPad extends VectorPad
{

	public DrawPad getParentPad();

	/**
	 * The model and the DrawPad are passed in one call.
	 */
	public void setDrawingModel(DrawingModel drawingModel, DrawPad pad);

	/**
	 * Causes the current drawing model to perform re-scaling.
	 */
	public void rescale();

	public void setStandardLineWidth(float width);

	public void setFontResizeFactor(double resize);

	/**
	 * While saving, the pad paints into an output image rather than onto the screen.
	 */
	public void setSavingMode(boolean saving);
}
