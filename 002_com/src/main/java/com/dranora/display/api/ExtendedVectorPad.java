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
}
