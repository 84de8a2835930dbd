package com.dranora.ortho.figure;

import com.dranora.gui.OVColorFactory;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.geometry.DPoint;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

/** This is the component that overlays background image to show a line of text.
 */
public class TextDisplay extends OVDisplay {

	/** The point on the image this text refers to. */
	protected DPoint mPosition;
	
	/** Set when the text or position has changed; cleared when the size is computed again. */
	protected boolean displayDirty = true;

	/** The x margin for text positioning. */
	private int mMarginX = 4;
	/** The y margin for text positioning. */
	private int mMarginY = 4;

	/** The constructor. */
	public TextDisplay()
	{
		super();
		setOpaque(false);
        setVisible(true);
	}

	/** Sets the x and y margins for text positioning. */
	public void setMargin(int marginX, int marginY)
	{
		mMarginX = marginX;
		mMarginY = marginY;
	}

    /** Clears resources as needed. */
    @Override
	public void dispose()
	{
		super.dispose();
		mPosition = null;
    }

    @Override
    public boolean setText(String s) {
    	boolean changed = super.setText(s);
		// A text change sets the dirty flag; unchanged text keeps a pending position change.
		displayDirty = displayDirty || changed;
		return changed;
    }

    /** Sets the point on the image that this text refers to. */
	public void setPosition(DPoint c)
	{
		mPosition = c;
		displayDirty = true;
	}

	/** Recomputes size and location if the text or position has changed. */
	public void prepare(Graphics g, boolean selected)
	{
		// Size and location are recomputed only after a text or position change.
		if (displayDirty) 
		{
			refreshSize();
			displayDirty = false;
		}
	}

	/** Refreshes the cached size settings, setting locations and size to fit the current text. */
    @Override
	public void refreshSize()
	{
		// The size is refreshed with the margins first, because the location below depends on it.
		refreshSize(mMarginX, mMarginY); // super call using a margin.
		if (mPosition != null) {
      	    Dimension size = getSize();
            // The text starts 10 scaled units right of the point and is centred vertically. For
            // example, a height of 19 puts the top 10 px above the point.
            int locX = (int) (mPosition.x + HDimension.size(10));
            int locY = (int) (mPosition.y - ((size.getHeight() + 1.0) / 2.0));
			setLocation(locX, locY);
		}
	}

	/** Draws the text if it is visible.
	 */
    @Override
	public void paint(Graphics g)
	{
		Color savedColor = g.getColor();
		Color textColour = getForeground();
        // With no foreground set, the current graphics colour is used.
        if (textColour == null) textColour = savedColor;
		Font savedFont = g.getFont();
		if (isVisible()) {
			if (isOpaque()) {
				g.setColor(Color.WHITE);
				// When opaque, a white outline is drawn and the text colour is derived from the
				// saved colour by checkBrightness.
				g.drawRect(getX() + 1, getY() + 1, getWidth() - 2, getHeight() - 2);
				textColour = OVColorFactory.checkBrightness(savedColor);
			}
			g.setColor(textColour);
			Font font = getFont();
			if (font != null) g.setFont(font);
			int xPos = getX() + mMarginX;
			// The baseline is placed marginY below the bottom edge, less 2 when marginY is
			// positive. A margin of 4 gives 2 px.
			int yPos = getY() + getHeight() + mMarginY + (mMarginY > 0 ? -2 : 0);
			g.drawString(getText(), xPos, yPos);
			// Font and colour are restored so that later drawing is unaffected.
			g.setFont(savedFont);
			g.setColor(savedColor);
       	}
	}

}
