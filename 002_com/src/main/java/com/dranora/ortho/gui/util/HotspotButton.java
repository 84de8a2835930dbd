package com.dranora.ortho.gui.util;

import com.dranora.gui.OVColorFactory;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JButton;

/**
 * Class hotspot button.
 * <p/>
 * A Hotspot button is a button that has clearly defined boundaries that
 * can be of any shape. It has 2 states: enabled and disabled.
 * Each state can be visually different based on its enabled property.
 * <p/>
 * The shape is given to the hotspotbutton object through {@link #setShape(Shape)}.
 */
public class HotspotButton extends JButton
{
	/**
	 * The text shown as the tooltip while disabled, read from key "hotspot_disabled" until
	 * setTooltip replaces it.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.util.ResBundle");

	private Color m_currentColour = OVColorFactory.getHilightLighterColor();
	private Color mEnabled = OVColorFactory.getHilightLighterColor();
	private Color mDisabled = OVColorFactory.getDranoRaLighterColor();
	private Shape m_hotArea;
	private String mDisabledToolTipText = mResBundle.getString("hotspot_disabled");
	/**
	 * Set once by the constructor; there is no setter.
	 */
	private boolean mPaintBorder = false;

	/**
	 * Construct a default Hotspot button.
	 */
	public HotspotButton()
	{
		// The default constructor paints the outline.
		this(true);
	}

	/**
	 * Construct a Hotspot button, optionally painting its border.
	 */
	public HotspotButton(boolean paintBorder)
	{
		mPaintBorder = paintBorder;
	}

	/**
	 * Sets the shape of a hotspot.
	 *
	 * @param s - the shape that defines the hotspot.
	 */
	public void setShape(Shape s)
	{
		// setShape must be called before the button is painted, because paint, paintComponent and
		// paintBorder all use the shape without a null check. Passing null throws at the next
		// line.
		this.m_hotArea = s;

		Rectangle bounds = s.getBounds();
		// The button takes the shape's bounding rectangle as its bounds and preferred size. The
		// shape itself is still used as given for painting and hit testing.
		setBounds(bounds);
		setPreferredSize(bounds.getSize());
		// Turned off so only the shape is filled, not the whole rectangle.
		setContentAreaFilled(false);
		repaint();
	}

	/**
	 * Sets the disabled tool tip text.
	 *
	 * @param disabledTooltip - Tooltip to be displayed.
	 */
	public void setTooltip(String disabledTooltip)
	{
		// Null is stored as "" so that setEnabled(false) always passes a non-null tooltip.
		if (disabledTooltip == null)
		{
			disabledTooltip = "";
		}
		mDisabledToolTipText = disabledTooltip;
	}

	/**
	 * Sets the <code>Color</code> for the disabled and enables states.
	 *
	 * @param enabled - to be the color show when the node is enabled.
	 * @param disabled - to be the color show when the node is disabled.
	 */
	public void setColor(Color enabled, Color disabled)
	{
		mEnabled = enabled;
		mDisabled = disabled;
		// Re-applies the current state so m_currentColour picks up the new colours straight away.
		setEnabled(super.isEnabled());
	}
	
	/**
	 * @see javax.swing.AbstractButton#setEnabled(boolean)
	 */
	public void setEnabled(boolean b)
	{

		// The stored tooltip is shown only while disabled. Enabling clears it to "".
		if (!b)
		{
			m_currentColour = mDisabled;
			setToolTipText(mDisabledToolTipText);
		}
		else
		{
			m_currentColour = mEnabled;
			setToolTipText("");
		}
		super.setEnabled(b);
	}


	protected void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g;

		g2d.setColor(m_currentColour);
		g2d.fill(m_hotArea);


	}

	protected void paintBorder(Graphics g)
	{
		if (mPaintBorder)
		{
			Graphics2D g2d = (Graphics2D) g;

			// The outline always uses the disabled colour, whatever the state.
			g2d.setColor(mDisabled);
			g2d.draw(m_hotArea);
		}
	}

	/**
	 * Returns true if a particular point is in the hot area defined by this hotspot button.
	 *
	 * @param x the x position.
	 * @param y the y position.
	 */
	public boolean contains(int x, int y)
	{
		// Clicks and rollover count only inside the shape. x and y are in this component's
		// coordinates. With no shape set, the usual rectangle test applies.
		if (m_hotArea != null)
			return m_hotArea.contains(x, y);
		else
			return super.contains(x, y);
	}

	/**
	 * Returns true if a particular point is in the hot area defined by this hotspot button.
	 *
	 * @param p The point to check against this button.
	 */
	public boolean contains(Point p)
	{
		if (m_hotArea != null)
			return m_hotArea.contains(p);
		else
			return super.contains(p);

	}

	public void paint(Graphics g)
	{
		// This only warns on System.err; painting still goes ahead.
		if (!checkBounds())
		{
			System.err.println("HotspotButton: Possible bounding problem. The hot area might not be displayed correctly.");
		}
		super.paint(g);
	}

	/**
	 * checks that the contained shape/area is contained within the bounds as a
	 * hint to a possible conflict between what is displayed and what is
	 * actually used. Misbehaviour of mouse over events can occur with displays
	 * of this shape not equal to the shape
	 *
	 * @return <code>true</code> if the bounds of the shape are contained
	 */
	private boolean checkBounds()
	{
		boolean retVal = false;
		// Needs a shape; it throws if setShape has not been called.
		Rectangle bounds = m_hotArea.getBounds();
		retVal = new Rectangle(getSize()).contains(bounds);
		return retVal;
	}
}
