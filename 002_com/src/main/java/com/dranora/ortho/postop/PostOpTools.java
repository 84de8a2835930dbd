package com.dranora.ortho.postop;

import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.ortho.wizard.WizardIDs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provides a central location for deciding which post-operative tools should be
 * made available to which procedures.
 *
 *
 */
public class PostOpTools {

    // ============= Inner Classes ===============

    /**
     * Inner class used to store crucial data about each of the available
     * post operative tools.
     */
    private static class ToolDescriptor {

        private int mID;
        Wizard mTool;

        /**
         * initialises a tool descriptor with a tool ID.
         *
         * @param toolID The ID of the tool.
         */
        public ToolDescriptor(int toolID) {
            // Every ID added in the PostOpTools constructor needs a case here, or construction
            // throws IllegalArgumentException. getPostOpTool needs a matching case too, or that ID
            // can be listed but fails when created.
            mID = toolID;
            switch(mID) {
                case WizardIDs.SHAFT_ANGLE_ID:
                    mTool = new ShaftAngleTool();
                    break;
                case WizardIDs.STEM_ANGLE_ID:
                    mTool = new StemAngleTool();
                    break;
                case WizardIDs.STEM_SUBSIDENCE_ID:
                    mTool = new StemSubsidenceTool();
                    break;
                case WizardIDs.ACETABULAR_COVER_ID:
                    mTool = new AcetabularCoverWizard();
                    break;
                case WizardIDs.CUP_ANGLE_ID:
                    mTool = new CupAngleTool();
                    break;
                case WizardIDs.BEAM_CENTER_ID:
                    mTool = new BeamCenter();
                    break;
                case WizardIDs.CUP_WEAR_ID:
                    mTool = new ExeterCupWearTool();
                    break;
                case WizardIDs.MORSCHER_CUP_WEAR_ID:
                    mTool = new MorscherCupWearTool();
                    break;
                case WizardIDs.COBB_ANGLE_ID:
                    mTool = new CobbAngleWizard();
                    break;
                case WizardIDs.PELVIC_ORIENTATION_ID:
                    mTool = new PelvicOrientationTool();
                    break;
                case WizardIDs.CUP_POSITION_ID:
                    mTool = new CupPositionWizard();
                    break;
                case WizardIDs.EXETER_CUP_POSITION_ID:
                    mTool = new ContemporaryCupPositionWizard();
                    break;
                case WizardIDs.SOCKET_ELEVATION_ID:
                    mTool = new SocketElevationWizard();
                    break;
                default:
                    throw new IllegalArgumentException("PostOpTools.ToolDescriptor.<init>( " + toolID + ") unknown wizard ID");
            }
        }

        /** @return The i18n name of the wizard for display to the user. */
        public String getName() {return mTool.getDisplayName(); }

        /**
         * @param procedure The procedure in question.
         * @return true If the tool can be used during that procedure.
         */
        public boolean okForProcedure(Procedure procedure) {
            // Suitability is decided by the wizard class itself, through its prototype instance.
            return mTool.isProcedureAppropriate(procedure);
        }

        /**
         * @param view The viewing modality in question.
         * @return true if the tool should be available for that view modality.
         */
        public boolean okForView(XrayView view) {
            return mTool.isViewAppropriate(view);
        }

        /** @return The ID of the tool. */
        public int getID() { return mID; }
    }

    // =========== Static Variables ===============
    private static PostOpTools mPostOpTools;

    // ============ Instance Variables ============
    private final List<ToolDescriptor> mToolList = new ArrayList<>();

    // ============ Static Methods =====================

    /** @return The singleton instance of this class. */
    public static PostOpTools getPostOpTools() {
        // Built on the first call and reused after that, so each prototype wizard is created once
        // per run.
        if(mPostOpTools == null) {
            mPostOpTools = new PostOpTools();
        }
        return mPostOpTools;
    }

    // ========== Constructors =================

    private PostOpTools() {
        // Populate the list with descriptors of all the relavant tools
        mToolList.add(new ToolDescriptor(WizardIDs.CUP_ANGLE_ID));
        mToolList.add(new ToolDescriptor(WizardIDs.CUP_POSITION_ID));
        // Only IDs added here are offered by getToolIDs, named by getDisplayString or created by
        // getPostOpTool. All three search this list.
        mToolList.add(new ToolDescriptor(WizardIDs.CUP_WEAR_ID));
        mToolList.add(new ToolDescriptor(WizardIDs.MORSCHER_CUP_WEAR_ID));
        mToolList.add(new ToolDescriptor(WizardIDs.STEM_ANGLE_ID));
        mToolList.add(new ToolDescriptor(WizardIDs.STEM_SUBSIDENCE_ID));
        mToolList.add(new ToolDescriptor(WizardIDs.COBB_ANGLE_ID));
        mToolList.add(new ToolDescriptor(WizardIDs.BEAM_CENTER_ID));
        mToolList.add(new ToolDescriptor(WizardIDs.SHAFT_ANGLE_ID));
        mToolList.add(new ToolDescriptor(WizardIDs.ACETABULAR_COVER_ID));
        mToolList.add(new ToolDescriptor(WizardIDs.SOCKET_ELEVATION_ID));
        mToolList.add(new ToolDescriptor(WizardIDs.EXETER_CUP_POSITION_ID));
        mToolList.add(new ToolDescriptor(WizardIDs.PELVIC_ORIENTATION_ID));
    }

    // ================ Instance Methods ============

    /**
     * @param procedure The current item procedure.
     * @param view The current viewing modality to be associated with the current item.
     * @return The options available for the given procedure and view modality.
     */
    public int[] getToolIDs(Procedure procedure, XrayView view) {
        // The first pass collects the suitable descriptors so the array can be sized exactly. The
        // result keeps the order of mToolList. It is an empty array, not null, when nothing is
        // suitable.
        final List<ToolDescriptor> list = new ArrayList<>();
        for (final ToolDescriptor toolDescriptor : mToolList) {
            if (isSuitable(toolDescriptor, procedure, view)) {
                list.add(toolDescriptor);
            }
        }
        int i = 0;
        final int[] toolIDs = new int[list.size()];
        for (final ToolDescriptor toolDescriptor : list) {
            toolIDs[i] = toolDescriptor.getID();
            i++;
        }
        return toolIDs;
    }

    /**
     * @param id The ID of the tool required.
     * @return The string that should be displayed to the user, describing the tool.
     */
    public String getDisplayString(int id) {
        // Returns the name of the first descriptor with this ID. An ID not in the list throws
        // rather than returning null.
        for (final ToolDescriptor toolDescriptor : mToolList) {
            if (toolDescriptor.getID() == id)
                return toolDescriptor.getName();
        }
        throw new IllegalArgumentException("PostOpTools.getDisplayString( " + id + ") Unknown Tool ID.");
    }

    /**
     * Tests whether the specified tool is suitable for the specified procedure and
     * view modality.
     * @param descriptor The descriptor of the tool to be tested.
     * @param procedure The current item procedure.
     * @param view The current viewing modality to be associated with this item.
     * @return True if the tool is suitable for the specified procedure.
     */
    private boolean isSuitable(ToolDescriptor descriptor, Procedure procedure, XrayView view) {
        // The view is tested only when the procedure test passes.
        return descriptor.okForProcedure(procedure) && descriptor.okForView(view);
    }

    /**
     * Returns the tool with the given ID.
     * @param module The view in which this tool will be used.
     * @param procedure The procedure to which this tool will be applied.
     * @param id The ID of the tool to be created.
     * @param laterality Describes the limb to be measured.
     * @param model The drawing model.
     * @return An instance of the Wizard.
     */
    public Wizard getPostOpTool(TemplatingView module, Procedure procedure, int id, MeasurementLaterality laterality, DrawingModel model) {
        // Stays null if no descriptor has this ID or if that tool rejects the procedure. Callers
        // must handle a null result.
        Wizard postOpTool = null;
        for (final ToolDescriptor descr : mToolList) {
            if ((id != descr.getID()) || (!descr.okForProcedure(procedure)))
                continue;
            // Each call returns a new wizard bound to the given module and carrying the requested
            // ID. Only some constructors take the laterality.
            switch(id) {
                case WizardIDs.CUP_ANGLE_ID:
                    postOpTool = new CupAngleTool(module, id, laterality);
                    break;
                case WizardIDs.STEM_ANGLE_ID:
                    postOpTool = new StemAngleTool(module, id, laterality);
                    break;
                case WizardIDs.STEM_SUBSIDENCE_ID:
                    postOpTool = new StemSubsidenceTool(module, id, laterality);
                    break;
                case WizardIDs.COBB_ANGLE_ID:
                    postOpTool = new CobbAngleWizard(module, id);
                    break;
                case WizardIDs.SHAFT_ANGLE_ID:
                    postOpTool = new ShaftAngleTool(module, id, laterality);
                    break;
                case WizardIDs.CUP_WEAR_ID:
                    postOpTool = new ExeterCupWearTool(module, id, laterality);
                    break;
                case WizardIDs.MORSCHER_CUP_WEAR_ID:
                    postOpTool = new MorscherCupWearTool(module, id, laterality);
                    break;
                case WizardIDs.BEAM_CENTER_ID:
                    postOpTool = new BeamCenter(module, id);
                    break;
                case WizardIDs.ACETABULAR_COVER_ID:
                    postOpTool = new AcetabularCoverWizard(module, id, laterality);
                    break;
                case WizardIDs.CUP_POSITION_ID:
                    postOpTool = new CupPositionWizard(module, id, laterality);
                    break;
                case WizardIDs.SOCKET_ELEVATION_ID:
                    postOpTool = new SocketElevationWizard(module, id);
                    break;
                case WizardIDs.PELVIC_ORIENTATION_ID:
                    postOpTool = new PelvicOrientationTool(module, id);
                    break;
                case WizardIDs.EXETER_CUP_POSITION_ID:
                    postOpTool = new ContemporaryCupPositionWizard(module, id, laterality);
                    break;
                default:
                    throw new IllegalArgumentException("PostOpTools.getPostOpTool() Illegal wizard id = 1.0");
            }
            // Stops at the first matching descriptor, so a duplicate ID later in the list is never
            // reached.
            break;
        }

        return postOpTool;
    }
}
