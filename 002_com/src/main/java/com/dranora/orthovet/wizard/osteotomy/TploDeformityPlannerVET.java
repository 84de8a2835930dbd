package com.dranora.orthovet.wizard.osteotomy;

import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.env.commands.OVArgumentBoolean;
import com.dranora.env.commands.OVCommand;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.env.typelists.Species;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.KeyLocations;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityAnimator;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;
import com.dranora.ortho.wizard.osteotomy.CoraView;
import com.dranora.ortho.wizard.osteotomy.CorrectableBone;
import com.dranora.ortho.wizard.osteotomy.DeformityPlannerProperties;
import com.dranora.ortho.wizard.osteotomy.OsteotomyCutViewCora;
import com.dranora.ortho.wizard.osteotomy.saws.AbstractSawBladeSet;
import com.dranora.orthovet.wizard.osteotomy.axes.TibPlateauAxisLatVET;
import com.dranora.orthovet.wizard.osteotomy.saws.GenericSawBladeSetVET;

/**
 * Plans the TPLO levelling osteotomy of the tibia
 */
public class TploDeformityPlannerVET extends AbstractDeformityPlanner {
    private static final OVResourceBundle mResBundle = OVResourceBundle
            .getResourceBundle(/* NON-NLS */"com.dranora.orthovet.wizard.osteotomy.ResBundle");

    private static final String WIZARD_NAME = "TPLO_Deformity_Planner"; // NON-NLS - persisted name

    private static final I18NString WIZARD_I18N_NAME = I18NString.getI18NString(mResBundle.getString(WIZARD_NAME)); // NON-NLS

    private static final String SAW_BLADE_ARG = "sawblade_arg";

    private static final I18NString SAW_BLADE_NAME = I18NString.getI18NString(mResBundle
            .getString("show_saw_blade")); // NON-NLS

    /**
     * These are indices into mHandles and must stay below HANDLE_COUNT. Indices 0 to 2 are
     * positioned directly in setDerived.
     */
    private static final int NO_CORA_TIB_A = 6;

    private static final int NO_CORA_TIB_B = 7;

    private static final int PROX_TIB = 8;

    private static final int PROX_TIB_CORA = 9;

    private static final int DIST_TIB = 10;

    private static final int HANDLE_COUNT = 11;

    /**
     * A distality of 0.0 is passed to both the shaft line and the mechanical axis calculations.
     */
    private static final double KNEE_DISTALITY = 0.0;

    /*
     * Static initializer block to set the current sawblade set to that of the VET variety of
     * sawblade.
     */
    static {
        // Loading this class replaces the saw blade set for every user of AbstractSawBladeSet, not
        // only this planner.
        AbstractSawBladeSet.setCurrentSet(new GenericSawBladeSetVET());
    }

    /*
     * Builds the planner
     */
    public TploDeformityPlannerVET(TemplatingView view, Integer id, WorkflowStage workflowStage,
                                   MeasurementLaterality laterality) {
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, id, workflowStage, laterality);
    }

    /**
     * Public no arg constructor, used in persistence
     */
    public TploDeformityPlannerVET() {
        super(WIZARD_I18N_NAME);
    }

    @Override
    public Procedure[] getAppropriateProcedures() {
        return new Procedure[]{TemplatingActivity.TPLO_ELECTIVE_VET, TemplatingActivity.TPLO_VET};
    }

    @Override
    protected Species[] getAppropriateSpecies() {
        return Species.ANIMAL.getSingletonArray();
    }

    @Override
    public String toString() {
        return WIZARD_NAME;
    }

    @Override
    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.TRANSVERSE.getSingletonArray();
    }

    @Override
    protected BodyArea[] getAppropriateBodyArea() {
        return BodyArea.ALL.getSingletonArray();
    }

    @Override
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

    /**
     * @return the help context for the wizard
     */
    @Override
    public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
                HelpContextSectionID.OSTEOTOMY_FULL_LEG_ML);
    }

    /**
     * Called to allow the closure to know the animator to create
     *
     * @return an instance of the animator
     */
    @Override
    public AbstractDeformityAnimator makeAnimator() {
        boolean beLeftSide = getDisplaySide() == Side.LEFT;
        return new TploDeformityAnimatorVET(getView(), getID(), getLaterality(), this, beLeftSide);
    }

    /**
     * This planner adds no measurements of its own.
     */
    @Override
    protected void updatePlannerMeasurements(Measurements m, MeasurementLaterality lat, Scaling scaling) {
        // nothing yet.
    }

    @Override
    protected int getArchiveKey() {
        return VET_DEFORMITY_PLAN_TPLO_ARC;
    }

    @Override
    protected void initialiseProperties() {
        super.initialiseProperties();
        ItemProperties props = getProperties();
        if (props != null) {
            // The add-cut entry is removed, so the user cannot add further cuts to this planner.
            props.removeEntry(DeformityPlannerProperties.ENTRY_KEY_ADD_CUT);
        }
    }

    @Override
    protected void buildBones(Handle[] mHandles, boolean beLeftSide) {
        this.mHandles = mHandles;

        // The single CORA id is the same index as PROX_TIB_CORA.
        int[] tibiaCoraIds = new int[]{9};

        // This is the only bone added, so it is bones[0] in setAxisDefiners.
        CorrectableBone tibia = new CorrectableBone(this, PROX_TIB, DIST_TIB, tibiaCoraIds,NO_CORA_TIB_A, NO_CORA_TIB_B,
                mHandles,getDrawingModel());
        tibia.setAxes(4, makeTibMLAxes());
        addCorrectableDeformity(tibia);
    }

    @Override
    protected void addFigures() {
    }

    @Override
    protected void resetFigures() {
    }

    /**
     * Create default tibial ML axes. They are interactive.
     *
     */
    @Override
    public InteractiveAxis[] makeTibMLAxes() {
        InteractiveAxis[] axes = EMPTY_AXES;
        try {
            OVArgumentBoolean topJointArg = new OVArgumentBoolean(SAW_BLADE_ARG, SAW_BLADE_NAME,
                    "metaphyseal_top", "none", true);
            OVCommand tibProxCmd = new OVCommand(this, TIBIAL_LAT_PROXIMAL, topJointArg);
            tibProxCmd.setVisible(false);

            // Only one interactive axis is created. If building it throws, the exception is logged
            // and EMPTY_AXES is returned.
            axes = new InteractiveAxis[]{new InteractiveAxis(tibProxCmd),};
        } catch (Exception ex) {
            Log.reportException(ex);
        }

        return axes;
    }

    @Override
    protected OsteotomyCutViewCora createOsteotomyCutViewCora(CoraView coraView) {
        // Any caller that reaches this method gets an IllegalStateException, because CORA-based
        // cut views are not supported.
        throw new IllegalStateException("TPLO does not support CORA-based CUTS");
    }

    @Override
    public ULine getShaftLine(BodyArea bone) {
        return super.getShaftLine(getDrawingModel(), bone, getDisplaySide() == Side.LEFT,
                KNEE_DISTALITY);
    }

    @Override
    public ULine getMechanicalAxis(BodyArea bone) {
        return super.getMechanicalAxis(getDrawingModel(), bone, getDisplaySide() == Side.LEFT,
                KNEE_DISTALITY);
    }

    @Override
    protected void setAxisDefiners(CorrectableBone[] bones) {
        Integer iD = new Integer(mID);

        // Only the proximal definer of the first tibial axis is set, and it is hidden at creation.
        InteractiveAxis[] tibAxes = bones[0].getAxes();
        TibPlateauAxisLatVET tibProxMetaAxis = new TibPlateauAxisLatVET(this, getView(), iD,
                mLaterality);
        tibProxMetaAxis.setVisible(false);
        tibAxes[0].setAxisDefiners(getDrawingModel(), null,
                tibProxMetaAxis, null,
                null);

    }

    /**
     * Returns the proper KeyLocation for the proximal deformity pivot
     *
     * @param beLeftSide
     *
     * @return String
     */
    @Override
    protected String getProximalPivotKeyLocation(boolean beLeftSide) {
        return beLeftSide ? "LegOstTibCondLatMidLeft" : "LegOstTibCondLatMidRight";
    }

    /**
     * Returns the proper KeyLocation for the distal deformity pivot
     *
     * @param beLeftSide
     *
     * @return String
     */
    @Override
    protected String getDistalPivotKeyLocation(boolean beLeftSide) {
        return beLeftSide ? "LegOstTalusLatMidLeft" : "LegOstTalusLatMidRight";
    }

    /**
     * Creates the levelling osteotomy from the saw blade key points and then reduces the
     * planner.
     */
    @Override
    public boolean reduceMe() {
        boolean reduced = false;
        // If the saw blade axis is not visible, put a dialog up that explains that
        // we have to show the saw blade and perform the levelling osteotomy before
        // proceeding with this step.
        InteractiveAxis sawBaldeAxis = getInteractiveAxis(TIBIAL_LAT_PROXIMAL);
        // The saw blade axis must be visible. Otherwise an information dialog is shown and nothing
        // is reduced.
        if (sawBaldeAxis != null && sawBaldeAxis.isVisible()) {
            boolean isLeft = getDisplaySide() == Side.LEFT;
            // Codes 106, 107 and 108 are the blade centre, blade size and blade end key points.
            // The same codes are used in getBladeCenter and getBladeControl.
            String ctrKey = TPLOMeasurementWizardVET.getKeyPoint(106, isLeft);
            String sizeKey = TPLOMeasurementWizardVET.getKeyPoint(107, isLeft);
            String endKey = TPLOMeasurementWizardVET.getKeyPoint(108, isLeft);
            // If any of the three key points is unset, the method returns false without showing a
            // dialog.
            if (getDrawingModel().isKeyLocationSet(ctrKey) && getDrawingModel().isKeyLocationSet(sizeKey) && getDrawingModel().isKeyLocationSet(endKey)) {
                UPoint ctr = getDrawingModel().getKeyLocation(ctrKey).getPosition();
                UPoint ctrl = getDrawingModel().getKeyLocation(sizeKey).getPosition();
                KeyLocations.Location endLoc = getDrawingModel().getKeyLocation(endKey);
                UPoint end = endLoc.getPosition();
                // The side flag is passed inverted, as the result of !isLeft.
                createLevellingOsteotomy(ctrl, end, ctr, !isLeft);
                // The planner is reduced only after the levelling osteotomy has been created from
                // the key points.
                reduced = super.reduceMe();
            }
        } else {
            OVDialogFactory.showMessage(MainFrame.getCurrentDataPanel(),
                    mResBundle.getString("sawblade_visible"), // NON-NLS
                    OVDialogType.INFORMATION);

        }
        return reduced;
    }

    /**
     * Positions the bone to level and its cut from the key points, then hides the handles
     */
    @Override
    protected void setDerived() {
        if (getDrawingModel() != null) {
            // Clear previous results

            CorrectableBone bone = getBoneToLevel();
            if (bone != null) {
                // Nodes from the previous derivation are cleared before the bone is positioned
                // again.
                bone.clearActiveNodes(mHandles);

                ULine proxLine = null;
                ULine midLine = null;
                ULine distLine = null;

                // Get the key points we need for the levelling
                Scaling scale = getView().getScaling();
                UPoint bladeCenter = getBladeCenter(getDisplaySide(), getDrawingModel(), scale);
                UPoint bladeControl = getBladeControl(getDisplaySide(), getDrawingModel(), scale);
                UPoint talusCenter = getTalusCenter(getDisplaySide(), getDrawingModel(), scale);
                UPoint plateauCenter = getPlateauCenter(getDisplaySide(), getDrawingModel(), scale);

                bone.setProximal(mHandles, plateauCenter);
                bone.setDistal(mHandles, talusCenter);
                // place the cora of the tibia at the blade center.
                bone.setCora(mHandles, 0, bladeCenter, isVisible());

                // Now the cut
                // The cut line has a slope of 6 degrees less than the proximal shaft ideal line.
                proxLine = new ULine(plateauCenter, plateauCenter.angle(talusCenter) - Math.toRadians(6.0));
                // The mid cut line is the shaft ideal line that goes through the plateau center
                midLine = new ULine(plateauCenter, talusCenter);
                // The blade radius is the distance from blade centre to blade control. No distal
                // line is given.
                bone.setCuts(mHandles, bladeCenter.distance(bladeControl), bladeCenter, proxLine, midLine,
                        distLine, true);

                // Put cora and centre handles on the blade center, and the cut handle on the mid line
                mHandles[1]
                        .setUserPoint(bladeCenter);
                mHandles[0].setUserPoint(bladeCenter);
                // Handle 2 is placed at the point on the mid line nearest the blade centre.
                mHandles[2]
                        .setUserPoint(midLine.closestPoint(mHandles[1]
                                .getUserPoint()));
            }

            // Hide the handles
            for (int i = 0; i < mHandles.length; i++) {
                // All handles are hidden, including when no bone to level exists.
                mHandles[i].setVisible(false);
            }

            resetFigures();
        }
    }

    /**
     * Returns the blade center point. If the key point is set retrieve it. It not set a default is
     * calculated
     */
    public static final UPoint getBladeCenter(Side side, DrawingModel pad, Scaling scale) {
        boolean beLeftSide = side == Side.LEFT;
        String key = TPLOMeasurementWizardVET.getKeyPoint(106, beLeftSide);
        UPoint ctr;
        if (pad.isKeyLocationSet(key)) {
            ctr = pad.getKeyLocation(key).getPosition();
        } else {
            // Default positions are scaled by one centimetre converted into user units. This keeps
            // them proportional to image calibration.
            double oneCM = scale.mmToUsr(10);
            URectangle img = pad.getDisplayImageArea();
            TPLODefaultPositionsVET defaults = new TPLODefaultPositionsVET(oneCM, img, beLeftSide);
            ctr = defaults.getBladeCenterPoint();
        }

        return ctr;
    }

    /**
     * Returns the blade control point which is used to compute the blade radius. If the key point is
     * set retrieve it. It not set a default is calculated
     */
    public static final UPoint getBladeControl(Side side, DrawingModel pad, Scaling scale) {
        boolean beLeftSide = side == Side.LEFT;
        String key = TPLOMeasurementWizardVET.getKeyPoint(107, beLeftSide);
        UPoint ctrlPt;
        if (pad.isKeyLocationSet(key)) {
            ctrlPt = pad.getKeyLocation(key).getPosition();
        } else {
            double oneCM = scale.mmToUsr(10);
            URectangle img = pad.getDisplayImageArea();
            TPLODefaultPositionsVET defaults = new TPLODefaultPositionsVET(oneCM, img, beLeftSide);
            ctrlPt = defaults.getBladeSizeHandle();
        }

        return ctrlPt;
    }

    /**
     * Returns the center of the talus circle. If the key point is set retrieve it. It not set a
     * default is calculated
     */
    public static final UPoint getTalusCenter(Side side, DrawingModel pad, Scaling scale) {
        boolean beLeftSide = side == Side.LEFT;
        UPoint caud;
        UPoint cran;
        UPoint arc;
        String caudKey = TPLOMeasurementWizardVET.getKeyPoint(111, beLeftSide);
        String cranKey = TPLOMeasurementWizardVET.getKeyPoint(109, beLeftSide);
        String arcKey = TPLOMeasurementWizardVET.getKeyPoint(110, beLeftSide);

        // The three key points are used only if all are set. Otherwise all three defaults are
        // used, and set and default points are never mixed.
        if (pad.isKeyLocationSet(caudKey) && pad.isKeyLocationSet(cranKey)
                && pad.isKeyLocationSet(arcKey)) {
            caud = pad.getKeyLocation(caudKey).getPosition();
            cran = pad.getKeyLocation(cranKey).getPosition();
            arc = pad.getKeyLocation(arcKey).getPosition();
        } else {
            double oneCM = scale.mmToUsr(10);
            URectangle img = pad.getDisplayImageArea();
            TPLODefaultPositionsVET defaults = new TPLODefaultPositionsVET(oneCM, img, beLeftSide);
            caud = defaults.getTalusCaudalPoint();
            cran = defaults.getTalusCranialPoint();
            arc = defaults.getTalusArcPoint();
        }

        // The talus centre is the centre of the circle through the caudal, cranial and arc points.
        return new UCircle(caud, cran, arc).getCenter();
    }

    /**
     * Returns the center of the plateau circle. If the key point is set retrieve it. It not set a
     * default is calculated
     */
    public static final UPoint getPlateauCenter(Side side, DrawingModel pad, Scaling scale) {
        boolean beLeftSide = side == Side.LEFT;
        UPoint caud;
        UPoint cran;
        String caudKey = TPLOMeasurementWizardVET.getKeyPoint(104, beLeftSide);
        String cranKey = TPLOMeasurementWizardVET.getKeyPoint(105, beLeftSide);

        // Both key points must be set. Otherwise both defaults are used together.
        if (pad.isKeyLocationSet(caudKey) && pad.isKeyLocationSet(cranKey)) {
            caud = pad.getKeyLocation(caudKey).getPosition();
            cran = pad.getKeyLocation(cranKey).getPosition();
        } else {
            double oneCM = scale.mmToUsr(10);
            URectangle img = pad.getDisplayImageArea();
            TPLODefaultPositionsVET defaults = new TPLODefaultPositionsVET(oneCM, img, beLeftSide);
            caud = defaults.getPlateauCaudalPoint();
            cran = defaults.getPlateauCranialPoint();
        }

        // The plateau centre is the midpoint of its caudal and cranial points, not a circle
        // centre.
        return caud.midPoint(cran);
    }
}
