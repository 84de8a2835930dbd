/*
 * Sets up full-leg AP deformity planning for a femur and a tibia over a fixed table of 56 handle
 * IDs. buildBones builds the two correctable bones, each with end handles, three CORA handles and
 * two no-CORA handles. setAxisDefiners then attaches axis definers to each bone's three axes.
 * createOsteotomyCutViewCora maps a CORA handle to its block of six cut handles and a bone key.
 * makeAnimator hands this planner to a FullLegAPDeformityAnimator, which reads its active cuts.
 * Shaft and mechanical axes use the display side and a fixed knee distality.
 * updatePlannerMeasurements records a handle-to-handle length in millimetres.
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
import com.dranora.ortho.wizard.osteotomy.axes.FemDistMetaphysisAPAnatAxis;
import com.dranora.ortho.wizard.osteotomy.axes.FemDistMetaphysisAPMechAxis;
import com.dranora.ortho.wizard.osteotomy.axes.FemMidDiaphysisAxis;
import com.dranora.ortho.wizard.osteotomy.axes.FemProxDiaphysisAPMechAxis;
import com.dranora.ortho.wizard.osteotomy.axes.FemProxDiaphysisAxis;
import com.dranora.ortho.wizard.osteotomy.axes.FemProxMetaphysisAPAnatAxis;
import com.dranora.ortho.wizard.osteotomy.axes.FemProxMetaphysisAPMechAxis;
import com.dranora.ortho.wizard.osteotomy.axes.TibDistDiaphysisAxis;
import com.dranora.ortho.wizard.osteotomy.axes.TibDistMetaphysisAPAxis;
import com.dranora.ortho.wizard.osteotomy.axes.TibMidDiaphysisAxis;
import com.dranora.ortho.wizard.osteotomy.axes.TibProxDiaphysisAxis;
import com.dranora.ortho.wizard.osteotomy.axes.TibProxMetaphysisAPAxis;

public class FullLegAPDeformityPlanner extends AbstractDeformityPlanner {

    /**
     * Resource bundle.
     */
    private static final OVResourceBundle mResBundle =
        OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");

    /**
     * Display name.
     */
    private static final String WIZARD_NAME = "Full_Leg_Deformity_Planner";

    /**
     * I18N version of the display name.
     */
    private static final I18NString WIZARD_I18N_NAME = I18NString.getI18NString(mResBundle.getString(WIZARD_NAME));

    /**
     * CORA handles.
     */
    private static final int NO_CORA_FEM_A = 6;
    private static final int NO_CORA_FEM_B = 7;
    private static final int NO_CORA_TIB_A = 8;
    private static final int NO_CORA_TIB_B = 9;
    /**
     * These are the bone end handles and three CORA handles per bone; buildBones passes them to
     * CorrectableBone, the femur using 10 to 14 and the tibia 15 to 19.
     */
    private static final int PROX_FEM = 10;
    private static final int PROX_FEM_CORA = 11;
    private static final int MID_FEM_CORA = 12;
    private static final int DIST_FEM_CORA = 13;
    private static final int DIST_FEM = 14;
    private static final int PROX_TIB = 15;
    private static final int PROX_TIB_CORA = 16;
    private static final int MID_TIB_CORA = 17;
    private static final int DIST_TIB_CORA = 18;
    private static final int DIST_TIB = 19;

    /**
     * Osteotomy cut handles.
     */
    private static final int PROX_FEM_CORA_TIP = 20;
    private static final int PROX_FEM_CORA_BASE = 21;
    private static final int PROX_FEM_CORA_CENTER = 22;
    private static final int PROX_FEM_CORA_PROX = 23;
    private static final int PROX_FEM_CORA_DIST = 24;
    private static final int PROX_FEM_CORA_LABEL = 25;
    /**
     * Each CORA owns six consecutive IDs in the order tip, base, center, prox, dist, label. The
     * proximal femur block starts at 20, so the mid femur block starts at 26, and so on in steps
     * of six.
     */
    private static final int MID_FEM_CORA_TIP = 26;
    private static final int MID_FEM_CORA_BASE = 27;
    private static final int MID_FEM_CORA_CENTER = 28;
    private static final int MID_FEM_CORA_PROX = 29;
    private static final int MID_FEM_CORA_DIST = 30;
    private static final int MID_FEM_CORA_LABEL = 31;
    private static final int DIST_FEM_CORA_TIP = 32;
    private static final int DIST_FEM_CORA_BASE = 33;
    private static final int DIST_FEM_CORA_CENTER = 34;
    private static final int DIST_FEM_CORA_PROX = 35;
    private static final int DIST_FEM_CORA_DIST = 36;
    private static final int DIST_FEM_CORA_LABEL = 37;
    private static final int PROX_TIB_CORA_TIP = 38;
    private static final int PROX_TIB_CORA_BASE = 39;
    private static final int PROX_TIB_CORA_CENTER = 40;
    private static final int PROX_TIB_CORA_PROX = 41;
    private static final int PROX_TIB_CORA_DIST = 42;
    private static final int PROX_TIB_CORA_LABEL = 43;
    private static final int MID_TIB_CORA_TIP = 44;
    private static final int MID_TIB_CORA_BASE = 45;
    private static final int MID_TIB_CORA_CENTER = 46;
    private static final int MID_TIB_CORA_PROX = 47;
    private static final int MID_TIB_CORA_DIST = 48;
    private static final int MID_TIB_CORA_LABEL = 49;
    private static final int DIST_TIB_CORA_TIP = 50;
    private static final int DIST_TIB_CORA_BASE = 51;
    private static final int DIST_TIB_CORA_CENTER = 52;
    private static final int DIST_TIB_CORA_PROX = 53;
    private static final int DIST_TIB_CORA_DIST = 54;
    private static final int DIST_TIB_CORA_LABEL = 55;
    /**
     * This is one more than the last ID (DIST_TIB_CORA_LABEL = 55), so every ID from 0 to 55
     * indexes an array of this size.
     */
    private static final int HANDLE_COUNT = 56;

    /**
     * Knee distality passed to the shaft line and mechanical axis calculations.
     */
    private static final double KNEE_DISTALITY = 0.6;

    /** Full-parameter constructor. */
    public FullLegAPDeformityPlanner (TemplatingView view, Integer id, WorkflowStage workflowStage, MeasurementLaterality laterality) {
        // The handle count is fixed at HANDLE_COUNT regardless of how many cuts become active;
        // only the animator's count depends on the cuts.
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, id, workflowStage, laterality);
    }

    public FullLegAPDeformityPlanner() {
        super(WIZARD_I18N_NAME);
    }

    public String toString() {
        return WIZARD_NAME;
    }

    /**
     *  Return the default axis constants for this drawing.
     */
    public BodyAxis[] getAppropriateAxis () { return BodyAxis.SAGITTAL.getSingletonArray(); }

    protected BodyArea[] getAppropriateBodyArea () { return BodyArea.FULL_LEG.getSingletonArray(); }

    public AbstractDeformityAnimator makeAnimator() {
        // Only Side.LEFT yields true; every other display side is treated as right.
        boolean isLeft = false;
        if (getDisplaySide() == Side.LEFT){
            isLeft = true;}

        // The animator receives this planner as its partner and sizes its handles from this
        // planner's active cut count.
        return new FullLegAPDeformityAnimator(getView(), getID(), getLaterality(), this, isLeft);
    }

    public final HelpContext getHelpContext() {
        return Help.getContextInstance(
            HelpContextCategoryID.PLANNING_WIZARDS,
            HelpContextSectionID.OSTEOTOMY_FULL_LEG_AP);
    }

    protected int getArchiveKey() {
        return DEFORMITY_PLAN_FULL_LEG_AP_ARC;
    }

    protected void buildBones(Handle [] h, boolean isLeft) {
        // Keeps the shared handle array, which the cut views and updatePlannerMeasurements index
        // with the constants above.
        mHandles = h;
        // fem A/B -> proximal, middle, distal
        int femCoraHandles[] = {PROX_FEM_CORA, MID_FEM_CORA, DIST_FEM_CORA};
        // The femur spans PROX_FEM to DIST_FEM, with CORAs ordered proximal, middle and distal,
        // and its axes are assigned with the index 1 as written.
        CorrectableBone femBone = new CorrectableBone(this, PROX_FEM, DIST_FEM, femCoraHandles, NO_CORA_FEM_A, NO_CORA_FEM_B, mHandles, getDrawingModel());
        femBone.setAxes(1, makeFemAPAxes());
        addCorrectableDeformity(femBone);

        // tib A/B -> proximal, middle, distal
        int tibCoraHandles[] = {PROX_TIB_CORA, MID_TIB_CORA, DIST_TIB_CORA};
        // The tibia mirrors the femur using the tibial handle IDs and assigns its axes with the
        // index 3.
        CorrectableBone tibBone = new CorrectableBone(this, PROX_TIB, DIST_TIB, tibCoraHandles, NO_CORA_TIB_A, NO_CORA_TIB_B, mHandles, getDrawingModel());
        tibBone.setAxes(3, makeTibAPAxes());
        addCorrectableDeformity(tibBone);
    }

    protected OsteotomyCutViewCora createOsteotomyCutViewCora(CoraView cora) {
        OsteotomyCutViewCora cutView = null;
        CutHandleIDs cutHandleIDs = null;
        String boneRefKey = null;

        // Only the six CORA IDs above are handled. Example: a CORA with handle ID 12
        // (MID_FEM_CORA) gets the key "fem_mid" and cut handles 26 to 31. Any other ID leaves
        // cutHandleIDs null.
        switch (cora.getHandleID()) {
            case PROX_FEM_CORA:
                boneRefKey = "fem_prox";
                cutHandleIDs = new CutHandleIDs(
                        PROX_FEM_CORA_TIP,
                        PROX_FEM_CORA_BASE,
                        PROX_FEM_CORA_CENTER,
                        PROX_FEM_CORA_PROX,
                        PROX_FEM_CORA_DIST,
                        PROX_FEM_CORA_LABEL
                );
                break;
            case MID_FEM_CORA:
                boneRefKey = "fem_mid";
                cutHandleIDs = new CutHandleIDs(
                        MID_FEM_CORA_TIP,
                        MID_FEM_CORA_BASE,
                        MID_FEM_CORA_CENTER,
                        MID_FEM_CORA_PROX,
                        MID_FEM_CORA_DIST,
                        MID_FEM_CORA_LABEL
                );
                break;
            case DIST_FEM_CORA:
                boneRefKey = "fem_dist";
                cutHandleIDs = new CutHandleIDs(
                        DIST_FEM_CORA_TIP,
                        DIST_FEM_CORA_BASE,
                        DIST_FEM_CORA_CENTER,
                        DIST_FEM_CORA_PROX,
                        DIST_FEM_CORA_DIST,
                        DIST_FEM_CORA_LABEL
                );
                break;
            case PROX_TIB_CORA:
                boneRefKey = "tib_prox";
                cutHandleIDs = new CutHandleIDs(
                        PROX_TIB_CORA_TIP,
                        PROX_TIB_CORA_BASE,
                        PROX_TIB_CORA_CENTER,
                        PROX_TIB_CORA_PROX,
                        PROX_TIB_CORA_DIST,
                        PROX_TIB_CORA_LABEL
                );
                break;
            case MID_TIB_CORA:
                boneRefKey = "tib_mid";
                cutHandleIDs = new CutHandleIDs(
                        MID_TIB_CORA_TIP,
                        MID_TIB_CORA_BASE,
                        MID_TIB_CORA_CENTER,
                        MID_TIB_CORA_PROX,
                        MID_TIB_CORA_DIST,
                        MID_TIB_CORA_LABEL
                );
                break;
            case DIST_TIB_CORA:
                boneRefKey = "tib_dist";
                cutHandleIDs = new CutHandleIDs(
                        DIST_TIB_CORA_TIP,
                        DIST_TIB_CORA_BASE,
                        DIST_TIB_CORA_CENTER,
                        DIST_TIB_CORA_PROX,
                        DIST_TIB_CORA_DIST,
                        DIST_TIB_CORA_LABEL
                );
        }

        // When the CORA ID matched no case, no cut view is built and the method returns null.
        if (cutHandleIDs != null) {
            cutView = new OsteotomyCutViewCora(
                    boneRefKey,
                    cora,
                    getView(),
                    cutHandleIDs,
                    mFigureList,
                    getView().getCurrentXrayView(),
                    mHandles,
                    getDrawingModel()
            );
        }
        return cutView;
    }

    /**
     *  Given a bone, return the line which is the shaft line.
     */
    public ULine getShaftLine(BodyArea bone) {
        // Left or right comes from the display side, and KNEE_DISTALITY is passed to the
        // superclass calculation; getMechanicalAxis below does the same.
        return super.getShaftLine(getDrawingModel(), bone, getDisplaySide() == Side.LEFT, KNEE_DISTALITY);
    }

    public ULine getMechanicalAxis(BodyArea bone) {
        return super.getMechanicalAxis(getDrawingModel(), bone, getDisplaySide() == Side.LEFT, KNEE_DISTALITY);
    }

    /**
     * The array is read with index 0 as the femur and index 1 as the tibia. Each bone's axes are
     * taken as three entries, proximal, middle and distal, so both arrays must hold at least three
     * axes.
     */
    protected void setAxisDefiners(CorrectableBone [] correctableBones) {

        // The same boxed ID, view and laterality are shared by every definer built below.
        Integer id = new Integer( mID);
        TemplatingView view = getView();

        // FEMUR (prox, mid, dist)
        InteractiveAxis[] fia = correctableBones[0].getAxes();

        AxisDefiner fped = new FemProxMetaphysisAPAnatAxis(this, view, id, mLaterality);
        AxisDefiner fpmda = new FemProxMetaphysisAPMechAxis(this, view, id, mLaterality);
        AxisDefiner fpma = new FemProxDiaphysisAPMechAxis(this, view, id, mLaterality);
        AxisDefiner fpda = new FemProxDiaphysisAxis(this, view, id, mLaterality);
        AxisDefiner fmda = new FemMidDiaphysisAxis(this, view, id, mLaterality);
        AxisDefiner fdda = new FemDistDiaphysisAxis(this, view, id, mLaterality);
        AxisDefiner fdma = new FemDistMetaphysisAPAnatAxis(this, view, id, mLaterality);
        AxisDefiner fdmda = new FemDistMetaphysisAPMechAxis(this, view, id, mLaterality);

        // Every axis gets a diaphysis definer in its first slot; the remaining slots take the
        // definers in the order shown, and unused slots are null. The middle femoral axis has only
        // its diaphysis definer.
        fia[0].setAxisDefiners(getDrawingModel(), fpda, fped, fpma, fpmda);
        fia[1].setAxisDefiners(getDrawingModel(), fmda, null, null, null);
        fia[2].setAxisDefiners(getDrawingModel(), fdda, fdma, fdmda, null);

        // TIBIA / FIBULA (prox, mid, dist)
        InteractiveAxis[] tia = correctableBones[1].getAxes();
        id = new Integer( mID);

        AxisDefiner tpma = new TibProxMetaphysisAPAxis(this, view, id, mLaterality);
        AxisDefiner tpda = new TibProxDiaphysisAxis(this, view, id, mLaterality);
        AxisDefiner tmda = new TibMidDiaphysisAxis(this, view, id, mLaterality);
        AxisDefiner tdda = new TibDistDiaphysisAxis(this, view, id, mLaterality);
        AxisDefiner tdma = new TibDistMetaphysisAPAxis(this, view, id, mLaterality);

        // Tibial axes use at most two slots, and no mechanical-axis definer classes are used for
        // the tibia.
        tia[0].setAxisDefiners(getDrawingModel(), tpda, tpma, null, null);
        tia[1].setAxisDefiners(getDrawingModel(), tmda, null, null, null);
        tia[2].setAxisDefiners(getDrawingModel(), tdda, tdma, null, null);

    }

    protected String getProximalPivotKeyLocation(boolean isLeft) {
        // These strings are lookup keys for the proximal pivot location, chosen by side; the
        // distal variant below works the same way.
        return isLeft ? "LegOstHeadSagCtrLeft" : "LegOstHeadSagCtrRight";
    }

    protected String getDistalPivotKeyLocation(boolean isLeft) {
        return isLeft ? "LegOstTalusSagMidLeft" : "LegOstTalusSagMidRight";
    }

    protected void updatePlannerMeasurements(Measurements m, MeasurementLaterality lat, Scaling scaling) {
        String distanceString = mResBundle.getString("Planner_Leg_Length");
        // The length runs between handles 1 and 4 in user units and is converted to millimetres
        // before being stored under FULL_LEG_OST_LEG_LENGTH_MKEY.
        double distance = mHandles[1].getUserPoint().distance(mHandles[4].getUserPoint());
        m.addMeasurement(StaticMeasurementKey.FULL_LEG_OST_LEG_LENGTH_MKEY, lat, getView(), distanceString, scaling.usrToMm(distance), uncalSpace(), 1);
    }

}
