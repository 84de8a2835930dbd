package com.dranora.ortho.env;

import java.awt.Dimension;

/**
 * A Dimension given in design units: the sizes the screens were laid out with. size() turns a
 * design length into screen pixels.
 * <p>
 * The scale is 1: since Java 9 the JVM applies the desktop scaling (sun.java2d.uiScale) to all
 * Swing coordinates itself, so design units are already device independent pixels.
 */
public class HDimension extends Dimension
{
	static final long serialVersionUID = 1L;

	/** Screen pixels per design unit */
	private static final double SCALE = 1.0;

	public HDimension(int width, int height)
	{
		super(size(width), size(height));
	}

	/**
	 * @return the design length in screen pixels
	 */
	public static int size(int length)
	{
		return (int) Math.round(length * SCALE);
	}

	/**
	 * @return the design length in screen pixels
	 */
	public static double size(double length)
	{
		return length * SCALE;
	}
}
