package com.dranora.display.api;

import com.dranora.ortho.geometry.DPoint;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Defines a wrapper around the Important display method calling for a PadController to the drawing pad.
 */
public interface VectorPad
{
	// The basic Mouse pointers
	public final static int MOUSE_SELECT = 1;
	/**
	 * These are plain ints from 1 to 8. They differ from java.awt.event.MouseEvent IDs, which
	 * start at 500, so AWT events have to be mapped to them, not passed through.
	 */
	public final static int MOUSE_DOWN = 2;
	public final static int MOUSE_UP = 3;
	public final static int MOUSE_DRAG = 4;
	public final static int MOUSE_OPEN = 5;
	public final static int MOUSE_ENTER = 6;
	public final static int MOUSE_LEAVE = 7;
	public final static int MOUSE_MOVED = 8;

	public abstract void repaint(Rectangle r);

	public abstract void repaint();

	public abstract Font getFont();

	public abstract FontMetrics getFontMetrics(Font font);

	public abstract Rectangle getVisibleRect();

	public abstract Dimension getSize();

	/**
	 * @return the physical position of the mouse on this component
	 */
	public abstract Point getMousePosition();

	public abstract void setCursor(Cursor c);

	/**
	 * This is intended to enable the painting of internal components onto this vector pad from within the displaymodel.
	 * 
	 * @return a graphics component that can paint onto the pad. NOTE: this graphics must be disposed of after use by the caller.
	 */
	public abstract Graphics getGraphics();

	public abstract Color getForeground();

	/**
	 * Returned as a float, the type java.awt.BasicStroke takes for its width.
	 */
	public abstract float getStandardLineWidth();

	/**
	 * This sets up the roots of the indicators to be drawn
	 */
	public abstract void setIndicatorRoots(DPoint[] rootCoords);

	DrawingModel getDrawingModel();

	OVKeyListener getKeyListener();

	/**
	 * @return this VectorPad as a Component.
	 */
	public abstract Component getComponent();
}
