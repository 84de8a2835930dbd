/*
 * Fills the icon's box with the background color, then draws the letter "X" in the foreground
 * color. The letter's baseline sits at the bottom of the inner square, and its left edge is half
 * the border plus half the size in from x.
 */
package com.pellarix.swing.icons;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

public class CrossIcon extends MTLIcon
{
	public CrossIcon(int size, int border)
	{
		super(size, border);
	}

	public void paintIcon(Component c, Graphics g, int xCtr, int yTop)
	{
		g.setColor(mBackground);

		Rectangle position = new Rectangle(xCtr, yTop, getIconWidth(), getIconHeight());

		g.fillRect(position.x, position.y, position.width, position.height);
		g.drawRect(position.x, position.y, position.width, position.height);

		g.setColor(mForeground);

		g.drawString("X", xCtr + mBorder / 2 + mSize / 2, yTop + mBorder + mSize);
	}
}
