package com.dranora.ortho.templating.screws;

import com.dranora.display.api.Scaling;
import com.dranora.display.api.VectorPad;
import com.dranora.env.typelists.ScrewType;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.preferences.OVPrefColourProvider;
import com.dranora.ortho.templating.screws.drawings.ScrewDrawing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * Figure Class used by the ScrewFix. This is the overlay/'flat' representation of the screw that
 * will be painted during the screw display.
 */
class ScrewFixFigure extends Figure
{
    /** The scaling factor to convert mm to pixels. */
    private static final double SCALING_FACTOR = 1e+6;

    /** The scaling model used to convert mm to pixels. */
    private transient Scaling mScalingModel;

    /** The handle Index of the head of the screw. */
    private transient int mHeadHandleIndex;

    /** The handle Index of the tip of the screw. */
    private transient int mTipHandleIndex;

    /** The diameter of the screw represented by this figure. */
    private transient double mDiameter;

    /** The type of the screw represented by this flat figure. */
    private transient ScrewType mScrewType;

    /** The XRayDrawing that represents this Screw in a 2D overlay. */
    private transient ScrewDrawing mScrewDrawing;

    /**
     * Constructor.
     *
     * @param headHandleIndex
     *     The handle Index of the head of the screw.
     * @param tipHandleIndex
     *     The handle Index of the tip of the screw.
     * @param diameter
     *     The diameter of this flat figure. (diameter of the flat XRay or the
     *     actual diameter).
     * @param screwType
     *     The ScrewItemType represented by this screw.
     * @param scalingModel
     *     The scaling model used to convert mm to pixels.
     * @throws java.lang.IllegalArgumentException
     *     This exception is thrown if any of the parameters passed are not accepted.
     * @throws java.lang.NullPointerException
     *     If the scaling model or the screw type is null.
     */
    ScrewFixFigure(final int headHandleIndex, final int tipHandleIndex,
                   final double diameter,
                   final ScrewType screwType,
                   final Scaling scalingModel)
      throws IllegalArgumentException, NullPointerException {
        // The scaling model is checked first so no drawing is built when the model is missing.
        if (scalingModel == null) {
            throw new NullPointerException("ScrewFixFigure have a Null Scaling Model.");
        }
        // The screw type must be set before the handle setters, because it creates mScrewDrawing,
        // which they call into. At this point both indices are still 0, so the drawing is first
        // built with 0 and 0 and then updated.
        setScrewType(screwType);
        setHeadHandleIndex(headHandleIndex);
        setTipHandleIndex(tipHandleIndex);
        setDiameter(diameter);

        mScalingModel = scalingModel;
    }

    /**
     * Sets the index of the handle at the head of the screw.
     *
     * @param index
     *     the index of the handle at the head of the screw.
     * @throws java.lang.IllegalArgumentException
     *     If the screw drawing does not accept the specified handle index.
     */
    final void setHeadHandleIndex(final int index)
      throws IllegalArgumentException {
        // The drawing validates the index first. If it throws, the stored index keeps its old
        // value, so figure and drawing stay in step.
        mScrewDrawing.setHeadHandleIndex(index);
        mHeadHandleIndex = index;
    }

    /**
     * Sets the index of the handle at the tip of the screw.
     *
     * @param index
     *     the index of the handle at the tip of the screw.
     * @throws java.lang.IllegalArgumentException
     *     If the screw drawing does not accept the specified handle index.
     */
    final void setTipHandleIndex(final int index)
      throws IllegalArgumentException {
        // As with the head, the drawing must accept the index before it is stored.
        mScrewDrawing.setTipHandleIndex(index);
        mTipHandleIndex = index;
    }

    /**
     * Sets the value of the diameter for this screw. This value should be the rough size of the
     * actual screw diameter (rounded sufficiently to produce a good drawing).
     *
     * @param diameter
     *     The diameter of this screw.
     * @throws java.lang.IllegalArgumentException
     *     This exception is thrown if the diameter is less than 1.
     */
    final void setDiameter(final double diameter)
      throws IllegalArgumentException {
        // Values below 1.0 are rejected; exactly 1.0 is accepted.
        if (diameter < 1.0) {
            throw new IllegalArgumentException("Diameter cannot be less than 1.");
        }

        mDiameter = diameter;
    }

    /**
     * Sets the screw type. &nbsp; Also The corresponding {@link com.dranora.ortho.templating.screws.drawings.ScrewDrawing} is looked up and
     * stored.
     *
     * @param screw
     *     The screw type represented by this screw overlay/figure.
     * @throws java.lang.IllegalArgumentException
     *     This exception is thrown if the screw type is {@link com.dranora.env.typelists.ScrewType#NONE} or
     *     {@link com.dranora.env.typelists.ScrewType#NOT_SET}.
     * @throws java.lang.NullPointerException
     *     Thrown if the ScrewItemType is null.
     */
    final void setScrewType(final ScrewType screw)
      throws IllegalArgumentException, NullPointerException {
        if (screw == null) {
            throw new NullPointerException("Screw cannot be NULL");
        }

        if (screw == ScrewType.NONE || screw == ScrewType.NOT_SET) {
            throw new IllegalArgumentException("Screw cannot be NONE or NOT_SET");
        }

        // The drawing below is looked up again on every call with the current handle indices, even
        // when the type is unchanged. Calling this replaces any drawing set before.
        if (!screw.equals(mScrewType)) {
            mScrewType = screw;
        }

        // Lookup the ScrewDrawing associated with this screw.
        mScrewDrawing = ScrewUtils.getDrawingFromType(mScrewType, mHeadHandleIndex, mTipHandleIndex);
    }

    /** {@inheritDoc} */
    @Override
    public Boundary getBounds(final Handle[] figHandles) {
        // Bounds use the outline without thread markings.
        return new Boundary(makePath(figHandles, false));
    }

    @Override
    public void draw(final VectorPad vectPad, final Handle[] figHandles,
                     final Graphics graphics, final boolean mouse, final boolean visible)
    {
        // An invisible figure draws nothing, not even its handles.
        if (!visible) {
            return;
        }

        // The cast assumes the graphics passed in is a Graphics2D.
        final Graphics2D g2 = (Graphics2D)graphics;

        // The colour choice differs between saving and on-screen drawing. When not drawing in
        // colour, the current graphics colour is kept.
        final boolean isWeAreSaving = vectPad.getDrawingModel().weAreSaving();
        final boolean drawInColor = OVPrefColourProvider.getDrawInColor(isWeAreSaving);

        if (drawInColor) {
            g2.setColor(mScrewType.getDisplayColor());
        }

        // Draw the linking handles.
        figHandles[mHeadHandleIndex].draw(graphics, mouse);
        // Both index fields must be valid positions in figHandles, or this throws
        // ArrayIndexOutOfBoundsException.
        figHandles[mTipHandleIndex].draw(graphics, mouse);

        g2.draw(makePath(figHandles, true));

    }

    /** Disposes of this figure by releasing any references. */
    @Override
    public void dispose() {
        super.dispose();
        // After dispose, draw and getBounds must not be called, because the drawing is gone.
        mScrewDrawing = null;
    }

    /**
     * Creates the GeneralPath for the screw. &nbsp; Scales the dimensions according to the drawing
     * model.
     *
     * @param handles
     *     The array of displayHandles for the screw.
     * @param includeThreads
     *     Flag to indicate whether to draw thread markings or not.
     * @return The GeneralPath representing the screw.
     */
    private Shape makePath(final Handle[] handles, boolean includeThreads)
    {
        // Screw Length
        final double length = Geometry.distance(handles[mHeadHandleIndex].getDisplayPoint(),
                handles[mTipHandleIndex].getDisplayPoint());

        // Screw Diameter, converted from mm to pixels.
        final double diameter = mDiameter * (mScalingModel.mmToPix(SCALING_FACTOR) / SCALING_FACTOR);

        // The pixel diameter is mDiameter times pixels per millimetre, and the same value is used
        // for both width arguments. For example, if mmToPix(1e6) gives 3.5e6, then 5 mm becomes
        // 17.5 pixels.
        return mScrewDrawing.makePath(handles, diameter, diameter, length, includeThreads);
    }
}   // end class ScrewFixFigure
