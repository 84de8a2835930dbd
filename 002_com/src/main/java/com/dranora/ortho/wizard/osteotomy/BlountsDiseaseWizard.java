/*
 * Places draggable handles for a femoral axis, a tibial axis and a metaphyseal line over the
 * image, and measures the tibiofemoral angle and the metaphyseal-diaphyseal angle from them.
 * buildHandlesList places five visible handles around the flip axis midpoint plus three hidden
 * derived ones, then addFigures builds the line and angle figures. setDerived recomputes the
 * hidden handles and switches the metaphyseal figures between a blue valid state and a red warning
 * state. updateBounds calls setDerived before building hit regions. startBodyDrag picks which
 * segment a body drag moves, continueBodyDrag shifts just that segment's handles, and endBodyDrag
 * clears the choice.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LabelFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.MeasurementPopulatedMeter;
import com.dranora.ortho.figure.TextDisplay;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.Color;
import java.awt.geom.GeneralPath;

public class BlountsDiseaseWizard extends DeformityWizard
{

    private static final OVResourceBundle mResBundle =
            OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");
    private static final String WIZARD_NAME = "blounts_disease_wizard";
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    /**
     * Handle indices into mHandles; updateBounds uses the raw numbers 0 to 7 for these same slots,
     * so renumbering here must be mirrored there.
     */
    public static final int HDL_FEMORAL_SHAFT_TOP = 0;
    public static final int HDL_TIBIOFEMORAL_INTERSECTION = 1;
    public static final int HDL_TIBIAL_SHAFT_BOTTOM = 2;

    public static final int HDL_METAPHYSIS_BEAK_POSITIONER_START = 3;
    public static final int HDL_METAPHYSIS_BEAK_POSITIONER_END = 4;

    /**
     * Slots 5 to 7 are derived handles: setDerived overwrites their positions, and the user never
     * drags them.
     */
    public static final int HDL_PERPENDICULAR_TIBIAL_INTERSECTION = 5;

    public static final int HDL_DASHED_FEMORAL_SHAFT_CONTINUATION = 6;
    public static final int HDL_DASHED_PERPENDICULAR_TIBIAL = 7;

    /**
     * Passed to the superclass constructor as the handle count, so it must stay one more than the
     * highest index above.
     */
    public static final int HANDLE_COUNT = 8;

    /**
     * Built by addFigures; setDerived adds or removes them from mFigureList depending on whether
     * the metaphyseal line crosses the tibial axis.
     */
    private transient AngleMeterFigure mMetaphysAngle;
    private transient LineFigure mMetaPhysLine;
    private transient LineFigure mTibialPerpendicular;
    private transient LabelFigure mWarningNotCrossingLabelFigure;


    /**
     * Drag modes stored in mSubBoundaryBeingDragged; they choose which handle pair
     * continueBodyDrag moves.
     */
    private static final int NO_SUB_BOUNDARY_DRAG = 0;
    private static final int FEMORAL_AXIS_DRAG = 1;
    private static final int TIBIAL_AXIS_DRAG = 2;
    private static final int METAPHYSEAL_DIAPHYSEAL_LINE_DRAG = 3;


    /**
     * Hit regions rebuilt by updateBounds; startBodyDrag reads them, so they must be built before
     * the first body drag.
     */
    private transient Boundary mFemoralAxisBoundary;
    private transient Boundary mTibialAxisBoundary;
    private transient Boundary mMetaphysealDiaphysealBoundary;
    private transient DPoint mInitialDragPoint;
    private transient int mSubBoundaryBeingDragged;

    public BlountsDiseaseWizard(TemplatingView view, int id, MeasurementLaterality laterality)
    {
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, id, laterality);
    }

    public BlountsDiseaseWizard()
    {
        super(WIZARD_I18N_NAME);
    }

    public String toString()
    {
        // do not internationalise!
        return WIZARD_NAME;
    }

    /**
     * The figure fields are transient and not archived, so the figures are rebuilt after the base
     * restore has brought back the handle positions.
     */
    public void restoreToAction(Object object)
    {
        super.restoreToAction(object);
        addFigures();
    }

    protected WorkflowStage[] getAppropriateWorkflowStages()
    {
        return WorkflowStage.PLANNING.getSingletonArray();
    }

    protected LifeStage[] getAppropriateLifeStages()
    {
        return LifeStage.ALL.getSingletonArray();
    }

    protected BodyArea[] getAppropriateBodyArea()
    {
        return new BodyArea[]
        {BodyArea.LOWER_LEG, BodyArea.THIGH};
    }

    public Procedure[] getAppropriateProcedures()
    {
        return new Procedure[]
        {PlanningActivity.PLANNING_DEFORMITY_LIMB,
                TemplatingActivity.ADULT_OSTEOTOMY,
                TemplatingActivity.CHILD_OSTEOTOMY,
                TemplatingActivity.INFANT_OSTEOTOMY
        };
    }

    public BodyAxis[] getAppropriateAxis()
    {
        return BodyAxis.SAGITTAL.getSingletonArray();
    }

    public MeasurementLaterality[] getAppropriateLaterality()
    {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }
   
    public final HelpContext getHelpContext()
    {
        return Help.getContextInstance
                (HelpContextCategoryID.PLANNING_WIZARDS,
                        HelpContextSectionID.BLOUNTS);
    }

    protected void buildHandlesList(boolean measuringLeft)
    {
        ULine flip = getDrawingModel().getFlipAxis();
        UPoint mid = flip.midPoint();

        // Example: a flip axis midpoint of (0.5, 0.5) gives offset (0.4, 0.34), so the femoral top
        // is at (0.3, 0.74), the intersection at (0.25, 0.34), the tibial bottom at (0.38, 0.04),
        // and the beak start and end at (0.26, 0.24) and (0.42, 0.24).
        UPoint offset = new UPoint(mid.x - 0.1, mid.y - 0.16);

        mHandles[HDL_FEMORAL_SHAFT_TOP] =
                new Handle(getDrawingModel(), offset.x - 0.1, offset.y + 0.4);
        mHandles[HDL_TIBIOFEMORAL_INTERSECTION] =
                new Handle(getDrawingModel(), offset.x - 0.15, offset.y);
        mHandles[HDL_TIBIAL_SHAFT_BOTTOM] =
                new Handle(getDrawingModel(), offset.x - 0.02, offset.y - 0.3);
        mHandles[HDL_METAPHYSIS_BEAK_POSITIONER_START] =
                new Handle(getDrawingModel(), offset.x - 0.14, offset.y - 0.1);
        mHandles[HDL_METAPHYSIS_BEAK_POSITIONER_END] =
                new Handle(getDrawingModel(), offset.x + 0.02, offset.y - 0.1);
        // Created without a position; setDerived, reached through addFigures at the end of this
        // method, gives them their real positions.
        mHandles[HDL_PERPENDICULAR_TIBIAL_INTERSECTION] =
                new Handle(getDrawingModel());
        mHandles[HDL_DASHED_FEMORAL_SHAFT_CONTINUATION] =
                new Handle(getDrawingModel());
        mHandles[HDL_DASHED_PERPENDICULAR_TIBIAL] =
                new Handle(getDrawingModel());

        // these handles are derived from the others and are not shown
        mHandles[HDL_PERPENDICULAR_TIBIAL_INTERSECTION].setVisible(false);
        mHandles[HDL_DASHED_FEMORAL_SHAFT_CONTINUATION].setVisible(false);
        mHandles[HDL_DASHED_PERPENDICULAR_TIBIAL].setVisible(false);

        // The loop also reflects the three derived handles, but setDerived recomputes them
        // afterwards, so only the five visible handles keep the mirrored layout.
        if (super.getDisplaySide() == Side.LEFT)
        {
            // mirror the handles across the flip axis for the left side
            for (int i = 0; i < mHandles.length; i++)
            {
                Handle h = mHandles[i];
                UPoint up = h.getUserPoint();
                UPoint flipUp = flip.reflect(up);
                h.setUserPoint(flipUp);
            }
        }
        // finally add the figures
        addFigures();
    }

    /**
     * Writes both angles into the view's Measurements, where the MeasurementPopulatedMeter figures
     * built in addFigures read them by key. It returns without changes while there is no view or
     * drawing pad.
     */
    public void updateWizardMeasurements()
    {   
        TemplatingView view = getView();
        if ((view == null) || (mPad == null))
        {
            return;
        }

        //add measurements
        Measurements m = view.getMeasurements();

        // first  tibio-femoral
        UPoint femoralShaftContinuation = mHandles[HDL_DASHED_FEMORAL_SHAFT_CONTINUATION].getUserPoint();
        UPoint tibioFemoralIntersection = mHandles[HDL_TIBIOFEMORAL_INTERSECTION].getUserPoint();
        UPoint tibialShaftBottom = mHandles[HDL_TIBIAL_SHAFT_BOTTOM].getUserPoint();

        // The vertex is the knee intersection, and the far arm is the dashed femoral continuation
        // rather than the femoral shaft top. The angle is therefore taken against the femoral axis
        // extended past the knee. The result is converted from radians to degrees before it is
        // stored.
        double tibioFemoralAngle = Geometry.angle(tibialShaftBottom,
                tibioFemoralIntersection,
                femoralShaftContinuation);

        m.addMeasurement(StaticMeasurementKey.TIBIOFEMORAL_ANGLE,
                getLaterality(),
                view,
                mResBundle.getString("Tibiofemoral_Angle"),
                Math.toDegrees(tibioFemoralAngle),
                uncalSpace(),
                3);

        // The angle figure is only in the list while setDerived found the metaphyseal line
        // crossing the tibial axis. Otherwise the old angle is removed so the meter shows nothing
        // stale.
        if (mFigureList.contains(mMetaphysAngle))
        {
            // metaphyseal diaphyseal angle
            UPoint perpendicularTibialIntersection = mHandles[HDL_PERPENDICULAR_TIBIAL_INTERSECTION].getUserPoint();
            UPoint metaphysisBeakPositioner = mHandles[HDL_METAPHYSIS_BEAK_POSITIONER_END].getUserPoint();
            UPoint dashedPerpendicularTibial = mHandles[HDL_DASHED_PERPENDICULAR_TIBIAL].getUserPoint();

            double metaphysealDiaphysealAngle = Geometry.angle(dashedPerpendicularTibial,
                    perpendicularTibialIntersection,
                    metaphysisBeakPositioner);

            m.addMeasurement(StaticMeasurementKey.METAPHYSEAL_DIAPHYSEAL_ANGLE,
                    getLaterality(),
                    view,
                    mResBundle.getString("Metaphyseal_Diaphyseal_Angle"),
                    Math.toDegrees(metaphysealDiaphysealAngle),
                    uncalSpace(),
                    3);
        }
        else
        {
            m.removeMeasurement(StaticMeasurementKey.METAPHYSEAL_DIAPHYSEAL_ANGLE,
                    mLaterality,
                    view);
        }  
    }
 

    /**
     * Figures are added in drawing-list order: solid axes, the metaphyseal line, the dashed
     * helpers, then the angle meters. The warning label is only created here; setDerived decides
     * whether it is shown.
     */
    private void addFigures()
    {
        //Femoral Line
        mFigureList.addFigure(new LineFigure
                (HDL_FEMORAL_SHAFT_TOP, HDL_TIBIOFEMORAL_INTERSECTION));

        // Tibial line
        mFigureList.addFigure(new LineFigure
                (HDL_TIBIOFEMORAL_INTERSECTION, HDL_TIBIAL_SHAFT_BOTTOM));

        // painted red by setDerived if it doesn't cross the tibial line
        mMetaPhysLine = new LineFigure
                (HDL_METAPHYSIS_BEAK_POSITIONER_START, HDL_METAPHYSIS_BEAK_POSITIONER_END);
        mFigureList.addFigure(mMetaPhysLine);

        TextDisplay warningTxt = new TextDisplay();
        warningTxt.setText(mResBundle.getString("postion_metaphyseal_diaphyseal_line"));
        mWarningNotCrossingLabelFigure = new LabelFigure(HDL_METAPHYSIS_BEAK_POSITIONER_END,
                warningTxt);
        // Anchored at the beak end handle so the warning follows the metaphyseal line when it is
        // dragged.
        mWarningNotCrossingLabelFigure.setColor(Color.RED);

        // Femoral Line Extension
        LineFigure femoralShaftExtension = new LineFigure
                (HDL_TIBIOFEMORAL_INTERSECTION, HDL_DASHED_FEMORAL_SHAFT_CONTINUATION);
        femoralShaftExtension.setStyle(Figure.DASHED_STYLE);
        mFigureList.addFigure(femoralShaftExtension);

        // Tibial perpendicular
        mTibialPerpendicular = new LineFigure
                (HDL_PERPENDICULAR_TIBIAL_INTERSECTION, HDL_DASHED_PERPENDICULAR_TIBIAL);
        mTibialPerpendicular.setStyle(Figure.DASHED_STYLE);
        mFigureList.addFigure(mTibialPerpendicular);

        // angle for tibiofemoral angle
        TemplatingView view = getView();
        MeasurementPopulatedMeter tibioFemoralAngle = new MeasurementPopulatedMeter
                (StaticMeasurementKey.TIBIOFEMORAL_ANGLE,
                        getLaterality(),
                        view);
        AngleMeterFigure tibiofemoral = new AngleMeterFigure(HDL_TIBIAL_SHAFT_BOTTOM,
                HDL_TIBIOFEMORAL_INTERSECTION, HDL_DASHED_FEMORAL_SHAFT_CONTINUATION, tibioFemoralAngle);
        mFigureList.addFigure(tibiofemoral);

        // angle for the metaphyseal diaphyseal angle
        MeasurementPopulatedMeter metaphsysealDiaPhysealMeter = new MeasurementPopulatedMeter
                (StaticMeasurementKey.METAPHYSEAL_DIAPHYSEAL_ANGLE,
                        getLaterality(),
                        view);
        // Measured from the dashed perpendicular end, through its foot on the tibial axis, to the
        // beak end. This gives the angle between the metaphyseal line and the perpendicular to the
        // tibial shaft.
        mMetaphysAngle = new AngleMeterFigure(HDL_DASHED_PERPENDICULAR_TIBIAL,
                HDL_PERPENDICULAR_TIBIAL_INTERSECTION, HDL_METAPHYSIS_BEAK_POSITIONER_END,
                metaphsysealDiaPhysealMeter);
        mFigureList.addFigure(mMetaphysAngle);

        // wait until all the figures are created to set derived
        setDerived();
        updateWizardMeasurements();
    }


    /**
     * The five visible handles only move when the superclass drag runs. For the two beak handles
     * that call is made only when the move keeps their left-right order: start right of end on the
     * left side, start left of end on the right. Example on the right side: with start x 0.3,
     * dragging end to x 0.2 fails 0.3 < 0.2, so that step is ignored.
     */
    protected void continueHandleDrag(boolean shiftDown, int hitX, int hitY)
    {
        // The display-to-user conversion takes handle 0's scaling; all handles share one drawing
        // model.
        Scaling sm = mHandles[0].getScaling();

        boolean pointWeCareAbout = false;
        DPoint newDPoint = new DPoint(hitX, hitY);
        UPoint newUPoint = sm.iTransform(newDPoint);

        UPoint metaphysStart = mHandles[HDL_METAPHYSIS_BEAK_POSITIONER_START].getUserPoint();
        UPoint metaphysEnd = mHandles[HDL_METAPHYSIS_BEAK_POSITIONER_END].getUserPoint();

        if (mDragHandleIndex == HDL_METAPHYSIS_BEAK_POSITIONER_START)
        {
            metaphysStart = newUPoint;
            pointWeCareAbout = true;
        } else if (mDragHandleIndex == HDL_METAPHYSIS_BEAK_POSITIONER_END)
        {
            metaphysEnd = newUPoint;
            pointWeCareAbout = true;
        } else
        {
            pointWeCareAbout = false;
            super.continueHandleDrag(shiftDown, hitX, hitY);
        }

        if (pointWeCareAbout)
        {
            if (super.getDisplaySide() == Side.LEFT)
            {
                if (metaphysStart.x > metaphysEnd.x)
                {
                    super.continueHandleDrag(shiftDown, hitX, hitY);
                }
            } else
            {
                if (metaphysStart.x < metaphysEnd.x)
                {
                    super.continueHandleDrag(shiftDown, hitX, hitY);
                }
            }
        }
    }

    /**
     * Needs crossingInBoundsOf to find a crossing from both lines' sides, so the crossing must lie
     * within both segments.
     */
    private boolean checkIfCrossing(ULine lineOne, ULine lineTwo)
    {
        return ((lineOne.crossingInBoundsOf(lineTwo) != null)
                && (lineTwo.crossingInBoundsOf(lineOne) != null));
    }

    /**
     * Recomputes the three hidden handles and the valid or warning state from the five visible
     * handles. It is called from addFigures and from updateBounds.
     */
    protected void setDerived()
    {
        //first get all the lines
        UPoint tibioFemoralIntersection = mHandles[HDL_TIBIOFEMORAL_INTERSECTION].getUserPoint();
        UPoint tibialShaftBottom = mHandles[HDL_TIBIAL_SHAFT_BOTTOM].getUserPoint();
        ULine tibialAxis = new ULine(tibioFemoralIntersection, tibialShaftBottom);

        UPoint metaphysisBeakPositionerStart = mHandles[HDL_METAPHYSIS_BEAK_POSITIONER_START].getUserPoint();
        UPoint metaphysisBeakPositionerEnd = mHandles[HDL_METAPHYSIS_BEAK_POSITIONER_END].getUserPoint();
        ULine metadia = new ULine(metaphysisBeakPositionerStart, metaphysisBeakPositionerEnd);


        // A metaphyseal line that misses the tibial segment has no meaningful angle. Its line and
        // handles turn red, the angle and perpendicular figures are removed, and the warning label
        // appears.
        if (checkIfCrossing(tibialAxis, metadia) == false)
        {
            mMetaPhysLine.setColor(Color.RED);
            mHandles[HDL_METAPHYSIS_BEAK_POSITIONER_START].setColor(Color.RED);
            mHandles[HDL_METAPHYSIS_BEAK_POSITIONER_END].setColor(Color.RED);

            mFigureList.removeFigure(mMetaphysAngle);
            mFigureList.removeFigure(mTibialPerpendicular);

            // The contains checks here and below keep repeated calls from adding the same figure
            // twice.
            if (mFigureList.contains(mWarningNotCrossingLabelFigure) == false)
            {
                mFigureList.addFigure(mWarningNotCrossingLabelFigure);
            }

        } else
        {
            mMetaPhysLine.setColor(Color.BLUE);
            mHandles[HDL_METAPHYSIS_BEAK_POSITIONER_START].setColor(Color.BLUE);
            mHandles[HDL_METAPHYSIS_BEAK_POSITIONER_END].setColor(Color.BLUE);

            if (mFigureList.contains(mMetaphysAngle) == false)
            {
                mFigureList.addFigure(mMetaphysAngle);
            }
            if (mFigureList.contains(mTibialPerpendicular) == false)
            {
                mFigureList.addFigure(mTibialPerpendicular);
            }
            mFigureList.removeFigure(mWarningNotCrossingLabelFigure);
        }

        // Now compute the femoral line extension
        UPoint femoralShaftTop = mHandles[HDL_FEMORAL_SHAFT_TOP].getUserPoint();
        ULine extLine = new ULine(femoralShaftTop, tibioFemoralIntersection);

        // extend the femoral line by 50mm
        TemplatingView view = getView();
        // 50 mm is converted with the view's current scaling, so the dashed continuation keeps the
        // same physical length at any calibration.
        UPoint ext = extLine.extend(view.getScaling().mmToUsr(50.0));
        mHandles[HDL_DASHED_FEMORAL_SHAFT_CONTINUATION].setUserPoint(ext);

        // Get the Perpendicular Tibial
        UPoint perpendicularTibialIntersection = tibialAxis.crossing(metadia);
        mHandles[HDL_PERPENDICULAR_TIBIAL_INTERSECTION].setUserPoint(perpendicularTibialIntersection);

        // add the perpendicular tibial to the picture
        ULine tibialPerpendicular = tibialAxis.perpendicularThroughPoint
                (perpendicularTibialIntersection);

        // On the right side the perpendicular is turned by 180 degrees so the dashed line is drawn
        // toward the other side of the tibia than on the left side.
        double perpendicularRotate = 0;
        if (super.getDisplaySide() == Side.RIGHT)
        {
            perpendicularRotate = Math.toRadians(180);
        }
        ULine perpendiclarToDraw = new ULine
                (perpendicularTibialIntersection,
                        tibialPerpendicular.getAngle() + perpendicularRotate,
                        view.getScaling().mmToUsr(50.0));

        // perpendicular tibial
        mHandles[HDL_DASHED_PERPENDICULAR_TIBIAL].setUserPoint(perpendiclarToDraw.getEndPoint());

    }

    /**
     * The regions are tested in order femoral, tibial, metaphyseal. Where they overlap around the
     * shared knee handle, the femoral segment wins. The superclass start is always called, so its
     * own drag state is set up as well.
     */
    protected void startBodyDrag(boolean shiftDown, boolean rightButton, int hitX, int hitY)
    {
        mInitialDragPoint = new DPoint(hitX, hitY);

        if (mFemoralAxisBoundary.contains(hitX, hitY))
        {
            mSubBoundaryBeingDragged = FEMORAL_AXIS_DRAG;
        } else if (mTibialAxisBoundary.contains(hitX, hitY))
        {
            mSubBoundaryBeingDragged = TIBIAL_AXIS_DRAG;
        } else if (mMetaphysealDiaphysealBoundary.contains(hitX, hitY))
        {
            mSubBoundaryBeingDragged = METAPHYSEAL_DIAPHYSEAL_LINE_DRAG;
        } else
        {
            mSubBoundaryBeingDragged = NO_SUB_BOUNDARY_DRAG;
        }

        super.startBodyDrag(shiftDown, rightButton, hitX, hitY);
    }

    /**
     * The deltas are measured from the previous event, and the reference point is then reset. The
     * handles move by small steps that add up, not by the total drag. Example: start (100,100),
     * then (105,98) gives dx 5, dy -2, then (107,98) gives dx 2, dy 0.
     */
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY)
    {
        int dx = (int) (hitX - mInitialDragPoint.x);
        int dy = (int) (hitY - mInitialDragPoint.y);
        mInitialDragPoint = new DPoint(hitX, hitY);

        switch (mSubBoundaryBeingDragged)
        {
            case FEMORAL_AXIS_DRAG:
                // Moving only the femoral top and the knee intersection shifts the femoral
                // segment. The tibial segment then pivots about its bottom, which stays in place.
                moveHandles(new int[]
                        {HDL_FEMORAL_SHAFT_TOP, HDL_TIBIOFEMORAL_INTERSECTION}, dx, dy);
                break;
            case TIBIAL_AXIS_DRAG:
                moveHandles(new int[]
                        {HDL_TIBIAL_SHAFT_BOTTOM, HDL_TIBIOFEMORAL_INTERSECTION}, dx, dy);
                break;
            case METAPHYSEAL_DIAPHYSEAL_LINE_DRAG:
                moveHandles(new int[]
                        {HDL_METAPHYSIS_BEAK_POSITIONER_START, HDL_METAPHYSIS_BEAK_POSITIONER_END}, dx, dy);
                break;
            default:
                super.continueBodyDrag(shiftDown, hitX, hitY);
        }
    }

    protected void endBodyDrag(boolean shiftDown)
    {
        mSubBoundaryBeingDragged = NO_SUB_BOUNDARY_DRAG;
        super.endBodyDrag(shiftDown);
    }

    /**
     * Moves the handles in display space and marks the wizard as manipulated.
     */
    private void moveHandles(int[] handleIndexes, double dx, double dy)
    {
        setHasBeenManipulated(true);
        for (int i = 0; i < handleIndexes.length; i++)
        {
            int handIndex = handleIndexes[i];
            DPoint d = mHandles[handIndex].getDisplayPoint();
            DPoint d2 = new DPoint(d.x + dx, d.y + dy);
            mHandles[handIndex].setDisplayPoint(d2);
        }
    }

    /**
     * setDerived runs first so handles 5 to 7 are current before their display points become part
     * of the bounds.
     */
    protected Boundary updateBounds()
    {
        // some calculations need to be made first before the boundary is created
        setDerived();

        // recalculate the sub boundaries
        mFemoralAxisBoundary = new Boundary();
        GeneralPath fap = new GeneralPath();
        DPoint p = mHandles[0].getDisplayPoint();
        fap.moveTo((float) p.x, (float) p.y);
        p = mHandles[1].getDisplayPoint();
        fap.lineTo((float) p.x, (float) p.y);
        // Each segment is stroked to a band so a click near the line, not just on it, hits the
        // sub-boundary.
        mFemoralAxisBoundary.addShape(STROKE_FACTORY.createStrokedShape(fap));

        mTibialAxisBoundary = new Boundary();
        GeneralPath tap = new GeneralPath();
        // p still holds handle 1's display point from the femoral path, so the tibial path starts
        // at the knee intersection.
        tap.moveTo((float) p.x, (float) p.y);
        p = mHandles[2].getDisplayPoint();
        tap.lineTo((float) p.x, (float) p.y);
        mTibialAxisBoundary.addShape(STROKE_FACTORY.createStrokedShape(tap));

        mMetaphysealDiaphysealBoundary = new Boundary();
        GeneralPath mdp = new GeneralPath();
        p = mHandles[3].getDisplayPoint();
        mdp.moveTo((float) p.x, (float) p.y);
        p = mHandles[4].getDisplayPoint();
        mdp.lineTo((float) p.x, (float) p.y);
        mMetaphysealDiaphysealBoundary.addShape(STROKE_FACTORY.createStrokedShape(mdp));

        // create boundary
        Boundary generalBoundary = new Boundary();

        // add the other handles to the boundary because they wont be captured by the other boundaries
        GeneralPath otherHandles = new GeneralPath();

        // Two separate subpaths: the dashed femoral continuation from handle 6 to the knee, and
        // the dashed perpendicular from handle 7 to its foot at handle 5.
        p = mHandles[6].getDisplayPoint();
        otherHandles.moveTo((float) p.x, (float) p.y);
        p = mHandles[1].getDisplayPoint();
        otherHandles.lineTo((float) p.x, (float) p.y);

        p = mHandles[7].getDisplayPoint();
        otherHandles.moveTo((float) p.x, (float) p.y);
        p = mHandles[5].getDisplayPoint();
        otherHandles.lineTo((float) p.x, (float) p.y);

        generalBoundary.addShape(STROKE_FACTORY.createStrokedShape(otherHandles));

        // add all the sub boundaries
        generalBoundary.addBoundary(mFemoralAxisBoundary);
        generalBoundary.addBoundary(mTibialAxisBoundary);
        generalBoundary.addBoundary(mMetaphysealDiaphysealBoundary);

        return generalBoundary;
    }

    /**
     * Left-right mirroring is handled by buildHandlesList and the side-dependent rotation in
     * setDerived, so a flip needs no figure changes here.
     */
    protected void updateFigureFlip(boolean measuringLeft)
    {
        // nothing to do ... 
    }

    protected int getArchiveKey()
    {
        return DEFORMITY_WIZ_BLOUNTS_ARC;
    }
}
