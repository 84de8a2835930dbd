/*
 * Wraps the drawpad's contents panel in a scroll pane and, when the rulers preference is on, puts
 * a horizontal rule above it and a vertical rule to its left. Each rule paints from the pad's
 * scaling model. When the calibration status is 3, it takes a millimetre spacing from
 * pickTickSeparationMM, converts it to user units and draws labelled ticks from 0 to 1 user unit.
 * For any other status, only the horizontal rule draws, marking the origin with a bundle label. A
 * custom viewport exposes whether scrolling is underway and clears the mChanged flag that
 * setBounds raises.
 */
package com.dranora.display;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.Scaling;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.SuperimposeLayout;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// this is the JScrollPane whose view is the drawpad.
public class RulerPanel extends JScrollPane implements MTLDisposable
{
	private static final OVResourceBundle mResBundle = OVResourceBundle
			.getBundle("com.dranora.display.ResBundle");
	private static final int DEFAULT_RULER_WIDTH = 18;
	/**
	 * Ticks cover 14 of the 18 px ruler depth, so on the vertical rule they run from x 4 to 18.
	 */
	private static int MAJOR_TICK_LENGTH = 14;

	private DrawPad mPad;
	private Rule mXAxisRule, mYAxisRule;
	protected boolean mChanged = true;

	public RulerPanel(DrawPad pad)
	{
		super(pad.getContentsPanel());

		setBackground(Color.BLACK);

		mPad = pad;
		// for horizontal rule on top
		mXAxisRule = new Rule(Rule.HORIZONTAL, this);
		// for vertical rule on left
		mYAxisRule = new Rule(Rule.VERTICAL, this);

		setViewportBorder(BorderFactory.createLineBorder(Color.black));

		// Both rules always exist, so setColor, redrawRulers and dispose work either way, but they
		// become headers only when the preference is on.
		if (OVPreferences.isShowRulersEnabled())
		{
			JPanel buttonCorner = new JPanel();
			buttonCorner.setLayout(new SuperimposeLayout());

			setColumnHeaderView(mXAxisRule);
			setRowHeaderView(mYAxisRule);

			setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, buttonCorner);
		}

		setColor(OVColorFactory.getForegroundColor());
		// Removing the scroll pane's ancestor input map stops its keyboard scrolling bindings from
		// firing while a descendant has focus.
		super.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, null);

	}

	public void setColor(Color c)
	{
		mXAxisRule.setColor(c);
		mYAxisRule.setColor(c);
	}

	public static int getRulerWidth()
	{
		return DEFAULT_RULER_WIDTH;
	}

	public void redrawRulers()
	{
		mXAxisRule.repaint();
		mYAxisRule.repaint();
	}

	/**
	 * Returns the first spacing whose screen length falls in [20, 50) px, found by converting 20
	 * and 50 px to mm; if none fits, 100 is returned. Example: if 20 px is 3.2 mm and 50 px is 8
	 * mm, 1 and 2 fail and 5 is chosen.
	 */
	private double pickTickSeparationMM()
	{
		double separationMM = 1.0D, minDisplayable, maxDisplayable;

		minDisplayable = mPad.getScalingModel().pixToMm(20D);
		maxDisplayable = mPad.getScalingModel().pixToMm(50D);

		// steps through 1, 2, 5, 10, 20, 50, 100 mm
		separationMM = 1.0D;
		// Each pass tries ×2, ×2.5 and ×2 in turn, a factor of 10 per pass; the loop test checks
		// the value from the third step.
		while (separationMM < 100.0D
				&& !(separationMM >= minDisplayable && separationMM < maxDisplayable))
		{
			separationMM *= 2;
			if (separationMM >= minDisplayable && separationMM < maxDisplayable)
				break;
			separationMM *= 2.5;
			if (separationMM >= minDisplayable && separationMM < maxDisplayable)
				break;
			separationMM *= 2;
		}
		return separationMM;
	}

	protected JViewport createViewport()
	{
		// Used as the scroll pane's viewport, so the scroll pane creates and installs it.
		return new FixedViewport(this);
	}

	@Override
	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		// Marks a resize; the viewport listener clears it on the next viewport change.
		mChanged = true;
	}

	public void dispose()
	{
		mPad = null;

		// The rules drop their back-reference when disposed, and then every child is removed from
		// the scroll pane.
		DisposeUtils.dispose(new MTLDisposable[] { mXAxisRule, mYAxisRule });

		mXAxisRule = null;
		mYAxisRule = null;

		removeAll();
	}

	private static class FixedViewport extends JViewport
	{
		private RulerPanel mParent;

		public FixedViewport(RulerPanel parent)
		{
			mParent = parent;

			addChangeListener(new ChangeListener(){
				public void stateChanged(ChangeEvent evt)
				{
					if (mParent.mChanged)
						mParent.mChanged = false;
				}
			});
		}

		public boolean areWeScrolling()
		{
			// Exposes JViewport's protected scrollUnderway flag.
			return scrollUnderway;
		};
	}

	private static class Rule extends JComponent implements MTLDisposable
	{
		/**
		 * Orientation codes; NO_AXIS leaves the preferred size unset.
		 */
		private static final int NO_AXIS = 0, HORIZONTAL = 1, VERTICAL = 2;

		private int mOrientation = NO_AXIS;
		private RulerPanel mParentRulerPanel;

		private Rule(int orientation, RulerPanel rulerPanel)
		{
			mParentRulerPanel = rulerPanel;

			mOrientation = orientation;

			if (mOrientation == HORIZONTAL)
			{
				// 3000 px along the axis and the ruler depth across it.
				setPreferredSize(new Dimension(3000, DEFAULT_RULER_WIDTH));
			}
			else if (mOrientation == VERTICAL)
			{
				setPreferredSize(new Dimension(DEFAULT_RULER_WIDTH, 3000));
			}
		}

		public void setColor(Color c)
		{
			setForeground(c);
			repaint();
		}

		public void paintComponent(Graphics g)
		{
			Color saved = g.getColor();
			// Draws in a brightness-checked version of the graphics' current colour and restores
			// the original at the end.
			g.setColor(OVColorFactory.checkBrightness(saved));

			Scaling scale = mParentRulerPanel.mPad.getScalingModel();
			int status = scale.getCalibratedStatus();

			// Only status 3 draws a scale; status 2 and any other value draw just an origin mark
			// with a label on the horizontal rule and leave the vertical rule blank.
			if (status == 3)
			{
				double tickSeparationMM = mParentRulerPanel.pickTickSeparationMM(), tickSeparationUU = scale
						.mmToUsr(tickSeparationMM), posUU, posMM;
				DPoint pix;

				// Keeps the 0-to-1 loop finite: a spacing of zero or less would never advance, and
				// a tiny one would draw very many ticks.
				if (tickSeparationUU > 0.001)
				{
					g.setFont(OVFontFactory.STANDARD_FONT.getFont().deriveFont((float) HDimension.size(9)));
					if (mOrientation == HORIZONTAL)
					{
						// Ticks run from user coordinate 0 to 1 inclusive, each placed by
						// transforming the point to pixels; labels are millimetres rounded to the
						// nearest whole number, 2 px right of the tick on baseline 16.
						posUU = 0D;
						while (posUU <= 1D)
						{
							posMM = scale.usrToMm(posUU);
							pix = scale.transform(new UPoint(posUU, 0D));
							g.drawLine((int) pix.x, 0, (int) pix.x, MAJOR_TICK_LENGTH);
							g.setFont(OVFontFactory.RULER_FONT.getFont());
							g.drawString(NumberParser.asString((int) (posMM + .5)),
									(int) pix.x + 2, 16);
							posUU += tickSeparationUU;
						}
					}
					else if (mOrientation == VERTICAL)
					{
						posUU = 0D;

						while (posUU <= 1D)
						{
							posMM = scale.usrToMm(posUU);
							pix = scale.transform(new UPoint(0D, posUU));
							g.drawLine(DEFAULT_RULER_WIDTH - MAJOR_TICK_LENGTH, (int) pix.y,
									DEFAULT_RULER_WIDTH, (int) pix.y);
							g.setFont(OVFontFactory.RULER_FONT.getFont());
							// Vertical labels truncate instead of rounding and sit 2 px above
							// their tick at x 1.
							g.drawString(NumberParser.asString((int) posMM), 1, (int) pix.y - 2);
							posUU += tickSeparationUU;
						}
					}
				}
			}
			else if (status == 2)
			{
				if (mOrientation == HORIZONTAL)
				{
					// The origin is the pixel x of user point (0,0); the label starts 10 px to its
					// right.
					int origPix = (int) scale.transform(new UPoint(0D, 0D)).x;

					g.drawLine(origPix, 0, origPix, MAJOR_TICK_LENGTH);
					g.setFont(OVFontFactory.SMALL_BOLD_FONT.getFont());
					g.drawString(mResBundle.getString("Resolution_Set"), origPix + 10, 14);
				}
			}
			else
			{
				if (mOrientation == HORIZONTAL)
				{
					int origPix = (int) scale.transform(new UPoint(0D, 0D)).x;

					g.drawLine(origPix, 0, origPix, MAJOR_TICK_LENGTH);
					g.setFont(OVFontFactory.SMALL_BOLD_FONT.getFont());
					g.drawString(mResBundle.getString("Unscaled"), origPix + 10, 14);
				}
			}

			g.setColor(saved);
		}

		public void dispose()
		{
			mParentRulerPanel = null;
		}
	}
}
