/*
 * Swing panel that lets the user pick plate width, length, type, style and surface from one list
 * each, and shows a plate spec by selecting its values in those lists. The constructor builds the
 * display once. Lists with more than one choice take priority in the layout over lists with a
 * single choice. Subclasses can add lists through buildExtraLists, and measurement matching allows
 * oversize values.
 */
package com.dranora.ortho.trauma.plates;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisRecommendationUtils;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.trauma.TraumaProsthesisPanel;
import com.dranora.templatedb.TemplateConstants;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;

public class PlateProsthesisPanel extends TraumaProsthesisPanel {


    /**
     * One list per plate field, created in makeDisplay; clearSelection and
     * updateFromProsthesisSpec touch all five.
     */
    protected JList mPlateWidthList;
    protected JList mPlateLengthList;
    protected JList mPlateTypeList;
    protected JList mPlateStyleList;
    protected JList mPlateSurfaceList;
    /**
     * Guards makeDisplay so that a second call adds no second copy of the panes.
     */
    private boolean mDisplayCreated;

    public PlateProsthesisPanel(Prosthesis prosthesis, TemplatingView view, boolean doFieldsRep, String shortHeader) {
        super(prosthesis, view, doFieldsRep, shortHeader);
        // Runs from the constructor, so a subclass's buildExtraLists override runs before that
        // subclass's field initializers.
        makeDisplay(doFieldsRep);
    }


    /**
     * Clears the five plate lists; lists added by buildExtraLists are not touched here.
     */
    public void clearSelection() {
        clearSelection(mPlateWidthList);
        clearSelection(mPlateLengthList);
        clearSelection(mPlateTypeList);
        clearSelection(mPlateStyleList);
        clearSelection(mPlateSurfaceList);
    }

    /**
     * Measurements change nothing here except a repaint.
     */
    protected void updateFromMeasurements(Measurements measurements) {
        repaint();
    }

    protected void updateFromProsthesisSpec(ProsthesisSpec spec) {
        // The spec must be a PlateProsthesisSpec; each list is set to the value the spec holds for
        // its field.
        PlateProsthesisSpec s = (PlateProsthesisSpec) spec;
        setSelection(mPlateWidthList, s, s.getField(TemplateConstants.PLATE_WIDTH_ID));
        setSelection(mPlateLengthList, s, s.getField(TemplateConstants.PLATE_LENGTH_ID));
        setSelection(mPlateTypeList, s, s.getField(TemplateConstants.PLATE_TYPE_ID));
        setSelection(mPlateStyleList, s, s.getField(TemplateConstants.PLATE_STYLE_ID));
        setSelection(mPlateSurfaceList, s, s.getField(TemplateConstants.PLATE_SURFACE_ID));
        repaint();
    }

    @Override
    public BodyAxis getMeasureProjection(int fieldID) {
        // Every field is measured in the sagittal projection, whatever the field ID.
        return (BodyAxis.SAGITTAL);
    }

    protected void makeDisplay(boolean isSampleList) {
        JPanel plateWidthPane, plateLengthPane, plateTypePane, plateStylePane, plateSurfacePane,
                screwAllPane, topLevelPane, extrasPane;
        List<JPanel> choicesWithOptions, choicesWithASingleOption;

        // Run once only - don't duplicate.
        if (!mDisplayCreated) {

            choicesWithOptions = new ArrayList<JPanel>();
            choicesWithASingleOption = new ArrayList<JPanel>();

            plateWidthPane = new JPanel();
            plateWidthPane.setLayout(new BoxLayout(plateWidthPane, BoxLayout.Y_AXIS));
            mPlateWidthList = buildList(plateWidthPane, TemplateConstants.PLATE_WIDTH_ID, isSampleList);
            // A list with several entries goes to the options group and a list with one entry to
            // the single-option group. An empty list goes to neither, so its pane is never shown.
            int size = mPlateWidthList.getModel().getSize();
            if (size > 1)
                choicesWithOptions.add(plateWidthPane);
            else if (size == 1)
                choicesWithASingleOption.add(plateWidthPane);

            plateLengthPane = new JPanel();
            plateLengthPane.setLayout(new BoxLayout(plateLengthPane, BoxLayout.Y_AXIS));
            mPlateLengthList = buildList(plateLengthPane, TemplateConstants.PLATE_LENGTH_ID, isSampleList);
            size = mPlateLengthList.getModel().getSize();
            if (size > 1)
                choicesWithOptions.add(plateLengthPane);
            else if (size == 1)
                choicesWithASingleOption.add(plateLengthPane);

            plateTypePane = new JPanel();
            plateTypePane.setLayout(new BoxLayout(plateTypePane, BoxLayout.Y_AXIS));
            mPlateTypeList = buildList(plateTypePane, TemplateConstants.PLATE_TYPE_ID, isSampleList);
            size = mPlateTypeList.getModel().getSize();
            if (size > 1)
                choicesWithOptions.add(plateTypePane);
            else if (size == 1)
                choicesWithASingleOption.add(plateTypePane);

            plateStylePane = new JPanel();
            plateStylePane.setLayout(new BoxLayout(plateStylePane, BoxLayout.Y_AXIS));
            mPlateStyleList = buildList(plateStylePane, TemplateConstants.PLATE_STYLE_ID, isSampleList);
            size = mPlateStyleList.getModel().getSize();
            if (size > 1)
                choicesWithOptions.add(plateStylePane);
            else if (size == 1)
                choicesWithASingleOption.add(plateStylePane);

            plateSurfacePane = new JPanel();
            plateSurfacePane.setLayout(new BoxLayout(plateSurfacePane, BoxLayout.Y_AXIS));
            mPlateSurfaceList = buildList(plateSurfacePane, TemplateConstants.PLATE_SURFACE_ID, isSampleList);
            size = mPlateSurfaceList.getModel().getSize();
            if (size > 1)
                choicesWithOptions.add(plateSurfacePane);
            else if (size == 1)
                choicesWithASingleOption.add(plateSurfacePane);

            topLevelPane = new JPanel();
            topLevelPane.setLayout(new BoxLayout(topLevelPane, BoxLayout.X_AXIS));

            // Example: width with 3 entries and length with 1 shows only the width pane; the
            // single-entry panes are shown only when no list has more than one entry.
            if (!choicesWithOptions.isEmpty()) {
                for (JPanel jPanel : choicesWithOptions) {
                    topLevelPane.add(jPanel);
                }
            } else {
                for (JPanel jPanel : choicesWithASingleOption) {
                    topLevelPane.add(jPanel);
                }
            }


            extrasPane = new JPanel();
            extrasPane.setLayout(new BoxLayout(extrasPane, BoxLayout.Y_AXIS));
            // Extra lists are built for component 1002 and sit to the right of the plate lists;
            // here the hook adds nothing.
            buildExtraLists(1002, extrasPane, isSampleList);
            topLevelPane.add(extrasPane);

            screwAllPane = new JPanel();
            screwAllPane.setLayout(new BoxLayout(screwAllPane, BoxLayout.Y_AXIS));
            screwAllPane.add(topLevelPane);

            // The panel itself gets a vertical layout, but the panes go into mListCarrier.
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            mListCarrier.add(screwAllPane);
        }
        mDisplayCreated = true;

    }

    /**
     * Empty hook; subclasses fill screwPane with lists for prosthesisType.
     */
    protected void buildExtraLists(int prosthesisType, JPanel screwPane,
                                   boolean isSampleList) {
    }

    protected boolean measurementMatches(double listValue, double previous,
                                         double measuredVal, double next) {
        // Delegates to the shared oversize rule, which receives the list value, its neighbours and
        // the measured value.
        return (ProsthesisRecommendationUtils.measurementMatchesOversize(listValue, previous,
                measuredVal, next));
    }

}
