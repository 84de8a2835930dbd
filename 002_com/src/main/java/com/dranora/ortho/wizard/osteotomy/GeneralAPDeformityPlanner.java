/*
 * Plans osteotomy cuts on one bone of the upper arm, lower arm or foot, seen on a sagittal view.
 * buildBones makes one CorrectableBone from handle PROX to handle DIST with three cora handles and
 * two unconstrained cut handles. setAxisDefiners then gives the bone's first three interactive
 * axes five diaphysis and metaphysis axis definers. For each cora, createOsteotomyCutViewCora
 * makes a cut view over its own block of six wedge handles. makeAnimator pairs the planner with a
 * GeneralAPDeformityAnimator. dispose releases the axis definers. updatePlannerMeasurements
 * reports the length between handles 1 and 4 in millimetres.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.osteotomy.axes.AxisDefiner;
import com.dranora.ortho.wizard.osteotomy.axes.GenDistDiaphysisAPAxis;
import com.dranora.ortho.wizard.osteotomy.axes.GenDistMetaphysisAxis;
import com.dranora.ortho.wizard.osteotomy.axes.GenMidDiaphysisAxis;
import com.dranora.ortho.wizard.osteotomy.axes.GenProxDiaphysisAPAxis;
import com.dranora.ortho.wizard.osteotomy.axes.GenProxMetaphysisAxis;

/**
 The GeneralAPDeformityPlanner plans osteotomy cuts on a general bone
 of the arm or foot, with proximal, middle and distal cora positions.
 */
public class GeneralAPDeformityPlanner extends AbstractDeformityPlanner
{
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");
    private static final String WIZARD_NAME = "General_Deformity_Planner";
    private static final I18NString WIZARD_I18N_NAME = I18NString.getI18NString(mResBundle.getString(WIZARD_NAME));

    /**
     * Handles 6 and 7 are handed to CorrectableBone as the cut ends that no cora constrains.
     */
    private static final int NO_CORA_A = 6;         //Osteotomy cut is unconstrained
    private static final int NO_CORA_B = 7;         //Osteotomy cut is unconstrained
    /**
     * Bone ends are handles 8 and 12, and the three cora positions are handles 9 to 11 between
     * them.
     */
    private static final int PROX = 8;
    private static final int PROX_CORA = 9;
    private static final int MID_CORA = 10;
    private static final int DIST_CORA = 11;
    private static final int DIST = 12;
    /**
     * Each cora has six consecutive handles in the order tip, base, center, prox, dist, label:
     * proximal 13 to 18, middle 19 to 24, distal 25 to 30.
     */
    private static final int PROX_WEDGE_TIP = 13;
    private static final int PROX_WEDGE_BASE = 14;
    private static final int PROX_WEDGE_CENTER = 15;
    private static final int PROX_WEDGE_PROX = 16;
    private static final int PROX_WEDGE_DIST = 17;
    private static final int PROX_WEDGE_LABEL = 18;
    private static final int MID_WEDGE_TIP = 19;
    private static final int MID_WEDGE_BASE = 20;
    private static final int MID_WEDGE_CENTER = 21;
    private static final int MID_WEDGE_PROX = 22;
    private static final int MID_WEDGE_DIST = 23;
    private static final int MID_WEDGE_LABEL = 24;
    private static final int DIST_WEDGE_TIP = 25;
    private static final int DIST_WEDGE_BASE = 26;
    private static final int DIST_WEDGE_CENTER = 27;
    private static final int DIST_WEDGE_PROX = 28;
    private static final int DIST_WEDGE_DIST = 29;
    private static final int DIST_WEDGE_LABEL = 30;

    /**
     * One more than the highest index, 30. Handles 0 to 5 get no name here, though
     * updatePlannerMeasurements reads handles 1 and 4.
     */
    private static final int HANDLE_COUNT = 31;

    // Knee distality passed to the shaft line and mechanical axis calculations.
    private static final double KNEE_DISTALITY = 0.0;

    // Axis definers for the bone segments:
    private transient AxisDefiner mProxDiaAxis;
    /**
     * All five definers are created in setAxisDefiners and stay null before it runs. dispose
     * releases them and sets them back to null.
     */
    private transient AxisDefiner mProxMetaAxis;
    private transient AxisDefiner mMidDiaAxis;
    private transient AxisDefiner mDistDiaAxis;
    private transient AxisDefiner mDistMetaAxis;

    /**
     Constuctor.
     */
    public GeneralAPDeformityPlanner(TemplatingView view, Integer id, WorkflowStage workflowStage, MeasurementLaterality laterality)
    {
        // The superclass receives the 31-handle count; the index constants above must stay below
        // it.
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, id, workflowStage, laterality);
    }

    /**
     Extension constructor
     */
    public GeneralAPDeformityPlanner()
    {
        super(WIZARD_I18N_NAME);
    }

    /**
     Disposes the planner and its axis definers.
     */
    public void dispose()
    {
        // The superclass is disposed first. Then the five definers are released as one array, and
        // the fields are cleared so the planner no longer refers to them.
        super.dispose();
        DisposeUtils.dispose(new MTLDisposable[]{mProxDiaAxis, mProxMetaAxis, mMidDiaAxis, mDistDiaAxis, mDistMetaAxis});
        mProxDiaAxis = null;
        mProxMetaAxis = null;
        mMidDiaAxis = null;
        mDistDiaAxis = null;
        mDistMetaAxis = null;
    }

    public String toString()
    {
        return WIZARD_NAME;
    }

    /**
     @return Array of appropriate species.
     */
    public Species[] getAppropriateSpecies()
    {
        return new Species[]{Species.HUMAN, Species.ANIMAL};
    }

    /**
     @return Array of appropriate orthogonal body axes
     */
    public BodyAxis[] getAppropriateAxis()
    {
        // The planner offers itself only for the sagittal body axis.
        return BodyAxis.SAGITTAL.getSingletonArray();
    }

    /**
     Bodily regions to which this planner applies.
     */
    protected BodyArea[] getAppropriateBodyArea()
    {
        return new BodyArea[]{BodyArea.UPPER_ARM, BodyArea.LOWER_ARM, BodyArea.FEET};
    }

    /**
     Make a GeneralAPDeformityAnimator for this planner.
     */
    public AbstractDeformityAnimator makeAnimator()
    {
        // Only Side.LEFT counts as left; any other display side is treated as right.
        boolean isLeft = (getDisplaySide() == Side.LEFT);
        // The planner is passed in as partner, and the animator sizes its handle array from this
        // planner's active cut count.
        return new GeneralAPDeformityAnimator(getView(), getID(), getLaterality(), this, isLeft);
    }

    public final HelpContext getHelpContext()
    {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS, HelpContextSectionID.OSTEOTOMY_GENERAL_AP);
    }

    protected int getArchiveKey()
    {
        return DEFORMITY_PLAN_GENERAL_AP_ARC;
    }

    protected void buildBones(Handle[] handles, boolean beLeftSide)
    {
        // The handle array is stored before the bone and the cut views are built, because both are
        // given mHandles.
        mHandles = handles;

        int coraViewIDs[] = {PROX_CORA, MID_CORA, DIST_CORA};
        // The bone runs from PROX to DIST, may be cut at any of the three coras, and uses
        // NO_CORA_A and NO_CORA_B for cuts without a cora.
        CorrectableBone mainBone = new CorrectableBone(
                this,
                PROX,
                DIST,
                coraViewIDs,
                NO_CORA_A,
                NO_CORA_B,
                mHandles,
                getDrawingModel());

        // setAxisDefiners later reads the first three entries of this bone's axes.
        mainBone.setAxes(5, makeGeneralAxes());

        addCorrectableDeformity(mainBone);
    }

    protected OsteotomyCutViewCora createOsteotomyCutViewCora(CoraView coraView)
    {
        OsteotomyCutViewCora cutView = null;
        CutHandleIDs handleIDs = null;
        String id = null;
        // Only the three cora handle ids are matched. Any other id leaves handleIDs null, and the
        // method then returns null.
        switch (coraView.getHandleID()) {
            case PROX_CORA:
                id = "gen_prox";
                handleIDs = new CutHandleIDs(
                        PROX_WEDGE_TIP,
                        PROX_WEDGE_BASE,
                        PROX_WEDGE_CENTER,
                        PROX_WEDGE_PROX,
                        PROX_WEDGE_DIST,
                        PROX_WEDGE_LABEL);
                break;

            case MID_CORA:
                id = "gen_mid";
                handleIDs = new CutHandleIDs(
                        MID_WEDGE_TIP,
                        MID_WEDGE_BASE,
                        MID_WEDGE_CENTER,
                        MID_WEDGE_PROX,
                        MID_WEDGE_DIST,
                        MID_WEDGE_LABEL);
                break;

            case DIST_CORA:
                id = "gen_dist";
                handleIDs = new CutHandleIDs(
                        DIST_WEDGE_TIP,
                        DIST_WEDGE_BASE,
                        DIST_WEDGE_CENTER,
                        DIST_WEDGE_PROX,
                        DIST_WEDGE_DIST,
                        DIST_WEDGE_LABEL);
                break;
        }
        // The cut view shares this planner's figure list and handle array, so its wedge handles
        // are among the 31 allocated.
        if (handleIDs != null) {
            cutView = new OsteotomyCutViewCora(
                    id,
                    coraView,
                    getView(),
                    handleIDs,
                    mFigureList,
                    getView().getCurrentXrayView(),
                    mHandles,
                    getDrawingModel());
        }
        return cutView;
    }

    /**
     @return the shaft line of the given bone
     */
    public ULine getShaftLine(BodyArea bone)
    {
        // The side comes from the display side, and KNEE_DISTALITY passes a distality of 0.0 to
        // the superclass calculation.
        return super.getShaftLine(getDrawingModel(), bone, (getDisplaySide() == Side.LEFT), KNEE_DISTALITY);
    }

    /**
     @return the mechanical axis of the given bone
     */
    public ULine getMechanicalAxis(BodyArea bone)
    {
        return super.getMechanicalAxis(getDrawingModel(), bone, (getDisplaySide() == Side.LEFT), KNEE_DISTALITY);
    }

    protected void setAxisDefiners(CorrectableBone bones[])
    {

        Integer iD = new Integer(mID);
        // Only the first bone is used, the single bone that buildBones adds; entries 0 to 2 stand
        // for the proximal, middle and distal coras.
        AbstractDeformityPlanner.InteractiveAxis[] coraAxes = bones[0].getAxes();
        TemplatingView view = getView();
        //Various axes, interactive or not, that define the properties of units of bone:
        mProxDiaAxis = new GenProxDiaphysisAPAxis(this, view, iD, mLaterality);
        mProxMetaAxis = new GenProxMetaphysisAxis(this, view, iD, mLaterality);
        mMidDiaAxis = new GenMidDiaphysisAxis(this, view, iD, mLaterality);
        mDistDiaAxis = new GenDistDiaphysisAPAxis(this, view, iD, mLaterality);
        mDistMetaAxis = new GenDistMetaphysisAxis(this, view, iD, mLaterality);

        // The proximal and distal coras each get a diaphysis and a metaphysis definer. The middle
        // cora gets only a diaphysis definer, and the unused slots are null.
        coraAxes[0].setAxisDefiners(getDrawingModel(), mProxDiaAxis, mProxMetaAxis, null, null);
        coraAxes[1].setAxisDefiners(getDrawingModel(), mMidDiaAxis, null, null, null);
        coraAxes[2].setAxisDefiners(getDrawingModel(), mDistDiaAxis, mDistMetaAxis, null, null);

    }

    protected String getProximalPivotKeyLocation(boolean beLeftSide)
    {
        // The pivot key differs by side: left or right sagittal.
        return beLeftSide ? "GenOstProxSagLeft" : "GenOstProxSagRight";
    }

    protected String getDistalPivotKeyLocation(boolean beLeftSide)
    {
        return beLeftSide ? "GenOstDistSagLeft" : "GenOstDistSagRight";
    }

    protected void updatePlannerMeasurements(Measurements m, MeasurementLaterality lat, Scaling scaling)
    {
        //Bone length measurement:
        String distanceString = mResBundle.getString("Planner_General_Length");
        // The straight-line distance between handles 1 and 4 is measured in user units and
        // converted to millimetres on the next line.
        double distance = mHandles[1].getUserPoint().distance(mHandles[4].getUserPoint());
        m.addMeasurement(StaticMeasurementKey.GENERAL_OST_LENGTH_MKEY, lat, getView(), distanceString, scaling.usrToMm(distance), uncalSpace(), 1);
    }

}
