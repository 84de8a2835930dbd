package com.dranora.ortho.figure;

import com.dranora.display.api.VectorPad;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * A class for drawing closed sequences of straight lines.
 *
 */
public class PolygonFigure extends Figure {

	/** The array indeces (not necessarily handle indeces) of the handles. */
	protected int[] mHandleIndeces;
    
    /** Convenience constructor: sets the default style. */
	public PolygonFigure(int[] handleIndeces)
	{
		this(handleIndeces, 0);
	}

	/** The constructor: takes an array of indeces into the parent's annotations
	 * array, and a stroke style index.
	 */
	public PolygonFigure(int[] handleIndeces, int style)
	{
		// The array is kept as given, not copied. Null is allowed: makePath then joins every
		// handle in array order.
		mHandleIndeces = handleIndeces;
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
            // Handles are drawn first, so the outline is painted over them.
            drawHandles(handles, g, selected, mHandleIndeces);
            Shape path = makePath(handles);
            g2d.draw(path);
        }
	}

    /** Fills the figure.
     */
    @Override
    public void fill(VectorPad panel, Handle[] handles, Graphics g, boolean selected, boolean visible)
    {
        if (visible) {
            Graphics2D g2d = (Graphics2D)g;
            g2d.fill(makePath(handles));
        }
    }

    /** Builds a closed path through the handles; all handles are used when no indeces are set. */
    protected GeneralPath makePath(Handle[] handles)
    {
        GeneralPath path = new GeneralPath();
        // Null indices mean every handle is a vertex, so the figure follows the handles array
        // length.
        if (mHandleIndeces == null) {
            for (int i=0; i < handles.length; i++) {
                DPoint curr = handles[i].getDisplayPoint();
                if (i == 0) {
                    path.moveTo((float)curr.x, (float)curr.y);
                }
                else {
                    path.lineTo((float)curr.x, (float)curr.y);
                }
            }
            // Only close a path that has a starting point: GeneralPath rejects closePath before
            // any moveTo.
            if ((handles.length > 0)) {
                path.closePath();
            }
        }
        else {
            for (int i=0; i < mHandleIndeces.length; i++) {
                // Every index must be within the handles array, or an
                // ArrayIndexOutOfBoundsException is thrown.
                DPoint curr = handles[mHandleIndeces[i]].getDisplayPoint();
                if (i == 0) {
                    path.moveTo((float)curr.x, (float)curr.y);
                }
                else {
                    path.lineTo((float)curr.x, (float)curr.y);
                }
            }
            if ((mHandleIndeces.length > 0)) {
                path.closePath();
            }
        }
        return path;
    }

	/** Returns the bounds of the figure.
	 */
    @Override
	public Boundary getBounds(Handle[] handles)
	{
		// Bounds come from the same closed path that is drawn and filled.
		return new Boundary(makePath(handles));
	}

}
