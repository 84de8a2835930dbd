/*
 * Declares the zoom queries and setter a zoom manager offers, including the displayed image area
 * and zoom increment and minimum settings.
 */
package com.dranora.display.api;

import com.dranora.ortho.geometry.DRectangle;

/**
 * Methods for managing the zoom.
 * 
 */
public interface ZoomManagerInterface
{

	public double getEffectiveZoom();

	public DRectangle getDisplayImageAreaD();

	public void setZoom(double controlValue);

	public int getIncrementCount();

	public int getIncrement();

	public double get2Fit();

	public int getMinimum();

}
