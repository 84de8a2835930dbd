/*
 * Sets up a femur deformity planner for the transverse body axis on thigh images. It shares the
 * 31-slot handle layout and three-CORA bone model of the sagittal planner but uses lateral pivot
 * keys and a smaller set of axis definers. buildBones keeps the handle array in mHandles for the
 * later cut-view and length measurement code, so it must run before them. makeAnimator hands the
 * view, ID, laterality and this planner to a FemurMLDeformityAnimator.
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

public class FemurMLDeformityPlanner extends AbstractDeformityPlanner {

    /**
     * One static bundle supplies the wizard name and the femur length label.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");

    /**
     * The bundle key for the shown name, also the value toString returns.
     */
    private static final String WIZARD_NAME = "Femur_Deformity_Planner";
    private static final I18NString WIZARD_I18N_NAME = I18NString.getI18NString(mResBundle.getString(WIZARD_NAME));

    /**
     * These two are passed to CorrectableBone along with the bone ends; slots 0 to 5 have no names
     * here, and updatePlannerMeasurements reads slots 1 and 4.
     */
    private static final int NO_CORA_FEM_A = 6;
    private static final int NO_CORA_FEM_B = 7;

    /**
     * The bone ends and, between them, three candidate CORA lines ordered proximal to distal.
     */
    private static final int PROX_FEM = 8; // BUILT BONE
    private static final int PROX_FEM_CORA = 9; // CORA LINE
    private static final int MID_FEM_CORA = 10; // CORA LINE
    private static final int DIST_FEM_CORA = 11; // CORA LINE
    private static final int DIST_FEM = 12; // BUILT BONE

    /**
     * Each CORA owns six consecutive slots in the order tip, base, center, prox, dist, label: 13
     * to 18, 19 to 24 and 25 to 30. CutHandleIDs takes them in that order.
     */
    private static final int PROX_FEM_CORA_TIP = 13;
    private static final int PROX_FEM_CORA_BASE = 14;
    private static final int PROX_FEM_CORA_CENTER = 15;
    private static final int PROX_FEM_CORA_PROX = 16;
    private static final int PROX_FEM_CORA_DIST = 17;
    private static final int PROX_FEM_CORA_LABEL = 18;

    private static final int MID_FEM_CORA_TIP = 19;
    private static final int MID_FEM_CORA_BASE = 20;
    private static final int MID_FEM_CORA_CENTER = 21;
    private static final int MID_FEM_CORA_PROX = 22;
    private static final int MID_FEM_CORA_DIST = 23;
    private static final int MID_FEM_CORA_LABEL = 24;

    private static final int DIST_FEM_CORA_TIP = 25;
    private static final int DIST_FEM_CORA_BASE = 26;
    private static final int DIST_FEM_CORA_CENTER = 27;
    private static final int DIST_FEM_CORA_PROX = 28;
    private static final int DIST_FEM_CORA_DIST = 29;
    private static final int DIST_FEM_CORA_LABEL = 30;

    /**
     * The highest index is 30, so 31 slots cover 0 to 30; new handles need this count raised.
     */
    private static final int HANDLE_COUNT = 31;

    private static final int FEMUR = 0;

    private static final int NOMINAL_SHAFT_DIAM_MM = 25;

    public FemurMLDeformityPlanner (final TemplatingView inView,
        final Integer inID, final WorkflowStage inWorkflowStage, final MeasurementLaterality inLaterality) {
        // The base class sizes the handle array from HANDLE_COUNT, which keeps every index
        // constant above in range.
        super(WIZARD_I18N_NAME, inView, HANDLE_COUNT, inID, inWorkflowStage, inLaterality);
    }

    /** Ctor used for default wizard creation. */
    public FemurMLDeformityPlanner () {
        super(WIZARD_I18N_NAME);
    }

    // --------------------------------------------------------------
    // --------------------------------------------------------------
    // SECTION WIZARD DATA

    /** @return the wizard name. */
    @Override
    public String toString () {
        return WIZARD_NAME;
    }

    @Override
    public BodyAxis[] getAppropriateAxis () {
        // A one-element array, so this planner offers itself for the transverse axis alone.
        return BodyAxis.TRANSVERSE.getSingletonArray();
    }

    /** @return the body areas this planner applies to. */
    @Override
    protected BodyArea[] getAppropriateBodyArea () {
        return BodyArea.THIGH.getSingletonArray();
    }

    @Override
    public AbstractDeformityAnimator makeAnimator () {
        // The animator gets the displayed side as a boolean and this planner as the source of its
        // cuts.
        final boolean beLeftSide = getDisplaySide() == Side.LEFT;
        return new FemurMLDeformityAnimator(getView(), getID(), getLaterality(), this, beLeftSide);
    }

    @Override
    public final HelpContext getHelpContext () {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS, HelpContextSectionID.OSTEOTOMY_FEMUR_ML);
    }

    /**
     * @return The key used for archiving this wizard.
     */
    @Override
    protected int getArchiveKey () {
        return DEFORMITY_PLAN_FEMUR_ML_ARC;
    }

    // --------------------------------------------------------------------------------
    // SECTION DEFORMITY AND DISPLAY

    /** Build deformity geometry. */
    @Override
    protected void buildBones (final Handle[] inHandles, final boolean beLeftSide) {
        // Kept in the field so that createOsteotomyCutViewCora and updatePlannerMeasurements can
        // index it later.
        mHandles = inHandles;

        // The same three IDs are the only ones createOsteotomyCutViewCora recognises.
        final int[] oldCoraIDs = { PROX_FEM_CORA, MID_FEM_CORA, DIST_FEM_CORA };
        final CorrectableBone fem;

        // One CorrectableBone spans the whole femur and is registered as the single deformity to
        // correct.
        fem = new CorrectableBone(this, PROX_FEM, DIST_FEM, oldCoraIDs, NO_CORA_FEM_A, NO_CORA_FEM_B, mHandles, getDrawingModel());
        fem.setAxes(2, makeFemMLAxes());
        addCorrectableDeformity(fem);
    }

    /** Override of method for creating CORA handle subtleties. */
    @Override
    protected OsteotomyCutViewCora createOsteotomyCutViewCora (final CoraView inCora) {

        OsteotomyCutViewCora ovCora = null;
        CutHandleIDs cutIDs = null;
        String coraKey = null;

        // Chooses a name key and the six cut handle IDs belonging to this CORA line.
        switch (inCora.getHandleID()) {
        case PROX_FEM_CORA:
            coraKey = "fem_prox";
            cutIDs = new CutHandleIDs(PROX_FEM_CORA_TIP, PROX_FEM_CORA_BASE, PROX_FEM_CORA_CENTER, PROX_FEM_CORA_PROX,
                PROX_FEM_CORA_DIST, PROX_FEM_CORA_LABEL);
            break;
        case MID_FEM_CORA:
            coraKey = "fem_mid";
            cutIDs = new CutHandleIDs(MID_FEM_CORA_TIP, MID_FEM_CORA_BASE, MID_FEM_CORA_CENTER, MID_FEM_CORA_PROX,
                MID_FEM_CORA_DIST, MID_FEM_CORA_LABEL);
            break;
        case DIST_FEM_CORA:
            coraKey = "fem_dist";
            cutIDs = new CutHandleIDs(DIST_FEM_CORA_TIP, DIST_FEM_CORA_BASE, DIST_FEM_CORA_CENTER, DIST_FEM_CORA_PROX,
                DIST_FEM_CORA_DIST, DIST_FEM_CORA_LABEL);
            break;
        }

        // For an unrecognised handle ID cutIDs stays null, and the caller gets null instead of a
        // cut view.
        if (cutIDs != null) {
            ovCora = new OsteotomyCutViewCora(coraKey, inCora, getView(), cutIDs, mFigureList, getView().getCurrentXrayView(),
                mHandles, getDrawingModel());
        }

        return ovCora;
    }

    // --------------------------------------------------------------------------------
    // SECTION CALIBRATION SPECIFIC
    @Override
    public ULine getShaftLine (final BodyArea inBone) {

        // The left flag follows the displayed side; 1.0 is passed as is.
        return super.getShaftLine(getDrawingModel(), inBone, getDisplaySide() == Side.LEFT, 1.0);
    }

    @Override
    public ULine getMechanicalAxis (final BodyArea inBone) {
        // KNEE_DISTALITY is passed unchanged as the base method's last argument.
        return super.getMechanicalAxis(getDrawingModel(), inBone, getDisplaySide() == Side.LEFT, KNEE_DISTALITY);
    }

    /** Sets measurement instrument for bone. */
    @Override
    protected void setAxisDefiners (final CorrectableBone[] inBones) {
        // All five definers share this planner, the view, the boxed wizard ID and the laterality.
        final Integer key = new Integer(mID);
        // Needs inBones[0] with at least three axis entries, since indices 0 to 2 are set below.
        final InteractiveAxis[] axes = inBones[0].getAxes();
        final TemplatingView view = getView();

        AxisDefiner proxMetaAxis, proxDiaAxis, midDiaAxis, distDiaAxis, distMetaAxis;
        proxMetaAxis = new FemProxMetaphysisMLAxis(this, view, key, mLaterality);
        proxDiaAxis = new FemProxDiaphysisAxis(this, view, key, mLaterality);
        midDiaAxis = new FemMidDiaphysisAxis(this, view, key, mLaterality);
        distDiaAxis = new FemDistDiaphysisAxis(this, view, key, mLaterality);
        distMetaAxis = new FemDistMetaphysisMLAxis(this, view, key, mLaterality);

        // Proximal and distal segments each get a diaphysis definer plus one metaphysis definer;
        // the middle segment gets only the diaphysis, and null fills every unused place.
        axes[0].setAxisDefiners(getDrawingModel(), proxDiaAxis, proxMetaAxis, null, null);
        axes[1].setAxisDefiners(getDrawingModel(), midDiaAxis, null, null, null);
        axes[2].setAxisDefiners(getDrawingModel(), distDiaAxis, distMetaAxis, null, null);
    }

    /** @return pivot point key location for the given side. */
    @Override
    protected String getProximalPivotKeyLocation (final boolean inLeft) {
        // The side flag alone picks one of the two fixed lateral keys.
        return inLeft ? "LegOstHeadLatCtrLeft" : "LegOstHeadLatCtrRight";
    }

    /** @return pivot point key location for the given side. */
    @Override
    protected String getDistalPivotKeyLocation (final boolean inLeft) {
        return inLeft ? "LegOstFemCondLatMidLeft"
            : "LegOstFemCondLatMidRight";
    }

    @Override
    protected void updatePlannerMeasurements (final Measurements inMeas, final MeasurementLaterality inLaterality,
        final Scaling inScaling) {
        final String femLen = mResBundle.getString("Planner_Femur_Length");
        // Distance between handle slots 1 and 4 in user units; usrToMm turns it into millimetres
        // before it is stored under the planner length key.
        final double distance = mHandles[1].getUserPoint().distance(mHandles[4].getUserPoint());
        inMeas.addMeasurement(StaticMeasurementKey.FEMUR_BONE_OST_LENGTH_MKEY, inLaterality, getView(), femLen,
            inScaling.usrToMm(distance), uncalSpace(), 1);
    }

    // --------------------------------------------------------------------------------

    private static final double KNEE_DISTALITY = 1.0;

}
