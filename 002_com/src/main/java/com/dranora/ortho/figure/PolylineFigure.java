package com.dranora.ortho.figure;

import com.dranora.display.api.VectorPad;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

/** A class for drawing connected sequences of straight lines.
  */
public class PolylineFigure extends Figure {

	/** The array indeces (not necessarily handle indeces) of the handles. */
	protected int[] mHandleIndices;

    /** Convenience constructor: sets the default style. */
	public PolylineFigure(int[] handleIndices)
	{
		this(handleIndices, 0);
	}

	/** The constructor: takes an array of indeces into the parent's annotations
	 * array, and a stroke style index.
	 */
	public PolylineFigure(int[] handleIndeces, int style)
	{
		// Null is rejected here, unlike in PolygonFigure, because makePath has no use-all-handles
		// fallback.
		if (handleIndeces == null) throw new NullPointerException("handleIndeces must not be null.");
		mHandleIndices = handleIndeces;
        setStyle(style);
	}

	/** Draws the figure.
	 * @param panel The pad being drawn on.
	 * @param handles The applicable handles for this figure.
	 * @param g The graphics context (destination for drawing.)
	 * @param selected True only when this figure is selected.
	 */
    @Override
	public void draw(VectorPad panel, Handle[] handles, Graphics g, boolean selected, boolean visible)
	{
        if (visible) {
    		Graphics2D g2d = (Graphics2D)g;
            drawHandles(handles, g, selected, mHandleIndices);
            // The outline stays open; only fill and getBounds close it back to the first point.
            Shape path = makePath(handles, false);
            g2d.draw(path);
        }
	}

    /** Fills the figure, treating it as a closed path.
     */
    @Override
    public void fill(VectorPad panel, Handle[] handles, Graphics g, boolean selected, boolean visible)
    {
        if (visible) {
            Graphics2D g2d = (Graphics2D)g;
            g2d.fill(makePath(handles, true));
        }
    }

    /**
     * Builds a path through the indexed handles in order. When closed is true, a segment runs from
     * the last point back to the first. Empty indices give an empty path.
     */
    protected GeneralPath makePath(Handle[] handles, boolean closed)
    {
        GeneralPath path = new GeneralPath();
        for (int i=0; i < mHandleIndices.length; i++) {
            DPoint curr = handles[mHandleIndices[i]].getDisplayPoint();
            if (i == 0) {
                path.moveTo((float)curr.x, (float)curr.y);
            }
            else {
                path.lineTo((float)curr.x, (float)curr.y);
            }
        }
        // Closing is skipped on an empty path because GeneralPath rejects closePath with no
        // initial moveTo.
        if (closed && (mHandleIndices.length > 0)) {
            path.closePath();
        }
        return path;
    }
    
	/** Returns the bounds of the figure.
	 */
    @Override
	public Boundary getBounds(Handle[] handles)
	{
		// Bounds use the closed form, matching the filled shape.
		return new Boundary(makePath(handles, true));
	}

}
