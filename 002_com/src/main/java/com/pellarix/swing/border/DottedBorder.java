/*
 * Draws a dashed rectangle around a component, using a stroke built from the supplied dash array
 * and, if given, a colour and a line width of its own. Painting swaps the Graphics2D colour and
 * stroke, draws, then restores both, so the caller's graphics state is left as it was.
 */
package com.pellarix.swing.border;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;

import javax.swing.border.Border;

/**
 * A dotted border of arbitrary line thickness and dot/space interval.
 */
public class DottedBorder
implements Border {
	/**
	 * Black is used when the constructor is given no colour.
	 */
	private Color mColor = Color.BLACK;
    /**
     * -1 means "take the width of the stroke already on the Graphics"; only the constructors that
     * take a width replace it.
     */
    private float mWidth = -1.0f;
    private float[] mDashArray;

    /**
     * The constructors chain down to the dash-array one, so the colour and width are assigned
     * after the defaults have been set.
     */
    public DottedBorder(final Color color, final float width, final float[] dashArray)	{
    	this(width, dashArray);
        mColor = color;
	}

    public DottedBorder(final float width, final float[] dashArray)	{
    	this(dashArray);
        mWidth = width;
    }
    
    /**
     * Dotted border.  Dash Array determines dot/space interval on border.
     * @param dashArray
     */
	public DottedBorder(final float[] dashArray) {
		super();
		mDashArray = dashArray;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.border.Border#getBorderInsets(java.awt.Component)
	 */
    public Insets getBorderInsets(final Component c)	{
        // The inset is one pixel on every side, whatever the stroke width.
        return new Insets(1, 1, 1, 1);
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.border.Border#isBorderOpaque()
     */
    public boolean isBorderOpaque()	{
    	return false;
    }

    /**
     * This method is what does the actual painting.
     * 
     * @see javax.swing.border.Border#paintBorder(java.awt.Component, java.awt.Graphics, int, int, int, int)
     */
    public void paintBorder(final Component component,
    		final Graphics g,
    		final int xIn,
    		final int yIn,
    		final int widthIn,
    		final int heightIn) {

        int x = xIn;
        int y = yIn;
        int width = widthIn;
        int height = heightIn;
        final Graphics2D g2d = (Graphics2D)g;
        final Color origColor = g.getColor();
        final Stroke origStroke = g2d.getStroke();

        g2d.setColor(mColor);

        BasicStroke origBasicStroke = null;
        try	{
            // If the current stroke is not a BasicStroke, the cast throws and origBasicStroke
            // stays null. A null stroke also fails, on getLineWidth. Either way the catch falls
            // back to a plain 1.0 stroke; otherwise the copy only supplies the cap, join and miter
            // limit.
            origBasicStroke = (BasicStroke) origStroke;
            origBasicStroke = new BasicStroke(
            		origBasicStroke.getLineWidth(),
            		origBasicStroke.getEndCap(),
            		origBasicStroke.getLineJoin(),
            		origBasicStroke.getMiterLimit(),
                                              	null,
                                              	0.0f);
        }
        catch(final Exception e)   {
            if (origBasicStroke == null)	{
                origBasicStroke = new BasicStroke(1.0f);
            }
        }

        // For example, with mWidth at -1 and a current stroke 2.0 wide, the dashes are 2.0 wide.
        final float dashwidth = mWidth == -1.0f ? origBasicStroke.getLineWidth() : mWidth;
        final BasicStroke basicStroke = new BasicStroke(
        		dashwidth,
        		origBasicStroke.getEndCap(),
        		origBasicStroke.getLineJoin(),
        		origBasicStroke.getMiterLimit(),
        		mDashArray,
        		0.0f);

        g2d.setStroke(basicStroke);

        // The compound assignments narrow back to int. With dashwidth 3 the rectangle starts 2
        // pixels in and is 3 smaller; with 1 it starts at the origin and is 1 smaller, because
        // drawRect covers width + 1 pixels.
        x += dashwidth - 1.0f;
        y += dashwidth - 1.0f;
        width -= dashwidth;
        height -= dashwidth;

        g.drawRect(x, y, width, height);

        // Restore the caller's colour and stroke so later painting is not dashed.
        g.setColor(origColor);
        g2d.setStroke(origStroke);
    }
 }
