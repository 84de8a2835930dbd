package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.ArrowFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.figure.RulerFigure;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DLine;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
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

import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

public class DepuySilentHipWizard
    extends ProsthesisWizard
{
    private static final OVResourceBundle mResBundle =
        OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");

    private static final String WIZARD_NAME = "Depuy_Silent_Hip_Wizard";
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    private static final int NATURAL_CENTER_ROTATION    = 0;
    private static final int INNOMINATE_TUBERCLE        = 1;
    private static final int LAT_NECK_AXIS_EXIT         = 2;
    private static final int NECK_EDGE                  = 3;
    private static final int CUT_CENTER                 = 4;
    private static final int CUT_INF                    = 5;
    private static final int CUT_SUP                    = 6;
    private static final int INITIAL_CUT_LINE_SUP       = 7;
    private static final int INITIAL_CUT_LINE_INF       = 8;
    private static final int NECK_SUP_PROX              = 9;
    private static final int NECK_SUP_DIST              = 10;
    private static final int NECK_INF_PROX              = 11;
    private static final int NECK_INF_DIST              = 12;
    private static final int NECK_AXIS_PROX             = 13;
    private static final int NECK_AXIS_DIST             = 14;
    private static final int FEM_AXIS_PROX              = 15;
    private static final int FEM_AXIS_DIST              = 16;
    private static final int NECK_ANGLE_VERTEX          = 17;
    private static final int ACETABULUM_A               = 18;
    private static final int ACETABULUM_B               = 19;
    private static final int ACETABULUM_C               = 20;
    private static final int TEMPLATE_TIP               = 21;
    private static final int MEAS_X_LOC                 = 22;
    private static final int MEAS_X_LABEL_POS           = 23;
    private static final int MEAS_X_ARROWHEAD           = 24;
    private static final int X_SCALE_ROOT               = 25;
    private static final int X_SCALE_END                = 26;

    private static final int HANDLE_COUNT = 27;

    private static final int NO_DRAG = 0;
    private static final int CUT_DRAG = 1;
    private static final int EXIT_ARROW_DRAG = 2;

    // Gap along the neck axis between the cut line and the initial cut line
    private static final double INITIAL_FINAL_RESECTION_GAP_CM = 0.6;
    // 3 mm cortical gap between the lateral neck axis exit and the template tip
    private static final double TIP_CORTICAL_GAP_CM = 0.3;

    private transient boolean mFullyInitialised = false;

    private transient int mDraggingComponent;
    private transient boolean mSpecialDrag;
    private transient double mNeckGuideAngle;

    // Convenience reference vector
    private transient DDimension mRefVector;

    // Boundaries for constituent parts of the template
    private transient Boundary mGuideBounds;                    // For the user guides
    private transient Boundary mNeckBounds;                     // For the neck template outline
    private transient Boundary mCutBounds;                      // For the cut template lines
    private transient Boundary mExitArrowBounds;                // For the lateral neck axis exit arrow

    private boolean mMeasuringLeft;
    private double mUserSetAxisLatExit;

    private transient AngleMeterFigure mAngleMeterFigure;
    private transient ArrowFigure mExitArrowFigure;
    private transient RulerFigure mRulerFigure;

    public DepuySilentHipWizard(TemplatingView view,
                                int id,
                                MeasurementLaterality laterality)
    {
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, id, laterality);

        mDraggingComponent = NO_DRAG;
        mSpecialDrag = false;
        mRefVector = new DDimension();
        // The lateral exit follows the tubercle until the user moves it.
        mUserSetAxisLatExit = Double.NaN;
    }

    // For deserialization
    public DepuySilentHipWizard()
    {
        // No handles or figures are built here. restoreToAction recreates the transient state
        // after the archive data has been read.
        super(WIZARD_I18N_NAME);
        // Setting this true stops setDerived from overwriting the tubercle position that was read
        // back from the archive.
        mFullyInitialised = true;
        mUserSetAxisLatExit = Double.NaN;
    }

    @Override
    public void dispose()
    {
        super.dispose();

        mGuideBounds = null;
        mNeckBounds = null;
        mCutBounds = null;
        mExitArrowBounds = null;
        mAngleMeterFigure = null;

        mRefVector = null;

        // Back to NaN so that, if the object is reused, the exit tracks the tubercle until it is
        // moved again.
        mUserSetAxisLatExit = Double.NaN;
    }

    @Override
    public String toString()
    {
        return WIZARD_NAME;
    }

    @Override
    protected WorkflowStage[] getAppropriateWorkflowStages()
    {
        return new WorkflowStage[] { WorkflowStage.PLANNING, WorkflowStage.TEMPLATING };
    }

    @Override
    protected LifeStage[] getAppropriateLifeStages()
    {
        return LifeStage.ADULT.getSingletonArray();
    }

    @Override
    protected BodyArea[] getAppropriateBodyArea()
    {
        return BodyArea.HIP.getSingletonArray();
    }

    @Override
    public Procedure[] getAppropriateProcedures()
    {
        return new Procedure[] { PlanningActivity.PLANNING, TemplatingActivity.FEMORAL_NECK_REPLACEMENT };
    }

    /**
     * This wizard is simply not establishable for coronal and transverse images, so it doesn't
     * override getNonEstablishabilityReason().
     */
    @Override
    public BodyAxis[] getAppropriateAxis()
    {
        return BodyAxis.SAGITTAL.getSingletonArray();
    }

    @Override
    public MeasurementLaterality[] getAppropriateLaterality()
    {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

    @Override
    public HelpContext getHelpContext()
    {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
                                       HelpContextSectionID.DEPUY_SILENT_HIP);
    }

    // The wizard must add/update its required measurements by calling the
    // Measurements.addMeasurement() method.
    @Override
    public void updateWizardMeasurements()
    {
        TemplatingView view = getView();
        if(view != null)
        {
            Measurements m = view.getMeasurements();
            boolean uncal = uncalSpace();

            // measureMM returns the distance between two handles in millimetres
            double dimensionX = measureMM(MEAS_X_LOC, INNOMINATE_TUBERCLE);
            // The neck edge's distance from the axis is a radius, so doubling it gives the
            // diameter. For example, 14 mm gives a 28 mm resection diameter.
            double diam = measureMM(CUT_CENTER, NECK_EDGE) * 2.0;
            // This length runs along the neck axis from the cut to the lateral exit. Both points
            // are kept on that axis by setDerived.
            double length = measureMM(CUT_CENTER, LAT_NECK_AXIS_EXIT);

            m.addMeasurement(StaticMeasurementKey.FEMORAL_NECK_PROS_X_MKEY,
                             getLaterality(), view,
                             mResBundle.getString("DepuySilentHipX"), dimensionX, uncal);

            m.addMeasurement(StaticMeasurementKey.FEM_NECK_RESECTION_DIAM_MKEY,
                             getLaterality(), view,
                             mResBundle.getString("FemoralNeckResectionDiam"), diam, uncal);

            m.addMeasurement(StaticMeasurementKey.FEMORAL_NECK_PROS_LENGTH_MKEY,
                             getLaterality(), view,
                             mResBundle.getString("DepuySilentHipLength"), length, uncal);
        }
    }

    @Override
    protected int getArchiveKey()
    {
        // Keep this key and tags 7163 and 7164 unchanged, because they are what saved archives are
        // read back by.
        return WIZARD_DEPUY_SILENT_HIP_ARC;
    }

    // Serialisation interface protocol
    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save)
        throws IOException, ClassNotFoundException
    {
        super.saveObjectArchiveData(save);
        save.writeBoolean(mMeasuringLeft, DEPUY_SILENT_WIZ_FLIPPED_ARC);
        // When the exit was never placed, tag 7164 is left out. The field then stays NaN on
        // restore, so setDerived goes back to tracking the tubercle.
        if(!Double.isNaN(mUserSetAxisLatExit))
            save.writeDouble(mUserSetAxisLatExit, DEPUY_SILENT_WIZ_USER_SET_AXIS_ARC);
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
        throws OptionalDataException, ClassNotFoundException, IOException
    {
        // Each field is read back by its tag, so the numbers here must match those in
        // saveObjectArchiveData. Tags not handled here belong to the superclass.
        switch(restore.getClassID())
        {
            case DEPUY_SILENT_WIZ_FLIPPED_ARC:
                mMeasuringLeft = restore.readBoolean();
                break;

            case DEPUY_SILENT_WIZ_USER_SET_AXIS_ARC:
                mUserSetAxisLatExit = restore.readDouble();
                break;

            default:
                super.restoreObjectArchiveData(restore);
        }
    }

    /**
     * Reset fields blanked on serialisation.
     */
    @Override
    public void restoreToAction(Object view)
    {
        // Reset fields blanked on serialisation
        mDraggingComponent = NO_DRAG;
        mSpecialDrag = false;
        mRefVector = new DDimension();

        // The figures, including the ruler and exit arrow referenced by updateFigureFlip and
        // calcExitArrowBounds, must exist before the superclass restore acts on the view.
        addFigures();

        super.restoreToAction(view);
    }

    /**
     * Build the handles for this Wizard's drawing and set their initial styles.
     *
     * @param beLeftSide  'true' if on the left side, otherwise on the right
     */
    @Override
    protected void buildHandlesList(boolean beLeftSide)
    {
        mMeasuringLeft = beLeftSide;
        // False so the first setDerived places the tubercle from the neck geometry.
        mFullyInitialised = false;

        // Handles given a key point start at it. Handles built without one are positioned entirely
        // by setDerived.
        mHandles[NATURAL_CENTER_ROTATION] = new Handle(getDrawingModel(), getKeyPoint(NATURAL_CENTER_ROTATION));
        mHandles[INNOMINATE_TUBERCLE] = new Handle(getDrawingModel());
        mHandles[LAT_NECK_AXIS_EXIT] = new Handle(getDrawingModel());
        // The tip starts at the same key point as the lateral exit. setDerived moves it 3 mm
        // towards the head.
        mHandles[TEMPLATE_TIP] = new Handle(getDrawingModel(), getKeyPoint(LAT_NECK_AXIS_EXIT));
        mHandles[NECK_ANGLE_VERTEX] = new Handle(getDrawingModel(), getKeyPoint(NECK_ANGLE_VERTEX));
        mHandles[NECK_EDGE] = new Handle(getDrawingModel(), getKeyPoint(NECK_EDGE));
        mHandles[CUT_CENTER] = new Handle(getDrawingModel(), getKeyPoint(CUT_CENTER));
        mHandles[ACETABULUM_A] = new Handle(getDrawingModel(), getKeyPoint(ACETABULUM_A));
        mHandles[ACETABULUM_B] = new Handle(getDrawingModel(), getKeyPoint(ACETABULUM_B));
        mHandles[ACETABULUM_C] = new Handle(getDrawingModel(), getKeyPoint(ACETABULUM_C));
        mHandles[FEM_AXIS_PROX] = new Handle(getDrawingModel(), getKeyPoint(FEM_AXIS_PROX));
        mHandles[FEM_AXIS_DIST] = new Handle(getDrawingModel(), getKeyPoint(FEM_AXIS_DIST));
        mHandles[CUT_SUP] = new Handle(getDrawingModel());
        mHandles[CUT_INF] = new Handle(getDrawingModel());
        mHandles[NECK_SUP_PROX] = new Handle(getDrawingModel());
        mHandles[NECK_SUP_DIST] = new Handle(getDrawingModel());
        mHandles[NECK_INF_PROX] = new Handle(getDrawingModel());
        mHandles[NECK_INF_DIST] = new Handle(getDrawingModel());
        mHandles[INITIAL_CUT_LINE_SUP] = new Handle(getDrawingModel());
        mHandles[INITIAL_CUT_LINE_INF] = new Handle(getDrawingModel());
        mHandles[NECK_AXIS_PROX] = new Handle(getDrawingModel());
        mHandles[NECK_AXIS_DIST] = new Handle(getDrawingModel());
        mHandles[MEAS_X_LABEL_POS] = new Handle(getDrawingModel());
        mHandles[MEAS_X_ARROWHEAD] = new Handle(getDrawingModel());
        mHandles[MEAS_X_LOC] = new Handle(getDrawingModel());
        mHandles[X_SCALE_ROOT] = new Handle(getDrawingModel());
        mHandles[X_SCALE_END] = new Handle(getDrawingModel());

        // Initialize handle styles as appropriate
        mHandles[NATURAL_CENTER_ROTATION].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        mHandles[NATURAL_CENTER_ROTATION].setInteractive(false);

        mHandles[INNOMINATE_TUBERCLE].setDisplayStyle(Handle.CROSS_CIRCLE_STYLE);
        mHandles[INNOMINATE_TUBERCLE].setTooltip(mResBundle.getI18NString("PositionOnTubercle"));

        mHandles[LAT_NECK_AXIS_EXIT].setVisible(false); // The arrow will stand for this

        mHandles[NECK_EDGE].setDisplayStyle(Handle.CROSS_CIRCLE_STYLE);
        mHandles[NECK_EDGE].setTooltip(mResBundle.getI18NString("PositionInnerNeck"));

        mHandles[TEMPLATE_TIP].setVisible(false); // The arrow will stand for this

        mHandles[CUT_CENTER].setVisible(false);
        mHandles[CUT_SUP].setVisible(false);
        mHandles[CUT_INF].setVisible(false);
        mHandles[NECK_SUP_PROX].setVisible(false);
        mHandles[NECK_SUP_DIST].setVisible(false);
        mHandles[NECK_INF_PROX].setVisible(false);
        mHandles[NECK_INF_DIST].setVisible(false);
        mHandles[INITIAL_CUT_LINE_SUP].setVisible(false);
        mHandles[INITIAL_CUT_LINE_INF].setVisible(false);
        mHandles[NECK_AXIS_PROX].setVisible(false);
        mHandles[NECK_AXIS_DIST].setVisible(false);

        mHandles[FEM_AXIS_PROX].setVisible(false);
        mHandles[FEM_AXIS_DIST].setVisible(false);

        mHandles[NECK_ANGLE_VERTEX].setVisible(false);

        mHandles[ACETABULUM_A].setVisible(false);
        mHandles[ACETABULUM_B].setVisible(false);
        mHandles[ACETABULUM_C].setVisible(false);

        mHandles[MEAS_X_LOC].setVisible(false);
        mHandles[MEAS_X_LABEL_POS].setVisible(false);
        mHandles[MEAS_X_ARROWHEAD].setVisible(false);

        mHandles[X_SCALE_ROOT].setVisible(false);
        mHandles[X_SCALE_END].setVisible(false);

        // -------- Add Figures --------
        addFigures();

        // Display handles and such that should initially be
        enforceInitialVisibility(NATURAL_CENTER_ROTATION, INNOMINATE_TUBERCLE);
    }

    private void addFigures()
    {
        mRulerFigure = new RulerFigure(X_SCALE_ROOT, X_SCALE_END, mMeasuringLeft);
        mFigureList.addFigure(mRulerFigure);
        mFigureList.addFigure(new LineFigure(NATURAL_CENTER_ROTATION, TEMPLATE_TIP));
        mExitArrowFigure = new ArrowFigure(TEMPLATE_TIP, LAT_NECK_AXIS_EXIT);
        mExitArrowFigure.setArrowStyle(ArrowFigure.ArrowStyle.WHOLE_LINE);
        mExitArrowFigure.setToolTipText(mResBundle.getI18NString("PositionOnAxisExit"));
        mFigureList.addFigure(mExitArrowFigure);
        LineMeterFigure xMeas = new LineMeterFigure(INNOMINATE_TUBERCLE, MEAS_X_LOC, MEAS_X_LABEL_POS,
                                                    mResBundle.getString("Measurement_X"));
        xMeas.setMeasurementUnits(15);
        mFigureList.addFigure(xMeas);
        mAngleMeterFigure = new AngleMeterFigure(FEM_AXIS_DIST, NECK_ANGLE_VERTEX, NATURAL_CENTER_ROTATION,
                                                 mResBundle.getString("Femoral_Neck_Angle"));
        mFigureList.addFigure(mAngleMeterFigure);
        // Femoral shaft axis
        mFigureList.addFigure(new LineFigure(FEM_AXIS_PROX, FEM_AXIS_DIST, true));
        mFigureList.addFigure(new LineFigure(NECK_AXIS_PROX, NATURAL_CENTER_ROTATION, true));
        mFigureList.addFigure(new LineFigure(LAT_NECK_AXIS_EXIT, NECK_AXIS_DIST, true));
        mFigureList.addFigure(new LineFigure(NECK_SUP_PROX, NECK_SUP_DIST, Figure.DASHED_STYLE));
        mFigureList.addFigure(new LineFigure(NECK_INF_PROX, NECK_INF_DIST, Figure.DASHED_STYLE));
        ArrowFigure innominateArrow = new ArrowFigure(INNOMINATE_TUBERCLE, MEAS_X_ARROWHEAD);
        innominateArrow.setArrowStyle(ArrowFigure.ArrowStyle.AT_END);
        mFigureList.addFigure(innominateArrow);
        mFigureList.addFigure(new LineFigure(CUT_SUP, CUT_INF));
        LineFigure yMeasLine = new LineFigure(INITIAL_CUT_LINE_SUP, INITIAL_CUT_LINE_INF);
        yMeasLine.setStyle(Figure.DASHED_STYLE);
        mFigureList.addFigure(yMeasLine);

    }

    /**
     * Update any field impacted by the flipping of this Wizard's drawing.
     * The drawing itself will be flipped separately and automatically.
     */
    @Override
    protected void updateFigureFlip(boolean beLeftSide)
    {
        mMeasuringLeft = beLeftSide;

        mNeckGuideAngle = -mNeckGuideAngle;
        // This loop relies on handles 15 to 20 being contiguous and each having a key point;
        // getKeyPoint throws for any handle it does not know. The other key-pointed handles are
        // not re-keyed here.
        for(int hNum = FEM_AXIS_PROX; hNum <= ACETABULUM_C; hNum++)
        {
            mHandles[hNum].changeKeyPoint(getKeyPoint(hNum));
        }
        // The ruler ticks run clockwise on left drawings and the other way on right ones, matching
        // the mirrored drawing.
        mRulerFigure.setTicksClockwise(mMeasuringLeft);
    }

    /**
     * Returns the side-specific key point name for a handle. Any handle not listed throws
     * IllegalArgumentException.
     */
    private String getKeyPoint(int handle)
    {
        switch(handle)
        {
           case FEM_AXIS_PROX:
            return mMeasuringLeft ? "FemShaftProxLeft" :
                                    "FemShaftProxRight";

           case FEM_AXIS_DIST:
            return mMeasuringLeft ? "FemShaftDistalLeft" :
                                    "FemShaftDistalRight";

           case NATURAL_CENTER_ROTATION:
            return mMeasuringLeft ? "FemoralHeadCtrLeft" :
                                    "FemoralHeadCtrRight";

           case NECK_ANGLE_VERTEX:
            return mMeasuringLeft ? "FemoralNeckRootLeft" :
                                    "FemoralNeckRootRight";

           case ACETABULUM_A:
            return mMeasuringLeft ? "AcetabularCupRefALeft" :
                                    "AcetabularCupRefARight";

           case ACETABULUM_B:
            return mMeasuringLeft ? "AcetabularCupRefBLeft" :
                                    "AcetabularCupRefBRight";

           case ACETABULUM_C:
            return mMeasuringLeft ? "AcetabularCupRefCLeft" :
                                    "AcetabularCupRefCRight";

           case LAT_NECK_AXIS_EXIT:
            return mMeasuringLeft ? "SilentHipTipLeft" :
                                    "SilentHipTipRight";

           case CUT_CENTER:
            return mMeasuringLeft ? "SilentHipCutLeft" :
                                    "SilentHipCutRight";

           case NECK_EDGE:
            return mMeasuringLeft ? "FemoralNeckWidthLeft" :
                                    "FemoralNeckWidthRight";

           default:
            throw new IllegalArgumentException("Unsupported handle number");
        }
    }


    /**
     * Compute and set the 'derived' positions for Handles from the acetabulum points,
     * the neck angle vertex, the innominate tubercle and the neck edge.
     *
     * This method is called by updateBounds(), so it runs during drag operations on any
     * part of the drawing and during the initialization of the drawing as well.
     */
    @Override
    protected void setDerived()
    {
        // Compute the center of rotation from the acetabulum points
        UPoint acetA = mHandles[ACETABULUM_A].getUserPoint();
        UPoint acetB = mHandles[ACETABULUM_B].getUserPoint();
        UPoint acetC = mHandles[ACETABULUM_C].getUserPoint();
        // The head centre is the centre of the circle through the three acetabulum points. Every
        // other derived handle depends on it, so it must be set first.
        UCircle head = new UCircle(acetA, acetB, acetC);
        UPoint headCtr = head.getCenter();

        mHandles[NATURAL_CENTER_ROTATION].setUserPoint(headCtr);

        UPoint neckAngVertex = mHandles[NECK_ANGLE_VERTEX].getUserPoint();
        double neckLen = neckAngVertex.distance(headCtr);
        double neckAng = neckAngVertex.angle(headCtr);

        // The cut lines are perpendicular to the neck axis
        double cutSuperiorAng = mMeasuringLeft ? neckAng - Math.PI / 2.0 : neckAng + Math.PI / 2.0;
        ULine neckAxis = new ULine(neckAngVertex, headCtr);

        Scaling scaling = getView().getScaling();
        // Scaling for 1cm.
        double cm = scaling.mmToUsr(10.0);

        // Only a freshly built drawing seeds the tubercle. It goes a quarter of the neck length
        // past the vertex, away from the head, then an eighth of the neck length towards the
        // superior side. With a neck length of 40 user units, that is 10 back along the axis and 5
        // sideways. Restored wizards skip this because the default constructor sets the flag true.
        if(!mFullyInitialised)
        {
            UPoint innominate = neckAngVertex.polarPoint(neckAng, -neckLen / 4.0);
            innominate = innominate.polarPoint(cutSuperiorAng, neckLen / 8.0);
            mHandles[INNOMINATE_TUBERCLE].setUserPoint(innominate);

            mFullyInitialised = true;
        }

        // NaN means the user has not placed the lateral exit, so it tracks the tubercle's
        // projection onto the neck axis. Once set, the stored distance from the head centre is
        // reapplied along the axis away from the head. The exit then stays at that depth however
        // the acetabulum points or neck vertex move.
        if(Double.isNaN(mUserSetAxisLatExit))
        {
            UPoint innominate = mHandles[INNOMINATE_TUBERCLE].getUserPoint();
            mHandles[LAT_NECK_AXIS_EXIT].setUserPoint(neckAxis.closestPoint(innominate));
        }
        else
        {
            mHandles[LAT_NECK_AXIS_EXIT].setUserPoint(headCtr.polarPoint(neckAng, -mUserSetAxisLatExit));
        }
        // The template tip sits 3 mm from the lateral exit, towards the head centre. This uses the
        // 1 cm scale factor times 0.3.
        mHandles[TEMPLATE_TIP].setUserPoint(mHandles[LAT_NECK_AXIS_EXIT].getUserPoint().polarPoint(neckAng, cm *
                                                                                                   TIP_CORTICAL_GAP_CM));
        mHandles[TEMPLATE_TIP].setDisplayAngle(Math.PI / 2.0 - cutSuperiorAng);
        mHandles[LAT_NECK_AXIS_EXIT].setDisplayAngle((3.0 / 2.0 * Math.PI) - cutSuperiorAng);

        UPoint neckEdge = mHandles[NECK_EDGE].getUserPoint();
        UPoint cutCtr = neckAxis.closestPoint(neckEdge);

        mHandles[CUT_CENTER].setUserPoint(cutCtr);

        double cutLineLength = cutCtr.distance(neckEdge);

        // Each cut line runs half a centimetre past the neck edge on each side. If the neck edge
        // is 12 mm from the axis, each half is 17 mm and the whole line is 34 mm.
        mHandles[CUT_SUP].setUserPoint(cutCtr.polarPoint(cutSuperiorAng, cutLineLength + cm / 2.0));
        mHandles[CUT_INF].setUserPoint(cutCtr.polarPoint(cutSuperiorAng, -(cutLineLength + cm / 2.0)));

        // The neck outline runs from 1 cm towards the head to 3 cm away from it, measured from the
        // cut centre. It sits at the same offset from the axis as the neck edge.
        UPoint neckProx = cutCtr.polarPoint(neckAng, cm);
        UPoint neckDist = cutCtr.polarPoint(neckAng, -3.0 * cm);

        mHandles[NECK_SUP_PROX].setUserPoint(neckProx.polarPoint(cutSuperiorAng, cutLineLength));
        mHandles[NECK_SUP_DIST].setUserPoint(neckDist.polarPoint(cutSuperiorAng, cutLineLength));

        mHandles[NECK_INF_PROX].setUserPoint(neckProx.polarPoint(cutSuperiorAng, -cutLineLength));
        mHandles[NECK_INF_DIST].setUserPoint(neckDist.polarPoint(cutSuperiorAng, -cutLineLength));

        // The initial cut line is 6 mm towards the head from the final cut and has the neck width,
        // without the extra half centimetre.
        UPoint initialCutLineCtr = cutCtr.polarPoint(neckAng, cm * INITIAL_FINAL_RESECTION_GAP_CM);

        UPoint innominate = mHandles[INNOMINATE_TUBERCLE].getUserPoint();

        mHandles[INITIAL_CUT_LINE_SUP].setUserPoint(initialCutLineCtr.polarPoint(cutSuperiorAng,
                                                                                 cutLineLength));
        mHandles[INITIAL_CUT_LINE_INF].setUserPoint(initialCutLineCtr.polarPoint(cutSuperiorAng,
                                                                                 -cutLineLength));

        URectangle imageBoundary = getDrawingModel().getDrawingPanelUBoundary();

        // The neck axis guides reach the edges of the drawing panel. They are recomputed on every
        // call, so they follow panel size as well as handle moves.
        mHandles[NECK_AXIS_DIST].setUserPoint(neckAxis.clippedLine(imageBoundary).getStartPoint());
        mHandles[NECK_AXIS_PROX].setUserPoint(neckAxis.clippedLine(imageBoundary).getEndPoint());

        UPoint measureX = neckAxis.closestPoint(innominate);
        mHandles[MEAS_X_LOC].setUserPoint(measureX);

        UPoint midX = innominate.midPoint(measureX);

        // These offsets are given in pixels and converted each time. Labels, arrowhead and ruler
        // therefore keep the same on-screen spacing at any zoom.
        mHandles[MEAS_X_LABEL_POS].setUserPoint(midX.polarPoint(neckAng, -scaling.pixToUsr(30.0)));
        mHandles[MEAS_X_ARROWHEAD].setUserPoint(innominate.polarPoint(neckAng, -scaling.pixToUsr(45.0)));

        UPoint scaleRoot = measureX.polarPoint(neckAng, -scaling.pixToUsr(50.0));
        mHandles[X_SCALE_ROOT].setUserPoint(scaleRoot);
        // The ruler is 3 cm long, perpendicular to the neck axis, starting 50 px distally from the
        // X measurement point.
        mHandles[X_SCALE_END].setUserPoint(scaleRoot.polarPoint(cutSuperiorAng, cm * 3.0));

        // Calculate updated bounds for various collections of components
        calcGuideBounds();
        calcNeckNetBounds();
        calcCutBounds();
        calcExitArrowBounds();
    }


    /**
     * Update all the bounding paths for the elements that should be responsive
     * to 'dragging', after recomputing the derived Handles.
     * @return  A large Boundary including all of the Handles to be displayed
     */
    @Override
    protected Boundary updateBounds()
    {
        // Derived handles must be recomputed before the boundaries are collected, otherwise the
        // bounds would describe the previous positions.
        setDerived();
        Boundary bounds = new Boundary();
        bounds.addBoundary(mGuideBounds);
        bounds.addBoundary(mNeckBounds);
        bounds.addBoundary(mCutBounds);
        bounds.addBoundary(mExitArrowBounds);
        // The angle meter's drawn extent is included, so its label is covered by the repaint
        // bounds.
        bounds.addShape(mAngleMeterFigure.getDisplay().getBounds());
        return bounds;
    }

    @Override
    public void nudgeMe(int dX, int dY)
    {
    // Nudging is not supported by this wizard
    }

    /**
     * Decide what type of dragging is under way
     */
    @Override
    protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY)
    {
        // Component drag is accepted on the cut template lines or the exit arrow;
        // anywhere else only sets the drag state.

        if(mCutBounds.contains(hitX, hitY))
        {
            mDraggingComponent = CUT_DRAG;
            mSpecialDrag = false;
            // The grab offset from the handle is stored so later steps move the component by the
            // cursor's change only, instead of snapping its handle to the cursor.
            Point constr = getConstrainedHit(CUT_CENTER, hitX, hitY);  // Constrained to the neck axis
            mRefVector.width = constr.x - mHandles[CUT_CENTER].getDisplayPoint().x;
            mRefVector.height = constr.y - mHandles[CUT_CENTER].getDisplayPoint().y;
        }
        else if(mExitArrowBounds.contains(hitX, hitY))
        {
            mDraggingComponent = EXIT_ARROW_DRAG;
            mSpecialDrag = false;
            Point constr = getConstrainedHit(LAT_NECK_AXIS_EXIT, hitX, hitY);  // Constrained to the neck axis
            mRefVector.width = constr.x - mHandles[LAT_NECK_AXIS_EXIT].getDisplayPoint().x;
            mRefVector.height = constr.y - mHandles[LAT_NECK_AXIS_EXIT].getDisplayPoint().y;
        }
        else
        {
            // A press outside the cut template and the exit arrow moves nothing; continueBodyDrag
            // only acts on CUT_DRAG and EXIT_ARROW_DRAG.
            mDraggingComponent = NO_DRAG;
            mDragState = 1;
        }
    }

    @Override
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY)
    {
        setHasBeenManipulated(true);
        if(!mSpecialDrag)
        {
            double relX;
            double relY;
            Point constr;
            switch(mDraggingComponent)
            {
                // Drag the component by the offset from its reference handle, less the initial grab offset
                case CUT_DRAG:
                    constr = getConstrainedHit(CUT_CENTER, hitX, hitY);  // Constrained to the neck axis
                    relX = constr.x - mHandles[CUT_CENTER].getDisplayPoint().x;
                    relY = constr.y - mHandles[CUT_CENTER].getDisplayPoint().y;
                    // Both the hit and the handle are projected onto the neck axis. The shift is
                    // therefore parallel to the axis, and the neck edge keeps its distance from
                    // the axis, which leaves the measured diameter unchanged.
                    moveCutNet(relX - mRefVector.getWidth(), relY - mRefVector.getHeight());
                    break;

                case EXIT_ARROW_DRAG:
                    constr = getConstrainedHit(LAT_NECK_AXIS_EXIT, hitX, hitY);  // Constrained to the neck axis
                    relX = constr.x - mHandles[LAT_NECK_AXIS_EXIT].getDisplayPoint().x;
                    relY = constr.y - mHandles[LAT_NECK_AXIS_EXIT].getDisplayPoint().y;
                    // The exit handle is moved directly here. moveExitArrow then records its new
                    // depth so setDerived keeps it.
                    moveExitArrow(relX - mRefVector.getWidth(), relY - mRefVector.getHeight());
                    break;

                default:
                    break;
            }
        }
    }

    protected void startRotate(int startX, int startY)
    {
        mDragState = 1;
    }

    @Override
    protected void clearBodyDrag(boolean wasDragged)
    {
        // Clearing and ending a drag both reset the special-drag flag before the superclass
        // handles the drag.
        endRotate();
        super.clearBodyDrag(wasDragged);
    }

    @Override
    protected void endBodyDrag(boolean wasDragged)
    {
        endRotate();
        super.endBodyDrag(wasDragged);
    }

    protected void endRotate()
    {
        mSpecialDrag = false;
        mDragState = 1;
    }

    /**
     * Get screen position of a hit, constrained to the line defined by NATURAL_CENTER_ROTATION
     * and NECK_ANGLE_VERTEX for the cut center and lateral neck axis exit handles
     * @param handleID ID of the handle of interest
     * @param hitX x screen position of the hit
     * @param hitY y screen position of the hit
     * @return Point holding x and y screen position appropriate to the dragging method
     */
    protected Point getConstrainedHit(int handleID, int hitX, int hitY)
    {
        DPoint hit = new DPoint(hitX, hitY);

        if((handleID == CUT_CENTER) || (handleID == LAT_NECK_AXIS_EXIT))
        {
                DLine axisD = new DLine(mHandles[NATURAL_CENTER_ROTATION].getDisplayPoint(),
                                        mHandles[NECK_ANGLE_VERTEX].getDisplayPoint());
                // The hit is projected onto the line through the head centre and neck vertex, in
                // display coordinates.
                DPoint constrHit = axisD.closestPoint(hit);
                hit.x = constrHit.getX();
                hit.y = constrHit.getY();
        }

        // Casting to int truncates towards zero, so the constrained point can be off by up to one
        // pixel.
        return new Point((int)hit.x, (int)hit.y);
    }

    /**
     * Start dragging a single handle.
     *
     * @param shiftDown true if the shift key is down
     * @param specialDrag true for a special drag
     * @param hitX horizontal coordinate of the mouse
     * @param hitY vertical coordinate of the mouse
     */
    @Override
    protected void startHandleDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY)
    {
        // If we're dragging the lateral neck axis exit or the cut, constrain to the neck axis
        Point constr = getConstrainedHit(mDragHandleIndex, hitX, hitY);
        hitX = constr.x;
        hitY = constr.y;

        super.startHandleDrag(shiftDown, specialDrag, hitX, hitY);

        // Record the last user set measurement
        if(mDragHandleIndex == LAT_NECK_AXIS_EXIT)
        {
            // This is read after the superclass has moved the handle, so it stores the new depth.
            // It is a distance, so setDerived always places the exit on the side away from the
            // head.
            mUserSetAxisLatExit = mHandles[NATURAL_CENTER_ROTATION].getUserPoint().distance(
                                    mHandles[LAT_NECK_AXIS_EXIT].getUserPoint());
        }
    }

    /**
     * Continue dragging a single handle.
     *
     * @param shiftDown true if the shift key is down
     * @param hitX horizontal coordinate of the mouse
     * @param hitY vertical coordinate of the mouse
     */
    @Override
    protected void continueHandleDrag(boolean shiftDown, int hitX, int hitY)
    {
        // If we're dragging the lateral neck axis exit or the cut, constrain to the neck axis
        Point constr = getConstrainedHit(mDragHandleIndex, hitX, hitY);
        hitX = constr.x;
        hitY = constr.y;

        super.continueHandleDrag(shiftDown, hitX, hitY);
        // Marked as manipulated on every step, matching continueBodyDrag.
        setHasBeenManipulated(true);

        // Record the last user set measurement
        if(mDragHandleIndex == LAT_NECK_AXIS_EXIT)
        {
            mUserSetAxisLatExit = mHandles[NATURAL_CENTER_ROTATION].getUserPoint().distance(
                                    mHandles[LAT_NECK_AXIS_EXIT].getUserPoint());
        }
    }

    /**
     * Define Bounding shapes for the neck axis and neck guide lines
     */
    private void calcNeckNetBounds()
    {
        GeneralPath neckBounds = new GeneralPath();

        // Get access to the Handles
        DPoint p1 = mHandles[NATURAL_CENTER_ROTATION].getDisplayPoint();
        DPoint p2 = mHandles[LAT_NECK_AXIS_EXIT].getDisplayPoint();
        neckBounds.moveTo((float) p1.x, (float) p1.y);
        neckBounds.lineTo((float) p2.x, (float) p2.y);

        p1 = mHandles[NECK_SUP_PROX].getDisplayPoint();
        p2 = mHandles[NECK_SUP_DIST].getDisplayPoint();
        neckBounds.moveTo((float) p1.x, (float) p1.y);
        neckBounds.lineTo((float) p2.x, (float) p2.y);

        p1 = mHandles[NECK_INF_PROX].getDisplayPoint();
        p2 = mHandles[NECK_INF_DIST].getDisplayPoint();
        neckBounds.moveTo((float) p1.x, (float) p1.y);
        neckBounds.lineTo((float) p2.x, (float) p2.y);

        mNeckBounds = new Boundary(STROKE_FACTORY.createStrokedShape(neckBounds));
    }


    /**
     * Define Bounding shapes for the user guides
     */
    private void calcGuideBounds()
    {
        GeneralPath path = new GeneralPath();
        DPoint loMed = mHandles[FEM_AXIS_PROX].getDisplayPoint();
        DPoint hiMed = mHandles[FEM_AXIS_DIST].getDisplayPoint();

        path.moveTo((float) loMed.x, (float) loMed.y);
        path.lineTo((float) hiMed.x, (float) hiMed.y);

        DPoint axisProx = mHandles[NECK_AXIS_PROX].getDisplayPoint();
        DPoint ctr = mHandles[NATURAL_CENTER_ROTATION].getDisplayPoint();

        path.moveTo((float) axisProx.x, (float) axisProx.y);
        path.lineTo((float) ctr.x, (float) ctr.y);

        DPoint axisDist = mHandles[NECK_AXIS_DIST].getDisplayPoint();
        DPoint tub = mHandles[LAT_NECK_AXIS_EXIT].getDisplayPoint();

        path.moveTo((float) axisDist.x, (float) axisDist.y);
        path.lineTo((float) tub.x, (float) tub.y);

        mGuideBounds = new Boundary(STROKE_FACTORY.createStrokedShape(path));
    }


    /**
     * Define Bounding shapes for the cut guide lines
     */
    private void calcCutBounds()
    {
        GeneralPath path = new GeneralPath();
        DPoint p1 = mHandles[CUT_SUP].getDisplayPoint();
        DPoint p2 = mHandles[CUT_INF].getDisplayPoint();

        path.moveTo((float) p1.x, (float) p1.y);
        path.lineTo((float) p2.x, (float) p2.y);

        p1 = mHandles[INITIAL_CUT_LINE_SUP].getDisplayPoint();
        p2 = mHandles[INITIAL_CUT_LINE_INF].getDisplayPoint();

        path.moveTo((float) p1.x, (float) p1.y);
        path.lineTo((float) p2.x, (float) p2.y);

        mCutBounds = new Boundary(STROKE_FACTORY.createStrokedShape(path));
    }


    /**
     * Define Bounding shapes for the lateral neck axis exit indicator arrow.
     */
    private void calcExitArrowBounds()
    {
        // The arrow figure supplies its own outline, so the hit area matches what is drawn.
        mExitArrowBounds = mExitArrowFigure.getBounds(mHandles);
    }

    /**
     * Move the cut template by moving the neck edge handle.
     * This method modifies only the Handles. The display of the drawing
     * will be separately and automatically updated.
     *
     * @param dX horizontal shift
     * @param dY vertical shift
     */
    private void moveCutNet(double dX, double dY)
    {
        // Translate to user space values (from 'raw integers to double')
        UDimension userV = getDrawingModel().getScaling().iDTransform(new DDimension(dX, dY));

        // Modify the position of the neck edge that would drag the rest of the cut template with it
        mHandles[NECK_EDGE].setUserPoint(mHandles[NECK_EDGE].getUserPoint().x + userV.width,
                                            mHandles[NECK_EDGE].getUserPoint().y - userV.height);
    }

    /**
     * Move the lateral neck axis exit indicator and record its distance from the center of rotation.
     * This method modifies only the Handles. The display of the drawing
     * will be separately and automatically updated.
     *
     * @param dX horizontal shift
     * @param dY vertical shift
     */
    private void moveExitArrow(double dX, double dY)
    {
        // Translate to user space values from raw integers
        UDimension userV = getDrawingModel().getScaling().iDTransform(new DDimension(dX, dY));

        // Modify the position of the exit arrow handle
        mHandles[LAT_NECK_AXIS_EXIT].setUserPoint(
                            mHandles[LAT_NECK_AXIS_EXIT].getUserPoint().x + userV.width,
                            mHandles[LAT_NECK_AXIS_EXIT].getUserPoint().y - userV.height);

        // Stored as a plain distance from the head centre. setDerived reapplies it along the axis
        // on the side away from the head, whichever way the arrow was pushed.
        mUserSetAxisLatExit = mHandles[NATURAL_CENTER_ROTATION].getUserPoint().distance(
                                    mHandles[LAT_NECK_AXIS_EXIT].getUserPoint());
    }
}
