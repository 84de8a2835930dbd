package com.dranora.display.api;

import com.dranora.ortho.geometry.DPoint;

import java.awt.event.InputEvent;

/**
 * An interface with partial functionality required by the display model.
 */
public interface InternalDisplayablesList extends DisplayablesList
{

	public void userInput(int key, InputEvent e, boolean isKeyDown);

	/**
	 * Fetches the indicator roots from this DisplayableList
	 * 
	 * @return a array of DPoints denoting the indicator roots in non-scaled zoomable image space.
	 */
	public DPoint[] getIndicatorRoots();

	public void reScale();


	/**
	 * @return the DrawingLayer type associated with this displayable list.
	 */
	public DrawingLayerID getLayerId();
}
