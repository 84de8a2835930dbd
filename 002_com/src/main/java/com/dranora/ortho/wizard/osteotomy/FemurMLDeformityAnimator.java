/*
 * Animates a corrected femur in the transverse view by turning the planner's active cuts into bone
 * fragments around a femoral-head handle. It then draws a length meter and line from the head to a
 * knee handle and records that length as an animator measurement. The knee handle's index lives in
 * mKneeHandleH and is stored only by setDistalRotatorID. buildDisplay, setDerived and
 * updateAnimatorMeasurements all index mHandles with it, so it must be set before they run.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;

import java.awt.Color;

public class FemurMLDeformityAnimator extends AbstractDeformityAnimator {

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");

    private static final String WIZARD_NAME = "Femur_Deformity_Animator";
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    private static final int LENGTH_LABEL = 0;
    private static final int FEM_HEAD = 1;

    /**
     * Handles per group; the constructor multiplies this by the active cut count plus one. For
     * example, 2 active cuts give 8 × 3 = 24 handles.
     */
    private static final int HANDLE_COUNT = 8;

    public FemurMLDeformityAnimator (final TemplatingView inView,
        final int inID, final MeasurementLaterality inLaterality, final AbstractDeformityPlanner inPlanner,
        final boolean isLeft) {
        super(WIZARD_I18N_NAME, inView, inID, 
        		HANDLE_COUNT * (inPlanner.getActiveCutCount() + 1), inLaterality, inPlanner);
    }

    /** Ctor used for default wizard creation. */
    public FemurMLDeformityAnimator () {
        super(WIZARD_I18N_NAME);
    }

    // --------------------------------------------------------------
    // --------------------------------------------------------------
    // SECTION WIZARD DATA

    /** Stores the handle ID of the distal (knee) rotator. */
    @Override
    protected void setDistalRotatorID (final int inHandleID) {
        // This is the only place the knee index is written; every later use of the knee handle
        // reads this value.
        mKneeHandleH = inHandleID;
    }

    public void reset (final CorrectableBoneList inDeformity, final AbstractDeformityPlanner inPlanner,
        final UPoint inProxRotationPoint, final UPoint inDistRotationPoint, final boolean inLeft) throws OsteotomyException {

        // Fragments are built around FEM_HEAD first, because buildDisplay then reads the handles
        // those fragments place.
        final Cut[] rotationCuts = inDeformity.getActiveCuts(inPlanner, inLeft);
        buildFragments(FEM_HEAD, rotationCuts, inProxRotationPoint, inDistRotationPoint, inLeft);
        buildDisplay();
    }

    /** @return the wizard name. */
    @Override
    public String toString () {
        return WIZARD_NAME;
    }

    /**
     * @return The key used for archiving this wizard.
     */
    @Override
    protected int getArchiveKey () {
        return DEFORMITY_ANM_FEMUR_ML_ARC;
    }

    // --------------------------------------------------------------------------------
    // SECTION SPECIFIC TO BUILDING

    /**
     * Build the display figures from handles in handle array.
     */
    @Override
    protected void buildDisplay () {
        super.buildDisplay();

        // The head is shown as a bullseye the user cannot drag, since its position follows from
        // the fragments.
        mHandles[FEM_HEAD].setVisible(true);
        mHandles[FEM_HEAD].setInteractive(false);
        mHandles[FEM_HEAD].setDisplayStyle(Handle.BULLSEYE_STYLE);
        // The meter spans head to knee and puts its text at the LENGTH_LABEL handle, which
        // setDerived positions.
        LineMeterFigure lenLMFigure = new LineMeterFigure(FEM_HEAD, mKneeHandleH, LENGTH_LABEL, mResBundle.getString("Femur_Length_Tooltip"));
        mFigureList.addFigure(lenLMFigure);
        addLineFig(FEM_HEAD, mKneeHandleH, Figure.STANDARD_STYLE, Color.YELLOW, 0.7F);

    }
    
    @Override
    protected void updateAnimatorMeasurements(final Measurements inMeas, final MeasurementLaterality inLaterality,
        final Scaling inScaling) {
        final String femLen = mResBundle.getString("Animator_Femur_Length");
        // Head-to-knee distance in user units, converted to millimetres by the scaling and stored
        // under the animator length key.
        final double distance = mHandles[FEM_HEAD].getUserPoint().distance(mHandles[mKneeHandleH].getUserPoint());
        inMeas.addMeasurement(StaticMeasurementKey.FEMUR_BONE_ANIM_LENGTH_MKEY, inLaterality, getView(), femLen,
            inScaling.usrToMm(distance), uncalSpace(), 1);
    }

    /** Places the length label beside the midpoint between femoral head and knee. */
    @Override
    protected void setDerived () {
        // Without a drawing model there is no scaling, so nothing is derived and the label keeps
        // its old place.
        if (getDrawingModel() != null) {

            final UPoint centerPt = mHandles[FEM_HEAD].getUserPoint();
            final UPoint distPt = mHandles[mKneeHandleH].getUserPoint();
            final UPoint mid = centerPt.midPoint(distPt);
            double angle = 0;

            try {
                // The label direction runs from the midpoint's projection on the line through the
                // head and handle 5 toward the midpoint. This pushes the label off that line.
                final ULine neck = new ULine(centerPt, mHandles[5].getUserPoint());
                final UPoint nProj = neck.closestPoint(mid);
                angle = nProj.angle(mid);
            } catch (final IdenticalPointsException idpe) {

                // If building the line or taking the angle throws IdenticalPointsException, the
                // label goes perpendicular to the head-to-knee direction, or uses angle 0 when
                // head and knee nearly coincide.
                if (centerPt.isCloseTo(distPt)) {
                    angle = 0;
                } else {
                    angle = centerPt.angle(distPt) + Math.PI / 2;
                }
            }

            final Scaling scaling = getDrawingModel().getScaling();
            // The offset is a fixed 25 pixels on screen, converted to user units so it holds its
            // size at any zoom.
            final double off = scaling.pixToUsr(25.0);
            UPoint labelPt = Geometry.getPolarPoint(mid, angle, off);
            mHandles[LENGTH_LABEL].setUserPoint(labelPt);
            // The base derivation runs after the label is placed, and the bounds are computed last
            // so they include the moved label.
            super.setDerived();
            setBoundary(calcBounds());
        }
    }

    // --------------------------------------------------------------------------------

    private transient int mKneeHandleH;
}
