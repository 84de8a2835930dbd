/*
 * Drives the animated full-leg AP view after the osteotomy cuts planned by a partner planner.
 * reset takes that planner's active cuts and builds bone fragments that pivot at the femoral head
 * and end at the ankle, then rebuilds the display. buildDisplay shows a fixed head marker and a
 * length meter running from the head to the ankle handle. setDerived keeps the meter's label
 * beside the leg, and updateAnimatorMeasurements records the head-to-ankle length in millimetres.
 * The ankle handle ID must be stored through setDistalRotatorID before the display and
 * measurements use it.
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

public class FullLegAPDeformityAnimator extends AbstractDeformityAnimator {
    private static final OVResourceBundle mResBundle =
        OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");
    private static final String WIZARD_NAME = "Full_Leg_Osteotomy_Deformity_Animator";
    private static final String WIZARD_I18N_NAME = mResBundle.getString (WIZARD_NAME);
    private static final int LENGTH_LABEL = 0;
    private static final int FEM_HEAD = 1;
    /**
     * This is the number of handles per fragment group: the constructor allots one group for the
     * head and one for each active cut, so two cuts give 8*(2+1)=24 handles.
     */
    private static final int HANDLE_COUNT = 8;

    // Cached handle IDs
    private transient int mAnkleHandleH;

    public FullLegAPDeformityAnimator(TemplatingView view, int id, MeasurementLaterality laterality, AbstractDeformityPlanner partner, boolean isLeft) {
        super(WIZARD_I18N_NAME, view, id, HANDLE_COUNT*(partner.getActiveCutCount()+1), laterality, partner);

    }

    public FullLegAPDeformityAnimator() {
        super(WIZARD_I18N_NAME);
    }

    /**
     * Stores the ankle handle ID that buildDisplay, updateAnimatorMeasurements and setDerived
     * index. Until this is called the field holds 0, which is also LENGTH_LABEL, and because the
     * field is transient it goes back to 0 after deserialization.
     */
    protected void setDistalRotatorID(int id) {
        mAnkleHandleH = id;
    }

    public void reset(CorrectableBoneList deformityList, AbstractDeformityPlanner partner, UPoint headRotationPoint, UPoint ankleEndPoint, boolean isLeft) throws OsteotomyException {
        Cut[] cuts = partner.getActiveCuts();
        // The cuts come from the partner planner. FEM_HEAD becomes the head handle at
        // headRotationPoint, and the chain ends at ankleEndPoint.
        buildFragments(FEM_HEAD, cuts, headRotationPoint, ankleEndPoint, isLeft);

        buildDisplay();
    }

    public String toString() {
        return WIZARD_NAME;
    }

    protected int getArchiveKey() {
        return DEFORMITY_ANM_FULL_LEG_AP_ARC;
    }

    protected void buildDisplay() {
        super.buildDisplay();
        // The head handle is shown as a bullseye but cannot be dragged.
        mHandles[FEM_HEAD].setVisible(true);
        mHandles[FEM_HEAD].setInteractive(false);
        mHandles[FEM_HEAD].setDisplayStyle(Handle.BULLSEYE_STYLE);

        // The meter spans FEM_HEAD to the ankle handle and draws its text at the LENGTH_LABEL
        // handle, whose position setDerived computes.
        LineMeterFigure meterFig = new LineMeterFigure(FEM_HEAD, mAnkleHandleH, LENGTH_LABEL,
                                                       mResBundle.getString("Leg_Length_Tooltip"));
        mFigureList.addFigure(meterFig);
        addLineFig(FEM_HEAD, mAnkleHandleH, Figure.STANDARD_STYLE, Color.YELLOW, 0.7f);
    }

    protected void updateAnimatorMeasurements(Measurements m, MeasurementLaterality lat, Scaling scaling) {
        String distanceString = mResBundle.getString("Animator_Leg_Length");
        // The distance is taken in user units between the current head and ankle points and
        // converted to millimetres on the next line.
        double distance = mHandles[FEM_HEAD].getUserPoint().distance(mHandles[mAnkleHandleH].getUserPoint());
        m.addMeasurement(StaticMeasurementKey.FULL_LEG_ANIM_LENGTH_MKEY, lat, getView(), distanceString, scaling.usrToMm(distance), uncalSpace(), 1);
    }

    protected void setDerived() {
        if (getDrawingModel() == null) return;

        // Grab the "center" of the leg
        UPoint head = mHandles[FEM_HEAD].getUserPoint();
        UPoint ankle = mHandles[mAnkleHandleH].getUserPoint();
        UPoint mid = head.midPoint(ankle);
        double transverseAngle;
        try {
            // project the midpoint onto the line from the head through handle 5
            // and take the angle from that projection to the midpoint
            UPoint onFemur = new ULine(head, mHandles[5].getUserPoint()).closestPoint(mid);
            transverseAngle = onFemur.angle(mid);
        } catch (IdenticalPointsException ex) {
            // This branch runs when the projection cannot be built from the given points. Example:
            // head (0,0) and ankle (0,400) give mid (0,200), and the label is then placed from
            // (0,200) along whichever angle is chosen.
            if (head.isCloseTo(ankle)) {
                // no rotation at all
                transverseAngle = 0.0;
            } else {
                // fall back to the normal of the head-ankle line
                transverseAngle = head.angle(ankle) + Math.PI/2.0;
            }
        }

        // place the length label at a fixed pixel offset from the midpoint
        Scaling scale = getDrawingModel().getScaling();
        // Converting 25 pixels to user units keeps the label's on-screen gap the same at any zoom.
        double labelOffset = scale.pixToUsr(25.0);
        mHandles[LENGTH_LABEL].setUserPoint(Geometry.getPolarPoint(mid, transverseAngle, labelOffset));

        // The label is positioned before the superclass update, and the bounds are computed last,
        // after all derived positions are set.
        super.setDerived();
        setBoundary(calcBounds());
    }

}
