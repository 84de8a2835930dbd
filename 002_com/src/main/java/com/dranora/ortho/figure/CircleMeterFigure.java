package com.dranora.ortho.figure;

import com.dranora.display.api.VectorPad;
import com.dranora.display.model.colour.ColourProvider;
import com.dranora.ortho.overlay.Handle;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Distance meter drawn together with a centre-and-edge circle.
 */
public class CircleMeterFigure extends DistanceMeterFigure
{
	/**
	 * Its centre is the cent handle and its edge is the circ handle, which the meter also measures
	 * from.
	 */
	CircleFigure mCircle;

	public CircleMeterFigure(int cent, int circ, int opp)
	{
		this(cent, circ, opp, null);
	}

	public CircleMeterFigure(int cent, int circ, int opp, String toolTipText)
	{
		// The meter measures from circ to opp, and the circle passes through circ.
		super(circ, opp, toolTipText);
		mCircle = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, cent, circ);
	}

	/**
	 * Set the arc of the circle by means of assignment of Handles for the three defining points.
	 */
	public void setArcHandles(final int start, final int thru, final int end)
	{
		mCircle.setArcHandles(start, thru, end);
	}

	/**
	 * Clear all handle assignments for the arc of the circle. If angles are not defined either,
	 * then the whole circle will be drawn.
	 */
	public void clearArcHandles()
	{
		mCircle.clearArcHandles();
	}

	/**
	 * Appearance setters are forwarded so that the circle always matches the meter.
	 */
	public void setColor(Color c)
	{
		super.setColor(c);
		mCircle.setColor(c);
	}

	public void setStyle(int p)
	{
		super.setStyle(p);
		mCircle.setStyle(p);
	}

	public void setStrokeTransparency(float alphaLevel)
	{
		super.setStrokeTransparency(alphaLevel);
		mCircle.setStrokeTransparency(alphaLevel);
	}

	public void setFillTransparency(float fillLevel)
	{
		super.setFillTransparency(fillLevel);
		mCircle.setFillTransparency(fillLevel);
	}

	public void setTransparency(float fillLevel, float alphaLevel)
	{
		super.setTransparency(fillLevel, alphaLevel);
		mCircle.setTransparency(fillLevel, alphaLevel);
	}

	/**
	 * Keeps the circle in the same list as the meter.
	 */
	public void setParentList(FigureList c)
	{
		super.setParentList(c);
		mCircle.setParentList(c);
	}

	/** Draw the handles and the circle */
	public void drawUnderlyingFigure(
			VectorPad panel,
			final Handle[] handles,
			Graphics g,
			boolean selected,
			boolean visible)
	{
		if (visible)
		{
			drawHandles(handles, g, selected, mMyHandles);
			// Set same transparency as the end member figure
			mCircle.setTransparency(getFillTransparency(), getStrokeTransparency());
			mCircle.completeDraw(panel, handles, g, selected, visible);
		}
	}

	public void setColourAncestor(ColourProvider anc)
	{
		super.setColourAncestor(anc);
		mCircle.setColourAncestor(anc);
	}
}
