package com.pellarix.swing.panel.verticalflow;

/**
 * Enumeration describing the different position modes
 */
@SuppressWarnings("javadoc")
public enum VFPosition
{
	/**
	 * Align component on top
	 */
	TOP,

	/**
	 * Align component vertical centered 
	 */
	CENTER,

	/**
	 * Align component on bottom
	 */
	BOTTOM
}
