/*
 * Builds the Swing selector panel for a total toe prosthesis, split into distal, joint and
 * proximal component groups, each offering type, surface, size, length and style choices. Both
 * constructors call makeDisplay, which builds the three column panels, stacks them vertically with
 * distal on top, and places them in the inherited mListCarrier. Each column shows only fields that
 * have several options, falling back to single-option fields when none have several.
 * updateFromProsthesisSpec pushes a ToeTotProsthesisSpec into all fifteen selectors, and
 * clearSelection resets them; measurements leave the selections unchanged.
 */
package com.dranora.ortho.joint.toe.total;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.gui.OVBorderFactory;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.RadioSelector;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisRecommendationUtils;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.templatedb.TemplateConstants;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;

public class ToeTotProsthesisPanel extends ProsthesisPanel {

    /**
     * Static bundle shared by all instances; makeDisplay's column builders read the "ToeProximal",
     * "ToeJoint" and "ToeDistal" keys from it for the column border titles.
     */
    private static final OVResourceBundle mTemplateConstantsBundle =
            OVResourceBundle.getTemplateConstantsBundle("com.dranora.templatedb.TemplateConstantsBundle");
    /**
     * Border and margin widths passed to the inherited layoutColumns call in makeDisplay.
     */
    private static final int BORDER_WIDTH = 1;
    private static final int MARGIN_WIDTH = 0;
    /**
     * The selector fields stay null until makeDisplay runs the column builders, which assign every
     * one of them, including those for fields that end up hidden.
     */
    private JList mProximalSizeList;
    private JList mProximalLenList;
    private JList mProximalTypeList;
    private JList mProximalSurfaceList;
    private RadioSelector mProximalStyleBox;
    private JList mJointSizeList;
    private JList mJointLenList;
    private JList mJointTypeList;
    private JList mJointSurfaceList;
    private RadioSelector mJointStyleBox;
    private JList mDistalSizeList;
    private JList mDistalStemLenList;
    private JList mDistalTypeList;
    private JList mDistalSurfaceList;
    private RadioSelector mDistalStyleBox;
    /**
     * Guards makeDisplay so the columns are built and added to mListCarrier at most once per
     * panel.
     */
    private boolean mDisplayCreated;

    /**
     * constructor for ToeTotProsthesisPanel
     * @param prosthesis prosthesis.
     * @param view view.
     * @param enableLists whether the lists are enabled
     */
    public ToeTotProsthesisPanel(Prosthesis prosthesis, TemplatingView view,
            boolean enableLists) {
        // The superclass constructor runs before makeDisplay, so all selector fields are still
        // null while it executes.
        super(prosthesis, view, enableLists);
        makeDisplay(enableLists);
    }

    /**
     * constructor for ToeTotProsthesisPanel
     * @param prosthesis prosthesis
     * @param view view
     * @param enableLists whether the lists are enabled
     * @param prosthesisText prosthesis text
     */
    public ToeTotProsthesisPanel(Prosthesis prosthesis, TemplatingView view,
            boolean enableLists, String prosthesisText) {
        super(prosthesis, view, enableLists, prosthesisText);
        makeDisplay(enableLists);
    }


    /**
     * Clear all field selections.
     */
    @Override
    public void clearSelection() {
        // Each of the fifteen selectors is cleared, using the JList or RadioSelector overload of
        // clearSelection to match the field's type.
        clearSelection(mJointSizeList);
        clearSelection(mJointLenList);
        clearSelection(mJointTypeList);
        clearSelection(mJointStyleBox);
        clearSelection(mJointSurfaceList);
        clearSelection(mProximalSizeList);
        clearSelection(mProximalLenList);
        clearSelection(mProximalTypeList);
        clearSelection(mProximalStyleBox);
        clearSelection(mProximalSurfaceList);
        clearSelection(mDistalSizeList);
        clearSelection(mDistalStemLenList);
        clearSelection(mDistalTypeList);
        clearSelection(mDistalStyleBox);
        clearSelection(mDistalSurfaceList);
    }


    /**
     * Returns the sagittal axis for every field.
     */
    @Override
    public BodyAxis getMeasureProjection(int fieldID) {
        // fieldID is ignored, so every field of this prosthesis is measured in the sagittal
        // projection.
        return BodyAxis.SAGITTAL;
    }

    /**
     * Delegates to the undersize variant in ProsthesisRecommendationUtils, so how probe is
     * compared with the neighbouring values prev, val and nextVal is decided there rather than
     * here.
     */
    @Override
    protected boolean measurementMatches(
            double probe, double prev, double val, double nextVal) {
        return ProsthesisRecommendationUtils.measurementMatchesUndersize(
                probe, prev, val, nextVal);
    }

    /**
     * Intentionally empty: measurements do not change any selection in this panel.
     */
    @Override
    protected void updateFromMeasurements(Measurements m) {
    }

    @Override
    protected void updateFromProsthesisSpec(ProsthesisSpec s) {
        // The cast throws ClassCastException if a spec of another prosthesis type is passed in.
        ToeTotProsthesisSpec spec = (ToeTotProsthesisSpec) s;
        // Each list receives the spec's value for the matching TemplateConstants field ID; this
        // includes lists hidden because they had no options.
        setSelection(mProximalSizeList, spec, spec.getField(TemplateConstants.TOE_PROXIMAL_SIZE_ID));
        setSelection(mProximalLenList, spec, spec.getField(TemplateConstants.TOE_PROXIMAL_LENGTH_ID));
        setSelection(mProximalTypeList, spec, spec.getField(TemplateConstants.TOE_PROXIMAL_TYPE_ID));
        // The style radio sets use the setSelection overload that also takes the field ID, unlike
        // the JList calls.
        setSelection(mProximalStyleBox, TemplateConstants.TOE_PROXIMAL_STYLE_ID, spec,
                spec.getField(TemplateConstants.TOE_PROXIMAL_STYLE_ID));
        setSelection(mProximalSurfaceList, spec, spec.getField(TemplateConstants.TOE_PROXIMAL_SURFACE_ID));
        setSelection(mJointSizeList, spec, spec.getField(TemplateConstants.TOE_JOINT_SIZE_ID));
        setSelection(mJointLenList, spec, spec.getField(TemplateConstants.TOE_JOINT_LENGTH_ID));
        setSelection(mJointTypeList, spec, spec.getField(TemplateConstants.TOE_JOINT_TYPE_ID));
        setSelection(mJointStyleBox, TemplateConstants.TOE_JOINT_STYLE_ID, spec,
                spec.getField(TemplateConstants.TOE_JOINT_STYLE_ID));
        setSelection(mJointSurfaceList, spec, spec.getField(TemplateConstants.TOE_JOINT_SURFACE_ID));
        setSelection(mDistalSizeList, spec, spec.getField(TemplateConstants.TOE_DISTAL_SIZE_ID));
        setSelection(mDistalStemLenList, spec, spec.getField(TemplateConstants.TOE_DISTAL_LENGTH_ID));
        setSelection(mDistalTypeList, spec, spec.getField(TemplateConstants.TOE_DISTAL_TYPE_ID));
        setSelection(mDistalStyleBox, TemplateConstants.TOE_DISTAL_STYLE_ID, spec,
                spec.getField(TemplateConstants.TOE_DISTAL_STYLE_ID));
        setSelection(mDistalSurfaceList, spec, spec.getField(TemplateConstants.TOE_DISTAL_SURFACE_ID));
        // Repaints once, after all fifteen selections have been applied.
        repaint();
    }

    /**
     * method to lay out all the columns that the fields are part of.
     * @param enableLists whether the lists are enabled
     */
    protected void makeDisplay(boolean enableLists) {
        // Repeat calls skip construction; this prevents a second set of columns from being added
        // and the selector fields from being replaced.
        if (!mDisplayCreated) {
            JPanel carrier = new JPanel();
            carrier.setLayout(new BoxLayout(carrier, BoxLayout.Y_AXIS));
            // Columns are built in the order proximal, joint, distal, which is also the order in
            // which the selector fields are assigned.
            JComponent proximalColumn = makeProximalColumn(enableLists);
            JComponent jointColumn = makeJointColumn(enableLists);
            JComponent distalColumn = makeDistalColumn(enableLists);

            // Columns are added distal first, so the vertical stack reads distal, joint, proximal
            // from top to bottom; a null column, meaning it has no fields to show, is left out.
            if (distalColumn != null) {
                carrier.add(distalColumn);
            }
            if (jointColumn != null) {
                carrier.add(jointColumn);
            }
            if (proximalColumn != null) {
                carrier.add(proximalColumn);
            }

            // Inherited layout helper applied to the stacked columns, using a border width of 1
            // and a margin of 0.
            layoutColumns(carrier, BORDER_WIDTH, MARGIN_WIDTH);
            // The laid-out carrier is wrapped in a second vertical panel, and only that wrapper is
            // added to mListCarrier.
            JPanel finalCarrier = new JPanel();
            finalCarrier.setLayout(new BoxLayout(finalCarrier, BoxLayout.Y_AXIS));
            finalCarrier.add(carrier);
            mListCarrier.add(finalCarrier);
        }

        // Set outside the if, so it is true after the first call whatever the branch.
        mDisplayCreated = true;
    }

    /**
     * Make the column for all proximal fields
     * @param enableLists whether the lists are enabled
     * @return JPanel that contains all the proximal fields, or null if there are none.
     */
    protected JPanel makeProximalColumn(boolean enableLists) {
        // Each field panel goes into one of these two lists by its option count; a field with zero
        // options goes into neither and is never shown.
        final List<JPanel> choicesWithOptions = new ArrayList<>();
        final List<JPanel> choicesWithASingleOption = new ArrayList<>();
        

        // Type is the first box in the list.
        JPanel radiusStemType = new JPanel();
        radiusStemType.setLayout(new BorderLayout());
        // Fields are checked in the order type, surface, size, length, style, and that order
        // becomes their left-to-right order in the horizontal carrier.
        mProximalTypeList = this.buildList(radiusStemType, TemplateConstants.TOE_PROXIMAL_TYPE_ID,
                enableLists);
        // Example: type 3 options, surface 1, size 4, length 0, style 2 gives choicesWithOptions =
        // type, size, style; surface is hidden because multi-option fields exist, and length is
        // hidden because it has no options.
        int optionCount = mProximalTypeList.getModel().getSize();
        if (optionCount > 1) {
            choicesWithOptions.add(radiusStemType);
        } else if (optionCount == 1) {
            choicesWithASingleOption.add(radiusStemType);
        }

        // Surface material is the second box in the list.
        JPanel radiusStemSurface = new JPanel();
        radiusStemSurface.setLayout(new BorderLayout());
        // The surface list is built from a literal field ID rather than a TemplateConstants name.
        mProximalSurfaceList = this.buildList(radiusStemSurface,
                3004, enableLists);
        optionCount = mProximalSurfaceList.getModel().getSize();
        if (optionCount > 1) {
            choicesWithOptions.add(radiusStemSurface);
        } else if (optionCount == 1) {
            choicesWithASingleOption.add(radiusStemSurface);
        }

        JPanel radiusStemSize = new JPanel();
        radiusStemSize.setLayout(new BoxLayout(radiusStemSize, BoxLayout.Y_AXIS));
        mProximalSizeList = this.buildList(radiusStemSize, TemplateConstants.TOE_PROXIMAL_SIZE_ID,
                enableLists);
        optionCount = mProximalSizeList.getModel().getSize();
        if (optionCount > 1) {
            choicesWithOptions.add(radiusStemSize);
        } else if (optionCount == 1) {
            choicesWithASingleOption.add(radiusStemSize);
        }

        JPanel radiusStemLen = new JPanel();
        radiusStemLen.setLayout(new BoxLayout(radiusStemLen, BoxLayout.Y_AXIS));
        mProximalLenList = this.buildList(radiusStemLen, TemplateConstants.TOE_PROXIMAL_LENGTH_ID,
                enableLists);
        optionCount = mProximalLenList.getModel().getSize();
        if (optionCount > 1) {
            choicesWithOptions.add(radiusStemLen);
        } else if (optionCount == 1) {
            choicesWithASingleOption.add(radiusStemLen);
        }

        JPanel radiusStemStyle = new JPanel();
        radiusStemStyle.setLayout(new BorderLayout());
        mProximalStyleBox = this.buildRadioSet(radiusStemStyle, TemplateConstants.TOE_PROXIMAL_STYLE_ID,
                enableLists, true);
        // The radio set's option count comes from getItemCount, not from a list model.
        optionCount = mProximalStyleBox.getItemCount();
        if (optionCount > 1) {
            choicesWithOptions.add(radiusStemStyle);
        } else if (optionCount == 1) {
            choicesWithASingleOption.add(radiusStemStyle);
        }

        // Fields with several options are shown; single-option fields only if there are none.
        boolean itemsAdded = false;
        JPanel toeProximalCarrier = new JPanel();
        toeProximalCarrier.setLayout(new BoxLayout(toeProximalCarrier, BoxLayout.X_AXIS));
        // Single-option fields are shown only when no field of this column has several options;
        // the two groups are never mixed.
        if (!choicesWithOptions.isEmpty()) {
            for (JPanel panel : choicesWithOptions) {
                toeProximalCarrier.add(panel);
            }
            itemsAdded = true;
        } else {
            // itemsAdded is set inside the loop, so an empty single-option list leaves it false
            // and the method returns null.
            for (JPanel panel : choicesWithASingleOption) {
                toeProximalCarrier.add(panel);
                itemsAdded = true;
            }
        }

        final JPanel toeCarrier;
        // Returning null instead of an empty bordered panel lets makeDisplay drop the whole
        // proximal column.
        if (itemsAdded) {
            toeCarrier = toeProximalCarrier;
            // The titled border goes only on a column that is returned, with text from the
            // "ToeProximal" bundle key.
            toeCarrier.setBorder(
                    OVBorderFactory.createTitledBorder(
                            mTemplateConstantsBundle.getString("ToeProximal")));
        } else {
            toeCarrier = null;
        }

        return toeCarrier;
    }

    /**
     * Make the column for all joint fields.
     * @param enableLists whether the lists are enabled
     * @return JPanel that contains all the joint fields, or null if there are none.
     */
    protected JPanel makeJointColumn(boolean enableLists) {
        // Same partitioning as makeProximalColumn, applied to the joint type, surface, size,
        // length and style fields.
        final List<JPanel> choicesWithOptions = new ArrayList<>();
        final List<JPanel> choicesWithASingleOption = new ArrayList<>();

        // Type is the first box in the list
        JPanel radiusBodyType = new JPanel();
        radiusBodyType.setLayout(new BorderLayout());
        mJointTypeList = this.buildList(radiusBodyType, TemplateConstants.TOE_JOINT_TYPE_ID,
                enableLists);
        int optionCount = mJointTypeList.getModel().getSize();
        if (optionCount > 1) {
            choicesWithOptions.add(radiusBodyType);
        } else if (optionCount == 1) {
            choicesWithASingleOption.add(radiusBodyType);
        }

        // Surface is the second box in the list
        JPanel radiusBodySurface = new JPanel();
        radiusBodySurface.setLayout(new BorderLayout());
        // Like the proximal surface, this list is built from a literal field ID.
        mJointSurfaceList = this.buildList(radiusBodySurface,
                3014, enableLists);
        optionCount = mJointSurfaceList.getModel().getSize();
        if (optionCount > 1) {
            choicesWithOptions.add(radiusBodySurface);
        } else if (optionCount == 1) {
            choicesWithASingleOption.add(radiusBodySurface);
        }

        JPanel radiusBodySize = new JPanel();
        radiusBodySize.setLayout(new BoxLayout(radiusBodySize, BoxLayout.Y_AXIS));
        mJointSizeList = this.buildList(radiusBodySize, TemplateConstants.TOE_JOINT_SIZE_ID, enableLists);
        optionCount = mJointSizeList.getModel().getSize();
        if (optionCount > 1) {
            choicesWithOptions.add(radiusBodySize);
        } else if (optionCount == 1) {
            choicesWithASingleOption.add(radiusBodySize);
        }

        JPanel radiusBodyLen = new JPanel();
        radiusBodyLen.setLayout(new BoxLayout(radiusBodyLen, BoxLayout.Y_AXIS));
        // A length field with no options is dropped; one with exactly one option is kept only for
        // the fallback.
        mJointLenList = this.buildList(radiusBodyLen, TemplateConstants.TOE_JOINT_LENGTH_ID, enableLists);
        optionCount = mJointLenList.getModel().getSize();
        if (optionCount > 1) {
            choicesWithOptions.add(radiusBodyLen);
        } else if (optionCount == 1) {
            choicesWithASingleOption.add(radiusBodyLen);
        }

        JPanel radiusBodyStyle = new JPanel();
        radiusBodyStyle.setLayout(new BorderLayout());
        mJointStyleBox = this.buildRadioSet(radiusBodyStyle, TemplateConstants.TOE_JOINT_STYLE_ID,
                enableLists, true);
        // Style options are counted with getItemCount because the style is a RadioSelector rather
        // than a JList.
        optionCount = mJointStyleBox.getItemCount();
        if (optionCount > 1) {
            choicesWithOptions.add(radiusBodyStyle);
        } else if (optionCount == 1) {
            choicesWithASingleOption.add(radiusBodyStyle);
        }

        boolean itemsAdded = false;
        JPanel toeJointCarrier = new JPanel();
        toeJointCarrier.setLayout(new BoxLayout(toeJointCarrier, BoxLayout.X_AXIS));
        // Multi-option joint fields win; single-option ones appear only if none of the five fields
        // has more than one option.
        if (!choicesWithOptions.isEmpty()) {
            for (JPanel panel : choicesWithOptions) {
                toeJointCarrier.add(panel);
            }
            itemsAdded = true;
        } else {
            // If both lists are empty the loop does nothing, itemsAdded stays false and null is
            // returned.
            for (JPanel panel : choicesWithASingleOption) {
                toeJointCarrier.add(panel);
                itemsAdded = true;
            }
        }

        final JPanel jointCarrier;
        if (itemsAdded) {
            jointCarrier = toeJointCarrier;
            // The border title comes from the "ToeJoint" bundle key.
            jointCarrier.setBorder(
                    OVBorderFactory.createTitledBorder(mTemplateConstantsBundle.getString("ToeJoint")));
        } else {
            jointCarrier = null;
        }

        return jointCarrier;
    }

    /**
     * Make the column for all distal fields.
     * @param enableLists whether the lists are enabled
     * @return JPanel that contains all the distal fields, or null if there are none.
     */
    protected JPanel makeDistalColumn(boolean enableLists) {
        // Same partitioning again, for the distal type, surface, size, length and style fields.
        final List<JPanel> choicesWithOptions = new ArrayList<>();
        final List<JPanel> choicesWithASingleOption = new ArrayList<>();

        // Type is the first box in the list.
        JPanel carpalType = new JPanel();
        carpalType.setLayout(new BorderLayout());
        mDistalTypeList = this.buildList(carpalType, TemplateConstants.TOE_DISTAL_TYPE_ID,
                enableLists);
        int optionCount = mDistalTypeList.getModel().getSize();
        if (optionCount > 1) {
            choicesWithOptions.add(carpalType);
        } else if (optionCount == 1) {
            choicesWithASingleOption.add(carpalType);
        }

        // Surface material is the second box in the list.
        JPanel carpalSurface = new JPanel();
        carpalSurface.setLayout(new BorderLayout());
        // The distal surface list also uses a literal field ID.
        mDistalSurfaceList = this.buildList(carpalSurface,
                3024, enableLists);
        optionCount = mDistalSurfaceList.getModel().getSize();
        if (optionCount > 1) {
            choicesWithOptions.add(carpalSurface);
        } else if (optionCount == 1) {
            choicesWithASingleOption.add(carpalSurface);
        }

        JPanel carpalSize = new JPanel();
        carpalSize.setLayout(new BoxLayout(carpalSize, BoxLayout.Y_AXIS));
        mDistalSizeList = this.buildList(carpalSize, TemplateConstants.TOE_DISTAL_SIZE_ID, enableLists);
        optionCount = mDistalSizeList.getModel().getSize();
        if (optionCount > 1) {
            choicesWithOptions.add(carpalSize);
        } else if (optionCount == 1) {
            choicesWithASingleOption.add(carpalSize);
        }

        JPanel carpalLen = new JPanel();
        carpalLen.setLayout(new BoxLayout(carpalLen, BoxLayout.Y_AXIS));
        // The distal length list is stored in mDistalStemLenList, the field that
        // updateFromProsthesisSpec fills from TOE_DISTAL_LENGTH_ID.
        mDistalStemLenList = this.buildList(carpalLen, TemplateConstants.TOE_DISTAL_LENGTH_ID, enableLists);
        optionCount = mDistalStemLenList.getModel().getSize();
        if (optionCount > 1) {
            choicesWithOptions.add(carpalLen);
        } else if (optionCount == 1) {
            choicesWithASingleOption.add(carpalLen);
        }

        JPanel talarStyle = new JPanel();
        talarStyle.setLayout(new BorderLayout());
        mDistalStyleBox = this.buildRadioSet(talarStyle, TemplateConstants.TOE_DISTAL_STYLE_ID,
                enableLists, true);
        // Example: if the style set has one item while size has two, only size is shown and the
        // style panel is hidden.
        optionCount = mDistalStyleBox.getItemCount();
        if (optionCount > 1) {
            choicesWithOptions.add(talarStyle);
        } else if (optionCount == 1) {
            choicesWithASingleOption.add(talarStyle);
        }

        // Fields with several options are shown; single-option fields only if there are none.
        boolean itemsAdded = false;
        JPanel toeDistalCarrier = new JPanel();
        toeDistalCarrier.setLayout(new BoxLayout(toeDistalCarrier, BoxLayout.X_AXIS));
        // As in the other columns, any multi-option field suppresses every single-option field of
        // this column.
        if (!choicesWithOptions.isEmpty()) {
            for (JPanel panel : choicesWithOptions) {
                toeDistalCarrier.add(panel);
            }
            itemsAdded = true;
        } else {
            for (JPanel panel : choicesWithASingleOption) {
                toeDistalCarrier.add(panel);
                itemsAdded = true;
            }
        }

        final JPanel distalCarrier;
        // A null result makes makeDisplay leave the distal column out, so the joint column, if
        // present, moves to the top.
        if (itemsAdded) {
            distalCarrier = toeDistalCarrier;
            // The border title comes from the "ToeDistal" bundle key.
            distalCarrier.setBorder(
                    OVBorderFactory.createTitledBorder(
                            mTemplateConstantsBundle.getString("ToeDistal")));
        } else {
            distalCarrier = null;
        }

        return distalCarrier;
    }
}
