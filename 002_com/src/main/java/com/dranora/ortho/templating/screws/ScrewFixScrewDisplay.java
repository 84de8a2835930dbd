package com.dranora.ortho.templating.screws;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.MeterDisplay;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;

/**
 * The ScrewFixScrewDisplay class is used to group the Screw Graphics and Meter Display items together
 * correctly, into a Single Figure Graphic Component.
 */
class ScrewFixScrewDisplay implements MTLDisposable
{
	/**
	 * The Screw Image Figure being displayed.
	 */ 
	private transient ScrewFixFigure mScrewFigure = null;

	/**
	 * A Meter Display, used to display actual length as specified in the current Unit System.
	 */
	private transient MeterDisplay mScrewMeterDisplay = null;

	/**
	 * A ScrewMeterFigure element which represents, and provides GUI interaction with the
	 * ScrewMeterDisplay item.
	 */
	private transient ScrewMeterFigure mScrewMeterFigure = null;

	/**
	 * A LineFigure element which connect the Screw Tip with the Meter Length, providing graphic feedback
	 * regarding the Screw Size that the current Meter indicates.
	 */
	private transient LineFigure mConnectingLineFigure = null;

	ScrewFixScrewDisplay(ScrewFixFigure figure, MeterDisplay display, ScrewMeterFigure meterFigure,
	                     LineFigure lineFigure)
	{
		super();
		// All four parts are required, and the check is all-or-nothing, so no field is left
		// half-set. The rest of the class dereferences these fields without null checks.
		if (figure != null && display != null && meterFigure != null && lineFigure != null)
		{
			mScrewFigure = figure;
			mScrewMeterDisplay = display;
			mScrewMeterFigure = meterFigure;
			mConnectingLineFigure = lineFigure;
		}
		else
		{ throw new NullPointerException("ScrewFixScrewDisplay cannot be initalised with null parameters."); }
	}

	/**
	 * Gets the bounds of the screw, including the meter and connecting line when measures are visible.
	 *
	 * @param handles The handles used to locate the figures
	 * @return The combined boundary
	 */
	Boundary getBoundary(Handle[] handles)
	{
		Boundary boundary = mScrewFigure.getBounds(handles);
		// The meter and connecting line widen the bounds only while measures are visible.
		// Otherwise the result is the screw figure's bounds alone.
		if (mScrewMeterFigure.getMeasuresVisible())
		{
			// The meter display's bounds are taken without handles, unlike the two figures, which
			// are located through them.
			boundary.addBoundary(new Boundary(mScrewMeterDisplay.getBounds()));
			boundary.addBoundary(mConnectingLineFigure.getBounds(handles));
		}
		return boundary;
	}

	/**
	 * Return the Screw Body Display
	 *
	 * @return The Screw Body Image Display.
	 */
	ScrewFixFigure getScrewFigure()
	{ return mScrewFigure; }

	/**
	 * Return the Screw Meter Display
	 *
	 * @return The Screw Meter / Measure display
	 */
	MeterDisplay getDisplayMeter()
	{ return mScrewMeterDisplay; }

	/**
	 * Return the Screw MeterFigure display
	 *
	 * @return the Screw Meter Display Figure
	 */
	ScrewMeterFigure getScrewMeterFigure()
	{ return mScrewMeterFigure; }

	/**
	 * Return the Connecting Line Figure
	 *
	 * @return the Connecting Line Figure.
	 */
	LineFigure getConnectingLineFigure()
	{ return mConnectingLineFigure; }

	/**
	 * Sets the handle Indices for the screw.
	 *
	 * @param index_head The lead index of the Screw Head point.
	 * @param index_tip  The lead index of the Screw Tip point.
	 * @param index_meta The lead index of the meter point.
	 */
	void setHandleIndices(int index_head, int index_tip, int index_meta)
			throws IllegalArgumentException
	{
		mScrewFigure.setHeadHandleIndex(index_head);
		mScrewFigure.setTipHandleIndex(index_tip);
		mScrewMeterFigure.setHandleIndex(index_meta);
		// The connecting line runs from the tip handle to the meter handle, so it takes the same
		// two indices. Changing either index elsewhere without this call leaves the line detached.
		mConnectingLineFigure.setHandles(index_tip, index_meta);
	}

	/**
	 * Disposes of the contents of this object.
	 */
	public void dispose()
	{
		DisposeUtils.dispose(new MTLDisposable[]{mScrewFigure, mScrewMeterFigure,
		                                         mConnectingLineFigure});
		// Once disposed, getBoundary and setHandleIndices throw NullPointerException on these
		// cleared fields.
		mScrewFigure = null;
		mScrewMeterFigure = null;
		mConnectingLineFigure = null;
	}
}
