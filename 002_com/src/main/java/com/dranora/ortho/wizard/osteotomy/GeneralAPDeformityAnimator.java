/*
 * Splits a bone's length into fragments from the partner planner's active cuts, then shows and
 * measures the span from the proximal end handle to the handle whose index is stored by
 * setDistalRotatorID. reset builds the fragments and then the display. buildDisplay adds a
 * bullseye end marker, a length meter and a yellow line. updateAnimatorMeasurements reports that
 * span in millimetres, and setDerived moves the length label beside the span's midpoint. Only
 * setDistalRotatorID writes mRotateAllHandleH, and buildDisplay, setDerived and the measurement
 * all read it, so it must hold a real handle index first.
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

/**
 The GeneralAPDeformityAnimator is part 2 of the general deformity
 wizard described in the GeneralAPDeformityPlanner.
 This animator simply splits a shaft or partial length of a bone into
 any number of proximal-distal fragments to demonstrate a deformity.
 */
public class GeneralAPDeformityAnimator extends AbstractDeformityAnimator
{
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");
    private static final String WIZARD_NAME = "General_Deformity_Animator";
    /**
     * Looked up once, when the class loads, from the shared osteotomy resource bundle.
     */
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    /**
     * Handle 0 holds only the position of the length label; handle 1 is the fixed proximal end of
     * the measured span.
     */
    private static final int LENGTH_LABEL = 0;
    private static final int PROXIMAL_END = 1;
    private static final int HANDLE_COUNT = 8;     //Handles per fragment

    /**
     * Index into mHandles of the distal end of the measured span. It stays 0, the label handle,
     * until setDistalRotatorID runs.
     */
    private transient int mRotateAllHandleH;

    /**
     Create a new GeneralAPDeformityAnimator.
     */
    public GeneralAPDeformityAnimator(TemplatingView view, int id, MeasurementLaterality laterality, AbstractDeformityPlanner partner, boolean isLeft)
    {
        // n cuts give n + 1 fragments of 8 handles each, so 2 active cuts give 24 handles. partner
        // must not be null.
        super(WIZARD_I18N_NAME, view, id, HANDLE_COUNT * (partner.getActiveCutCount() + 1), laterality, partner);
    }

    /**
     Extension constructor.
     */
    public GeneralAPDeformityAnimator()
    {
        super(WIZARD_I18N_NAME);
    }

    protected void setDistalRotatorID(int id)
    {
        mRotateAllHandleH = id;
    }

    /**
     Construct cut fragments from the planner's active cuts and rebuild the display.
     */
    public void reset(CorrectableBoneList deformityList, AbstractDeformityPlanner partner, UPoint proximalRotationPoint, UPoint distalEndPoint, boolean isLeft) throws OsteotomyException
    {
        final Cut[] cuts = deformityList.getActiveCuts(partner, isLeft);
        // Fragment handles are laid out starting at PROXIMAL_END.
        buildFragments(PROXIMAL_END, cuts, proximalRotationPoint, distalEndPoint, isLeft);
        // Runs after buildFragments so the figures are built over the new fragment handles.
        buildDisplay();
    }

    public String toString()
    {
        return WIZARD_NAME;
    }

    protected int getArchiveKey()
    {
        return DEFORMITY_ANM_GENERAL_AP_ARC;
    }

    /**
     Builds a line on the proximal-distal axis
     */
    protected void buildDisplay()
    {
        super.buildDisplay();

        // The proximal end is shown as a bullseye but cannot be dragged.
        mHandles[PROXIMAL_END].setVisible(true);
        mHandles[PROXIMAL_END].setInteractive(false);
        mHandles[PROXIMAL_END].setDisplayStyle(Handle.BULLSEYE_STYLE);

        LineMeterFigure meterFig = new LineMeterFigure(PROXIMAL_END, mRotateAllHandleH, LENGTH_LABEL, mResBundle.getString("General_Length_Tooltip"));
        mFigureList.addFigure(meterFig);

        addLineFig(PROXIMAL_END, mRotateAllHandleH, Figure.STANDARD_STYLE, Color.YELLOW, 0.7F);
    }

    protected void updateAnimatorMeasurements(Measurements m, MeasurementLaterality lat, Scaling scaling)
    {
        //Bone length measurement:
        String distanceString = mResBundle.getString("Animator_General_Length");
        // The distance in user units becomes millimetres through scaling.usrToMm on the next line.
        double distance = mHandles[PROXIMAL_END].getUserPoint().distance(mHandles[mRotateAllHandleH].getUserPoint());
        m.addMeasurement(StaticMeasurementKey.GENERAL_ANIM_LENGTH_MKEY, lat, getView(), distanceString, scaling.usrToMm(distance), uncalSpace(), 1);
    }

    /**
     Places the length label beside the midpoint of the measured line.
     */
    protected void setDerived()
    {
        // Scaling comes from the drawing model, so nothing is placed without one.
        if (getDrawingModel() != null) {
            UPoint prox = mHandles[PROXIMAL_END].getUserPoint();
            UPoint dist = mHandles[mRotateAllHandleH].getUserPoint();
            UPoint mid = prox.midPoint(dist);
            double transverseAngle;
            try {
                // A line from the proximal end through handle 5, which lies inside the first
                // fragment's block of handles 1 to 8.
                ULine acetLine = new ULine(prox, mHandles[PROXIMAL_END + 4].getUserPoint());
                UPoint foot = acetLine.closestPoint(mid);
                // The direction from the foot of the perpendicular to the midpoint points away
                // from that line, which sets the side the label sits on.
                transverseAngle = foot.angle(mid);
            } catch (IdenticalPointsException ex) {
                // ULine throws this when handle 5 sits on the proximal end. If the whole span has
                // also collapsed, angle 0 is used. Otherwise the angle is a quarter turn past the
                // span's direction, so a span at π/2 puts the label at π.
                if (prox.isCloseTo(dist)) {
                    transverseAngle = 0.0;
                } else {
                    transverseAngle = prox.angle(dist) + Math.PI / 2;
                }
            }
            Scaling scale = getDrawingModel().getScaling();
            // 25 screen pixels are turned into user units, so the label stays the same on-screen
            // distance away at any zoom.
            double labelOffset = scale.pixToUsr(25);
            mHandles[LENGTH_LABEL].setUserPoint(Geometry.getPolarPoint(mid, transverseAngle, labelOffset));
            // The label is placed before the superclass derives the rest, and the bounds are
            // computed after both.
            super.setDerived();

            //Recalc boundary after setting derived
            setBoundary(calcBounds());
        }
    }
}
