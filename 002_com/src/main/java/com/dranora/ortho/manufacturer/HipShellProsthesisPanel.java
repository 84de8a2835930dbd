/*
 * Builds the Swing panel of option lists for an acetabular shell: size, socket, profile, style and
 * surface. The constructor calls `makeDisplay` once. It shows the lists that have more than one
 * option, or, if none do, the lists that have exactly one. `updateFromMeasurements` recommends a
 * shell size from the measured acetabular diameter. It subtracts a cement mantle when the fixing
 * method is CEMENTED and adds a joint gap. `updateFromProsthesisSpec` selects the list entries
 * that match a hip spec's codes.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.templatedb.TemplateConstants;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * The parameter panel for a set of hip shell implants.
 */

public class HipShellProsthesisPanel extends ProsthesisPanel {


    /**
     * Used only by `getFieldTitle` for the socket field's title.
     */
    private static final OVResourceBundle mTemplateConstantsBundle =
        OVResourceBundle.getTemplateConstantsBundle("com.dranora.templatedb.TemplateConstantsBundle");

    /**
     * Returned by `getJointGap` and added to the recommended shell size; subclasses can change it
     * by overriding `getJointGap`.
     */
    private static final double JOINT_GAP_MM = 3.;

    /**
     * Subtracted from the measured diameter only when the template database's fixing method is
     * CEMENTED.
     */
    public static final double MIN_CEMENT_MANTLE = 4.;

    /**
     * Assigned only inside `makeDisplay`, so they stay null until the constructor has called it. A
     * list with no options is still assigned but never added to the display.
     */
    protected JList mShellSizeList, mSocketSizeList, mStyleList, mSurfaceList,
        mShapeList;

    /**
     * Guards `makeDisplay` so that calling it again does not build a second set of lists.
     */
    private boolean mDisplayCreated;

    public HipShellProsthesisPanel(Prosthesis prosthesis, TemplatingView view,
                                   boolean enableLists, String instructionOverride) {

        super(prosthesis, view, enableLists, instructionOverride);
        // Runs during construction, so a subclass override of `makeDisplay` or `buildExtraLists`
        // executes before that subclass's own field initializers.
        makeDisplay(enableLists);

    }

    public void clearSelection() {
        clearSelection(mShellSizeList);
        clearSelection(mSocketSizeList);
        clearSelection(mStyleList);
        clearSelection(mSurfaceList);
        clearSelection(mShapeList);
    }

    protected void updateFromMeasurements(Measurements m) {

        // Remains NONE when the prosthesis has no procedure data.
        MeasurementLaterality measurementLaterality = MeasurementLaterality.NONE;
        ProcedureData ps = getProsthesis().getProcedureData();

        if (ps != null){
            measurementLaterality =
                MeasurementLaterality.getMeasurementLaterality(ps.getProcedureLaterality(),
                                                               ps.getBodyLaterality());
        }

        // Update the shell incl. cement mantle.
        if (m.isMeasured(StaticMeasurementKey.ACETABULAR_SHELL_DIAMETER_MKEY, measurementLaterality)) {
            // Only the shell size list gets a recommendation. The other lists are not changed, and
            // if nothing is measured no recommendation is made, though the panel still repaints.
            double shellDiam = m.getMeasurement(StaticMeasurementKey.ACETABULAR_SHELL_DIAMETER_MKEY,
                                                measurementLaterality);

            if (getProsthesis().getProduct().getTemplateDB().getFixingMethod() == TemplateConstants.CEMENTED){
                shellDiam -= MIN_CEMENT_MANTLE;     // Socket & approx. 4mm cement mantle fit the
                                                    // measured acetabular diameter.
            }

            // Worked example: a measured 52 mm with fixing method CEMENTED gives 52 - 4 + 3 = 51 mm;
            // any other fixing method gives 55 mm.
            setRecommendedItem(mShellSizeList, shellDiam + getJointGap());

        }

        // Now repaint the lists.

        repaint();

    }

    /**
     * Returns SAGITTAL for every field ID.
     */
    public BodyAxis getMeasureProjection(int fieldID) {
        return BodyAxis.SAGITTAL;
    }

    protected double getJointGap() {
        return JOINT_GAP_MM;
    }

    protected void updateFromProsthesisSpec(ProsthesisSpec s) {

        // A spec that is not a `HipProsthesisSpec` throws ClassCastException here.
        HipProsthesisSpec spec = (HipProsthesisSpec) s;

        setSelection(mShellSizeList, spec, spec.getShellSizeCode());
        // The socket list is driven by the spec's head diameter code.
        setSelection(mSocketSizeList, spec, spec.getHeadDiameterCode());
        setSelection(mStyleList, spec, spec.getShellStyleCode());
        setSelection(mSurfaceList, spec, spec.getShellSurfaceCode());
        setSelection(mShapeList, spec, spec.getShellProfileCode());

        repaint();

    }

    protected void makeDisplay(boolean enableLists) {

        // If already created, don't create again

        if (!mDisplayCreated) {
         // Fields with several options are kept separate from fields with one option, so that
         // single-choice fields are shown only when no field offers a real choice.
         List<JPanel> choicesWithOptions = new ArrayList<JPanel>();
         List<JPanel> choicesWithASingleOption = new ArrayList<JPanel>();
         JPanel size = new JPanel();
         size.setLayout(new BoxLayout(size, BoxLayout.Y_AXIS));
         mShellSizeList = buildList(size, TemplateConstants.SHELL_SIZE_ID, enableLists);
         // A list with zero options falls into neither bucket and is never displayed.
         int optionCount = mShellSizeList.getModel().getSize();
         if (optionCount > 1) {
           choicesWithOptions.add(size);
         }
         else if (optionCount == 1) {
           choicesWithASingleOption.add(size);
         }
         
         JPanel socket = new JPanel();
         socket.setLayout(new BoxLayout(socket, BoxLayout.Y_AXIS));
         mSocketSizeList = buildList(socket, TemplateConstants.SHELL_SOCKET_ID, enableLists);
         optionCount = mSocketSizeList.getModel().getSize();
         if (optionCount > 1) {
           choicesWithOptions.add(socket);
         }
         else if (optionCount == 1) {
           choicesWithASingleOption.add(socket);
         }
         
         JPanel profile = new JPanel();
         profile.setLayout(new BoxLayout(profile, BoxLayout.Y_AXIS));
         mShapeList = buildList(profile, TemplateConstants.SHELL_PROFILE_ID, enableLists);
         optionCount = mShapeList.getModel().getSize();
         if (optionCount > 1) {
           choicesWithOptions.add(profile);
         }
         else if (optionCount == 1) {
           choicesWithASingleOption.add(profile);
         }
         
         JPanel style = new JPanel();
         style.setLayout(new BoxLayout(style, BoxLayout.Y_AXIS));
         mStyleList = buildList(style, TemplateConstants.SHELL_STYLE_ID, enableLists);
         optionCount = mStyleList.getModel().getSize();
         if (optionCount > 1) {
           choicesWithOptions.add(style);
         }
         else if (optionCount == 1) {
           choicesWithASingleOption.add(style);
         }
         
         JPanel surface = new JPanel();
         surface.setLayout(new BoxLayout(surface, BoxLayout.Y_AXIS));
         mSurfaceList = buildList(surface, TemplateConstants.SHELL_SURFACE_ID, enableLists);
         optionCount = mSurfaceList.getModel().getSize();
         if (optionCount > 1) {
           choicesWithOptions.add(surface);
         }
         else if (optionCount == 1) {
           choicesWithASingleOption.add(surface);
         }
         
         JPanel mainPanel = new JPanel();
         mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
         
         // For example, with 5 sizes, 1 socket and 0 of everything else, only the size list is
         // shown. If all five lists have one option each, all five are shown in the order size,
         // socket, profile, style, surface.
         if (!choicesWithOptions.isEmpty()) {
           for (JPanel panel : choicesWithOptions) {
             mainPanel.add(panel);
           }
         }
         else {
           for (JPanel panel : choicesWithASingleOption) {
             mainPanel.add(panel);
           }
         }

         JPanel extra = new JPanel();
         extra.setLayout(new BoxLayout(extra, BoxLayout.Y_AXIS));
         // The extra panel is always added, even when empty; 2 is the shell component ID declared
         // in `HipShellProsthesis`.
         buildExtraLists(2, extra, enableLists);
         mainPanel.add(extra);

         JPanel all = new JPanel();
         all.setLayout(new BoxLayout(all, BoxLayout.Y_AXIS));
         all.add(mainPanel);
         // `mListCarrier` is inherited from `ProsthesisPanel`.
         mListCarrier.add(all);

        }
        // Set outside the guard, so any later call to `makeDisplay` does nothing.
        mDisplayCreated = true;

    }

    /**
     * Empty hook; subclasses add component-specific lists to `masterPanel`.
     */
    protected void buildExtraLists(int componentID, JPanel masterPanel,
                                   boolean enableLists) {

    }

    /**
     * Only the socket field gets its title from the template-constants bundle; all other fields
     * use the superclass title.
     */
    protected String getFieldTitle(int fieldID) {
        switch (fieldID) {
        case TemplateConstants.SHELL_SOCKET_ID:
            return mTemplateConstantsBundle.getString("SHELL_SOCKET_TITLE");
        }
        return super.getFieldTitle(fieldID);
    }
}
