/*
 * Draws a caption as a button centred on a point, using a private Swing button only to measure
 * itself and to paint through its look-and-feel delegate. The button's text, enabled state and
 * hover events are forwarded to it, and `paint` translates the graphics to this display's corner
 * before delegating. Each frame, `prepare` records the selection state and recomputes size and
 * corner only when `displayDirty` is set. While unselected, hover, actions and tool tips are
 * ignored, and the button is hidden or drawn ghosted.
 */
package com.dranora.ortho.figure;

import com.dranora.gui.i18n.OVI18NButton;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.geometry.DPoint;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A ButtonDisplay draws its text like a button, centred on a position. Mouse hover, actions and
 * tool tips only take effect while it is selected.
 */
public class ButtonDisplay extends OVDisplay
{
	/**
	 * Holds the text, font and enabled state that sizing and painting read; nulled by dispose,
	 * after which most methods would fail.
	 */
	private ActualButton mButton;

	private final static int ROUNDING = 7;
	/**
	 * Horizontal margin between the left and right of the button and where the text starts
	 */
	private final static int X_MARGIN = 4;
	/**
	 * Vertical margin between the top and bottom of the button and where the text starts.
	 */
	private final static int Y_MARGIN = 4;

	private final static Stroke LABEL_BORDER_STROKE = new BasicStroke();

	/**
	 * Set when the text changes or the centre moves; `prepare` clears it after calling
	 * `refreshSize`.
	 */
	protected boolean displayDirty = true;
	protected String mCommand;
	protected Point2D mCenter;
	private boolean mHideWhenNotSelected;

	// ===========================================================================

	public ButtonDisplay(boolean hideWhenNotSelected)
	{
		mHideWhenNotSelected = hideWhenNotSelected;
		mButton = new ActualButton();
		setOpaque(true);
		setVisible(true);
		// With no centre yet, `getPosition` returns the origin, so the button sits about half its
		// size up and to the left of (0,0).
		refreshSize();
	}

	public ButtonDisplay(I18NString initialContents, boolean hideWhenNotSelected)
	{
		this(hideWhenNotSelected);
		setText(initialContents.toString());
		refreshSize();
	}

	public ButtonDisplay(
			I18NString initialContents, I18NString toolTip, boolean hideWhenNotSelected)
	{
		this(initialContents, hideWhenNotSelected);
		setToolTipText(toolTip.toString());
		refreshSize();
	}

	// ===========================================================================

	public void mouseEntered(int hitX, int hitY)
	{
		// Forwarding only while selected and enabled means an unselected button never shows
		// rollover.
		if (isSelected() && isEnabled())
		{
			super.mouseEntered(hitX, hitY);
			mButton.mouseEntered(hitX, hitY);
		}
	}

	public void mouseExited()
	{
		if (isSelected() && isEnabled())
		{
			super.mouseExited();
			mButton.mouseExited();
		}
	}

	// ===========================================================================

	public void dispose()
	{
		super.dispose();
		mButton = null;
		mCenter = null;
	}

	public boolean setText(String s)
	{
		boolean changed = super.setText(s);

		if (changed)
			mButton.setText(s);

		// OR-ing keeps a resize still pending from `setPosition` when this text is unchanged.
		displayDirty = displayDirty || changed;
		return changed;
	}

	public void setCommand(String cmd)
	{
		mCommand = cmd;
	}

	public String getCommand()
	{
		return mCommand;
	}

	public void setPosition(Point c)
	{
		mCenter = new Point2D.Float(c.x, c.y);
		displayDirty = true;
	}

	public void setPosition(DPoint c)
	{
		mCenter = new Point2D.Double(c.x, c.y);
		displayDirty = true;
	}

	public DPoint getPosition()
	{
		DPoint pos = new DPoint();
		if (mCenter != null)
		{
			pos.x = mCenter.getX();
			pos.y = mCenter.getY();
		}
		return pos;
	}

	/**
	 * Must run before `paint` in each frame so selection and corner are current.
	 */
	public void prepare(java.awt.Graphics g, boolean selected)
	{
		setSelected(selected);

		if (displayDirty)
		{
			refreshSize();
			displayDirty = false;
		}
	}

	/**
	 * Prepare the dimension of the label from the text, then the position of its corner for its
	 * center
	 */
	public void refreshSize()
	{
		Dimension size = new Dimension(mButton.getPreferredSize().width, mButton.getPreferredSize().height);

		setSize(size.width, size.height);

		// The +1 rounds odd sizes up; for a 41x21 button centred at (100,50), the corner is
		// ((int)(100-21), (int)(50-11)) = (79,39).
		setLocation(
				(int) (getPosition().getX() - (size.getWidth() + 1.) / 2.),
				(int) (getPosition().getY() - (size.getHeight() + 1.) / 2.));
	}

	@Override
	public void doActions()
	{
		if (isSelected() && isEnabled())
			super.doActions();
	}

	@Override
	protected void showToolTip(int x, int y)
	{
		if (isSelected())
			super.showToolTip(x, y);
	}

	@Override
	public int getCursorType()
	{
		if (isSelected())
			return super.getCursorType();
		else
			return getDefaultCursorType();
	}

	public void setEnabled(boolean enabled)
	{
		// Enabled state lives only in the button, so `isEnabled` and every selected-and-enabled
		// check follow it.
		mButton.setEnabled(enabled);
	}

	public boolean isEnabled()
	{
		return mButton.isEnabled();
	}

	public Shape getBounds()
	{
		// Uses preferred size rather than `getSize`, so it reflects a text change before
		// `refreshSize` has run, with the old corner.
		Shape rectangle = new Rectangle(
				getX(), getY(), mButton.getPreferredSize().width, mButton.getPreferredSize().height);

		return rectangle;
	}

	@Override
	public void paint(Graphics g)
	{
		boolean hide = (mHideWhenNotSelected && (!isSelected())) || (!isVisible());
		if (!hide)
		{
			Graphics2D g2d = (Graphics2D)g;
			// The button paints at its own origin; the translation is undone after painting.
			g2d.translate(getX(), getY());
			Color savedColor = g.getColor();
			Font savedFont = g.getFont();
			g.setFont(getFont());
			// Preferred size depends on the font, so it is set before width and height are read.
			mButton.setFont(getFont());
			int width = mButton.getPreferredSize().width;
			int height = mButton.getPreferredSize().height;

			mButton.setSize(width, height);

			if (!isSelected())
			{
				// Faint tint and ghosted text, then paint the button almost transparently
				final Color tint = getForeground();
				// Alpha 10 of 255 gives a barely visible wash in the foreground colour.
				g.setColor(new Color(tint.getRed(), tint.getGreen(), tint.getBlue(), 10));
				g.fillRect(0, 0, width, height);
				int transparentFactor = 40;
				if (!mButton.isEnabled())
					transparentFactor = 5;
				g.setColor(new Color(200, 200, 200, transparentFactor));
				String text = mButton.getText();
				FontMetrics fontMetrics = g.getFontMetrics();
				Rectangle2D stringBounds = fontMetrics.getStringBounds(text, g);
				// Centres the text, putting its baseline a third of its height below the middle;
				// width 60, text 30 wide gives x = 15.
				g.drawString(
						mButton.getText(),
						(int) (width / 2.0 - stringBounds.getWidth() / 2.0),
						(int) (height / 2.0 + stringBounds.getHeight() / 3.0));
				// Makes the following button paint 4% opaque; the composite is later reset to
				// fully opaque, not to its prior value.
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)0.04));
			}

			mButton.getUI().update(g2d, mButton);

			g.setFont(savedFont);
			g.setColor(savedColor);
			g2d.translate(-getX(), -getY());
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)1));
		}
	}

	// ===========================================================================
	private static class ActualButton extends OVI18NButton
	{
		public ActualButton()
		{
			super();
			setOpaque(false);
			setMargin(new Insets(1, 2, 1, 2));
		}

		public void mouseExited()
		{
			// The synthetic event goes straight to the button's own listeners, so its rollover
			// state changes as if the pointer had left.
			processMouseEvent(new MouseEvent(
					this,
					java.awt.event.MouseEvent.MOUSE_EXITED,
					0,
					0,
					0,
					0,
					1,
					false));
		}

		public void mouseEntered(int hitX, int hitY)
		{
			processMouseEvent(new MouseEvent(
					this,
					java.awt.event.MouseEvent.MOUSE_ENTERED,
					0,
					0,
					hitX,
					hitY,
					1,
					false));
		}
	}
}
