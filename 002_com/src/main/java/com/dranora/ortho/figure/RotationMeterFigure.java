package com.dranora.ortho.figure;

import com.dranora.display.api.Scaling;
import com.dranora.display.api.VectorPad;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.TemplatingView;

import java.awt.Graphics;

/**
 * Shows an angle taken from two heights measured perpendicular to the axis A-B: angle =
 * acos(rotated / true). For example, true 10 and rotated 5 give 60 degrees.
 */
public class RotationMeterFigure extends AbstractLabelFigure {

    /** The handle index of axisA. */
    protected int mAxisAH;
    /** The handle index of axisB. */
    protected int mAxisBH;
    /** The handle index of true. */
    protected int mTrueH;
    /** The handle index of rotated. */
    protected int mRotatedH;
    
    /** A list of handles that this figure is aware of. */
    private int[] mMyHandles;

    private TemplatingView mView;
    
    
    /** The constructor. */
    public RotationMeterFigure(int axisA, int axisB,
        int rotatedHeight, int trueHeight)
    {
        this(axisA, axisB, rotatedHeight, trueHeight, null);
    }

	/** The constructor. */
	public RotationMeterFigure(int axisA, int axisB,
        int rotatedHeight, int trueHeight, String toolTipText)
    {
        super(new MeterDisplay(), false);
        ((MeterDisplay) mLabel).setUnits(Measurements.DEGREES);
        mAxisAH = axisA;
        mAxisBH = axisB;
        mTrueH = trueHeight;
        mRotatedH = rotatedHeight;
        // All four handles are drawn; mView is set later through setAnnotation.
        mMyHandles = new int[] { mAxisAH, mAxisBH, mTrueH, mRotatedH };
	}

    @Override
    public void dispose()
    {
        // The annotation is cleared and the measurement removed while mView is still set; mView is
        // nulled only afterwards.
        setAnnotation("", mView);
        if (mLabel != null) ((MeterDisplay) mLabel).removeMeasurement(mView);
        mView = null;
        super.dispose();
    }

   /** Sets the text that this annotation is displaying (if it is a text annotation.) */
    public void setAnnotation(String annotation, TemplatingView view) {
        if (mLabel != null) {
            // The view is stored only when a label exists; otherwise mView keeps its old value.
            mView = view;
            ((MeterDisplay) mLabel).setAnnotation(annotation, mView);
        }
    }

    /** Returns the text that this annotation is displaying (if it is a text annotation.) */
    public String getAnnotation() {
        return ((MeterDisplay) mLabel).getAnnotation();
    }
    
	/** Draws the figure.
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
		return new Boundary(getLabelBounds());
    }

    @Override
    public void updateLabelState(Handle[] handles, Graphics g, boolean selected) {
        // The scaling is taken from the axis A handle alone.
        Scaling scale = handles[mAxisAH].getScaling();
        double ang = 0;
        ULine axisLine = new ULine(handles[mAxisAH].getUserPoint(), handles[mAxisBH].getUserPoint());
        try {
            // Each height is the distance from the handle to its closest point on the axis line.
            UPoint trueBase = axisLine.closestPoint(handles[mTrueH].getUserPoint());
            double trueHeight = Geometry.distance(trueBase, handles[mTrueH].getUserPoint());
            UPoint rotatedBase = axisLine.closestPoint(handles[mRotatedH].getUserPoint());
            double rotatedHeight = Geometry.distance(rotatedBase, handles[mRotatedH].getUserPoint());
            // A ratio above 1 has no arc cosine, so "???" is shown and ang stays 0.
            if (rotatedHeight > trueHeight) {
                setText("???");
            }
            else {
                ang = Math.toDegrees(Math.acos(rotatedHeight / trueHeight));
                setText(Measurements.formatValue(ang, 3, true));
            }
         }
        catch (IdenticalPointsException ex) {
            // On IdenticalPointsException the text is blanked and ang stays 0.
            setText("");
        }
        // The label sits at the midpoint of the axis, transformed to display coordinates.
        DPoint ctr = scale.transform(Geometry.midPoint(
            handles[mAxisAH].getUserPoint(), handles[mAxisBH].getUserPoint()));
        if (mLabel instanceof MeterDisplay) {
            MeterDisplay dsply = (MeterDisplay) mLabel;
            double currAng = dsply.getValue();
            // The value is pushed only when it is not close to the current one.
            if (!Geometry.closeTo(ang, currAng)) {
                dsply.setValue(ang, ang, scale.isUncalibrated(), mView);
            }
            dsply.setPosition(ctr);
            dsply.prepare(g, selected);
        }
    }
}
