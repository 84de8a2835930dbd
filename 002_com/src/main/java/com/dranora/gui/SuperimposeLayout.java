package com.dranora.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A layout meant to remember relative aspect ratios for its components. This mean that
 * if we move them we won't lose their ratio.
 * 
 */
public class SuperimposeLayout implements LayoutManager {
	protected int mPreferredHeight = 0;
	protected int mPreferredWidth = 0;
	protected boolean mBothAxes;

	/**
	 *  Creates a SuperimposeLayout object that stretches
	 *  superimposed components along both axes  
	 */ 
	public SuperimposeLayout() {this(true);}

	/**
	 * Creates a new layout
	 * @param bothAxes if false the aspect ratios are preserved
	 *  by embedding the components into the layout and
	 *  keeping the blank space around them
	 */
	public SuperimposeLayout(boolean bothAxes) {mBothAxes = bothAxes;}

	/** @see java.awt.LayoutManager */
	public void addLayoutComponent(String s, Component c) { }
	/** @see java.awt.LayoutManager */
	public void removeLayoutComponent(Component c) { }

	/** @see java.awt.LayoutManager */
	public Dimension preferredLayoutSize(Container parent) {
		Dimension dim = new Dimension(0, 0);
		calcPreferred(parent);
		Insets insets = parent.getInsets();
		dim.width = mPreferredWidth + insets.left + insets.right;
		dim.height = mPreferredHeight + insets.top + insets.bottom;
		return dim;
	}

	/** @see java.awt.LayoutManager */
	public Dimension minimumLayoutSize(Container parent) {
		Dimension dim;
		if (mPreferredWidth > 0 && mPreferredHeight > 0)
			dim = new Dimension(50, 50 * mPreferredHeight / mPreferredWidth);
		else
			dim = new Dimension(50, 50);
		return dim;
	}

	/** @see java.awt.LayoutManager */
	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		Dimension parentSize = parent.getSize();
		int parentWidth = parentSize.width - insets.left - insets.right;
		int parentHeight = parentSize.height - insets.top - insets.bottom;
		Dimension d;
		Component c;
		int i;
		int n = parent.getComponentCount();
		if (mBothAxes) {
			// display all layers stretch to fillup all the space
			for (i = 0; i < n; i++) {
				c = parent.getComponent(i);
				if (c.isVisible()) {
					c.setBounds(insets.left, insets.top, parentWidth, parentHeight);
				}
			}
		} else {
			// display all layers at the same ratio
			calcPreferred(parent);
			int prefWidth,prefHeight;
			// The Preferred size is the one which fits the space and maintains
			// the ratios of the children
			if (mPreferredHeight > 0 && mPreferredWidth > 0) {
				prefWidth = (parentHeight * mPreferredWidth) / mPreferredHeight;
				prefHeight = (parentWidth * mPreferredHeight) / mPreferredWidth;
			} else {
				prefWidth = parentWidth;
				prefHeight = parentHeight;
			}
			int deltaX = parentWidth-prefWidth;
			int deltaY = parentHeight-prefHeight;
			
			boolean horiz;
			// We want maximum space display and 
			// assume both dimensions are positive 
			horiz = deltaX < deltaY;

			// e.g. prefWidth (parentHeight*mPreferredWidth)/mPreferredHeight
			// prefHeight (parentWidth*mPreferredHeight)/mPreferredWidth
			// => scaler = parentWidth/mPreferredWidth = 
			//             parentHeight/mPreferredHeight
			// we store this ratio as a double and use when we set the bounds
			// so we only have one truncation error.
			double scaler;
			if (horiz) {
				scaler = parentWidth / (double) mPreferredWidth;
			} else {
				scaler = parentHeight / (double) mPreferredHeight;
			}
			// all layers display at the same ratio 
			for (i = 0; i < n; i++) {
				c = parent.getComponent(i);
				if (c.isVisible()) {
					if (mPreferredWidth <= 0 || mPreferredHeight <= 0) {
						c.setBounds(insets.left, insets.top, parentWidth, parentHeight);
						continue;
					}
					d = c.getPreferredSize();
					int w = d.width;
					int h = d.height;
					if(w<=0) w = mPreferredWidth;
					if(h<=0) h = mPreferredHeight;
					int x = insets.left;
					int y = insets.top;
					// centre the child along the axis that is not filled
					if (horiz) {
						y += (parentHeight - (int) (h * scaler + 0.5)) / 2;
					} else {
						x += (parentWidth - (int) (w * scaler + 0.5)) / 2;
					}
					int height = (int)(h*scaler+0.5);
					int width = (int)(w*scaler+0.5);
					c.setBounds(x, y, width, height);
				}
			}
		}
	}

	/**
	 * Calculates the preferred size of this layout.
	 */
	protected void calcPreferred(Container parent) {
		int width = 0;
		int height = 0;
		Dimension d;
		Component c;
		int i;
		int n = parent.getComponentCount();
		for (i = 0; i < n; i++) {
			c = parent.getComponent(i);
			if (c.isVisible()) {
				d = c.getPreferredSize();
				width = Math.max(width, d.width);
				height = Math.max(height, d.height);
			}
		}
		mPreferredWidth = width;
		mPreferredHeight = height;
	}
}
