/*
 * Base for square icons drawn in code. It holds the inner size, the border on each side and the
 * two colors that subclasses' paintIcon reads; width and height are both size plus twice the
 * border. The default background is fully transparent.
 */
package com.pellarix.swing.icons;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.plaf.UIResource;

public abstract class MTLIcon implements Icon, UIResource
{
	protected int mSize = 0;
	protected int mBorder = 0;
	protected Color mBackground = new Color(0, 0, 0, 0);
	protected Color mForeground = Color.BLACK;

	public MTLIcon(int size, int border)
	{
		mSize = size;
		mBorder = border;
	}

	public void setForeground(Color foreground)
	{
		mForeground = foreground;
	}

	public void setBackground(Color background)
	{
		mBackground = background;
	}

	public int getIconHeight()
	{
		return mSize + mBorder * 2;
	}

	public int getIconWidth()
	{
		return mSize + mBorder * 2;
	}

	/**
	 * Each pass halves the saturation and moves the brightness halfway toward 1, so black goes to
	 * brightness 0.5 and then 0.75 after two passes. The result is always opaque.
	 */
	protected static Color paler(Color c, int multiplier)
	{
		Color returnColor = c;

		for (int i = 0; i < multiplier; i++)
		{
			float[] comp = Color.RGBtoHSB(returnColor.getRed(), returnColor.getGreen(), returnColor.getBlue(), null);

			comp[1] = comp[1] / 2;
			comp[2] = (comp[2] + 1) / 2;

			returnColor = new Color(Color.HSBtoRGB(comp[0], comp[1], comp[2]));
		}

		return returnColor;
	}
}
