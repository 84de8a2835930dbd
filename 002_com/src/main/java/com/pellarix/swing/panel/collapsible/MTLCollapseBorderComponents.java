/*
 * Panels that paint the pieces of a line border, each drawing in its foreground colour and then
 * restoring the Graphics colour. Side pieces are sized to twice the border width and draw their
 * line at the border-width offset, so each line sits in the middle of its strip and the pieces
 * join up. The top corners turn down from the header's midline, the vertical strips carry that
 * line down, and the bottom piece closes the sides. The control line panel places a midline panel
 * first and appends extra controls after it along the x axis.
 */
package com.pellarix.swing.panel.collapsible;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

class MTLCollapseBorderComponents
{
	/**
	 * The controls panel for the right side of the MTLCollapseBorderPane title panel. This
	 * will display a straight line with possible controls added to it.
	 * 
	 */
	public static class ControlLinePanel extends JPanel
	{
		private HorizontalLinePanel mLinePanel;

		public ControlLinePanel(Color color)
		{
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

			mLinePanel = new HorizontalLinePanel(color);

			setForeground(color);

			add(mLinePanel);
		}

		/*
		 * Must also propagate setForeground call to Line Panel!
		 */
		public void setForeground(Color color)
		{
			super.setForeground(color);
			// The constructor calls setForeground again after creating the line panel, so the
			// colour still reaches it.
			if (mLinePanel != null)
			{
				// Careful! Can be called before
				// initialiser runs.
				mLinePanel.setForeground(color);
			}
		}

		public void addControl(JComponent labelButton)
		{
			add(labelButton);
		}
	}

	public static class HorizontalLinePanel extends JPanel
	{
		public HorizontalLinePanel(Color color)
		{
			setForeground(color);

			add(Box.createHorizontalGlue());
		}

		public void paint(Graphics g)
		{
			super.paint(g);

			Color savedColor = g.getColor();

			g.setColor(getForeground());
			// The line spans the full width at half the height, using integer division; for
			// example, a height of 21 puts it at y=10.
			g.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2);

			g.setColor(savedColor);
		}
	}

	public static class VerticalLinePanel extends JPanel
	{
		private int mBorderWidth = 0;

		public VerticalLinePanel(int borderWidth, Color color)
		{
			mBorderWidth = borderWidth;
			// The width is twice the border size, so the line at x = mBorderWidth is centred; for
			// example, a border of 2 gives a 4-pixel strip with its line at x=2. The height keeps
			// the default preferred height.
			setPreferredSize(new Dimension(mBorderWidth * 2, getPreferredSize().height));

			setForeground(color);
		}

		public void paint(Graphics g)
		{
			super.paint(g);

			Color savedColor = g.getColor();

			g.setColor(getForeground());
			g.drawLine(mBorderWidth, 0, mBorderWidth, getHeight());

			g.setColor(savedColor);
		}
	}

	public static class TopCornerLinePanel extends JPanel
	{
		private int mBorderWidth = 0;
		private boolean mIsLeft;

		public TopCornerLinePanel(int borderWidth, int height, Color color, boolean isLeft)
		{
			mBorderWidth = borderWidth;
			mIsLeft = isLeft;

			// The maximum matches the preferred size, so a BoxLayout parent cannot stretch the
			// corner.
			setPreferredSize(new Dimension(borderWidth * 2, height));
			setMaximumSize(new Dimension(borderWidth * 2, height));

			setForeground(color);
		}

		public void paint(Graphics g)
		{
			super.paint(g);

			Color savedColor = g.getColor();

			g.setColor(getForeground());

			int midHeight = getHeight() / 2;

			// The vertical stroke runs from the midline to the bottom to meet the side strip
			// below. The horizontal stroke runs toward the header's inner side: rightward for the
			// left corner and leftward for the right corner.
			g.drawLine(mBorderWidth, midHeight, mBorderWidth, getHeight());
			if (mIsLeft)
			{
				g.drawLine(mBorderWidth, midHeight, getWidth(), midHeight);
			}
			else
			{
				g.drawLine(mBorderWidth, midHeight, 0, midHeight);
			}

			g.setColor(savedColor);
		}
	}

	public static class BottomLinePanel extends JPanel
	{
		private int mBorderWidth = 0;

		public BottomLinePanel(int borderWidth, Color color)
		{
			mBorderWidth = borderWidth;
			// The height is twice the border size. The width is only the default preferred width.
			setPreferredSize(new Dimension(getPreferredSize().width, borderWidth * 2));

			setForeground(color);
		}

		public void paint(Graphics g)
		{
			super.paint(g);

			Color savedColor = g.getColor();

			g.setColor(getForeground());

			// From Left to Right to make it easier (same pattern every time).
			// |=======|
			//
			// "|" is regular line to draw.
			// "=" is bottom line to draw.
			g.drawLine(mBorderWidth, 0, mBorderWidth, mBorderWidth);
			// Both ends sit at the same offset as the side lines. For example, with a width of 100
			// and a border of 2, the line runs from x=2 to x=98. Those points meet the lines drawn
			// at x=2 inside the 4-pixel west and east strips.
			g.drawLine(mBorderWidth, mBorderWidth, getWidth() - mBorderWidth, mBorderWidth);
			g.drawLine(getWidth() - mBorderWidth, 0, getWidth() - mBorderWidth, mBorderWidth);

			g.setColor(savedColor);
		}
	}
}
