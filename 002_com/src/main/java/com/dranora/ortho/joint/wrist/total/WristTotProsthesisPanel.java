/*
 * Builds the Swing selection panel for a total wrist replacement, with one titled column each for
 * the radial, carpal and ulnar components. Each constructor calls makeDisplay, which builds all
 * three columns through the inherited buildRadioSet and buildList helpers, keeps every control in
 * a field, and shows only the controls that offer a choice. updateFromProsthesisSpec copies a
 * spec's field values into those controls and clearSelection empties them, so both depend on
 * makeDisplay having filled the fields first. getMeasureProjection and measurementMatches supply
 * the per-component axis and the matching rule that the inherited panel uses.
 */
package com.dranora.ortho.joint.wrist.total;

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

/**
 * Panel of selection controls for the total wrist joint replacement.
 */
public class WristTotProsthesisPanel extends ProsthesisPanel {

    /**
     * Shared by all instances; its strings give the titled borders of the three columns, looked up
     * by the keys WristRadial, WristCarpal and WristUlnar.
     */
    private static final OVResourceBundle mTemplateConstantsBundle =
            OVResourceBundle.getTemplateConstantsBundle(
                    "com.dranora.templatedb.TemplateConstantsBundle");

    /**
     * Handed to the inherited layoutColumns together with MARGIN_WIDTH when the columns are
     * arranged.
     */
    private static final int BORDER_WIDTH = 1;
    private static final int MARGIN_WIDTH = 0;

    /**
     * Radial stem controls, assigned in makeRadialColumn and filled from the spec in
     * updateFromProsthesisSpec.
     */
    private JList mRadialStemSizeList;
    private JList mRadialStemLenList;
    private RadioSelector mRadialStemTypeBox;
    private RadioSelector mRadialStemStyleBox;
    private RadioSelector mRadialStemSurfaceBox;

    /**
     * Radial body controls; their panels sit in the same radial column as the stem controls.
     */
    private JList mRadialBodySizeList;
    private JList mRadialBodyLenList;
    private RadioSelector mRadialBodyTypeBox;
    private RadioSelector mRadialBodyStyleBox;
    private RadioSelector mRadialBodySurfaceBox;

    /**
     * Carpal controls, assigned in makeCarpalColumn; here the size and length lists join the same
     * choice groups as the radio sets.
     */
    private JList mCarpalSizeList;
    private JList mCarpalStemLenList;
    private RadioSelector mCarpalTypeBox;
    private RadioSelector mCarpalStyleBox;
    private RadioSelector mCarpalSurfaceBox;

    /**
     * Ulnar controls, assigned in makeUlnarColumn and built the same way as the carpal ones.
     */
    private JList mUlnarSizeList;
    private JList mUlnarStemLenList;
    private RadioSelector mUlnarTypeBox;
    private RadioSelector mUlnarStyleBox;
    private RadioSelector mUlnarSurfaceBox;

    /**
     * Guards makeDisplay so the columns are added to mListCarrier at most once per panel.
     */
    private boolean mDisplayCreated;

    /**
     * Create a panel for the requested manufacturer and prosthesis type.
     * @param prosthesis
     *            manufacturer and type for which to create panel
     * @param view
     *            associated TemplatingView
     * @param enableLists
     *            passed on to the lists and radio sets that are built
     */
    public WristTotProsthesisPanel(Prosthesis prosthesis, TemplatingView view,
            boolean enableLists) {
        // The base constructor runs first, so makeDisplay can use the prosthesis and view it
        // stores when building the lists.
        super(prosthesis, view, enableLists);
        makeDisplay(enableLists);
    }

    /**
     * Create a panel for the requested manufacturer and prosthesis type.
     * @param prosthesis
     *            manufacturer and type for which to create panel
     * @param view
     *            associated TemplatingView
     * @param enableLists
     *            passed on to the lists and radio sets that are built
     * @param prosthesisText
     *            text handed to the base panel
     */
    public WristTotProsthesisPanel(Prosthesis prosthesis, TemplatingView view,
            boolean enableLists, String prosthesisText) {
        // Same build as the other constructor; only the extra text goes to the base panel.
        super(prosthesis, view, enableLists, prosthesisText);
        makeDisplay(enableLists);
    }

    /**
     * Clears all twenty controls of the four groups through the inherited clearSelection overloads
     * for lists and radio sets.
     */
    @Override
    public void clearSelection() {
        // These fields are assigned in makeDisplay, so this relies on the display having been
        // built.
        clearSelection(mRadialBodySizeList);
        clearSelection(mRadialBodyLenList);
        clearSelection(mRadialBodyTypeBox);
        clearSelection(mRadialBodyStyleBox);
        clearSelection(mRadialBodySurfaceBox);
        clearSelection(mRadialStemSizeList);
        clearSelection(mRadialStemLenList);
        clearSelection(mRadialStemTypeBox);
        clearSelection(mRadialStemStyleBox);
        clearSelection(mRadialStemSurfaceBox);
        clearSelection(mCarpalSizeList);
        clearSelection(mCarpalStemLenList);
        clearSelection(mCarpalTypeBox);
        clearSelection(mCarpalStyleBox);
        clearSelection(mCarpalSurfaceBox);
        clearSelection(mUlnarSizeList);
        clearSelection(mUlnarStemLenList);
        clearSelection(mUlnarTypeBox);
        clearSelection(mUlnarStyleBox);
        clearSelection(mUlnarSurfaceBox);
    }

    /**
     * Get the intrinsic orientation of the prosthesis itself.
     * @param fieldID
     *            id of the front end field
     */
    @Override
    public BodyAxis getMeasureProjection(int fieldID) {
        // The template database of the prosthesis product maps the front end field to a component
        // type, which decides the axis.
        int componentID = getProsthesis().getProduct().getTemplateDB()
                .getComponentType(fieldID);
        // Two component types get a fixed axis whatever view is shown; every other type follows
        // the current X-ray view.
        switch (componentID) {
        case 601:
            return BodyAxis.TRANSVERSE;
        case 602:
            return BodyAxis.SAGITTAL;
        default:
            // The axis comes from the view's current X-ray view, so the result can change as the
            // user switches views.
            return BodyAxis.getBodyAxis(getView().getCurrentXrayView());
        }
    }

    /**
     * Test if a measured value matches, allowing an undersized choice.
     */
    @Override
    protected boolean measurementMatches(double probe, double prev, double val,
            double nextVal) {
        // Delegates to the shared undersize rule, so the panel accepts a smaller size choice
        // rather than requiring the closest one.
        return ProsthesisRecommendationUtils.measurementMatchesUndersize(probe,
                prev, val, nextVal);
    }

    /**
     * Measurements do not affect this panel.
     * @param m measurements from the current template
     */
    @Override
    protected void updateFromMeasurements(Measurements m) {
    }

    @Override
    protected void updateFromProsthesisSpec(ProsthesisSpec prosthesisSpec) {
        // The cast throws ClassCastException if a spec for another prosthesis type is passed in.
        WristTotProsthesisSpec spec = (WristTotProsthesisSpec) prosthesisSpec;
        // Lists take the spec and the field value; the radio sets below also take a field id,
        // which for radial and surface controls is the same id used when the set was built in the
        // make*Column methods.
        setSelection(mRadialStemSizeList, spec,
                spec.getField(TemplateConstants.WRIST_RADIAL_STEM_SIZE_ID));
        setSelection(mRadialStemLenList, spec,
                spec.getField(TemplateConstants.WRIST_RADIAL_STEM_LENGTH_ID));
        // The three radial stem radio sets come from the same ids as in makeRadialColumn (type,
        // style, surface in that order).
        setSelection(mRadialStemTypeBox,
                2902, spec,
                spec.getField(TemplateConstants.WRIST_RADIAL_STEM_TYPE_ID));
        setSelection(mRadialStemStyleBox,
                2903, spec,
                spec.getField(TemplateConstants.WRIST_RADIAL_STEM_STYLE_ID));
        setSelection(mRadialStemSurfaceBox,
                2904, spec,
                spec.getField(TemplateConstants.WRIST_RADIAL_STEM_SURFACE_ID));

        // Radial body controls follow the same pattern as the stem controls, with their own field
        // ids.
        setSelection(mRadialBodySizeList, spec,
                spec.getField(TemplateConstants.WRIST_RADIAL_BODY_SIZE_ID));
        setSelection(mRadialBodyLenList, spec,
                spec.getField(TemplateConstants.WRIST_RADIAL_BODY_LENGTH_ID));
        setSelection(mRadialBodyTypeBox,
                2912, spec,
                spec.getField(TemplateConstants.WRIST_RADIAL_BODY_TYPE_ID));
        setSelection(mRadialBodyStyleBox,
                2913, spec,
                spec.getField(TemplateConstants.WRIST_RADIAL_BODY_STYLE_ID));
        setSelection(mRadialBodySurfaceBox,
                2914, spec,
                spec.getField(TemplateConstants.WRIST_RADIAL_BODY_SURFACE_ID));

        // Carpal and then ulnar controls are set the same way; their type and style sets get the
        // id from TemplateConstants.
        setSelection(mCarpalSizeList, spec,
                spec.getField(TemplateConstants.WRIST_CARPAL_SIZE_ID));
        setSelection(mCarpalStemLenList, spec,
                spec.getField(TemplateConstants.WRIST_CARPAL_LENGTH_ID));
        setSelection(mCarpalTypeBox, TemplateConstants.WRIST_CARPAL_TYPE_ID,
                spec, spec.getField(TemplateConstants.WRIST_CARPAL_TYPE_ID));
        setSelection(mCarpalStyleBox, TemplateConstants.WRIST_CARPAL_STYLE_ID,
                spec, spec.getField(TemplateConstants.WRIST_CARPAL_STYLE_ID));
        setSelection(mCarpalSurfaceBox,
                2924, spec,
                spec.getField(TemplateConstants.WRIST_CARPAL_SURFACE_ID));

        // Ulnar size and length lists, built in makeUlnarColumn.
        setSelection(mUlnarSizeList, spec,
                spec.getField(TemplateConstants.WRIST_ULNAR_SIZE_ID));
        setSelection(mUlnarStemLenList, spec,
                spec.getField(TemplateConstants.WRIST_ULNAR_LENGTH_ID));
        setSelection(mUlnarTypeBox, TemplateConstants.WRIST_ULNAR_TYPE_ID,
                spec, spec.getField(TemplateConstants.WRIST_ULNAR_TYPE_ID));
        setSelection(mUlnarStyleBox, TemplateConstants.WRIST_ULNAR_STYLE_ID,
                spec, spec.getField(TemplateConstants.WRIST_ULNAR_STYLE_ID));
        setSelection(mUlnarSurfaceBox,
                2934, spec,
                spec.getField(TemplateConstants.WRIST_ULNAR_SURFACE_ID));

        // One repaint after all twenty controls are updated, so the panel redraws once with the
        // whole spec shown.
        repaint();
    }

    protected void makeDisplay(boolean enableLists) {
        // On a second call nothing is rebuilt, which keeps the control fields pointing at the
        // controls already on screen.
        if (!mDisplayCreated) {

            JPanel col = new JPanel();
            col.setLayout(new BoxLayout(col, BoxLayout.Y_AXIS));

            // The columns are built radial first, but they are stacked below in carpal, radial,
            // ulnar order from top to bottom.
            JComponent radial = makeRadialColumn(enableLists);
            JComponent carpal = makeCarpalColumn(enableLists);
            JComponent ulnar = makeUlnarColumn(enableLists);

            // A column returns null when none of its controls has anything to show, and then it is
            // left out of the stack.
            if (carpal != null) {
                col.add(carpal);
            }
            if (radial != null) {
                col.add(radial);
            }
            if (ulnar != null) {
                col.add(ulnar);
            }

            // Inherited layout step applied to the stacked columns before they are wrapped in the
            // section panel.
            layoutColumns(col, BORDER_WIDTH, MARGIN_WIDTH);

            JPanel section = new JPanel();
            section.setLayout(new BoxLayout(section, BoxLayout.Y_AXIS));
            section.add(col);

            // mListCarrier is the inherited container that shows the panel's controls.
            mListCarrier.add(section);
        }
        // Set even if the block did not run, so later calls stay no-ops.
        mDisplayCreated = true;
    }

    /**
     * Builds six radio sets (stem style, type, surface, then body style, type, surface) and four
     * lists (stem size and length, body size and length), and returns null when nothing would be
     * shown.
     */
    protected JPanel makeRadialColumn(boolean enableLists) {

        List<JPanel> listWithMultipleChoices = new ArrayList<JPanel>();
        List<JPanel> listWithOneChoice = new ArrayList<JPanel>();
        int itemCount;

        JPanel stemStylePanel = new JPanel();
        stemStylePanel.setLayout(new BorderLayout());
        mRadialStemStyleBox = buildRadioSet(stemStylePanel,
                2903, enableLists,
                true);

        // A set with more than one item goes to the multiple-choice group, one item to the
        // single-choice group, and an empty set to neither, so it is never shown.
        itemCount = mRadialStemStyleBox.getItemCount();
        if (itemCount > 1) {
            listWithMultipleChoices.add(stemStylePanel);
        } else if (itemCount == 1) {
            listWithOneChoice.add(stemStylePanel);
        }

        JPanel stemTypePanel = new JPanel();
        stemTypePanel.setLayout(new BorderLayout());
        mRadialStemTypeBox = buildRadioSet(stemTypePanel,
                2902, enableLists,
                true);

        itemCount = mRadialStemTypeBox.getItemCount();
        if (itemCount > 1) {
            listWithMultipleChoices.add(stemTypePanel);
        } else if (itemCount == 1) {
            listWithOneChoice.add(stemTypePanel);
        }

        JPanel stemSurfacePanel = new JPanel();
        stemSurfacePanel.setLayout(new BorderLayout());
        mRadialStemSurfaceBox = buildRadioSet(stemSurfacePanel,
                2904,
                enableLists, true);

        itemCount = mRadialStemSurfaceBox.getItemCount();
        if (itemCount > 1) {
            listWithMultipleChoices.add(stemSurfacePanel);
        } else if (itemCount == 1) {
            listWithOneChoice.add(stemSurfacePanel);
        }

        JPanel bodyStylePanel = new JPanel();
        bodyStylePanel.setLayout(new BorderLayout());
        mRadialBodyStyleBox = buildRadioSet(bodyStylePanel,
                2913, enableLists,
                true);

        itemCount = mRadialBodyStyleBox.getItemCount();
        if (itemCount > 1) {
            listWithMultipleChoices.add(bodyStylePanel);
        } else if (itemCount == 1) {
            listWithOneChoice.add(bodyStylePanel);
        }

        JPanel bodyTypePanel = new JPanel();
        bodyTypePanel.setLayout(new BorderLayout());
        mRadialBodyTypeBox = buildRadioSet(bodyTypePanel,
                2912, enableLists,
                true);

        itemCount = mRadialBodyTypeBox.getItemCount();
        if (itemCount > 1) {
            listWithMultipleChoices.add(bodyTypePanel);
        } else if (itemCount == 1) {
            listWithOneChoice.add(bodyTypePanel);
        }

        JPanel bodySurfacePanel = new JPanel();
        bodySurfacePanel.setLayout(new BorderLayout());
        mRadialBodySurfaceBox = buildRadioSet(bodySurfacePanel,
                2914,
                enableLists, true);

        itemCount = mRadialBodySurfaceBox.getItemCount();
        if (itemCount > 1) {
            listWithMultipleChoices.add(bodySurfacePanel);
        } else if (itemCount == 1) {
            listWithOneChoice.add(bodySurfacePanel);
        }

        // Controls with several choices are shown; if there are none, the
        // single-choice controls are shown instead.
        boolean anyVisibles = false;
        JPanel controlsPanel = new JPanel();
        controlsPanel.setLayout(
                new BoxLayout(controlsPanel, BoxLayout.X_AXIS));
        // Example: style with three items and type and surface with one each shows only style; if
        // all six sets have one item, all six are shown.
        if (!listWithMultipleChoices.isEmpty()) {
            for (JPanel panel : listWithMultipleChoices) {
                controlsPanel.add(panel);
            }
            anyVisibles = true;
        } else {
            // anyVisibles is set inside the loop, so it stays false when the single-choice group
            // is empty too.
            for (JPanel panel : listWithOneChoice) {
                controlsPanel.add(panel);
                anyVisibles = true;
            }
        }

        JPanel listsPanel = new JPanel();
        listsPanel.setLayout(new BoxLayout(listsPanel, BoxLayout.X_AXIS));

        // Unlike the radio sets, each radial list is shown only with more than one entry; a list
        // with one entry is built but never added.
        JPanel stemSizePanel = new JPanel();
        stemSizePanel.setLayout(new BoxLayout(stemSizePanel, BoxLayout.Y_AXIS));
        mRadialStemSizeList = buildList(stemSizePanel,
                2900, enableLists);
        // A list shown here makes the column visible even when no radio set has items.
        if (mRadialStemSizeList.getModel().getSize() > 1) {
            listsPanel.add(stemSizePanel);
            anyVisibles = true;
        }

        JPanel stemLenPanel = new JPanel();
        stemLenPanel.setLayout(new BoxLayout(stemLenPanel, BoxLayout.Y_AXIS));
        mRadialStemLenList = buildList(stemLenPanel,
                2901, enableLists);
        if (mRadialStemLenList.getModel().getSize() > 1) {
            listsPanel.add(stemLenPanel);
            anyVisibles = true;
        }

        JPanel bodySizePanel = new JPanel();
        bodySizePanel.setLayout(new BoxLayout(bodySizePanel, BoxLayout.Y_AXIS));
        mRadialBodySizeList = buildList(bodySizePanel,
                2910, enableLists);
        if (mRadialBodySizeList.getModel().getSize() > 1) {
            listsPanel.add(bodySizePanel);
            anyVisibles = true;
        }

        JPanel bodyLenPanel = new JPanel();
        bodyLenPanel.setLayout(new BoxLayout(bodyLenPanel, BoxLayout.Y_AXIS));
        mRadialBodyLenList = buildList(bodyLenPanel,
                2911, enableLists);
        if (mRadialBodyLenList.getModel().getSize() > 1) {
            listsPanel.add(bodyLenPanel);
            anyVisibles = true;
        }

        // Null tells makeDisplay to leave the radial column out.
        JPanel retMe = null;
        if (anyVisibles) {
            retMe = new JPanel();
            retMe.setBorder(OVBorderFactory.createTitledBorder(
                mTemplateConstantsBundle.getString("WristRadial")));
            retMe.setLayout(new BorderLayout());
            retMe.add(listsPanel, BorderLayout.CENTER);
            // The radio sets go above the lists, which fill the centre of the column.
            retMe.add(controlsPanel, BorderLayout.NORTH);
        }
        return retMe;
    }

    /**
     * Builds three radio sets (style, type, surface) and the size and length lists, sorting all
     * five into the same multiple-choice and single-choice groups, and returns null when none has
     * an item.
     */
    protected JPanel makeCarpalColumn(boolean enableLists) {

        List<JPanel> listWithMultipleChoices = new ArrayList<JPanel>();
        List<JPanel> listWithOneChoice = new ArrayList<JPanel>();
        int itemCount;

        JPanel stylePanel = new JPanel();
        stylePanel.setLayout(new BorderLayout());
        mCarpalStyleBox = buildRadioSet(stylePanel,
                2923, enableLists,
                true);

        itemCount = mCarpalStyleBox.getItemCount();
        if (itemCount > 1) {
            listWithMultipleChoices.add(stylePanel);
        } else if (itemCount == 1) {
            listWithOneChoice.add(stylePanel);
        }

        JPanel typePanel = new JPanel();
        typePanel.setLayout(new BorderLayout());
        mCarpalTypeBox = buildRadioSet(typePanel,
                2922, enableLists,
                true);

        itemCount = mCarpalTypeBox.getItemCount();
        if (itemCount > 1) {
            listWithMultipleChoices.add(typePanel);
        } else if (itemCount == 1) {
            listWithOneChoice.add(typePanel);
        }

        JPanel surfacePanel = new JPanel();
        surfacePanel.setLayout(new BorderLayout());
        mCarpalSurfaceBox = buildRadioSet(surfacePanel,
                2924, enableLists,
                true);

        itemCount = mCarpalSurfaceBox.getItemCount();
        if (itemCount > 1) {
            listWithMultipleChoices.add(surfacePanel);
        } else if (itemCount == 1) {
            listWithOneChoice.add(surfacePanel);
        }

        JPanel listsPanel = new JPanel();
        listsPanel.setLayout(new BoxLayout(listsPanel, BoxLayout.X_AXIS));

        // The size and length lists are placed among the controls.
        JPanel sizePanel = new JPanel();
        sizePanel.setLayout(new BoxLayout(sizePanel, BoxLayout.Y_AXIS));
        mCarpalSizeList = buildList(sizePanel,
                2920, enableLists);
        // Example: a size list with four entries and every radio set with one item shows only the
        // size list, hiding the single-choice sets.
        itemCount = mCarpalSizeList.getModel().getSize();
        if (itemCount > 1) {
            listWithMultipleChoices.add(sizePanel);
        } else if (itemCount == 1) {
            listWithOneChoice.add(sizePanel);
        }

        JPanel lenPanel = new JPanel();
        lenPanel.setLayout(new BoxLayout(lenPanel, BoxLayout.Y_AXIS));
        mCarpalStemLenList = buildList(lenPanel,
                2921, enableLists);
        itemCount = mCarpalStemLenList.getModel().getSize();
        if (itemCount > 1) {
            listWithMultipleChoices.add(lenPanel);
        } else if (itemCount == 1) {
            listWithOneChoice.add(lenPanel);
        }

        // Controls with several choices are shown; if there are none, the
        // single-choice controls are shown instead.
        boolean anyVisibles = false;
        JPanel controlsPanel = new JPanel();
        controlsPanel.setLayout(
                new BoxLayout(controlsPanel, BoxLayout.X_AXIS));
        // With at least one multi-choice control, the column shows even if only that one control
        // is in it.
        if (!listWithMultipleChoices.isEmpty()) {
            for (JPanel panel : listWithMultipleChoices) {
                controlsPanel.add(panel);
            }
            anyVisibles = true;
        } else {
            for (JPanel panel : listWithOneChoice) {
                controlsPanel.add(panel);
                anyVisibles = true;
            }
        }

        // The lists panel added below gets no controls here, since the lists were placed in the
        // choice groups above.
        JPanel retMe = null;
        if (anyVisibles) {
            retMe = new JPanel();
            retMe.setBorder(OVBorderFactory.createTitledBorder(
                mTemplateConstantsBundle.getString("WristCarpal")));
            retMe.setLayout(new BorderLayout());
            retMe.add(controlsPanel, BorderLayout.NORTH);
            retMe.add(listsPanel, BorderLayout.CENTER);
        }
        return retMe;
    }

    /**
     * Mirrors makeCarpalColumn for the ulnar component, with its own field ids and the WristUlnar
     * title, and returns null when no control has an item.
     */
    protected JPanel makeUlnarColumn(boolean enableLists) {

        List<JPanel> listWithMultipleChoices = new ArrayList<JPanel>();
        List<JPanel> listWithOneChoice = new ArrayList<JPanel>();
        int itemCount;

        JPanel stylePanel = new JPanel();
        stylePanel.setLayout(new BorderLayout());
        mUlnarStyleBox = buildRadioSet(stylePanel,
                2933, enableLists,
                true);

        itemCount = mUlnarStyleBox.getItemCount();
        if (itemCount > 1) {
            listWithMultipleChoices.add(stylePanel);
        } else if (itemCount == 1) {
            listWithOneChoice.add(stylePanel);
        }

        JPanel typePanel = new JPanel();
        typePanel.setLayout(new BorderLayout());
        mUlnarTypeBox = buildRadioSet(typePanel,
                2932, enableLists,
                true);

        itemCount = mUlnarTypeBox.getItemCount();
        if (itemCount > 1) {
            listWithMultipleChoices.add(typePanel);
        } else if (itemCount == 1) {
            listWithOneChoice.add(typePanel);
        }

        JPanel surfacePanel = new JPanel();
        surfacePanel.setLayout(new BorderLayout());
        mUlnarSurfaceBox = buildRadioSet(surfacePanel,
                2934, enableLists,
                true);

        itemCount = mUlnarSurfaceBox.getItemCount();
        if (itemCount > 1) {
            listWithMultipleChoices.add(surfacePanel);
        } else if (itemCount == 1) {
            listWithOneChoice.add(surfacePanel);
        }

        JPanel listsPanel = new JPanel();
        listsPanel.setLayout(new BoxLayout(listsPanel, BoxLayout.X_AXIS));

        // The size and length lists are placed among the controls.
        JPanel sizePanel = new JPanel();
        sizePanel.setLayout(new BoxLayout(sizePanel, BoxLayout.Y_AXIS));
        mUlnarSizeList = buildList(sizePanel,
                2930, enableLists);
        // As in the carpal column, the size and length lists compete with the radio sets for the
        // choice groups.
        itemCount = mUlnarSizeList.getModel().getSize();
        if (itemCount > 1) {
            listWithMultipleChoices.add(sizePanel);
        } else if (itemCount == 1) {
            listWithOneChoice.add(sizePanel);
        }

        JPanel lenPanel = new JPanel();
        lenPanel.setLayout(new BoxLayout(lenPanel, BoxLayout.Y_AXIS));
        mUlnarStemLenList = buildList(lenPanel,
                2931, enableLists);
        itemCount = mUlnarStemLenList.getModel().getSize();
        if (itemCount > 1) {
            listWithMultipleChoices.add(lenPanel);
        } else if (itemCount == 1) {
            listWithOneChoice.add(lenPanel);
        }

        // Controls with several choices are shown; if there are none, the
        // single-choice controls are shown instead.
        boolean anyVisibles = false;
        JPanel controlsPanel = new JPanel();
        controlsPanel.setLayout(
                new BoxLayout(controlsPanel, BoxLayout.X_AXIS));
        if (!listWithMultipleChoices.isEmpty()) {
            for (JPanel panel : listWithMultipleChoices) {
                controlsPanel.add(panel);
            }
            anyVisibles = true;
        } else {
            for (JPanel panel : listWithOneChoice) {
                controlsPanel.add(panel);
                anyVisibles = true;
            }
        }

        // Null leaves the ulnar column out of the stack built in makeDisplay.
        JPanel retMe = null;
        if (anyVisibles) {
            retMe = new JPanel();
            retMe.setBorder(OVBorderFactory.createTitledBorder(
                mTemplateConstantsBundle.getString("WristUlnar")));
            retMe.setLayout(new BorderLayout());
            retMe.add(controlsPanel, BorderLayout.NORTH);
            retMe.add(listsPanel, BorderLayout.CENTER);
        }
        return retMe;
    }

}
