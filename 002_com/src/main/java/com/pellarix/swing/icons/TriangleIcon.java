/*
 * Paints a filled triangle pointing in a chosen direction over the icon's background box. The
 * direction defaults to DOWN and setDirection can change it between paints. The points are
 * computed from the paint origin, the size and half the border.
 */
package com.pellarix.swing.icons;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

public class TriangleIcon extends MTLIcon
{
	public static enum Direction
	{
		UP, DOWN, LEFT, RIGHT
	}

	private Direction mDirection = Direction.DOWN;

	public TriangleIcon(int size, int border)
	{
		this(size, border, Direction.DOWN);
	}

	public TriangleIcon(int size, int border, Direction direction)
	{
		super(size, border);

		mDirection = direction;
	}

	public void setDirection(Direction direction)
	{
		mDirection = direction;
	}

	public void paintIcon(Component c, Graphics g, int xCtr, int yTop)
	{
		g.setColor(mBackground);

		Rectangle position = new Rectangle(xCtr, yTop, getIconWidth(), getIconHeight());

		g.fillRect(position.x, position.y, position.width, position.height);
		g.drawRect(position.x, position.y, position.width, position.height);

		g.setColor(mForeground);

		Polygon poly = new Polygon();

		// With size 10, border 4 and y 0, DOWN gives (x, 7), (x+10, 17), (x+20, 7): 2*size wide
		// and size tall. UP spans 5 to 17 vertically and reaches one pixel further on each side.
		switch (mDirection)
		{
			case UP:
			{
				poly.addPoint(xCtr - 1, (int) (yTop + mBorder / 2 + mSize * 1.5));
				poly.addPoint(xCtr + mSize, (int) (yTop + mBorder / 2 + mSize * 0.3));
				poly.addPoint(xCtr + mSize * 2 + 1, (int) (yTop + mBorder / 2 + mSize * 1.5));
				break;
			}
			case DOWN:
			{
				poly.addPoint(xCtr, (int) (yTop + mBorder / 2 + mSize * 0.5));
				poly.addPoint(xCtr + mSize, (int) (yTop + mBorder / 2 + mSize * 1.5));
				poly.addPoint(xCtr + mSize * 2, (int) (yTop + mBorder / 2 + mSize * 0.5));
				break;
			}
			case LEFT:
			{
				// The horizontal cases are shifted by half the border on both axes and are size
				// wide and 2*size tall, the vertical cases turned on their side.
				poly.addPoint(xCtr + mBorder / 2, yTop + mBorder / 2);
				poly.addPoint(xCtr + mBorder / 2 + mSize, yTop + mBorder / 2 + mSize);
				poly.addPoint(xCtr + mBorder / 2, yTop + mBorder / 2 + mSize * 2);
				break;
			}
			case RIGHT:
			{
				poly.addPoint(xCtr + mBorder / 2 + mSize, yTop + mBorder / 2);
				poly.addPoint(xCtr + mBorder / 2, yTop + mBorder / 2 + mSize);
				poly.addPoint(xCtr + mBorder / 2 + mSize, yTop + mBorder / 2 + mSize * 2);
				break;
			}
		}

		g.fillPolygon(poly);
	}
}
