/*
 * Paints a calendar-like grid: it fills the background, outlines a square, solid-fills a header
 * row and one highlighted cell, then draws paler lines splitting the square into mElements rows
 * and columns. main shows a sample in a frame.
 */
package com.pellarix.swing.icons;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class CalendarIcon extends MTLIcon
{
	private int mElements;

	public CalendarIcon(int size, int elements, int border)
	{
		super(size, border);

		mElements = elements;
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		g.setColor(mBackground);

		Rectangle position = new Rectangle(x, y, getIconWidth(), getIconHeight());

		g.fillRect(position.x, position.y, position.width, position.height);

		position = new Rectangle(x + mBorder, y + mBorder, mSize, mSize);

		g.setColor(mForeground);

		g.drawRect(position.x, position.y, position.width, position.height);

		// Integer cell size, so size 120 with 10 elements gives 12 px cells, and any remainder is
		// left at the right and bottom edges. Zero elements throws ArithmeticException.
		int section = mSize / mElements;

		g.fillRect(position.x, position.y, position.width, section + 1);

		// The highlighted cell sits about a third of the way across and down; with 10 elements it
		// is cell (3, 3), drawn 37 px in from the square's corner.
		int selectedX = mElements / 3;
		int selectedY = mElements / 3;

		g.fillRect(position.x + section * selectedX + 1, position.y + section * selectedY + 1, section, section);

		g.setColor(paler(mForeground, 2));

		for (int i = 1; i < mElements; i++)
		{
			// The rows' horizontal lines are drawn one pixel below each cell boundary, which
			// matches the header fill's height of section + 1.
			g.fillRect(position.x + 1, position.y + (section * i + 1), position.width - 1, 1);
		}

		for (int i = 1; i < mElements; i++)
		{
			// The vertical lines start below the header so they do not cut through the solid top
			// row.
			g.fillRect(position.x + section * i, position.y + section + 1, 1, position.height - section - 1);
		}
	}

	public static void main(String[] args)
	{
		JFrame frame = new JFrame();

		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JLabel label = new JLabel(new CalendarIcon(120, 10, 30));

		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		frame.getContentPane().add("Center", label);

		frame.pack();
		frame.setVisible(true);
	}
}
