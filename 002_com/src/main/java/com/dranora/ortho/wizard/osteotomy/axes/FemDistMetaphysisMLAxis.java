/*
 * Builds a distal femoral axis, for the transverse view, from an anterior and a posterior condyle
 * handle. initialiseHandles first seeds the drawing model's key locations through
 * initialiseKeyPoints, then binds the condyle and knee-centre handles to those keys. Each call to
 * setDerived (reached from updateWizardMeasurements and updateBounds) places a derived knee centre
 * on the condyle line. It then places a hidden axis-end handle by turning the condyle line by
 * mPDFAAngle and clipping the result to the panel. The transient t* points carry the last
 * positions from one setDerived call to the next, so a knee-only move can be detected. Dragging
 * the band around the condyle line moves both condyle points together.
 */
package com.dranora.ortho.wizard.osteotomy.axes;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

public class FemDistMetaphysisMLAxis extends MetaphysisAxisDefiner
{
    private static final OVResourceBundle mResBundle =
        OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.axes.ResBundle");

    private static final String WIZARD_NAME = "fem_dist_metaphysis_ml_axis";

    private static final I18NString WIZARD_I18N_NAME =
        I18NString.getI18NString(mResBundle.getString(WIZARD_NAME));

    /// Handle references /////
    public static final int FEM_CONDYLE_ANT  =  0;
    public static final int FEM_CONDYLE_POST =  1;

    public static final int    ANGLE_LABEL = 2;
    public static final int    CENTER_KNEE = 3;
    public static final int    AXIS_END    = 4;

    /**
     * Works out to 4 + 1 = 5 and sizes the handle array given to the superclass, so any index
     * added after AXIS_END must be reflected here.
     */
    public static final int HANDLE_COUNT = AXIS_END + 1;

    /// Drag modes ///////////
    public static final int KNEE_DRAG  = 2;

    ////////////////////////////

    // Misc.....
    private double mPDFAAngle = Math.toRadians(83);  /* Angle between PDFA line and Shaft Angle. */
    /**
     * Stored in and restored from the archive under its own class ID, alongside the angle.
     */
    private boolean mFullLeg  = false;               /* Whether there is a planning for whole leg */

    /**
     * Band in display coordinates around the condyle segment. calcKneeBounds rebuilds it at the
     * end of each setDerived pass that completes; updateBounds and the knee-drag hit test read it.
     */
    private transient Boundary mKneeBounds;

    // Last known condyle and knee centre positions, used to detect which handle moved
    private transient UPoint tCondyleAnt  = null;
    private transient UPoint tCondylePost = null;
    /**
     * These are null until setDerived first runs. By the equals contract a comparison with null is
     * false, so that first pass takes the recompute branch.
     */
    private transient UPoint tCenterKnee  = null;

    public FemDistMetaphysisMLAxis(AbstractDeformityPlanner planner,
                                   TemplatingView view,
                                   Integer drawOrder,
                                   MeasurementLaterality laterality)
    {
        super(planner, WIZARD_I18N_NAME, view, HANDLE_COUNT, drawOrder, laterality);
    }

    @SuppressWarnings("unused")
    public FemDistMetaphysisMLAxis()
    {
        super(WIZARD_I18N_NAME);
    }

    public final UPoint getProximalShaftAxisPoint()
    {
        // Only a distal axis is defined here, so the proximal points are returned as null.
        return(null);
    }

    public final UPoint getProximalShaftScreenPoint()
    {
        return(null);
    }

    public final UPoint getProximalPivotPoint()
    {
        return(null);
    }

    public final UPoint getDistalShaftAxisPoint()
    {
        return(mHandles[CENTER_KNEE].getUserPoint());
    }

    public final UPoint getDistalShaftScreenPoint()
    {
        return(mHandles[AXIS_END].getUserPoint());
    }

    public final UPoint getDistalPivotPoint()
    {
        // Pivots on the knee centre unless the planner treats the lower leg as a correctable bone,
        // in which case no distal pivot is given.
        if (!plannerUsesCorrectableBone(BodyArea.LOWER_LEG))
        {
            return(getDistalShaftAxisPoint());
        }
        else
        {
            return(null);
        }
    }

    public String toString()
    {
        return(WIZARD_NAME);
    }

    public void saveObjectArchiveData(ObjectArchiveStream ostrm)
        throws ClassNotFoundException, IOException
    {
        super.saveObjectArchiveData(ostrm);

        // Each field carries its own class ID, and restoreObjectArchiveData matches on these IDs,
        // so the two records are told apart by ID rather than by position.
        ostrm.writeDouble(mPDFAAngle, OSTEOTOMY_FDMML_AXIS_ANGLE_ARC);
        ostrm.writeBoolean(mFullLeg, OSTEOTOMY_FDMML_AXIS_FULL_ARC);
    }

    public void restoreObjectArchiveData(ObjectRestoreStream istrm)
        throws ClassNotFoundException, IOException, OptionalDataException
    {
        // Called once per archived record: the two IDs written by saveObjectArchiveData are
        // handled here, and every other ID goes to the superclass.
        switch (istrm.getClassID())
        {
            case OSTEOTOMY_FDMML_AXIS_ANGLE_ARC:
                mPDFAAngle = istrm.readDouble();
                break;

            case OSTEOTOMY_FDMML_AXIS_FULL_ARC:
                mFullLeg = istrm.readBoolean();
                break;

            default:
                super.restoreObjectArchiveData(istrm);
                break;
        }
    }

    public BodyArea getAppropriateBone()
    {
        return(BodyArea.THIGH);
    }

    public BodyAxis[] getAppropriateAxis()
    {
        return(BodyAxis.TRANSVERSE.getSingletonArray());
    }

    public final HelpContextElementID getHelpContextElementID()
    {
        return(HelpContextElementID.PLANNING_WIZARDS_FEM_DIST_META_ML_AXIS);
    }

    public void updateWizardMeasurements()
    {
        // This prevents complaints during initialisation.
        if (getView() != null)
        {
            // Handles are recomputed before the measurement is published. The angle is reported in
            // degrees, so the default of 83 degrees appears as 83.
            setDerived();

            updateMeasurement(StaticMeasurementKey.FULL_LEG_OST_M_PDFA_MKEY, "PDFA_range",
                              Math.toDegrees(mPDFAAngle), 3);
        }
        super.updateWizardMeasurements();
    }

    /**
     * Sets the angle between the condyle line and the shaft axis, and recalculates the axis.
     *
     * @param theta The angle the PDFA line should make with the shaft axis, in radians.
     */
    public void setAngle(double theta)
    {
        // Going through updateWizardMeasurements means the axis-end handle only moves once a view
        // exists.
        mPDFAAngle = theta;
        updateWizardMeasurements();
    }

    /**
     * Gets the current angle between the condyle line and the shaft axis.
     *
     * @return The angle the PDFA line makes with the shaft axis, in radians.
     */
    public double getAngle()
    {
        return(mPDFAAngle);
    }

    public UPoint[] calculateDistalOutline(boolean beLeft)
    {
        UPoint cAnt, cPost, smOutA, smInA, lgOutA, lgInA;

        cAnt = mHandles[FEM_CONDYLE_ANT].getUserPoint();
        cPost = mHandles[FEM_CONDYLE_POST].getUserPoint();


        // The direction and the sign of the offset flip with side. With condyles 10 apart, the
        // offset is +10 on the left and -10 on the right. The wide pair then sits 14 either way
        // from a point moved 5 off the midpoint, and the narrow pair sits 9 either way from a
        // point moved 15 off it.
        double theta = beLeft? cPost.angle(cAnt) : cAnt.angle(cPost);
        double offset = beLeft? cPost.distance(cAnt) : -cAnt.distance(cPost);


        UPoint midAx = cAnt.midPoint(cPost);

        UPoint axOff  =
            midAx.polarPoint(theta - Math.PI / 2, cAnt.distance(cPost) / 2);

        lgOutA = axOff.polarPoint(theta, -offset * 1.4);
        lgInA  = axOff.polarPoint(theta,  offset * 1.4);

        axOff  =
            midAx.polarPoint(theta - Math.PI / 2, cAnt.distance(cPost) * 1.5);

        smOutA = axOff.polarPoint(theta, -offset * 0.9);
        smInA  = axOff.polarPoint(theta,  offset * 0.9);

        return(new UPoint[]{lgOutA, smOutA, smInA, lgInA});
    }

    public UPoint[] calculateBoneDownOutline(boolean beLeft)
    {
        UPoint tipOuter, tmpOuter;

        tmpOuter = mHandles[FEM_CONDYLE_ANT].getUserPoint();
        tipOuter = mHandles[FEM_CONDYLE_POST].getUserPoint();

        // Gives a point on the condyle line that lies 0.8 of the condyle spacing from the
        // posterior handle, for example 8 when the condyles are 10 apart.
        UPoint inCondyle = tipOuter.polarPoint(tmpOuter.angle(tipOuter),
                                               tmpOuter.distance(tipOuter) * 0.8);

        return(new UPoint[]{inCondyle});
    }

    public UPoint[] calculateBoneUpOutline(boolean beLeft)
    {
        UPoint tipOuter, tmpOuter;

        tmpOuter = mHandles[FEM_CONDYLE_ANT].getUserPoint();
        tipOuter = mHandles[FEM_CONDYLE_POST].getUserPoint();

        // Mirrors calculateBoneDownOutline: the point lies 0.8 of the condyle spacing from the
        // anterior handle.
        UPoint exCondyle = tmpOuter.polarPoint(tipOuter.angle(tmpOuter),
                                               tipOuter.distance(tmpOuter) * 0.8);

        return(new UPoint[]{exCondyle});
    }

    public void initialiseKeyPoints(boolean beLeft)
    {
        // A default spacing of 10 mm, converted to user units. Each condyle starts 30 mm to either
        // side of the shaft line's end, perpendicular to the shaft, so the seeded mid key falls on
        // that end.
        double    defPos = getView().getScaling().mmToUsr(10);
        double    defOff = defPos * 3;
        ULine  shaftLine = getShaftLine(getAppropriateBone());
        double distAng, antAng;
        UPoint kneeCenter, antM, postM;


        distAng = shaftLine.getAngle();

        antAng  = beLeft? distAng + (Math.PI / 2) : distAng - (Math.PI / 2);


        kneeCenter = shaftLine.getEndPoint();

        antM    = kneeCenter.polarPoint(antAng,  defOff);
        postM   = kneeCenter.polarPoint(antAng, -defOff);

        if (beLeft)
        {
            // Seeds only when either key is missing, so positions already held by the drawing
            // model survive. If just one key is missing, all three are rewritten.
            if (!getDrawingModel().isKeyLocationSet("LegOstFemCondLatAntLeft") ||
                !getDrawingModel().isKeyLocationSet("LegOstFemCondLatPostLeft"))
            {
                addKeyLocation("LegOstFemCondLatAntLeft", antM);
                addKeyLocation("LegOstFemCondLatPostLeft", postM);
                UPoint midM = antM.midPoint(postM);
                addKeyLocation("LegOstFemCondLatMidLeft", midM);
            }
        }
        else
        {
            if (!getDrawingModel().isKeyLocationSet("LegOstFemCondLatAntRight") ||
                !getDrawingModel().isKeyLocationSet("LegOstFemCondLatPostRight"))
            {
                addKeyLocation("LegOstFemCondLatAntRight", antM);
                addKeyLocation("LegOstFemCondLatPostRight", postM);
                UPoint midM = antM.midPoint(postM);
                addKeyLocation("LegOstFemCondLatMidRight", midM);
            }
        }
    }

    ////////////////////////////

    protected void addFigures()
    {
        // Draws the segment joining handles 1 and 0 with two ticks, and the meter measures across
        // handles 1, 3 and 4.
        LineFigure fig = new LineFigure(1, 0, Figure.STANDARD_STYLE);

        fig.setTickCount(2);

        mFigureList.addFigure(fig);

        AngleMeterFigure meter = new AngleMeterFigure(1,
                                                      CENTER_KNEE,
                                                      AXIS_END);
        meter.addActionListener(new AngleActionListener(this));
        meter.setToolTipText(mResBundle.getString("PDFA"));

        mFigureList.addFigure(meter);
    }

    ////////////////////////////

    /**
     * Update this entity's derived variables in response to external changes (eg. because
     * the defining handles have been moved by the user).
     */
    protected void setDerived()
    {
        UPoint       cAnt, cPost, knee;
        ULine        axisLine;
        double       angSt, angEn;
        URectangle panelBoundary;
        double angle;

        if (getDrawingModel() != null)
        {
            // If the geometry reports identical points, the rest of the pass is skipped and any
            // handles already set keep their new values.
            try
            {
                panelBoundary = getDrawingModel().getDrawingPanelUBoundary();

                cAnt   = mHandles[FEM_CONDYLE_ANT].getUserPoint();
                cPost  = mHandles[FEM_CONDYLE_POST].getUserPoint();

                // Syncs first, so the knee point read next reflects its key location before it is
                // compared with tCenterKnee.
                mHandles[CENTER_KNEE].syncKeyLocation();
                knee = mHandles[CENTER_KNEE].getUserPoint();


                // Example: if the condyles are unchanged and the knee went from (10,0) to (12,0),
                // both condyles are carried from the old knee position to the new one. Otherwise
                // the centre is recomputed one third of the way from anterior to posterior, so
                // anterior (0,0) and posterior (30,0) give (10,0).
                if (cAnt.equals(tCondyleAnt) && cPost.equals(tCondylePost) &&
                    !knee.equals(tCenterKnee))
                {
                    // Only the knee centre moved: carry the condyle points along with it.
                    cAnt    = tCondyleAnt.move(tCenterKnee, knee);
                    cPost   = tCondylePost.move(tCenterKnee, knee);

                    mHandles[FEM_CONDYLE_ANT].setUserPoint(cAnt);
                    mHandles[FEM_CONDYLE_POST].setUserPoint(cPost);
                    tCenterKnee = knee;
                }
                else
                {
                    tCenterKnee = Geometry.getPolarPoint(cAnt, cAnt.angle(cPost), (cAnt.distance(cPost)) / 3);
                }
                mHandles[CENTER_KNEE].setUserPoint(tCenterKnee);

                // save this for checking the next time this method can be called
                tCondyleAnt  = cAnt;
                tCondylePost = cPost;

                // The turn direction depends on the side. With a condyle-line angle of 0 and the
                // default 83 degrees, the axis is at -83 degrees on the left and +83 degrees on
                // the right.
                if (getDisplaySide() == Side.LEFT)
                {
                    angle  = cAnt.angle(cPost) - mPDFAAngle;
                }
                else
                {
                    angle  = cAnt.angle(cPost) + mPDFAAngle;
                }

                // The line through the knee centre runs both ways. It is clipped only when the
                // panel has a positive width and height, because an empty rectangle would give no
                // usable ends.
                axisLine = new ULine(tCenterKnee, angle);

                if ((panelBoundary.getWidth() > 0) && (panelBoundary.getHeight() > 0))
                {
                    axisLine = axisLine.clippedLine(panelBoundary);
                }

                angSt = Geometry.angle(tCenterKnee, axisLine.getStartPoint());
                angEn = Geometry.angle(tCenterKnee, axisLine.getEndPoint());

                // Keeps whichever clipped end lies in the direction of the angle, so the axis-end
                // handle lands on the ray the meter measures and not on the opposite side of the
                // knee.
                if (Math.abs(Geometry.normaliseAngle(angle - angSt)) <
                    Math.abs(Geometry.normaliseAngle(angle - angEn)))
                {
                    mHandles[AXIS_END].setUserPoint(axisLine.getStartPoint());
                }
                else
                {
                    mHandles[AXIS_END].setUserPoint(axisLine.getEndPoint());
                }

                // Runs after the condyle handles are final, because it reads their display points.
                calcKneeBounds();
            }
            catch (IdenticalPointsException ex)
            {
            }
        }
    }

    ////////////////////////////

    /**
     * Update the entity's boundary.
     */
    protected Boundary updateBounds()
    {
        Boundary bounds = new Boundary();
        // Skips the work until initialiseHandles has created the handles, and recomputes the
        // derived points each time bounds are requested.
        if (isVisible() && (mHandles[FEM_CONDYLE_ANT] != null))
        {
            setDerived();

            bounds.addBoundary(mKneeBounds);
        }
        return(bounds);
    }

    ////////////////////////////

    protected void initialiseHandles()
    {
        boolean beLeftSide = getDisplaySide() == Side.LEFT;

        // Must run before the handles below, since three of them bind to these key names.
        initialiseKeyPoints(beLeftSide);

        if (beLeftSide)
        {
            mHandles[FEM_CONDYLE_ANT]  = new Handle(getDrawingModel(), "LegOstFemCondLatAntLeft");
            mHandles[FEM_CONDYLE_POST] = new Handle(getDrawingModel(), "LegOstFemCondLatPostLeft");
        }
        else
        {
            mHandles[FEM_CONDYLE_ANT]  = new Handle(getDrawingModel(), "LegOstFemCondLatAntRight");
            mHandles[FEM_CONDYLE_POST] = new Handle(getDrawingModel(), "LegOstFemCondLatPostRight");
        }

        mHandles[ANGLE_LABEL] = new Handle(getDrawingModel());

        mHandles[CENTER_KNEE] = (beLeftSide)
                ? new Handle(getDrawingModel(), "LegOstFemCondLatMidLeft")
                : new Handle(getDrawingModel(), "LegOstFemCondLatMidRight");

        mHandles[AXIS_END] = new Handle(getDrawingModel());

        // The label and axis-end handles are placed only by code, and the centre is derived in
        // setDerived, so the user cannot drag it.
        mHandles[ANGLE_LABEL].setVisible(false);
        mHandles[AXIS_END].setVisible(false);
        mHandles[CENTER_KNEE].setInteractive(false);
        mHandles[CENTER_KNEE].setDisplayStyle(Handle.CROSS_HAIR_STYLE);

        enforceInitialVisibility(0, 1);
        // Runs after all handles exist, because the figures refer to them by index.
        addFigures();
    }

    ////////////////////////////

    protected void startBodyDrag(boolean specialModifier, boolean specialDrag, int x, int y)
    {
        super.startBodyDrag(specialModifier, specialDrag, x, y);

        // Acts only when the superclass has not already picked a component. The offset stored from
        // the posterior handle's display point keeps the grab point fixed during the knee drag.
        if (mDraggingComponent == 0)
        {
            mRotating = specialModifier || specialDrag;

            if (mRotating)
            {
                startRotate(x, y);
            }
            else if (mKneeBounds.contains(x, y))
            {
                mDraggingComponent = KNEE_DRAG;

                mRefVect.x = x - mHandles[FEM_CONDYLE_POST].getDisplayPoint().x;
                mRefVect.y = y - mHandles[FEM_CONDYLE_POST].getDisplayPoint().y;
            }
            else
            {
                mDragState = 1;
            }
        }
    }

    protected void continueBodyDrag(boolean specialDrag, int x, int y)
    {
        DPoint dp;

        setHasBeenManipulated(true);

        if (mRotating)
        {
            rotate(x, y);
        }
        else
        {
            switch(mDraggingComponent)
            {
                case KNEE_DRAG:
                    dp = mHandles[FEM_CONDYLE_POST].getDisplayPoint();

                    // Example: with the stored offset (5,0), the posterior handle at (100,100) and
                    // the pointer at (110,100), the step is (5,0), which moves both condyles so
                    // the offset is restored. The next setDerived then recomputes the centre.
                    double nx = x - dp.x - mRefVect.x;
                    double ny = y - dp.y - mRefVect.y;

                    moveAll(nx, ny);
                    break;

                default:
                    // Default to behaviour specified for Base Class.
                    super.continueBodyDrag(specialDrag, x, y);
            }
        }
    }

    ////////////////////////////

    private void calcKneeBounds()
    {
        // Boundary around the line joining the two condyle points.
        GeneralPath outline;
        DPoint      kA, kP;
        GeneralPath boundsOutline;

        outline = new GeneralPath();

        kP = mHandles[FEM_CONDYLE_POST].getDisplayPoint();
        kA = mHandles[FEM_CONDYLE_ANT].getDisplayPoint();

        // GeneralPath takes float coordinates. Stroking the two-point path through STROKE_FACTORY
        // turns the segment into a filled band that can be hit-tested.
        outline.moveTo((float)kP.x, (float)kP.y);
        outline.lineTo((float)kA.x, (float)kA.y);


        boundsOutline = new GeneralPath();
        boundsOutline.append(STROKE_FACTORY.createStrokedShape(outline), false);

        mKneeBounds = new Boundary(boundsOutline);
    }

    private void moveAll(double relX, double relY)
    {
        // Only indices 0 and 1, the two condyle handles, are moved. The centre and the axis end
        // follow from setDerived.
        for (int i = FEM_CONDYLE_ANT; i <= FEM_CONDYLE_POST; i++)
        {
            double jx = mHandles[i].getDisplayPoint().x + relX;
            double jy = mHandles[i].getDisplayPoint().y + relY;
            mHandles[i].setDisplayPoint(jx, jy);
        }
    }
}
