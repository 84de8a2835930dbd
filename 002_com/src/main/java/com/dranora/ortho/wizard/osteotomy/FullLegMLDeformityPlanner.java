/*
 * Sets up a full-leg deformity planner for the transverse body axis, built from two correctable
 * bones, femur then tibia, that share one handle array. buildBones stores the handles in mHandles
 * and creates both bones. setAxisDefiners then attaches axis definers to each bone's three axes.
 * createOsteotomyCutViewCora maps each of the six CORA handles to its own block of cut handles,
 * and updatePlannerMeasurements reports leg length. Both of those read mHandles, which buildBones
 * assigns. All handle IDs are consecutive integers chained from 6 up to HANDLE_COUNT.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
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
import com.dranora.ortho.wizard.osteotomy.axes.FemDistDiaphysisAxis;
import com.dranora.ortho.wizard.osteotomy.axes.FemDistMetaphysisMLAxis;
import com.dranora.ortho.wizard.osteotomy.axes.FemMidDiaphysisAxis;
import com.dranora.ortho.wizard.osteotomy.axes.FemProxDiaphysisAxis;
import com.dranora.ortho.wizard.osteotomy.axes.FemProxMetaphysisMLAxis;
import com.dranora.ortho.wizard.osteotomy.axes.TibDistDiaphysisAxis;
import com.dranora.ortho.wizard.osteotomy.axes.TibDistMetaphysisMLAxis;
import com.dranora.ortho.wizard.osteotomy.axes.TibMidDiaphysisAxis;
import com.dranora.ortho.wizard.osteotomy.axes.TibProxDiaphysisAxis;
import com.dranora.ortho.wizard.osteotomy.axes.TibProxMetaphysisMLAxis;

public class FullLegMLDeformityPlanner extends AbstractDeformityPlanner {

    //----------------------------------------------------------------------------------
    private static final double KNEE_DISTALITY = 0.6;

    // I18n stuff
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");
    /**
     * Serves both as the resource-bundle key for the localized name and as the toString result, so
     * renaming it changes both.
     */
    private static final String WIZARD_NAME = "Full_Leg_Deformity_Planner";
    /**
     * Resolved once when the class loads, so the localized name is looked up only at that time.
     */
    private static final I18NString WIZARD_I18N_NAME = I18NString.getI18NString(mResBundle.getString(WIZARD_NAME));

    //----------------------------------------------------------------------------------
    // Handle IDs
    private static final int NO_CORA_FEM_A = 6;
    private static final int NO_CORA_FEM_B = NO_CORA_FEM_A + 1;
    private static final int NO_CORA_TIB_A = 8;
    private static final int NO_CORA_TIB_B = NO_CORA_TIB_A + 1;

    /**
     * Bone ends and CORA handles run from 10 to 19: femur proximal 10, CORAs 11 to 13, distal 14,
     * then tibia proximal 15, CORAs 16 to 18, distal 19.
     */
    private static final int PROX_FEM = NO_CORA_TIB_B + 1;
    private static final int PROX_FEM_CORA = PROX_FEM + 1;
    private static final int MID_FEM_CORA = PROX_FEM_CORA + 1;
    private static final int DIST_FEM_CORA = MID_FEM_CORA + 1;
    private static final int DIST_FEM = DIST_FEM_CORA + 1;
    private static final int PROX_TIB = DIST_FEM + 1;
    private static final int PROX_TIB_CORA = PROX_TIB + 1;
    private static final int MID_TIB_CORA = PROX_TIB_CORA + 1;
    private static final int DIST_TIB_CORA = MID_TIB_CORA + 1;
    private static final int DIST_TIB = DIST_TIB_CORA + 1;

    /**
     * Each CORA owns six consecutive IDs in the order tip, base, center, prox, dist, label,
     * matching the CutHandleIDs argument order. Six CORAs times six IDs gives 20 through 55.
     */
    private static final int PROX_FEM_CORA_TIP = DIST_TIB + 1;
    private static final int PROX_FEM_CORA_BASE = PROX_FEM_CORA_TIP + 1;
    private static final int PROX_FEM_CORA_CENTER = PROX_FEM_CORA_BASE + 1;
    private static final int PROX_FEM_CORA_PROX = PROX_FEM_CORA_CENTER + 1;
    private static final int PROX_FEM_CORA_DIST = PROX_FEM_CORA_PROX + 1;
    private static final int PROX_FEM_CORA_LABEL = PROX_FEM_CORA_DIST + 1;
    private static final int MID_FEM_CORA_TIP = PROX_FEM_CORA_LABEL + 1;
    private static final int MID_FEM_CORA_BASE = MID_FEM_CORA_TIP + 1;
    private static final int MID_FEM_CORA_CENTER = MID_FEM_CORA_BASE + 1;
    private static final int MID_FEM_CORA_PROX = MID_FEM_CORA_CENTER + 1;
    private static final int MID_FEM_CORA_DIST = MID_FEM_CORA_PROX + 1;
    private static final int MID_FEM_CORA_LABEL = MID_FEM_CORA_DIST + 1;
    private static final int DIST_FEM_CORA_TIP = MID_FEM_CORA_LABEL + 1;
    private static final int DIST_FEM_CORA_BASE = DIST_FEM_CORA_TIP + 1;
    private static final int DIST_FEM_CORA_CENTER = DIST_FEM_CORA_BASE + 1;
    private static final int DIST_FEM_CORA_PROX = DIST_FEM_CORA_CENTER + 1;
    private static final int DIST_FEM_CORA_DIST = DIST_FEM_CORA_PROX + 1;
    private static final int DIST_FEM_CORA_LABEL = DIST_FEM_CORA_DIST + 1;
    private static final int PROX_TIB_CORA_TIP = DIST_FEM_CORA_LABEL + 1;
    private static final int PROX_TIB_CORA_BASE = PROX_TIB_CORA_TIP + 1;
    private static final int PROX_TIB_CORA_CENTER = PROX_TIB_CORA_BASE + 1;
    private static final int PROX_TIB_CORA_PROX = PROX_TIB_CORA_CENTER + 1;
    private static final int PROX_TIB_CORA_DIST = PROX_TIB_CORA_PROX + 1;
    private static final int PROX_TIB_CORA_LABEL = PROX_TIB_CORA_DIST + 1;
    private static final int MID_TIB_CORA_TIP = PROX_TIB_CORA_LABEL + 1;
    private static final int MID_TIB_CORA_BASE = MID_TIB_CORA_TIP + 1;
    private static final int MID_TIB_CORA_CENTER = MID_TIB_CORA_BASE + 1;
    private static final int MID_TIB_CORA_PROX = MID_TIB_CORA_CENTER + 1;
    private static final int MID_TIB_CORA_DIST = MID_TIB_CORA_PROX + 1;
    private static final int MID_TIB_CORA_LABEL = MID_TIB_CORA_DIST + 1;
    private static final int DIST_TIB_CORA_TIP = MID_TIB_CORA_LABEL + 1;
    private static final int DIST_TIB_CORA_BASE = DIST_TIB_CORA_TIP + 1;
    private static final int DIST_TIB_CORA_CENTER = DIST_TIB_CORA_BASE + 1;
    private static final int DIST_TIB_CORA_PROX = DIST_TIB_CORA_CENTER + 1;
    private static final int DIST_TIB_CORA_DIST = DIST_TIB_CORA_PROX + 1;
    private static final int DIST_TIB_CORA_LABEL = DIST_TIB_CORA_DIST + 1;
    /**
     * Comes to 56, one past the last ID. Any new handle must be chained in before this line so the
     * count still covers it.
     */
    private static final int HANDLE_COUNT = DIST_TIB_CORA_LABEL + 1;

    //----------------------------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------------------------
    public FullLegMLDeformityPlanner(TemplatingView view,
                                     Integer ID,
                                     WorkflowStage stage,
                                     MeasurementLaterality laterality) {
        // HANDLE_COUNT goes to the superclass together with the view, stage and laterality.
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, ID, stage, laterality);
        // Runs after the superclass constructor, so key points are set up on a fully initialised
        // base object.
        initialiseKeyPoints();
    }

    /**
     * Sets only the localized name. Unlike the other constructor, it passes no view or handle
     * count and does not call initialiseKeyPoints.
     */
    public FullLegMLDeformityPlanner() {
        super(WIZARD_I18N_NAME);
    }

    //----------------------------------------------------------------------------------
    // Exported  methods
    //----------------------------------------------------------------------------------
    @Override
    public String toString() {
        return WIZARD_NAME;
    }

    @Override
    public BodyAxis[] getAppropriateAxis() {
        // Limits the planner to the transverse axis only.
        return BodyAxis.TRANSVERSE.getSingletonArray();
    }

    //----------------------------------------------------------------------------------
    // Protected  methods
    //----------------------------------------------------------------------------------
    @Override
    protected BodyArea[] getAppropriateBodyArea() {
        return BodyArea.FULL_LEG.getSingletonArray();
    }

    @Override
    public AbstractDeformityAnimator makeAnimator() {
        // Orientation for the animator comes from the display side: any side other than LEFT gives
        // false.
        boolean beLeftSide = getDisplaySide() == Side.LEFT;
        return new FullLegMLDeformityAnimator(getView(), getID(), getLaterality(), this, beLeftSide);
    }

    /**
     * HELP
     */
    @Override
    public final HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
											HelpContextSectionID.OSTEOTOMY_FULL_LEG_ML);
    }

    @Override
    protected int getArchiveKey() {
        return DEFORMITY_PLAN_FULL_LEG_ML_ARC;
    }

    @Override
    protected void buildBones(Handle[] handles, boolean beLeftSide) {
        // Kept in the field because createOsteotomyCutViewCora and updatePlannerMeasurements later
        // index into this same array.
        mHandles = handles;

        // Femur
        int[] lCoraKeys = {PROX_FEM_CORA, MID_FEM_CORA, DIST_FEM_CORA};
        // CORA keys are listed proximal, mid, distal, and createOsteotomyCutViewCora matches on
        // these same IDs.
        CorrectableBone femur = new CorrectableBone(this, PROX_FEM, DIST_FEM, lCoraKeys, NO_CORA_FEM_A, NO_CORA_FEM_B, mHandles, getDrawingModel());
        femur.setAxes(2, makeFemMLAxes());
        addCorrectableDeformity(femur);

        // Tibia
        lCoraKeys = new int[]{PROX_TIB_CORA, MID_TIB_CORA, DIST_TIB_CORA};
        // Built the same way as the femur but with its own ends (15 and 19), its own CORA keys and
        // its own extra handles (8 and 9).
        CorrectableBone tibia = new CorrectableBone(this, PROX_TIB, DIST_TIB, lCoraKeys, NO_CORA_TIB_A, NO_CORA_TIB_B, mHandles, getDrawingModel());
        // The first argument is 4 here and 2 for the femur, and is passed as is.
        tibia.setAxes(4, makeTibMLAxes());
        addCorrectableDeformity(tibia);
    }

    @Override
    protected OsteotomyCutViewCora createOsteotomyCutViewCora(CoraView coraView) {
        OsteotomyCutViewCora coraOsteoView = null;
        CutHandleIDs cutHandleIDs = null;
        String coraName = null;
        // Only the six CORA IDs have a case. Any other handle ID leaves cutHandleIDs null, and the
        // method then returns null.
        switch (coraView.getHandleID()) {
            case PROX_FEM_CORA:
                coraName = "fem_prox";
                cutHandleIDs = new CutHandleIDs(PROX_FEM_CORA_TIP, PROX_FEM_CORA_BASE, PROX_FEM_CORA_CENTER, PROX_FEM_CORA_PROX, PROX_FEM_CORA_DIST, PROX_FEM_CORA_LABEL);
                break;
            case MID_FEM_CORA:
                coraName = "fem_mid";
                cutHandleIDs = new CutHandleIDs(MID_FEM_CORA_TIP, MID_FEM_CORA_BASE, MID_FEM_CORA_CENTER, MID_FEM_CORA_PROX, MID_FEM_CORA_DIST, MID_FEM_CORA_LABEL);
                break;
            case DIST_FEM_CORA:
                coraName = "fem_dist";
                cutHandleIDs = new CutHandleIDs(DIST_FEM_CORA_TIP, DIST_FEM_CORA_BASE, DIST_FEM_CORA_CENTER, DIST_FEM_CORA_PROX, DIST_FEM_CORA_DIST, DIST_FEM_CORA_LABEL);
                break;
            case PROX_TIB_CORA:
                coraName = "tib_prox";
                cutHandleIDs = new CutHandleIDs(PROX_TIB_CORA_TIP, PROX_TIB_CORA_BASE, PROX_TIB_CORA_CENTER, PROX_TIB_CORA_PROX, PROX_TIB_CORA_DIST, PROX_TIB_CORA_LABEL);
                break;
            case MID_TIB_CORA:
                coraName = "tib_mid";
                cutHandleIDs = new CutHandleIDs(MID_TIB_CORA_TIP, MID_TIB_CORA_BASE, MID_TIB_CORA_CENTER, MID_TIB_CORA_PROX, MID_TIB_CORA_DIST, MID_TIB_CORA_LABEL);
                break;
            case DIST_TIB_CORA:
                coraName = "tib_dist";
                cutHandleIDs = new CutHandleIDs(DIST_TIB_CORA_TIP, DIST_TIB_CORA_BASE, DIST_TIB_CORA_CENTER, DIST_TIB_CORA_PROX, DIST_TIB_CORA_DIST, DIST_TIB_CORA_LABEL);
                break;
        }
        // Guards against the unmatched case: when no case matched, no cut view is built and null
        // is returned.
        if (cutHandleIDs != null) {
            coraOsteoView = new OsteotomyCutViewCora(coraName,
                    coraView,
                    getView(), cutHandleIDs, mFigureList, getView().getCurrentXrayView(), mHandles, getDrawingModel());
        }
        return coraOsteoView;
    }

    @Override
    public ULine getShaftLine(BodyArea bodyPart) {
        // The side flag is computed on each call, so a change of display side is picked up the
        // next time the line is requested.
        return super.getShaftLine(getDrawingModel(), bodyPart, getDisplaySide() == Side.LEFT, KNEE_DISTALITY);
    }

    @Override
    public ULine getMechanicalAxis(BodyArea bodyPart) {
        return super.getMechanicalAxis(getDrawingModel(), bodyPart, getDisplaySide() == Side.LEFT, KNEE_DISTALITY);
    }

    @Override
    protected void setAxisDefiners(CorrectableBone[] cBones) {
        // Boxes the ID once so that all ten definers receive the same Integer instance.
        Integer ID = new Integer(mID);
        TemplatingView view = getView();
        // Index 0 is treated as the femur and index 1 as the tibia, so callers must pass the bones
        // in that order. Each bone needs at least three axes, because indices 0 to 2 are used.
        InteractiveAxis[] lAxes = cBones[0].getAxes();
        AxisDefiner proxMetaFemur = new FemProxMetaphysisMLAxis(this, view, ID, mLaterality);
        AxisDefiner femProxDia = new FemProxDiaphysisAxis(this, view, ID, mLaterality);
        AxisDefiner femMidDia = new FemMidDiaphysisAxis(this, view, ID, mLaterality);
        AxisDefiner distDiaFemur = new FemDistDiaphysisAxis(this, view, ID, mLaterality);
        AxisDefiner distMetaFemur = new FemDistMetaphysisMLAxis(this, view, ID, mLaterality);
        // The proximal and distal axes each get a diaphysis definer plus a metaphysis definer. The
        // mid axis gets only a diaphysis definer. The last two slots stay null for every axis.
        lAxes[0].setAxisDefiners(getDrawingModel(), femProxDia, proxMetaFemur, null, null);
        lAxes[1].setAxisDefiners(getDrawingModel(), femMidDia, null, null, null);
        lAxes[2].setAxisDefiners(getDrawingModel(), distDiaFemur, distMetaFemur, null, null);
        // Reuses the local variable for the tibia's axes. The femur definers are already set, so
        // they are not affected.
        lAxes = cBones[1].getAxes();
        AxisDefiner proxMetaTib = new TibProxMetaphysisMLAxis(this, view, ID, mLaterality);
        AxisDefiner tibProxDia = new TibProxDiaphysisAxis(this, view, ID, mLaterality);
        AxisDefiner tibMidDia = new TibMidDiaphysisAxis(this, view, ID, mLaterality);
        AxisDefiner distDiaTib = new TibDistDiaphysisAxis(this, view, ID, mLaterality);
        AxisDefiner distMetaTib = new TibDistMetaphysisMLAxis(this, view, ID, mLaterality);
        lAxes[0].setAxisDefiners(getDrawingModel(), tibProxDia, proxMetaTib, null, null);
        lAxes[1].setAxisDefiners(getDrawingModel(), tibMidDia, null, null, null);
        lAxes[2].setAxisDefiners(getDrawingModel(), distDiaTib, distMetaTib, null, null);
    }

    @Override
    protected String getProximalPivotKeyLocation(boolean beLeftSide) {
        // Picks the side-specific key name; any value other than true selects the right-side key.
        return beLeftSide ? "LegOstHeadLatCtrLeft" : "LegOstHeadLatCtrRight";

    }

    @Override
    protected String getDistalPivotKeyLocation(boolean beLeftSide) {
        // Follows the same side rule as the proximal pivot but with its own key names.
        return beLeftSide ? "LegOstTalusLatMidLeft" : "LegOstTalusLatMidRight";
    }

    @Override
    protected void updatePlannerMeasurements(Measurements measurements, MeasurementLaterality measurementLaterality, Scaling scaling) {
        String legLengthDescription = mResBundle.getString("Planner_Leg_Length");
        // Leg length is the straight-line distance between handles 1 and 4 in user space. For
        // example, points at (0,0) and (0,400) give 400 user units before usrToMm converts them to
        // millimetres.
        double legLength = mHandles[1].getUserPoint().distance(mHandles[4].getUserPoint());
        // The value is stored under a fixed key for the given laterality, with the localized
        // description. The trailing 1 is passed as is.
        measurements.addMeasurement(StaticMeasurementKey.FULL_LEG_OST_LEG_LENGTH_MKEY, measurementLaterality, getView(), legLengthDescription,
                scaling.usrToMm(legLength), uncalSpace(), 1);
    }
}
