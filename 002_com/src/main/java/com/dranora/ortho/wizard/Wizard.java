package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DisplayCallbackHandler;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.display.model.colour.ColourProvider;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.DisplayOrder;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.registries.WizardRegistry;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.overlay.HandleIndexGroup;
import com.dranora.ortho.overlay.HandleIndexGroupFactory;
import com.dranora.ortho.overlay.widget.Widget;
import com.dranora.ortho.postop.AcetabularCoverWizard;
import com.dranora.ortho.postop.BeamCenter;
import com.dranora.ortho.postop.CobbAngleWizard;
import com.dranora.ortho.postop.ContemporaryCupPositionWizard;
import com.dranora.ortho.postop.CupAngleTool;
import com.dranora.ortho.postop.CupPositionWizard;
import com.dranora.ortho.postop.ExeterCupWearTool;
import com.dranora.ortho.postop.MorscherCupWearTool;
import com.dranora.ortho.postop.PelvicOrientationTool;
import com.dranora.ortho.postop.ShaftAngleTool;
import com.dranora.ortho.postop.SocketElevationWizard;
import com.dranora.ortho.postop.StemAngleTool;
import com.dranora.ortho.postop.StemSubsidenceTool;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.spine.wizard.AllVertebraWizard;
import com.dranora.ortho.spine.wizard.ApicalTranslationWizard;
import com.dranora.ortho.spine.wizard.C7PLCSVLBalanceWizard;
import com.dranora.ortho.spine.wizard.MainThoracicCobbWizard;
import com.dranora.ortho.spine.wizard.NashMoeStyleWizard;
import com.dranora.ortho.spine.wizard.PelvicIncidenceWizard;
import com.dranora.ortho.spine.wizard.ProximalThoracicCobbWizard;
import com.dranora.ortho.spine.wizard.SpineAxisWizard;
import com.dranora.ortho.spine.wizard.T10L2CobbLatWizard;
import com.dranora.ortho.spine.wizard.T12S1CobbLatWizard;
import com.dranora.ortho.spine.wizard.T2T12CobbLatWizard;
import com.dranora.ortho.spine.wizard.T5T12CobbLatWizard;
import com.dranora.ortho.spine.wizard.ThoracicTrunkShiftWizard;
import com.dranora.ortho.spine.wizard.ThoracolumbarCobbWizard;
import com.dranora.ortho.wizard.osteotomy.BlountsDiseaseWizard;
import com.dranora.ortho.wizard.osteotomy.FullLegMADWizard;
import com.dranora.ortho.wizard.osteotomy.FullLegMOTWizard;
import com.dranora.ortho.wizard.osteotomy.TaylorSpatialFrameRING;
import com.dranora.ortho.wizard.osteotomy.TaylorSpatialFrameTAB;
import com.dranora.orthovet.wizard.LimbLengthDiffWizardVET;
import com.dranora.orthovet.wizard.NorbergAngleVET;
import com.dranora.orthovet.wizard.ShaftBreakAngleWizardVET;
import com.dranora.orthovet.wizard.osteotomy.TPLOMeasurementAWizardVET;
import com.dranora.orthovet.wizard.osteotomy.TPLOMeasurementBWizardVET;
import com.dranora.orthovet.wizard.osteotomy.TPLOMeasurementCWizardVET;
import com.dranora.orthovet.wizard.osteotomy.TPLOWizardVET;
import com.dranora.util.DebugUtils;

import java.awt.Color;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * An arrangement of figures which is used to take a measurement of some form
 * from a radiograph.
 * 
 * All wizards are derived classes of the abstract {@link Wizard} class. The
 * available wizard classes are registered statically in {@link #mWizardList}.
 * 
 * Each wizard is displayed within a {@link TemplatingView} held in
 * {@link #mTemplatingView}.
 */
public abstract class Wizard extends DisplayListItem
{
    /**
     * Drag phase passed to {@link #handleDragAction} when the user starts
     * dragging a handle.
     */
    protected static final int START_HANDLE_DRAG = 100;

    /**
     * Drag phase passed to {@link #handleDragAction} while the user is
     * dragging a handle.
     */
    protected static final int CONTINUE_HANDLE_DRAG = 101;

    /**
     * Drag phase passed to {@link #handleDragAction} when the user has
     * finished dragging a handle.
     */
    protected static final int END_HANDLE_DRAG = 102;

    /**
     * Handles restored from an archive.
     */
    protected Handle[]                               mList;

    /**
     * The wizard stage at which this template is active.
     */
    protected WorkflowStage                          mStage                  = WorkflowStage.NOT_SET;

    /**
     * Indicates whether or not the user has manipulated this wizard by moving
     * its position about the image.
     */
    protected boolean                                mHasBeenManipulated;

    /**
     * The ID of the concrete Wizard class.
     */
    protected int                                    mID;

    /**
     * The view direction, archived with the wizard.
     */
    private int                                      mViewDirection;

    /**
     * Base positions for the hip, PAM and spine wizards within the ordering of
     * the wizard list.
     */
    private static final int                         HIP_ROOT_POSITION       = 50;
    /**
     * Hip entries use positions 50 to 73 and PAM entries 100 to 108, so the blocks do not overlap.
     */
    private static final int                         PAM_ROOT_POSITION       = 100;
    /**
     * Spine entries use positions 200 to 241.
     */
    private static final int                         SPINE_ROOT_POSITION     = 200;

    /**
     * The templating view which owns this wizard.
     */
    private transient TemplatingView                 mTemplatingView;

    /**
     * The measurement laterality of this wizard.
     */
    protected MeasurementLaterality                  mLaterality             = MeasurementLaterality.NONE;

    /**
     * The list which holds the ID & Class type for all the potentially
     * available wizards.
     */
    private static WizardRegistry.WizardClassList    mWizardList             = WizardRegistry.newWizardClassList();

    /**
     * Angle offsets, one per handle index, recorded by startRotationInvariance and read by
     * continueRotationInvariance.
     */
    private transient double[]                       mAngleDeltas;
    private String                                   mToolI18NName;
    private transient KeyPointNotifier               mKeyPointNotifier;

    /**
     * One stateless provider is shared by every wizard.
     */
    private static final ColourProvider              WIZARD_COLOUR_PROVIDER  = new WizColour();

    /**
     * Each add gives a class and its ID. A third argument, where given, places the entry in the
     * list's ordering.
     */
    static
    {

        // hip wizards
        mWizardList.add(HipAutomaticWizard.class, WizardIDs.HIP_AUTOMATIC_ID, HIP_ROOT_POSITION);
        mWizardList.add(TransischialWizard.class, 0, HIP_ROOT_POSITION + 1);
        mWizardList.add(DepuySilentHipWizard.class, WizardIDs.DEPUY_SILENT_HIP_WIZARD_ID, HIP_ROOT_POSITION + 2);
        mWizardList.add(HipJointWizard.class, WizardIDs.HIP_JOINT_ID, HIP_ROOT_POSITION + 3);
        mWizardList.add(HipJointMLWizard.class, WizardIDs.HIP_JOINT_ML_ID, HIP_ROOT_POSITION + 4);
        mWizardList.add(HipResurfacingAPWizard.class, WizardIDs.HIP_RESURF_AP_ID, HIP_ROOT_POSITION + 5);
        mWizardList.add(HipResurfacingLatWizard.class, WizardIDs.HIP_RESURF_LAT_ID, HIP_ROOT_POSITION + 6);
        mWizardList.add(FemHeadProsthesisWizard.class, WizardIDs.PROSTHETIC_FEM_HEAD_ID, HIP_ROOT_POSITION + 7);
        // hip wizards plus steps
        mWizardList.add(NeckCutWizard.class, WizardIDs.NECK_CUT, HIP_ROOT_POSITION + 21);
        mWizardList.add(CharnleyNeckCutWizard.class, WizardIDs.CHARNLEY_NECK_CUT, HIP_ROOT_POSITION + 22);
        mWizardList.add(CollaredNeckCutWizard.class, WizardIDs.COLLARED_NECK_CUT, HIP_ROOT_POSITION + 23);

        // pam wizards
        mWizardList.add(HilgenreinersLineWizard.class, WizardIDs.HILGENREINER_WIZARD_ID, PAM_ROOT_POSITION);
        mWizardList.add(AcetabularAngleWizard.class, WizardIDs.ACETABULAR_ANGLE_WIZARD_ID, PAM_ROOT_POSITION + 1);
        mWizardList.add(IliacAngleWizard.class, WizardIDs.ILIAC_ANGLE_WIZARD_ID, PAM_ROOT_POSITION + 2);
        mWizardList.add(TransTeardropLineWizard.class, WizardIDs.TRANS_TEARDROP_WIZARD_ID, PAM_ROOT_POSITION + 3);
        mWizardList.add(SharpsAngleWizard.class, WizardIDs.SHARPS_ANGLE_WIZARD_ID, PAM_ROOT_POSITION + 4);
        mWizardList.add(PerkinsLineWizard.class, WizardIDs.PERKINS_LINE_WIZARD_ID, PAM_ROOT_POSITION + 5);
        mWizardList.add(ReimerMigrationWizard.class, WizardIDs.REIMER_MIGRATION_WIZARD_ID, PAM_ROOT_POSITION + 6);
        mWizardList.add(CenterEdgeAngleWizard.class, WizardIDs.CENTER_EDGE_ANGLE_WIZARD_ID, PAM_ROOT_POSITION + 7);
        mWizardList.add(ShentonsLineWizard.class, WizardIDs.SHENTONS_LINE_WIZARD_ID, PAM_ROOT_POSITION + 8);

        mWizardList.add(ShaftBreakAngleWizard.class, WizardIDs.SHAFT_ANGLE_WIZARD_ID);

        // knee wizards
        mWizardList.add(KneeFemoralAPWizard.class, WizardIDs.KNEE_FEM_AP_ID);
        mWizardList.add(KneeLegAlignmentAPWizard.class, WizardIDs.KNEE_LEG_ALIGN_FEM_ID);
        mWizardList.add(KneeFemoralLatWizard.class, WizardIDs.KNEE_FEM_LAT_ID);
        mWizardList.add(UniKneeFemoralLatWizard.class, WizardIDs.UNI_KNEE_FEM_LAT_ID);
        mWizardList.add(KneeTibialAPWizard.class, WizardIDs.KNEE_TIB_AP_ID);

        mWizardList.add(KneeLowLegAPWizard.class, WizardIDs.KNEE_LOWLEG_AP_ID);
        mWizardList.add(KneeTibialLatWizard.class, WizardIDs.KNEE_TIB_LAT_ID);

        // shoulder wizars
        mWizardList.add(ShoulderWizard.class, WizardIDs.SHOULDER_AP_ID);
        mWizardList.add(HumeralHeadWizard.class, WizardIDs.HUMERAL_HEAD_AP_ID);

        mWizardList.add(AngleAndOffset.class, WizardIDs.ANGLE_AND_OFFSET_WIZARD_ID);

        // wizard which support feature extraction
        if (DebugUtils.isSignatureActive(DranoRaDebugControl.FEATURE_EXCTRACTION))
        {
            // This wizard is listed only when the feature-extraction debug signature is active at
            // class load time.
            mWizardList.add(ImageAnalyserWizard.class, WizardIDs.TEST_IMAGE_ANALYSER_WIZARD_ID);
        }

        mWizardList.add(BlountsDiseaseWizard.class, WizardIDs.BLOUNTS_DISEASE_WIZARD);
        mWizardList.add(FullLegMADWizard.class, WizardIDs.FULL_LEG_MAD_WIZARD_ID);
        mWizardList.add(FullLegMOTWizard.class, WizardIDs.FULL_LEG_MOT_WIZARD_ID);

        mWizardList.add(TaylorSpatialFrameTAB.class, WizardIDs.TSF_TAB_WIZARD_ID);
        mWizardList.add(TaylorSpatialFrameRING.class, WizardIDs.TSF_RING_WIZARD_ID);

        mWizardList.add(NeckAngleWizard.class, WizardIDs.NECK_ANGLE_ID);

        // post op wizards
        mWizardList.add(CupPositionWizard.class, WizardIDs.CUP_POSITION_ID);
        mWizardList.add(CupAngleTool.class, WizardIDs.CUP_ANGLE_ID);
        mWizardList.add(ExeterCupWearTool.class, WizardIDs.CUP_WEAR_ID);
        mWizardList.add(MorscherCupWearTool.class, WizardIDs.MORSCHER_CUP_WEAR_ID);

        mWizardList.add(StemAngleTool.class, WizardIDs.STEM_ANGLE_ID);
        mWizardList.add(StemSubsidenceTool.class, WizardIDs.STEM_SUBSIDENCE_ID);
        mWizardList.add(BeamCenter.class, WizardIDs.BEAM_CENTER_ID);
        mWizardList.add(ShaftAngleTool.class, WizardIDs.SHAFT_ANGLE_ID);

        mWizardList.add(AcetabularCoverWizard.class, WizardIDs.ACETABULAR_COVER_ID);
        mWizardList.add(SocketElevationWizard.class, WizardIDs.SOCKET_ELEVATION_ID);
        mWizardList.add(ContemporaryCupPositionWizard.class, WizardIDs.EXETER_CUP_POSITION_ID);

        mWizardList.add(PelvicOrientationTool.class, WizardIDs.PELVIC_ORIENTATION_ID);

        // add elbow wizard
        mWizardList.add(ElbowMLWizard.class, WizardIDs.ELBOW_LAT_ID);

        // spine wizards
        mWizardList.add(CobbAngleWizard.class, WizardIDs.COBB_ANGLE_WIZARD_ID, SPINE_ROOT_POSITION);
        mWizardList.add(AllVertebraWizard.class, WizardIDs.ALL_VERTEBRA_WIZARD_ID, SPINE_ROOT_POSITION + 1);
        mWizardList.add(SpineAxisWizard.class, WizardIDs.SPINE_AXIS_WIZARD_ID, SPINE_ROOT_POSITION + 2);
        mWizardList.add(T2T12CobbLatWizard.class, WizardIDs.T2T12_COBB_LAT_WIZARD_ID, SPINE_ROOT_POSITION + 3);
        mWizardList.add(T5T12CobbLatWizard.class, WizardIDs.T5T12_COBB_LAT_WIZARD_ID, SPINE_ROOT_POSITION + 4);
        mWizardList.add(T10L2CobbLatWizard.class, WizardIDs.T10L2_COBB_LAT_WIZARD_ID, SPINE_ROOT_POSITION + 5);
        mWizardList.add(T12S1CobbLatWizard.class, WizardIDs.T12S1_COBB_LAT_WIZARD_ID, SPINE_ROOT_POSITION + 6);
        mWizardList.add(ProximalThoracicCobbWizard.class, WizardIDs.PROXIMAL_THORACIC_PA_WIZARD_ID, SPINE_ROOT_POSITION + 7);
        mWizardList.add(MainThoracicCobbWizard.class, WizardIDs.MAIN_THORACIC_PA_WIZARD_ID, SPINE_ROOT_POSITION + 8);
        mWizardList.add(ThoracolumbarCobbWizard.class, WizardIDs.THORACOLUMBAR_PA_WIZARD_ID, SPINE_ROOT_POSITION + 9);

        // C7PL to CSVL measure wizard
        mWizardList.add(C7PLCSVLBalanceWizard.class, WizardIDs.C7CSVL_PLUMB_WIZARD_ID, SPINE_ROOT_POSITION + 20);
        mWizardList.add(ApicalTranslationWizard.class, WizardIDs.APICAL_TRANSLATION_PA_WIZARD_ID, SPINE_ROOT_POSITION + 21);
        mWizardList.add(PelvicIncidenceWizard.class, WizardIDs.PELVIC_INCIDENCE_WIZARD_ID, SPINE_ROOT_POSITION + 22);
        mWizardList.add(ThoracicTrunkShiftWizard.class, WizardIDs.THORACIC_TRUNK_SHIFT_WIZARD_ID, SPINE_ROOT_POSITION + 23);

        mWizardList.add(NashMoeStyleWizard.class, WizardIDs.NASH_MOE_STYLE_WIZARD_ID, SPINE_ROOT_POSITION + 40);
        mWizardList.add(RisserGradeWizard.class, WizardIDs.RISSER_GRADE_ID, SPINE_ROOT_POSITION + 41);

        // veterinary wizards
        mWizardList.add(NorbergAngleVET.class, WizardIDs.NORBERG_ANGLE_VET_ID);
        mWizardList.add(TPLOWizardVET.class, WizardIDs.TPLO_WIZARD_VET_ID);
        mWizardList.add(TPLOMeasurementAWizardVET.class, WizardIDs.TPLO_MEASUREMENT_A_VET);
        mWizardList.add(TPLOMeasurementBWizardVET.class, WizardIDs.TPLO_MEASUREMENT_B_VET);
        mWizardList.add(TPLOMeasurementCWizardVET.class, WizardIDs.TPLO_MEASUREMENT_C_VET);
        mWizardList.add(ShaftBreakAngleWizardVET.class, WizardIDs.SHAFT_ANGLE_WIZARD_ID_VET);
        mWizardList.add(LimbLengthDiffWizardVET.class, WizardIDs.LIMB_LENGTH_DIFF_WIZARD_ID_VET);
    }

    /**
     * Constructor for a new Wizard whose workflow stage is not set.
     * 
     * @param i18NName
     *            the name to be used by and displayed to the user through the
     *            GUI
     * @param view
     *            the view which is to display the simulator
     * @param nonWidgetHandleCount
     *            the number of non figure handles that are required
     * @param id
     *            the ID of the wizard
     * @param laterality
     *            the laterality of the wizard
     */
    public Wizard(String i18NName, TemplatingView view, int nonWidgetHandleCount, int id, MeasurementLaterality laterality)
    {
        this(i18NName, view, nonWidgetHandleCount, id, WorkflowStage.NOT_SET, laterality);
    }

    /**
     * Secondary constructor for a new Wizard.
     * 
     * 
     * @param i18NName
     *            the name to be used by and displayed to the user through the
     *            GUI
     * @param view
     *            the view which is to display the simulator
     * @param nonWidgetHandleCount
     *            the number of non figure handles that are required
     * @param id
     *            the ID of the wizard
     * @param stage
     *            the stage to which this tool belongs
     * @param laterality
     *            the laterality of the wizard
     */
    public Wizard(String i18NName, TemplatingView view, int nonWidgetHandleCount, int id, WorkflowStage stage,
            MeasurementLaterality laterality)
    {
        // The superclass needs the view's drawing model before anything else runs. A null view
        // fails here.
        super(view.getDrawingModel());
        // The view is stored before the calls below, because getDisplaySide and
        // isMeasurementsActive read it through getView.
        mTemplatingView = view;
        setToolName(i18NName);
        mID = id;
        mHasBeenManipulated = false;

        // The notifier must exist before createHandlesList and buildHandlesList run. Subclass code
        // reached from them may call addKeyLocation, which registers this notifier.
        mKeyPointNotifier = new KeyPointNotifier(this);

        mStage = stage;
        // Laterality is set before the handles are built, because getDisplaySide combines it with
        // the view's x-ray view to pick the left or right layout. If the given laterality is not
        // appropriate, mLaterality stays NONE.
        setLaterality(laterality);
        createHandlesList(nonWidgetHandleCount);
        buildHandlesList(getDisplaySide() == Side.LEFT);
        updateBounds();

        setSelection(false);
        setMetersVisible(isMeasurementsActive());
        updateFigureFlip(getDisplaySide() == Side.LEFT ? true : false);
    }

    /**
     * Constructor used when a wizard is restored from an archive.
     * 
     * @param name
     *            the name to be used by and displayed to the user through the
     *            GUI
     */
    public Wizard(String name)
    {
        // A restored wizard also needs the notifier, since restoreToAction can rebuild handles and
        // reach addKeyLocation.
        mKeyPointNotifier = new KeyPointNotifier(this);

        setToolName(name);
        // a restored wizard is treated as having been manipulated by the user
        mHasBeenManipulated = true;
        // RESTORED is a placeholder. Either the archived laterality record replaces it, or
        // restoreToAction replaces it with the view's measuring side.
        mLaterality = MeasurementLaterality.RESTORED;
        // PLANNING applies only when the archive carries no stage record.
        mStage = WorkflowStage.PLANNING;
    }

    public boolean isUserEnabledWizard()
    {
        return false;
    }

    /**
     * Returns the number of handles not necessarily associated with any figure.
     * 
     * The default value is a -1 which is given to all Wizards that do not
     * define the number of non widget handles
     * 
     * @return the number of non-widget handles for this Tool
     */
    protected int getNonWidgetHandleCount()
    {
        return -1;
    }

    /**
     * Build the figures for the tool.
     */
    protected void buildNonWidgetFigures()
    {
        // by default do nothing
    }

    /**
     * Creates the set of handles required by the wizard and its widgets.
     * 
     * @param numNonWidgetHandles
     *            the number of non-widget handles to register for the wizard.
     */
    private void createHandlesList(int numNonWidgetHandles)
    {
        // Widget handles come after the first numNonWidgetHandles slots, and each widget's block
        // starts where the previous one ends. With 3 non-widget handles and widgets needing 2 and
        // 4 handles, the widgets start at indexes 3 and 5 and the array needs 9 slots. Start
        // indexes are fixed in this first pass, so the HashMap's iteration order in the second
        // pass does not matter.
        int numHandles = numNonWidgetHandles;
        Map<Widget, Integer> widgetToInitialHandleIndex = new HashMap<Widget, Integer>();

        // for each of the widgets establish the point at which they begin
        // their handle list (ie work out the running total of the handles used
        // by the widgets themselves)

        Iterator<Widget> listItt = buildWidgets().iterator();
        while (listItt.hasNext())
        {
            Widget widget = listItt.next();
            // we need to store the first handle index for the widget
            widgetToInitialHandleIndex.put(widget, numHandles);
            // increment the running total by the number of handles required by
            // the widget
            numHandles += widget.getHandleCount();

        }

        // create a new handles array only if one hasn't already been loaded
        // (possibly from a a saved file)
        if (mHandles == null)
        {
            // A wizard built fresh has no handles yet, so the whole array is created here. A
            // restored wizard reaches the branches below instead, with handles already read from
            // the archive.
            mHandles = Handle.createArray(numHandles);
        }
        else if (mHandles.length < numHandles)
        {
            // ok we have a array, but its too short, so we need to create a new
            // one and copy the old into it
            int difference = numHandles - mHandles.length;
            // The archive held fewer handles than the wizard now needs. The restored handles keep
            // their indexes and positions, and fresh ones fill the tail.
            Handle[] newHandles = new Handle[numHandles];
            System.arraycopy(mHandles, 0, newHandles, 0, mHandles.length);
            Handle[] extraHandles = Handle.createArray(difference);
            System.arraycopy(extraHandles, 0, newHandles, mHandles.length, extraHandles.length);
            mHandles = newHandles;
        }
        else if (mHandles.length > numHandles)
        {
            // ok we have a array, but its too long, resize
            Handle[] newHandles = new Handle[numHandles];
            // The archive held more handles than needed. The surplus at the end is dropped, and
            // indexes 0 to numHandles-1 keep their restored handles.
            System.arraycopy(mHandles, 0, newHandles, 0, numHandles);
            mHandles = newHandles;
        }

        // now we have a list of of the defined handles and the number for each
        // of the widgets
        // we can now allocated handles from the 0-n count (regardless of the
        // number loaded from the archive)
        Iterator<Map.Entry<Widget, Integer>> entryItt = widgetToInitialHandleIndex.entrySet().iterator();
        while (entryItt.hasNext())
        {
            Map.Entry<Widget, Integer> entry = entryItt.next();
            Widget widget = entry.getKey();
            int initialHandleIndex = entry.getValue().intValue();
            int[] handleIndexesFoWidget = new int[widget.getHandleCount()];

            for (int i = 0; i < handleIndexesFoWidget.length; i++)
            {
                // if the handle doesn't exist, then the array must be bigger
                // than the file saved one (that's fine, its just short
                // initialised)
                if (mHandles[i + initialHandleIndex] == Handle.EMPTY)
                {
                    mHandles[i + initialHandleIndex] = new Handle(getDrawingModel());
                }
                handleIndexesFoWidget[i] = i + initialHandleIndex;
            }
            // Each widget receives the shared handle array plus the indexes it owns, so widgets
            // and the wizard move the same Handle objects.
            widget.setUpHandles(mHandles, handleIndexesFoWidget, getView());
            widget.getProperties().setPropertyParent(this);
            addWidget(widget);
        }

        // Non-widget figures are built only after every widget has its handles.
        buildNonWidgetFigures();

    }

    /**
     * Build the Widgets used by the wizard.
     * 
     * @return List of Widget objects.
     */
    protected abstract List<Widget> buildWidgets();

    /**
     * Registers interest in a Key Location. The point is filled with the key
     * location's current coordinates, and the wizard is notified through its
     * setDerived method when the key location changes.
     *
     * @param keyLocation
     *            the key of the location to track
     * @param uPoint
     *            the point to receive the location's coordinates
     */
    protected void addKeyLocation(String keyLocation, UPoint uPoint)
    {
        // The point is filled with the current location at once. setDerived is called only on
        // later changes, so callers must not wait for a first notification.
        DrawingModel model = getDrawingModel();
        model.getKeyLocation(keyLocation, uPoint);
        model.registerInterestInKeyLocation(mKeyPointNotifier, keyLocation);
    }

    /**
     * Returns the Wizard List which is used to allow the user to creator new
     * wizards.
     * 
     * @return the measuring tools available
     */
    public static WizardRegistry.WizardClassList getWizardList()
    {
        return mWizardList;
    }

    /**
     * Sets the laterality if it is appropriate for this wizard.
     * 
     * @param laterality
     *            the laterality of the Wizard
     */
    protected void setLaterality(MeasurementLaterality laterality)
    {
        // The check also requires the wizard to be active or the current series to be an archive.
        // When it fails, the previous laterality is kept.
        if (isLateralityAppropriate(laterality))
        {
            mLaterality = laterality;
        }
    }

    /**
     * Indicates whether or not the user has manipulated this tool ie. moved one
     * of its handles
     *
     * @return true is the wizard has been manipulated by the user
     */
    public boolean hasBeenManipulated()
    {
        return mHasBeenManipulated;
    }

    /**
     * Records whether the tool is to be considered as being manipulated by the
     * user.
     *
     * @param hasBeenManipulated
     *            true if the tool has been manipulated
     */
    protected void setHasBeenManipulated(boolean hasBeenManipulated)
    {
        mHasBeenManipulated = hasBeenManipulated;
    }

    /**
     * Returns the laterality of the wizard.
     *
     * @return the {@link MeasurementLaterality} value that this wizard belongs
     *         too.
     */
    public MeasurementLaterality getLaterality()
    {
        return mLaterality;
    }

    /**
     * Returns the display side of the wizard, derived from the current x-ray
     * view of the view and the laterality of the wizard.
     *
     * @return the display side
     */
    public Side getDisplaySide()
    {
        XrayView orientation = getView().getCurrentXrayView();
        return Side.getSide(orientation, mLaterality);
    }

    /**
     * Frees up resources setting all references to object references to null.
     */
    @Override
    public void dispose()
    {
        // Interest in key locations is withdrawn while the notifier still exists. Once it is null,
        // the model could no longer be asked to drop it.
        if (mKeyPointNotifier != null)
        {
            // the drawing model may not be set
            DrawingModel dm = getDrawingModel();
            if (dm != null)
            {
                dm.unregisterInterestInKeyLocation(mKeyPointNotifier);
            }
        }

        mKeyPointNotifier = null;

        super.dispose();

        // mList is cleared after the superclass has released its resources.
        mList = null;

    }

    /**
     * Add the newly created Wizard to the view
     */
    public void addToView()
    {
        getView().addWizard(this);
    }

    @Override
    protected void setupProperties()
    {
        setProperties(new WizardProperties(this));
    }

    @Override
    protected void initialiseProperties()
    {
        if (getProperties() != null)
        {
            getProperties().setEntry(WizardProperties.ENTRY_KEY_ORDER, DisplayOrder.BLANK, false);
            // Making the wizard movable by default.
            getProperties().setEntry(WizardProperties.ENTRY_KEY_LOCK, String.valueOf(false), false);
        }
        updateFromProperties();
        super.initialiseProperties();
    }

    /**
     * Set the stage for the Tool. NOT_SET is used to indicate that the tool is
     * not bound by stage.
     */
    public final void setStage(WorkflowStage stage)
    {
        mStage = stage;
    }

    /**
     * @return the Stage for the Tool - this caters for new tools which need to
     *         be organised by the user into stages.
     */
    public final WorkflowStage getWorkflowStage()
    {
        return mStage;
    }

    /**
     * Convenience method to get the workflow stage
     * 
     * @return the Stage for the Tool
     * @see #getWorkflowStage()
     */
    public final int getStage()
    {
        return this.getWorkflowStage().getID();
    }

    /**
     * Overrides the default behaviour to allow the Tool to become the current
     * controlling item.
     */
    @Override
    public boolean setSelection(boolean selected)
    {
        boolean changeMade = super.setSelection(selected);

        boolean newlySelected = false;
        if (getView() != null && selected)
        {
            // A view is consulted only when the item is being selected. The result is true if
            // either the selection changed or the view newly made this its current item.
            newlySelected = getView().setCurrentDisplayListItem(this);
        }
        return changeMade || newlySelected;
    }

    /**
     * Sets up the movement of a range of handles to be radius and
     * rotation-angle invariant about the handle not being dragged.
     *
     * @param handleA
     *            one handle defining the initial radius
     * @param handleB
     *            the other handle defining the initial radius
     * @param start
     *            the index into the handle list of the first point to be
     *            invariant
     * @param end
     *            the index of the last point to be invariant.
     */
    protected void startRotationInvariance(int handleA, int handleB, int start, int end)
    {
        // initialise the radius array and the angle deltas array only if they
        // are not already non null
        if (mRadii == null)
        {
            // Both arrays are sized to the full handle count and allocated only while mRadii is
            // null. Ranges can therefore use any handle index, but a later growth of mHandles
            // would not enlarge them.
            mRadii = new double[mHandles.length];
            mAngleDeltas = new double[mHandles.length];
        }
        UPoint ctr = null;
        UPoint drag = null;

        // The handle not being dragged becomes the pivot. If the drag is on neither handle, ctr
        // stays null and nothing is recorded.
        if (mDragHandleIndex == handleA)
        {
            ctr = mHandles[handleB].getUserPoint();
            drag = mHandles[handleA].getUserPoint();
        }
        else if (mDragHandleIndex == handleB)
        {
            ctr = mHandles[handleA].getUserPoint();
            drag = mHandles[handleB].getUserPoint();
        }

        if (ctr != null)
        {
            double lineAng = Geometry.angle(ctr, drag);

            // The range is inclusive at both ends. Each handle stores its distance from the pivot
            // and its angle offset from the pivot-to-drag line. A handle at radius 10 lying 30
            // degrees off the line keeps radius 10 and that 30-degree offset.
            for (int i = start; i <= end; i++)
            {
                UPoint curr = mHandles[i].getUserPoint();
                mRadii[i] = Geometry.distance(ctr, curr);
                mAngleDeltas[i] = Geometry.angle(ctr, curr) - lineAng;
            }
        }

    }

    /**
     * Moves a range of handles so that they keep the radius and angle, relative
     * to the line between the two given handles, recorded by
     * {@link #startRotationInvariance}.
     *
     * @param handleA
     *            one handle defining the line
     * @param handleB
     *            the other handle defining the line
     * @param start
     *            The start of the range of handle indexes to move
     * @param end
     *            The end of the range of handle indexes to move
     */
    protected void continueRotationInvariance(int handleA, int handleB, int start, int end)
    {
        // local point is used to hold the value of the
        // Handle being actively dragged by the user. This can be either
        // of the main template handles
        UPoint ctr = null;
        UPoint drag = null;

        // This must follow startRotationInvariance with the same handles and range, or the radius
        // and offset arrays are missing or stale.
        if (mDragHandleIndex == handleA)
        {
            ctr = mHandles[handleB].getUserPoint();
            drag = mHandles[handleA].getUserPoint();
        }
        else if (mDragHandleIndex == handleB)
        {
            ctr = mHandles[handleA].getUserPoint();
            drag = mHandles[handleB].getUserPoint();
        }

        // When the dragged handle sits on the pivot, the line has no direction. Handles are then
        // left where they are.
        if (ctr != null && !drag.equals(ctr))
        {
            double lineAng = Geometry.angle(ctr, drag);

            for (int i = start; i <= end; i++)
            {
                // Each handle is placed at its stored radius and offset from the current line. If
                // the line turns by 15 degrees, every handle in the range turns 15 degrees about
                // the pivot, and all distances are kept.
                mHandles[i].setUserPoint(Geometry.getPolarPoint(ctr, lineAng + mAngleDeltas[i], mRadii[i]));
            }
        }
    }

    /**
     * Writes the data to the given archive stream.
     * 
     * @param save
     *            the stream to which the data is to be output
     * @exception IOException
     *                Thrown if there is a problem writing to the data stream.
     */
    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException
    {
        super.saveObjectArchiveData(save);
        // Each value is written with its own record ID. restoreObjectArchiveData switches on the
        // same IDs, so the two methods must stay in step.
        save.writeInt(mViewDirection, WIZARD_DIRECTION_ARC);
        save.writeInt(mID, WIZARD_ID_ARC);
        save.writeInt(mStage.getID(), WIZARD_STAGE_ARC);
        save.writeBoolean(mHasBeenManipulated, WIZARD_MANIPULATED);
        save.writeSimpleObject(mLaterality.getArchiveString(), -200070);

        // Handles are written one record each, in array order, and restored in that same order. A
        // null mList writes no handle records.
        if (mList != null)
            for (int i = 0; i < mList.length; i++)
                mList[i].saveObjectArchive(save, WIZARD_LIST_ARC);
    }

    /**
     * Restores the wizard's data from the given archive stream.
     * 
     * @param restore
     *            the stream from which this information is to be read.
     */
    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException,
            ClassNotFoundException, IOException
    {

        // Each record ID handled here reads exactly one value and returns. Any other ID is passed
        // to the superclass.
        switch (restore.getClassID())
        {
        case WIZARD_DIRECTION_ARC:
            mViewDirection = restore.readInt();
            return;

        case WIZARD_ID_ARC:
            mID = restore.readInt();
            return;

        case WIZARD_STAGE_ARC:
            mStage = WorkflowStage.getStage(restore.readInt());
            return;

        case WIZARD_MANIPULATED:
            mHasBeenManipulated = restore.readBoolean();
            return;

        case -200070:
            mLaterality = MeasurementLaterality.getMeasurementLaterality(restore.readString());
            return;

        case WIZARD_LIST_ARC:
            // Each handle record grows mList by one slot and appends the handle, so the restored
            // order matches the saved order.
            Handle handle = restore.restoreObjectReference(new Handle());
            if (mList == null)
            {
                mList = new Handle[1];
                mList[0] = handle;
            }
            else
            {
                int length = mList.length;
                Handle[] newList = new Handle[length + 1];
                System.arraycopy(mList, 0, newList, 0, length);
                newList[length] = handle;
                mList = newList;
            }
            return;

        case WIZARD_COUNT_ARC:
            // Records with this ID are read past and their contents discarded.
            restore.skipKnownObject();
            return;
        }
        super.restoreObjectArchiveData(restore);
    }

    /**
     * Restores the tool's view to the given view.
     * 
     * @param view
     *            the view which the tool is now to display itself within
     *
     * @exception IllegalArgumentException
     *                If the view is not an instance of a DisplayCallbackHandler.
     */
    @Override
    public void restoreToAction(Object view)
    {
        // need to check the set the view back here,
        // we assume if its not a view, then its not good;
        if (!(view instanceof DisplayCallbackHandler))
        {
            throw new IllegalArgumentException("must be a DisplayCallbackHandler. Instead is a " + view);
        }
        mTemplatingView = (TemplatingView) view;
        // now check whether the laterality has been explicitly set on restore.
        if (mLaterality == MeasurementLaterality.RESTORED)
        {
            // This runs only if no laterality record was read from the archive. In that case the
            // side comes from the view's current measuring side.
            mLaterality = MeasurementLaterality.getMeasurementLaterality(mTemplatingView.getMeasuringSideID());
        }
        // Colour and meter visibility are set up before the superclass restore, and both depend on
        // the view set just above.
        this.setColourAncestor(this.getColourProvider());
        setMetersVisible(isMeasurementsActive());
        super.restoreToAction(mTemplatingView);
        // having set the view and object correctly - rebuild our handles
        int nonWidgetHandleCount = getNonWidgetHandleCount();
        // non-widget handles of -1 indicates that this class doesn't know its
        // handles, so leave it up to the child.
        if (nonWidgetHandleCount >= 0)
        {
            // Handles are rebuilt only after the superclass restore, so the restored mHandles
            // array is resized to what the widgets need. Wizards returning -1 set up their own
            // handles.
            createHandlesList(nonWidgetHandleCount);
        }
    }

    /**
     * Set the view of the tool
     *
     * @param view
     *            the view which this tool now belongs to
     */
    protected final void setView(TemplatingView view)
    {
        mTemplatingView = view;
    }

    /**
     * Get the view of the tool
     *
     * @return Returns the view which this tool now belongs to
     */
    public final TemplatingView getView()
    {
        return mTemplatingView;
    }

    /**
     * Gets the name of the tool for display.
     * 
     * <pre>
     *   Please Note this is now an I18N Name
     * </pre>
     *
     * @return the display name
     */
    public final String getDisplayName()
    {
        return mToolI18NName;
    }

    /**
     * Returns the ID of the tool's class type.
     * 
     * @return the ID
     */
    public int getID()
    {
        return mID;
    }

    /**
     * Returns whether or not the wizard is appropriate for the given view,
     * using {@link #getAppropriateAxis}. An appropriate wizard is only reported
     * as such if it is active or the current series is an archive.
     * 
     * @param view
     *            the view
     * @return true iff the Tool is appropriate for the given view
     */
    public boolean isViewAppropriate(XrayView view)
    {
        // A query for ALL matches every wizard. A wizard that matches is still reported only when
        // it is active or the current series is an archive.
        if (view == XrayView.ALL)
        {
            // isActive is always true in this class, so the current series is consulted only when
            // a subclass reports false.
            return isActive() || Series.getCurrentSeries().isArchive();
        }
        BodyAxis[] axis = this.getAppropriateAxis();
        BodyAxis currentAxis = BodyAxis.getBodyAxis(view);

        for (int i = 0; i < axis.length; i++)
        {
            // A wizard listing BodyAxis.ALL matches every view.
            if (axis[i] == BodyAxis.ALL || axis[i] == currentAxis)
            {
                return isActive() || Series.getCurrentSeries().isArchive();
            }
        }
        return false;
    }

    /**
     * Returns the axis that the tool is appropriate for.
     * 
     * @return the set of appropriate axes
     */
    protected abstract BodyAxis[] getAppropriateAxis();

    /**
     * Returns whether or not the wizard is appropriate for the given workflow
     * stage. An appropriate wizard is only reported as such if it is active or
     * the current series is an archive.
     * 
     * @param stage
     *            the current stage
     * @return true iff the Tool is appropriate for the given stage
     */
    public boolean isStageAppropriate(WorkflowStage stage)
    {
        if (stage == WorkflowStage.ALL)
        {
            return isActive() || Series.getCurrentSeries().isArchive();
        }

        WorkflowStage[] stages = this.getAppropriateWorkflowStages();

        for (int i = 0; i < stages.length; i++)
        {
            // WorkflowStage.ALL in the wizard's own list matches every stage.
            if (stages[i] == WorkflowStage.ALL || stages[i] == stage)
            {
                return isActive() || Series.getCurrentSeries().isArchive();
            }
        }
        return false;
    }

    /**
     * Returns the Stages that the tool is appropriate for.
     * 
     * @return the set of appropriate stages
     * @see #isStageAppropriate(WorkflowStage)
     */
    protected abstract WorkflowStage[] getAppropriateWorkflowStages();

    /**
     * Returns the number of appropriate stages
     * 
     * @return the number of stages returned by getAppropriateWorkflowStages
     */
    public int numberOfAppropriateStages()
    {
        WorkflowStage[] stages = this.getAppropriateWorkflowStages();
        return stages.length;
    }

    /**
     * Returns whether or not the wizard is suitable for the given life stage
     * (e.g. juvenile). An appropriate wizard is only reported as such if it is
     * active or the current series is an archive.
     * 
     * @param lifestage
     *            the current life stage
     * @return true iff the Tool is appropriate for the given life stage
     */
    public boolean isLifeStageAppropriate(LifeStage lifestage)
    {
        if (lifestage == LifeStage.ALL)
        {
            return isActive() || Series.getCurrentSeries().isArchive();
        }

        LifeStage[] types = getAppropriateLifeStages();

        for (int i = 0; i < types.length; i++)
        {
            // LifeStage.ALL in the wizard's own list matches every life stage.
            if (types[i] == LifeStage.ALL || types[i] == lifestage)
            {
                return isActive() || Series.getCurrentSeries().isArchive();
            }
        }
        return false;
    }

    /**
     * Returns the life stages that the tool is appropriate for.
     * 
     * @return the set of appropriate life stages
     */
    protected abstract LifeStage[] getAppropriateLifeStages();

    /**
     * Returns whether or not the wizard is appropriate for the given body area.
     * An appropriate wizard is only reported as such if it is active or the
     * current series is an archive.
     * 
     * @param area
     *            the current area
     * @return true iff the Tool is appropriate for the given area
     */
    public boolean isBodyAreaAppropriate(BodyArea area)
    {
        if (area == BodyArea.ALL)
        {
            return isActive() || Series.getCurrentSeries().isArchive();
        }

        BodyArea[] areas = getAppropriateBodyArea();

        for (int i = 0; i < areas.length; i++)
        {
            // BodyArea.ALL in the wizard's own list matches every area.
            if (areas[i] == BodyArea.ALL || areas[i] == area)
            {
                return isActive() || Series.getCurrentSeries().isArchive();
            }
        }
        return false;
    }

    /**
     * Returns the body areas that the tool is appropriate for.
     * 
     * @return the set of appropriate Body Areas
     */
    protected abstract BodyArea[] getAppropriateBodyArea();

    /**
     * Returns whether or not the wizard is appropriate for the given species.
     * An appropriate wizard is only reported as such if it is active or the
     * current series is an archive.
     * 
     * @param species
     *            the current species
     * @return true iff the Tool is appropriate for the given species
     */
    public boolean isSpeciesAppropriate(Species species)
    {
        if (species == Species.ALL)
        {
            return isActive() || Series.getCurrentSeries().isArchive();
        }

        Species[] speciesArray = getAppropriateSpecies();

        for (int i = 0; i < speciesArray.length; i++)
        {
            // Species.ALL in the wizard's own list matches every species.
            if (speciesArray[i] == Species.ALL || speciesArray[i] == species)
            {
                return isActive() || Series.getCurrentSeries().isArchive();
            }
        }
        return false;
    }

    /**
     * Returns the species that the tool is appropriate for.
     * 
     * @return the set of appropriate species
     */
    protected abstract Species[] getAppropriateSpecies();

    /**
     * Returns whether this wizard can be added manually or not.
     * 
     * @return true for tools suitable for manual adding, false for not
     */
    public boolean canBeAddedManually()
    {
        return true;
    }

    /**
     * Returns whether this wizard is appropriate for the given specific
     * procedure. A procedure of NOT_SET is treated as matching every wizard.
     *
     * @param procedure
     *            the procedure being undertaken
     * @return true iff the tool is appropriate for the given procedure.
     */
    public boolean isProcedureAppropriate(Procedure procedure)
    {
        // NOT_SET stands for no procedure chosen, and every wizard is then considered.
        if (procedure == Procedure.NOT_SET)
        {
            return isActive() || Series.getCurrentSeries().isArchive();
        }
        Procedure[] proc = getAppropriateProcedures();
        for (int i = 0; i < proc.length; i++)
        {
            // Procedures are compared by key rather than by identity. Procedure.ALL in the
            // wizard's list matches any procedure.
            if (proc[i].keysMatch(procedure) || proc[i] == Procedure.ALL)
            {
                return isActive() || Series.getCurrentSeries().isArchive();
            }
        }
        return false;
    }

    /**
     * Returns the procedures that the tool is appropriate for.
     * 
     * @return the set of appropriate procedures
     */
    public abstract Procedure[] getAppropriateProcedures();

    /**
     * Returns whether this wizard is appropriate for the given specific
     * laterality.
     *
     * @param laterality
     *            the laterality being undertaken
     * @return true iff the tool is appropriate for the given laterality.
     */
    public boolean isLateralityAppropriate(MeasurementLaterality laterality)
    {
        // A null laterality counts as a match.
        if (laterality == null)
        {
            return isActive() || Series.getCurrentSeries().isArchive();
        }
        MeasurementLaterality[] lateralities = getAppropriateLaterality();
        for (int i = 0; i < lateralities.length; i++)
        {
            // Matching is by identity only, with no ALL wildcard. The laterality must appear in
            // the wizard's own list.
            if (lateralities[i] == laterality)
            {
                return isActive() || Series.getCurrentSeries().isArchive();
            }
        }
        return false;
    }

    /**
     * Returns the laterality that the tool is appropriate for.
     * 
     * @return the set of appropriate laterality
     */
    public abstract MeasurementLaterality[] getAppropriateLaterality();

    /**
     * Indicates whether or not the DisplayListItem instance is active.
     * 
     * Wizards are by default Active.
     * 
     * @return true iff the tool is active.
     */
    @Override
    public boolean isActive()
    {
        return true;
    }

    /**
     * Indicates whether or not the DisplayListItem instance can be deleted by
     * the user.
     * 
     * Measuring Tools are never deleteable
     * 
     * @return false
     */
    @Override
    public boolean canDelete()
    {
        return false;
    }

    /**
     * Returns the location of the handle with the given ID.
     * 
     * @param ID
     *            id of the handle
     * @return the point being sought
     *
     * @exception ArrayIndexOutOfBoundsException
     *                thrown when such a handle is non existent.
     */
    public UPoint getPoint(int ID)
    {
        return mHandles[ID].getUserPoint();
    }

    /**
     * Return the help context for this Tool.
     * 
     * @return HelpContext this Tools Help Context
     */
    @Override
    public abstract HelpContext getHelpContext();

    @Override
    public void notifyHelp()
    {
        Help.setHelpContext(getHelpContext());
    }

    @Override
    public final void updateMeasurements()
    {
        // Nothing is measured until the user has moved the wizard, or the wizard came from an
        // archive. Updated bounds are saved only when handles have actually moved.
        if (hasBeenManipulated())
        {
            if (hasMovedHandles())
            {
                saveUpdatedBounds();
            }
            updateWizardMeasurements();
        }
    }

    /**
     * Updates the wizard measurement values.
     */
    protected abstract void updateWizardMeasurements();

    /**
     * Returns the nominal thickness of a medical component on the image,
     * converted from mm. to user units.
     *
     * @param componentID
     *            the id of the component of interest.
     * @return the nominal thickness of the given component in user units. If
     *         the component is not present on this image, a thickness of zero
     *         mm. is converted.
     */
    protected double getNominalThickness(int componentID)
    {
        double thickness = 0;
        try
        {
            // A component absent from the image gives IllegalArgumentException. The thickness then
            // stays 0, and that value is converted.
            thickness = getView().getComponentThickness(componentID);
        }
        catch (IllegalArgumentException ex)
        {
            // assume that the component is not in use
            // and return a value of 0.0
        }

        // The conversion uses the drawing model's current scaling, so the result follows any
        // change in calibration.
        return getDrawingModel().getScaling().mmToUsr(thickness);
    }

    /**
     * Starts the dragging of a handle on the tool.
     *
     * @param shiftDown
     *            indicates whether or not the shift key is down
     * @param rightButton
     *            indicates whether or not the right mouse button is used
     * @param hitX
     *            the x component of the point at which the handle being dragged
     *            was selected
     * @param hitY
     *            the y component of the point at which the handle being dragged
     *            was selected
     */
    @Override
    protected void startHandleDrag(boolean shiftDown, boolean rightButton, int hitX, int hitY)
    {
        super.startHandleDrag(shiftDown, rightButton, hitX, hitY);
        // handleDragAction receives mDragHandleIndex as it stands after the superclass call.
        handleDragAction(START_HANDLE_DRAG, mDragHandleIndex);
    }

    /**
     * Continue the dragging of a handle. The Wizard is updated as the handle is
     * dragged over the image.
     *
     * @param shiftDown
     *            indicates whether or not the shift key is down
     * @param hitX
     *            the x component of the point at which the handle being dragged
     *            was selected
     * @param hitY
     *            the y component of the point at which the handle being dragged
     *            was selected
     */
    @Override
    protected void continueHandleDrag(boolean shiftDown, int hitX, int hitY)
    {
        // The flag is set before the superclass call, so any measurement update reached from that
        // call already sees the wizard as manipulated.
        setHasBeenManipulated(true);
        super.continueHandleDrag(shiftDown, hitX, hitY);
        handleDragAction(CONTINUE_HANDLE_DRAG, mDragHandleIndex);
    }

    /**
     * Completes the dragging of a handle.
     *
     * @param shiftDown
     *            indicates whether or not the shift key is down
     */
    @Override
    protected void endHandleDrag(boolean shiftDown)
    {
        super.endHandleDrag(shiftDown);
        handleDragAction(END_HANDLE_DRAG, mDragHandleIndex);
        // When a handle drag ends, the view's measuring side ID is set with false.
        getView().setMeasuringSideID(false);
    }

    /**
     * Default handle drag action;
     * 
     * @param phase
     *            either START_HANDLE_DRAG, CONTINUE_HANDLE_DRAG or
     *            END_HANDLE_DRAG
     * @param handleID
     *            the currently active handle.
     */
    protected void handleDragAction(int phase, int handleID)
    {
    }

    /**
     * Continues the dragging of the tool.
     *
     * @param shiftDown
     *            indicates whether or not the shift key is down
     * @param hitX
     *            the x component of the point at which the tool being dragged
     *            was selected
     * @param hitY
     *            the y component of the point at which the tool being dragged
     *            was selected
     */
    @Override
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY)
    {
        // Moving the whole wizard also counts as manipulation. It enables updateMeasurements and
        // completeChange.
        setHasBeenManipulated(true);
        super.continueBodyDrag(shiftDown, hitX, hitY);
    }

    /**
     * Completes the dragging of the tool.
     *
     * @param shiftDown
     *            indicates whether or not the shift key is down
     */
    @Override
    protected void endBodyDrag(boolean shiftDown)
    {
        super.endBodyDrag(shiftDown);
        // The measuring side ID is set with false here, as at the end of a handle drag.
        getView().setMeasuringSideID(false);
    }

    /**
     * Measures the distance between the handles h1 and h2 in mm.
     * 
     * @param h1
     *            one handle ID
     * @param h2
     *            the other handle ID
     * @return the distance, in mm, between the handles
     */
    protected double measureMM(int h1, int h2)
    {
        Scaling scale = getDrawingModel().getScaling();
        // The handle distance in user units is converted to mm with the model's current scaling.
        return scale.usrToMm(Geometry.distance(mHandles[h1].getUserPoint(), mHandles[h2].getUserPoint()));
    }

    /**
     * Measure the angle subtended at the vertex handle hVertex from the handle
     * h1 to the handle h2.
     * 
     * @param h1
     *            one handle ID
     * @param hVertex
     *            the ID of the handle that forms the vertex of the angle
     * @param h2
     *            the other handle ID
     * @return the angle between handle ID h1 - handle ID hVertex - handle ID h2
     */
    protected double measureAngle(int h1, int hVertex, int h2)
    {
        // hVertex is the middle argument and forms the apex. Swapping h1 and h2 measures the angle
        // in the opposite direction.
        return Geometry.angle(mHandles[h1].getUserPoint(), mHandles[hVertex].getUserPoint(),
                mHandles[h2].getUserPoint());
    }

    /**
     * Sets the name of the tool for display. The name can only be set once.
     *
     * @param i18NToolName
     *            the I18N name of the tool
     */
    private void setToolName(String i18NToolName)
    {
        if (mToolI18NName == null)
        {
            mToolI18NName = i18NToolName;
        }
        else
        {
            // The name can be set only once, and each constructor sets it. Calling this a second
            // time always throws.
            throw new UnsupportedOperationException("Wizard.setToolName(): ToolName has already been set.");
        }
    }

    /**
     * Called when a key location the wizard registered interest in has
     * changed.
     *
     * @see #addKeyLocation(String, UPoint)
     */
    protected abstract void setDerived();

    /**
     * Completes a change, updating the measurements of this wizard and of the
     * drawing model when the wizard has been manipulated and measuring is
     * active.
     */
    @Override
    public void completeChange()
    {
        super.completeChange();
        // Updates run only for a manipulated wizard while the view allows measuring. The drawing
        // model is then told to update every measurement, and this wizard is passed in.
        if (hasBeenManipulated() && isMeasurementsActive())
        {
            updateMeasurements();
            getDrawingModel().updateAllMeasurements(this);
        }
    }

    /**
     * Updates the wizard build by setting up the handle list.
     * 
     * @param leftSide
     *            true iff the wizard is displayed on the left side
     */
    protected abstract void buildHandlesList(boolean leftSide);

    /**
     * Updates the wizard as required to be a flipped version of what it was.
     * 
     * @param where
     *            true iff the wizard is displayed on the left side
     */
    protected abstract void updateFigureFlip(boolean where);

    /**
     * 
     * Enforces initial visibility of the Wizard on the screen for the run of
     * handles from startHandle to endHandle.
     * 
     * @see #enforceVisibility(HandleIndexGroup)
     */
    protected void enforceInitialVisibility(int startHandle, int endHandle)
    {
        HandleIndexGroup higRun = HandleIndexGroupFactory.createHandleIndexRun(startHandle, endHandle);
        enforceVisibility(higRun);
    }

    /**
     * 
     * Enforces visibility of the Wizard on the screen. The handles indexed by
     * the given HandleIndexGroup are moved together into the display image
     * area of the drawing model.
     * 
     * @see HandleIndexGroup
     */
    protected void enforceVisibility(HandleIndexGroup hig)
    {
        // An empty group changes nothing. Otherwise the bounding box of the listed handles is
        // found, and every listed handle is shifted by the same offset so the wizard keeps its
        // shape.
        int[] handleIndexesToInforce = hig.getHandleIndexes();
        if (handleIndexesToInforce.length > 0)
        {
            // initialise the Wizard dimensions from the first point
            double minX = mHandles[handleIndexesToInforce[0]].getUserPoint().x;
            double minY = mHandles[handleIndexesToInforce[0]].getUserPoint().y;
            double maxX = minX;
            double maxY = minY;
            int count = 1;
            // work out the rectangle which surrounds the wizard
            while (count < handleIndexesToInforce.length)
            {
                int handleIndex = handleIndexesToInforce[count];
                UPoint curr = mHandles[handleIndex].getUserPoint();

                if (curr.x < minX)
                {
                    minX = curr.x;
                }

                if (curr.y < minY)
                {
                    minY = curr.y;
                }

                if (curr.x > maxX)
                {
                    maxX = curr.x;
                }

                if (curr.y > maxY)
                {
                    maxY = curr.y;
                }
                count++;
            }

            URectangle uBound = getDrawingModel().getDisplayImageArea();
            boolean tooFarLeft = (minX <= -uBound.getX());
            boolean tooFarRight = (maxX >= (uBound.getX() + uBound.getX() + uBound.getWidth()));
            boolean tooFarDown = (minY <= -uBound.getY());
            boolean tooFarUp = (maxY >= (uBound.getY() + uBound.getY() + uBound.getHeight()));
            double xAdjustment;
            double yAdjustment;
            if ((maxX - minX) >= uBound.getWidth() + 2 * uBound.getX())
            {
                // the wizard is wider than the display area, so centre it
                xAdjustment = adjustWidth(uBound, minX, maxX);

            }
            else if (tooFarLeft)
            {
                xAdjustment = -(minX + uBound.getX());
            }
            else if (tooFarRight)
            {
                xAdjustment = (uBound.getX() + uBound.getWidth() - maxX);
            }
            else
            {
                xAdjustment = 0;
            }

            if ((maxY - minY) >= uBound.getHeight() + uBound.getY() + uBound.getY())
            {
                // the wizard is taller than the display area, so centre it
                yAdjustment = adjustHeight(uBound, minY, maxY);
            }
            else if (tooFarUp)
            {
                yAdjustment = (uBound.getY() + uBound.getHeight() - maxY);
            }
            else if (tooFarDown)
            {
                yAdjustment = -(minY + uBound.getY());
            }
            else
            {
                yAdjustment = 0;
            }

            // Handles are rewritten only when some shift is needed.
            if (xAdjustment != 0 || yAdjustment != 0)
            {
                for (int handleIndex : handleIndexesToInforce)
                {
                    UPoint curr = mHandles[handleIndex].getUserPoint();
                    mHandles[handleIndex].setUserPoint(curr.x + xAdjustment, curr.y + yAdjustment);
                }
            }
        }
    }

    /**
     * Width adjustment used by enforce Visiblity. This can be overloaded by
     * wizards which have Model or Display logic to enforce visibility in
     * certain directions.
     * 
     * @param userBounds
     *            the User Bounds
     * @param minX
     *            the left most X
     * @param maxX
     *            the right most X
     * @return the x offset which centres the wizard within the bounds
     */
    protected double adjustWidth(URectangle userBounds, double minX, double maxX)
    {
        // The offset moves the wizard's centre onto the centre of the bounds. With bounds x=0 and
        // width=100, and handles from -20 to 140, the wizard centre is 60 and the area centre is
        // 50, so the result is -10.
        double centerWiz = (maxX + minX) / 2.0;
        double centerUspace = userBounds.getX() + (userBounds.getWidth() / 2.0);
        return centerUspace - centerWiz;
    }

    /**
     * Height adjustment used by enforce Visibility. This can be overloaded by
     * wizards which have Model or Display logic to enforce visibility in
     * certain directions.
     * 
     * @param userBounds
     *            the UserBounds
     * @param minY
     *            the smallest Y
     * @param maxY
     *            the largest Y
     * @return the y offset which centres the wizard within the bounds
     */
    protected double adjustHeight(URectangle userBounds, double minY, double maxY)
    {
        // This works as adjustWidth does, along y. With bounds y=0 and height=80, and handles from
        // 10 to 110, the result is 40 - 60 = -20.
        double centerWiz = (maxY + minY) / 2.0;
        double centerUspace = userBounds.getY() + (userBounds.getHeight() / 2.0);
        return centerUspace - centerWiz;
    }

    /**
     * Returns whether or not measurements should be visible, as reported by
     * the view.
     * 
     * @return true iff measurements are allowed
     */
    protected boolean isMeasurementsActive()
    {
        boolean active = false;
        TemplatingView view = getView();
        // Without a view, for example a restored wizard before restoreToAction, measurements count
        // as inactive.
        if (view != null)
        {
            active = view.isWizardMeasuringActive();
        }
        return active;
    }

    /**
     * Changes the current workflow stage of the wizard into the given stage.
     * 
     * @param stage
     *            the new display layer for the wizard
     */
    public void changeDisplayLayer(WorkflowStage stage)
    {
        // Requesting the current stage does nothing. Otherwise the model moves the wizard to the
        // new stage and repaints.
        if (getWorkflowStage() != stage)
        {
            // get the view's model and transer
            DrawingModel model = getView().getDrawingModel();
            model.transferWizard(this, stage);
            model.repaint();
        }
    }

    /**
     * Clears the visibility of the wizard.
     */
    public void clear()
    {
        // Visibility is changed only once the wizard has a view.
        if (getView() != null)
        {
            setVisible(false);
        }
    }

    /**
     * Returns the colour provider for this Wizard.
     *
     * @see ColourProvider
     */
    public ColourProvider getColourProvider()
    {
        return WIZARD_COLOUR_PROVIDER;
    }

    /**
     * Wizard Colour provider only gets one instance No need to create one each
     * time we ask for the colour provider.
     */
    private static class WizColour implements ColourProvider
    {
        @Override
        public Color getColor()
        {
            // The colour is read from preferences on every call, so a changed measure colour
            // applies to all wizards through this one shared provider.
            return OVPreferences.getMeasureColor();
        }
    }

    /**
     * The key point notifier used to notify the wizard that a key location it
     * registered interest in has changed, by calling its setDerived method.
     */
    private static class KeyPointNotifier implements Observer
    {
        // the wizard to notify
        private Wizard mWizard;

        /**
         * Construtor for the notifier.
         *
         * @param wizard
         *            the parent wizard.
         */
        public KeyPointNotifier(Wizard wizard)
        {
            mWizard = wizard;
        }

        @Override
        public void update(Observable observable, Object argument)
        {
            // Every notification leads to setDerived, whichever location changed. The observable
            // and the argument are ignored.
            mWizard.setDerived();
        }

    }

}
