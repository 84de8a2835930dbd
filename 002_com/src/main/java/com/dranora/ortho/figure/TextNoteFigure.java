package com.dranora.ortho.figure;

import com.dranora.display.api.VectorPad;
import com.dranora.display.model.colour.ColourManager;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;

import java.awt.Graphics;

/** A class for drawing text of a single line on an image annotation.
 *
 */
public class TextNoteFigure extends AbstractLabelFigure {
    
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.figure.ResBundle");

	/** The handle index for the handle that marks the point the text refers to. */
	protected int mOrigH;

	/** A list of handles that this figure is aware of. */
	private int[] mMyHandles;

    /** The constructor. */
	public TextNoteFigure(int start)
	{
		super(new TextDisplay(), false);
		mOrigH = start;
		mMyHandles = new int[] { mOrigH };
	}
    /** The constructor. */
	public TextNoteFigure(ColourManager colourAncestor, int start, String toolTipText)
	{
		this(start);
        setToolTipText(toolTipText);
	}

    @Override
    protected boolean shouldMeasuresBeVisible() {
        // Measures follow the figure's own flag.
        return getMeasuresVisible();
    }

    @Override
    public void updateLabelState(Handle[] handles, Graphics g, boolean selected) {
        String content = getText();
        // Null text is shown as empty.
        if (content == null) content = "";
        ((TextDisplay) mLabel).setText(content);
		// setPosition comes after setText, so the dirty flag is set again even when the text is
		// unchanged, and prepare then recomputes the location.
		DPoint orig = handles[mOrigH].getDisplayPoint();
		((TextDisplay) mLabel).setPosition(orig);
        ((TextDisplay) mLabel).prepare(g, selected);
    }
    
	/** Draws the figure, excluding text.
	 * @param panel The pad being drawn on.
	 * @param handles The applicable handles for this figure.
	 * @param g The graphics context (destination for drawing.)
	 * @param selected True only when this figure is selected.
	 */
    @Override
	public void drawUnderlyingFigure(VectorPad panel, Handle[] handles, Graphics g, boolean selected, boolean visible)
    {
        if (visible) {
                drawHandles(handles, g, selected, mMyHandles);
        }
    }

	/** Returns the bounds of the figure.
	 */
    @Override
	public Boundary getBounds(Handle[] handles)
	{
		// The bounds cover the label only, not the origin handle.
		return new Boundary(getLabelBounds());
    }

}
