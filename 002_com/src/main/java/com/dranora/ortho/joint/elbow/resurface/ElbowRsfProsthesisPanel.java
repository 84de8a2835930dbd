/*
 * Builds a Swing panel for picking an elbow resurfacing prosthesis from four groups of controls:
 * proximal head, proximal body, distal head and distal body, each offering style, surface, size,
 * length and type. The constructors call makeDisplay, which asks one row builder per group for a
 * panel; each builder creates its five controls through the inherited buildRadioSet and buildList,
 * stores them in fields and returns a titled panel, or null when nothing is worth showing.
 * updateFromProsthesisSpec later pushes a spec's field values into those twenty controls, and
 * clearSelection empties them all. The remaining overrides choose a measuring projection and how a
 * measured value matches.
 */
package com.dranora.ortho.joint.elbow.resurface;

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

public class ElbowRsfProsthesisPanel extends ProsthesisPanel
{
    /**
     * Shared by every instance; supplies the ElbowRsfProximal, ElbowRsfDistal, ElbowRsfHead and
     * ElbowRsfBody titles used for the titled borders built below.
     */
    private static final OVResourceBundle mTemplateConstantsBundle = OVResourceBundle.getTemplateConstantsBundle("com.dranora.templatedb.TemplateConstantsBundle");
    private static final int BORDER_WIDTH = 1;
    /**
     * Passed to layoutColumns in makeDisplay as its margin argument.
     */
    private static final int MARGIN_WIDTH = 0;

    // Boxes and lists
    private JList mProximalHeadSizeList;
    /**
     * Each group of five controls is assigned by its make...Row method even when its panel is left
     * off the screen, so clearSelection and updateFromProsthesisSpec can reach all twenty after
     * makeDisplay has run.
     */
    private JList mProximalHeadLenList;
    private JList mProximalHeadTypeList;
    /**
     * Style and surface choices are RadioSelector controls counted with getItemCount; size, length
     * and type are JList controls counted through their model's getSize.
     */
    private RadioSelector mProximalHeadStyleBox;
    private RadioSelector mProximalHeadSurfaceBox;

    private JList mProximalBodySizeList;
    private JList mProximalBodyLenList;
    private JList mProximalBodyTypeList;
    private RadioSelector mProximalBodyStyleBox;
    private RadioSelector mProximalBodySurfaceBox;

    private JList mDistalHeadSizeList;
    private JList mDistalHeadLenList;
    private JList mDistalHeadTypeList;
    private RadioSelector mDistalHeadStyleBox;
    private RadioSelector mDistalHeadSurfaceBox;

    private JList mDistalBodySizeList;
    private JList mDistalBodyLenList;
    private JList mDistalBodyTypeList;
    private RadioSelector mDistalBodyStyleBox;
    private RadioSelector mDistalBodySurfaceBox;

    /**
     * Set at the end of makeDisplay so that any later call skips rebuilding and does not add a
     * second copy of the rows to mListCarrier.
     */
    private boolean mDisplayCreated;

    /**
     * makeDisplay runs only after the superclass constructor returns, so the inherited helpers and
     * mListCarrier it uses are already set up when the rows are built.
     */
    public ElbowRsfProsthesisPanel(Prosthesis prosthesis, TemplatingView view, boolean enableLists)
    {
        super(prosthesis, view, enableLists);
        makeDisplay(enableLists);
    }

    /**
     * Same as the other constructor, but passes prosthesisText on to the superclass before the
     * rows are built.
     */
    public ElbowRsfProsthesisPanel(
        Prosthesis prosthesis,
        TemplatingView view,
        boolean enableLists,
        String prosthesisText)
    {
        super(prosthesis, view, enableLists, prosthesisText);
        makeDisplay(enableLists);
    }

    /**
     * Empties the selection of every control in all four groups through the inherited overloads
     * for JList and RadioSelector, whether or not that control's panel is displayed.
     */
    @Override
    public void clearSelection()
    {
        clearSelection(mProximalHeadSizeList);
        clearSelection(mProximalHeadLenList);
        clearSelection(mProximalHeadTypeList);
        clearSelection(mProximalHeadStyleBox);
        clearSelection(mProximalHeadSurfaceBox);

        clearSelection(mProximalBodySizeList);
        clearSelection(mProximalBodyLenList);
        clearSelection(mProximalBodyTypeList);
        clearSelection(mProximalBodyStyleBox);
        clearSelection(mProximalBodySurfaceBox);

        clearSelection(mDistalHeadSizeList);
        clearSelection(mDistalHeadLenList);
        clearSelection(mDistalHeadTypeList);
        clearSelection(mDistalHeadStyleBox);
        clearSelection(mDistalHeadSurfaceBox);

        clearSelection(mDistalBodySizeList);
        clearSelection(mDistalBodyLenList);
        clearSelection(mDistalBodyTypeList);
        clearSelection(mDistalBodyStyleBox);
        clearSelection(mDistalBodySurfaceBox);
    }

    /**
     * Chooses the body axis along which the field with this id is measured, based on the component
     * type the product's template database reports for the field.
     */
    @Override
    public BodyAxis getMeasureProjection(int fieldID)
    {
        int componentID = getProsthesis().getProduct().getTemplateDB().getComponentType(fieldID);

        // Component types 310 and 311 always measure on the transverse axis, and 320 and 322 on
        // the sagittal axis; any other type falls through to the axis of the x-ray view currently
        // shown in the templating view.
        switch (componentID)
        {
        case 310:
        case 311:
            return BodyAxis.TRANSVERSE;

        case 320:
        case 322:
            return BodyAxis.SAGITTAL;
        }
        // default
        return BodyAxis.getBodyAxis(getView().getCurrentXrayView());
    }

    /**
     * Delegates to ProsthesisRecommendationUtils.measurementMatchesUndersize, passing the probe
     * value and the previous, current and next catalogue values unchanged.
     */
    @Override
    protected boolean measurementMatches(
        double probe,
        double prev,
        double val,
        double nextVal)
    {
        return ProsthesisRecommendationUtils.measurementMatchesUndersize(probe, prev, val, nextVal);
    }

    @Override
    protected void updateFromMeasurements(Measurements m)
    {}

    /**
     * The cast throws ClassCastException if the spec is not an ElbowRsfProsthesisSpec. Each list
     * gets the spec's value for its field, and each radio selector also gets the field id, through
     * the inherited setSelection overloads.
     */
    @Override
    protected void updateFromProsthesisSpec(ProsthesisSpec s)
    {
        ElbowRsfProsthesisSpec spec = (ElbowRsfProsthesisSpec)s;

        // Proximal
        // Head
        setSelection(mProximalHeadSizeList, spec, spec.getField(TemplateConstants.ELBOW_RSF_PROX_HEAD_SIZE_ID));
        setSelection(mProximalHeadLenList, spec, spec.getField(TemplateConstants.ELBOW_RSF_PROX_HEAD_LENGTH_ID));
        setSelection(mProximalHeadTypeList, spec, spec.getField(TemplateConstants.ELBOW_RSF_PROX_HEAD_TYPE_ID));
        setSelection(mProximalHeadStyleBox, TemplateConstants.ELBOW_RSF_PROX_HEAD_STYLE_ID, spec, spec.getField(TemplateConstants.ELBOW_RSF_PROX_HEAD_STYLE_ID));
        setSelection(mProximalHeadSurfaceBox, TemplateConstants.ELBOW_RSF_PROX_HEAD_SURFACE_ID, spec, spec.getField(TemplateConstants.ELBOW_RSF_PROX_HEAD_SURFACE_ID));

        // Body
        setSelection(mProximalBodySizeList, spec, spec.getField(TemplateConstants.ELBOW_RSF_PROX_BODY_SIZE_ID));
        setSelection(mProximalBodyLenList, spec, spec.getField(TemplateConstants.ELBOW_RSF_PROX_BODY_LENGTH_ID));
        setSelection(mProximalBodyTypeList, spec, spec.getField(TemplateConstants.ELBOW_RSF_PROX_BODY_TYPE_ID));
        setSelection(mProximalBodyStyleBox, TemplateConstants.ELBOW_RSF_PROX_BODY_STYLE_ID, spec, spec.getField(TemplateConstants.ELBOW_RSF_PROX_BODY_STYLE_ID));
        setSelection(mProximalBodySurfaceBox, TemplateConstants.ELBOW_RSF_PROX_BODY_SURFACE_ID, spec, spec.getField(TemplateConstants.ELBOW_RSF_PROX_BODY_SURFACE_ID));

        // Distal
        // Head
        setSelection(mDistalHeadSizeList, spec, spec.getField(TemplateConstants.ELBOW_RSF_DIST_HEAD_SIZE_ID));
        setSelection(mDistalHeadLenList, spec, spec.getField(TemplateConstants.ELBOW_RSF_DIST_HEAD_LENGTH_ID));
        setSelection(mDistalHeadTypeList, spec, spec.getField(TemplateConstants.ELBOW_RSF_DIST_HEAD_TYPE_ID));
        setSelection(mDistalHeadStyleBox, TemplateConstants.ELBOW_RSF_DIST_HEAD_STYLE_ID, spec, spec.getField(TemplateConstants.ELBOW_RSF_DIST_HEAD_STYLE_ID));
        setSelection(mDistalHeadSurfaceBox, TemplateConstants.ELBOW_RSF_DIST_HEAD_SURFACE_ID, spec, spec.getField(TemplateConstants.ELBOW_RSF_DIST_HEAD_SURFACE_ID));

        // Body
        setSelection(mDistalBodySizeList, spec, spec.getField(TemplateConstants.ELBOW_RSF_DIST_BODY_SIZE_ID));
        setSelection(mDistalBodyLenList, spec, spec.getField(TemplateConstants.ELBOW_RSF_DIST_BODY_LENGTH_ID));
        setSelection(mDistalBodyTypeList, spec, spec.getField(TemplateConstants.ELBOW_RSF_DIST_BODY_TYPE_ID));
        setSelection(mDistalBodyStyleBox, TemplateConstants.ELBOW_RSF_DIST_BODY_STYLE_ID, spec, spec.getField(TemplateConstants.ELBOW_RSF_DIST_BODY_STYLE_ID));
        setSelection(mDistalBodySurfaceBox, TemplateConstants.ELBOW_RSF_DIST_BODY_SURFACE_ID, spec, spec.getField(TemplateConstants.ELBOW_RSF_DIST_BODY_SURFACE_ID));

        // Requested once after all twenty controls have been updated, rather than once per
        // control.
        repaint();
    }

    /**
     * Builds the four rows and stacks them vertically inside carrier, which is wrapped in one more
     * vertical panel and added to the inherited mListCarrier. Rows that came back null are left
     * out.
     */
    protected void makeDisplay(boolean enableLists)
    {
        if (!mDisplayCreated)
        {
            JComponent proxHeadOptions = makeProximalHeadRow(enableLists);
            JComponent proxBodyOptions = makeProximalBodyRow(enableLists);
            JComponent distHeadOptions = makeDistalHeadRow(enableLists);
            JComponent distBodyOptions = makeDistalBodyRow(enableLists);
            JPanel proximalCarrier;
            JPanel distalCarrier;
            JPanel carrier = new JPanel();

            carrier.setLayout(new BoxLayout(carrier, BoxLayout.Y_AXIS));

            // Proximal and distal titled sub-panels are made only when both sides have at least
            // one row. For example, with only the proximal head and distal body rows present, both
            // titles appear. With only the proximal rows present, the rows go straight into
            // carrier with no side title.
            if((proxHeadOptions != null || proxBodyOptions != null) && (distHeadOptions != null || distBodyOptions != null))
            {
			    // Add additional title to mark distal and proximal boxes
                proximalCarrier = new JPanel();
                proximalCarrier.setBorder(OVBorderFactory.createTitledBorder(mTemplateConstantsBundle.getString("ElbowRsfProximal")));
                proximalCarrier.setLayout(new BoxLayout(proximalCarrier, BoxLayout.Y_AXIS));
                carrier.add(proximalCarrier);

                distalCarrier = new JPanel();
                distalCarrier.setBorder(OVBorderFactory.createTitledBorder(mTemplateConstantsBundle.getString("ElbowRsfDistal")));
                distalCarrier.setLayout(new BoxLayout(distalCarrier, BoxLayout.Y_AXIS));
                carrier.add(distalCarrier);
            }
            else
            {
                // Both names point at the same panel so the adds below need no special case when
                // no side titles are used.
                distalCarrier = carrier;
                proximalCarrier = carrier;
            }

            // Proximal rows are added before distal ones, and head before body within each side,
            // which fixes their top-to-bottom order in the Y_AXIS box layouts.
            if (proxHeadOptions != null)
            {
                proximalCarrier.add(proxHeadOptions);
            }

            if (proxBodyOptions != null)
            {
                proximalCarrier.add(proxBodyOptions);
            }

            if (distHeadOptions != null)
            {
                distalCarrier.add(distHeadOptions);
            }

            if (distBodyOptions != null)
            {
                distalCarrier.add(distBodyOptions);
            }

            // Inherited layout step, passed carrier, the value 1 and MARGIN_WIDTH. It runs after
            // all rows have been added so it sees the finished contents.
            layoutColumns(carrier, 1, MARGIN_WIDTH);

            JPanel all = new JPanel();
            all.setLayout(new BoxLayout(all, BoxLayout.Y_AXIS));
            all.add(carrier);
            mListCarrier.add(all);
        }

        // Sits outside the if, so the flag is true after the first call whatever it built.
        mDisplayCreated = true;
    }

    /**
     * Creates the proximal head controls and sorts each control's sub-panel by its item count.
     * More than one item puts a radio set in the control strip and a list in the list strip,
     * exactly one item marks it as a fallback, and zero items drops it. Example: style with 3
     * items, surface with 1, size with 1, and length and type empty. Style goes to the control
     * strip, surface and size become fallbacks, and because a multi-option panel exists the
     * fallbacks are not shown, so the row has only the style control.
     */
    protected JPanel makeProximalHeadRow(boolean enableLists)
    {
        List<JPanel> choicesWithBoxOptions = new ArrayList<JPanel>();
        List<JPanel> choicesWithListOptions = new ArrayList<JPanel>();
        List<JPanel> choicesWithASingleOption = new ArrayList<JPanel>();

		// Reused for each of the five controls in turn; it is read right after each build, before
		// the next control overwrites it.
		int optionCount;
		
        // Styles
        JPanel proxStyle = new JPanel();
        proxStyle.setLayout(new BorderLayout());
        // The control is stored in its field before it is counted, so the field is set even when
        // the count later keeps its sub-panel out of the row.
        mProximalHeadStyleBox
            = buildRadioSet(
                proxStyle,
                2653,
                enableLists,
                true);
        // Exactly one item goes to the single-option list rather than being dropped, so a row
        // whose controls all have one choice can still show those choices.
        optionCount = mProximalHeadStyleBox.getItemCount();
        if (optionCount > 1)
        {
            choicesWithBoxOptions.add(proxStyle);
        }
        else if (optionCount == 1)
        {
            choicesWithASingleOption.add(proxStyle);
        }

        // Surfaces
        JPanel proxSurface = new JPanel();
        proxSurface.setLayout(new BorderLayout());
        mProximalHeadSurfaceBox
            = buildRadioSet(
                proxSurface,
                2654,
                enableLists,
                true);
        optionCount = mProximalHeadSurfaceBox.getItemCount();
        if (optionCount > 1)
        {
            choicesWithBoxOptions.add(proxSurface);
        }
        else if (optionCount == 1)
        {
            choicesWithASingleOption.add(proxSurface);
        }
       
        // Sizes
        JPanel proxSize = new JPanel();
        proxSize.setLayout(new BoxLayout(proxSize, BoxLayout.Y_AXIS));
        // Lists are counted through getModel().getSize() because JList has no getItemCount.
        // Otherwise they are sorted by the same more-than-one, exactly-one or zero rule as the
        // radio sets.
        mProximalHeadSizeList
            = buildList(
                proxSize,
                2650,
                enableLists);
        optionCount = mProximalHeadSizeList.getModel().getSize();
        if (optionCount > 1)
        {
            choicesWithListOptions.add(proxSize);
        }
        else if (optionCount == 1)
        {
            choicesWithASingleOption.add(proxSize);
        }

        // Lengths
        JPanel proxLen = new JPanel();
        proxLen.setLayout(new BoxLayout(proxLen, BoxLayout.Y_AXIS));
        mProximalHeadLenList
            = buildList(
                proxLen,
                2651,
                enableLists);
        optionCount = mProximalHeadLenList.getModel().getSize();
        if (optionCount > 1)
        {
            choicesWithListOptions.add(proxLen);
        }
        else if (optionCount == 1)
        {
            choicesWithASingleOption.add(proxLen);
        }

        // Types
        JPanel proxType = new JPanel();
        proxType.setLayout(new BorderLayout());
        mProximalHeadTypeList
            = buildList(
                proxType,
                2652,
                enableLists);
        optionCount = mProximalHeadTypeList.getModel().getSize();
        if (optionCount > 1)
        {
            choicesWithListOptions.add(proxType);
        }
        else if (optionCount == 1)
        {
            choicesWithASingleOption.add(proxType);
        }


        // Add the components to the interface
        boolean itemsAdded = false;
        // Radio-set panels are lined up horizontally in one strip and list panels in another, so
        // the two strips can take different BorderLayout positions in the titled row below.
        JPanel proxControlCarrier = new JPanel();
        proxControlCarrier.setLayout(new BoxLayout(proxControlCarrier, BoxLayout.X_AXIS));
        JPanel proxListCarrier = new JPanel();
        proxListCarrier.setLayout(new BoxLayout(proxListCarrier, BoxLayout.X_AXIS));

        if (!choicesWithBoxOptions.isEmpty())
        {
            for (JPanel panel : choicesWithBoxOptions)
            {
                proxControlCarrier.add(panel);
            }

            itemsAdded = true;
        }

        if (!choicesWithListOptions.isEmpty())
        {
            for (JPanel panel : choicesWithListOptions)
            {
                proxListCarrier.add(panel);
            }

            itemsAdded = true;
        }

        // Single-option panels are shown only when no control in this row has more than one
        // choice. They then all go into the list strip, radio-set panels included. Setting
        // itemsAdded inside the loop leaves it false if that list is also empty.
        if (!itemsAdded)
        {
            for (JPanel panel : choicesWithASingleOption)
            {
                proxListCarrier.add(panel);
                itemsAdded = true;
            }
        }

        // Stays null when no control has any item, and makeDisplay then leaves this row out
        // entirely.
        JPanel proxCarrier = null;
        if (itemsAdded)
        {
            proxCarrier = new JPanel();
            // Radio sets sit above, in NORTH, and lists fill the CENTER of a panel titled
            // ElbowRsfHead.
            proxCarrier.setBorder(OVBorderFactory.createTitledBorder(mTemplateConstantsBundle.getString("ElbowRsfHead")));
            proxCarrier.setLayout(new BorderLayout());
            proxCarrier.add(proxListCarrier, BorderLayout.CENTER);
            proxCarrier.add(proxControlCarrier, BorderLayout.NORTH);
        }

        return proxCarrier;
    }

    /**
     * Builds the proximal body row by the same rule as the proximal head row, with its own field
     * ids and the ElbowRsfBody title. It fills the five mProximalBody fields, and its null return
     * means no body row on the proximal side.
     */
    protected JPanel makeProximalBodyRow(boolean enableLists)
    {
        List<JPanel> choicesWithBoxOptions = new ArrayList<JPanel>();
        List<JPanel> choicesWithListOptions = new ArrayList<JPanel>();
        List<JPanel> choicesWithASingleOption = new ArrayList<JPanel>();
		int optionCount;
		
        // Styles
        JPanel proxStyle = new JPanel();
        proxStyle.setLayout(new BorderLayout());
        mProximalBodyStyleBox
            = buildRadioSet(
                proxStyle,
                2658,
                enableLists,
                true);
        // More than one style item shows the radio set; a single item is only a fallback; none
        // drops the panel.
        optionCount = mProximalBodyStyleBox.getItemCount();
        if (optionCount > 1)
        {
            choicesWithBoxOptions.add(proxStyle);
        }
        else if (optionCount == 1)
        {
            choicesWithASingleOption.add(proxStyle);
        }

        // Surfaces
        JPanel proxSurface = new JPanel();
        proxSurface.setLayout(new BorderLayout());
        mProximalBodySurfaceBox
            = buildRadioSet(
                proxSurface,
                2659,
                enableLists,
                true);
        optionCount = mProximalBodySurfaceBox.getItemCount();
        if (optionCount > 1)
        {
            choicesWithBoxOptions.add(proxSurface);
        }
        else if (optionCount == 1)
        {
            choicesWithASingleOption.add(proxSurface);
        }
        
        // Sizes
        JPanel proxSize = new JPanel();
        proxSize.setLayout(new BoxLayout(proxSize, BoxLayout.Y_AXIS));
        mProximalBodySizeList
            = buildList(
                proxSize,
                2655,
                enableLists);
        // Size, length and type lists follow the same count rule, read from the list model.
        optionCount = mProximalBodySizeList.getModel().getSize();
        if (optionCount > 1)
        {
            choicesWithListOptions.add(proxSize);
        }
        else if (optionCount == 1)
        {
            choicesWithASingleOption.add(proxSize);
        }

        // Lengths
        JPanel proxLen = new JPanel();
        proxLen.setLayout(new BoxLayout(proxLen, BoxLayout.Y_AXIS));
        mProximalBodyLenList
            = buildList(
                proxLen,
                2656,
                enableLists);
        optionCount = mProximalBodyLenList.getModel().getSize();
        if (optionCount > 1)
        {
            choicesWithListOptions.add(proxLen);
        }
        else if (optionCount == 1)
        {
            choicesWithASingleOption.add(proxLen);
        }

        // Types
        JPanel proxType = new JPanel();
        proxType.setLayout(new BorderLayout());
        mProximalBodyTypeList
            = buildList(
                proxType,
                2657,
                enableLists);
        optionCount = mProximalBodyTypeList.getModel().getSize();
        if (optionCount > 1)
        {
            choicesWithListOptions.add(proxType);
        }
        else if (optionCount == 1)
        {
            choicesWithASingleOption.add(proxType);
        }


        // Add the components to the interface
        boolean itemsAdded = false;
        JPanel proxControlCarrier = new JPanel();
        proxControlCarrier.setLayout(new BoxLayout(proxControlCarrier, BoxLayout.X_AXIS));
        JPanel proxListCarrier = new JPanel();
        proxListCarrier.setLayout(new BoxLayout(proxListCarrier, BoxLayout.X_AXIS));

        if (!choicesWithBoxOptions.isEmpty())
        {
            for (JPanel panel : choicesWithBoxOptions)
            {
                proxControlCarrier.add(panel);
            }

            itemsAdded = true;
        }

        if (!choicesWithListOptions.isEmpty())
        {
            for (JPanel panel : choicesWithListOptions)
            {
                proxListCarrier.add(panel);
            }

            itemsAdded = true;
        }

        // Fallback single-option panels appear only if neither strip received a multi-option
        // panel.
        if (!itemsAdded)
        {
            for (JPanel panel : choicesWithASingleOption)
            {
                proxListCarrier.add(panel);
                itemsAdded = true;
            }
        }

        // A null return tells makeDisplay to skip this row.
        JPanel proxCarrier = null;
        if (itemsAdded)
        {
            proxCarrier = new JPanel();
            proxCarrier.setBorder(OVBorderFactory.createTitledBorder(mTemplateConstantsBundle.getString("ElbowRsfBody")));
            proxCarrier.setLayout(new BorderLayout());
            proxCarrier.add(proxListCarrier, BorderLayout.CENTER);
            proxCarrier.add(proxControlCarrier, BorderLayout.NORTH);
        }

        return proxCarrier;
    }

    /**
     * Builds the distal head row by the same rule as the proximal rows. Its title is also
     * ElbowRsfHead, so it is told apart from the proximal head only by the ElbowRsfDistal wrapper,
     * which makeDisplay adds only when both sides have rows.
     */
    protected JPanel makeDistalHeadRow(boolean enableLists)
    {
        List<JPanel> choicesWithBoxOptions = new ArrayList<JPanel>();
        List<JPanel> choicesWithListOptions = new ArrayList<JPanel>();
        List<JPanel> choicesWithASingleOption = new ArrayList<JPanel>();
		
		int optionCount;
        // Styles
        JPanel distalStyle = new JPanel();
        distalStyle.setLayout(new BorderLayout());
        mDistalHeadStyleBox
            = buildRadioSet(
                distalStyle,
                2663,
                enableLists,
                true);
        // The radio set goes to the control strip with more than one item, to the fallback list
        // with exactly one, and nowhere with none.
        optionCount = mDistalHeadStyleBox.getItemCount();
        if (optionCount > 1)
        {
            choicesWithBoxOptions.add(distalStyle);
        }
        else if (optionCount == 1)
        {
            choicesWithASingleOption.add(distalStyle);
        }

        // Surfaces
        JPanel distalSurface = new JPanel();
        distalSurface.setLayout(new BorderLayout());
        mDistalHeadSurfaceBox
            = buildRadioSet(
                distalSurface,
                2664,
                enableLists,
                true);
        optionCount = mDistalHeadSurfaceBox.getItemCount();
        if (optionCount > 1)
        {
            choicesWithBoxOptions.add(distalSurface);
        }
        else if (optionCount == 1)
        {
            choicesWithASingleOption.add(distalSurface);
        }
        
        // Sizes
        JPanel distalSize = new JPanel();
        distalSize.setLayout(new BoxLayout(distalSize, BoxLayout.Y_AXIS));
        mDistalHeadSizeList
            = buildList(
                distalSize,
                2660,
                enableLists);
        // The size list is sorted by the same rule, using the list model's size.
        optionCount = mDistalHeadSizeList.getModel().getSize();
        if (optionCount > 1)
        {
            choicesWithListOptions.add(distalSize);
        }
        else if (optionCount == 1)
        {
            choicesWithASingleOption.add(distalSize);
        }

        // Lengths
        JPanel distalLen = new JPanel();
        distalLen.setLayout(new BoxLayout(distalLen, BoxLayout.Y_AXIS));
        mDistalHeadLenList
            = buildList(
                distalLen,
                2661,
                enableLists);
        optionCount = mDistalHeadLenList.getModel().getSize();
        if (optionCount > 1)
        {
            choicesWithListOptions.add(distalLen);
        }
        else if (optionCount == 1)
        {
            choicesWithASingleOption.add(distalLen);
        }

        // Types
        JPanel distalType = new JPanel();
        distalType.setLayout(new BorderLayout());
        mDistalHeadTypeList
            = buildList(
                distalType,
                2662,
                enableLists);
        optionCount = mDistalHeadTypeList.getModel().getSize();
        if (optionCount > 1)
        {
            choicesWithListOptions.add(distalType);
        }
        else if (optionCount == 1)
        {
            choicesWithASingleOption.add(distalType);
        }


        // Add the components to the interface
        boolean itemsAdded = false;
        JPanel distalControlCarrier = new JPanel();
        distalControlCarrier.setLayout(new BoxLayout(distalControlCarrier, BoxLayout.X_AXIS));
        JPanel distalListCarrier = new JPanel();
        distalListCarrier.setLayout(new BoxLayout(distalListCarrier, BoxLayout.X_AXIS));

        if (!choicesWithBoxOptions.isEmpty())
        {
            for (JPanel panel : choicesWithBoxOptions)
            {
                distalControlCarrier.add(panel);
            }

            itemsAdded = true;
        }

        if (!choicesWithListOptions.isEmpty())
        {
            for (JPanel panel : choicesWithListOptions)
            {
                distalListCarrier.add(panel);
            }

            itemsAdded = true;
        }

        // As in the proximal rows, the single-option panels are used only when no control offers a
        // real choice.
        if (!itemsAdded)
        {
            for (JPanel panel : choicesWithASingleOption)
            {
                distalListCarrier.add(panel);
                itemsAdded = true;
            }
        }

        JPanel distalCarrier = null;
        if (itemsAdded)
        {
            distalCarrier = new JPanel();
            distalCarrier.setBorder(OVBorderFactory.createTitledBorder(mTemplateConstantsBundle.getString("ElbowRsfHead")));
            distalCarrier.setLayout(new BorderLayout());
            // NORTH is added before CENTER here, the reverse of the proximal rows. BorderLayout
            // places children by their constraint, so the result is the same.
            distalCarrier.add(distalControlCarrier, BorderLayout.NORTH);
            distalCarrier.add(distalListCarrier, BorderLayout.CENTER);
        }

        return distalCarrier;
    }

    /**
     * Builds the distal body row by the same rule and layout as the distal head row, titled
     * ElbowRsfBody, and fills the five mDistalBody fields used by clearSelection and
     * updateFromProsthesisSpec.
     */
    protected JPanel makeDistalBodyRow(boolean enableLists)
    {
        List<JPanel> choicesWithBoxOptions = new ArrayList<JPanel>();
        List<JPanel> choicesWithListOptions = new ArrayList<JPanel>();
        List<JPanel> choicesWithASingleOption = new ArrayList<JPanel>();
		int optionCount;
		
        // Styles
        JPanel distalStyle = new JPanel();
        distalStyle.setLayout(new BorderLayout());
        mDistalBodyStyleBox
            = buildRadioSet(
                distalStyle,
                2668,
                enableLists,
                true);
        // The style radio set is sorted first, so it comes first in the control strip when it
        // offers more than one choice.
        optionCount = mDistalBodyStyleBox.getItemCount();
        if (optionCount > 1)
        {
            choicesWithBoxOptions.add(distalStyle);
        }
        else if (optionCount == 1)
        {
            choicesWithASingleOption.add(distalStyle);
        }

        // Surfaces
        JPanel distalSurface = new JPanel();
        distalSurface.setLayout(new BorderLayout());
        mDistalBodySurfaceBox
            = buildRadioSet(
                distalSurface,
                2669,
                enableLists,
                true);
        optionCount = mDistalBodySurfaceBox.getItemCount();
        if (optionCount > 1)
        {
            choicesWithBoxOptions.add(distalSurface);
        }
        else if (optionCount == 1)
        {
            choicesWithASingleOption.add(distalSurface);
        }
        
        // Sizes
        JPanel distalSize = new JPanel();
        distalSize.setLayout(new BoxLayout(distalSize, BoxLayout.Y_AXIS));
        mDistalBodySizeList
            = buildList(
                distalSize,
                2665,
                enableLists);
        optionCount = mDistalBodySizeList.getModel().getSize();
        if (optionCount > 1)
        {
            choicesWithListOptions.add(distalSize);
        }
        else if (optionCount == 1)
        {
            choicesWithASingleOption.add(distalSize);
        }

        // Lengths
        JPanel distalLen = new JPanel();
        distalLen.setLayout(new BoxLayout(distalLen, BoxLayout.Y_AXIS));
        mDistalBodyLenList
            = buildList(
                distalLen,
                2666,
                enableLists);
        optionCount = mDistalBodyLenList.getModel().getSize();
        if (optionCount > 1)
        {
            choicesWithListOptions.add(distalLen);
        }
        else if (optionCount == 1)
        {
            choicesWithASingleOption.add(distalLen);
        }

        // Types
        JPanel distalType = new JPanel();
        distalType.setLayout(new BorderLayout());
        mDistalBodyTypeList
            = buildList(
                distalType,
                2667,
                enableLists);

        // The type list is sorted last among the lists, so it sits rightmost in the horizontal
        // list strip.
        optionCount = mDistalBodyTypeList.getModel().getSize();
        if (optionCount > 1)
        {
            choicesWithListOptions.add(distalType);
        }
        else if (optionCount == 1)
        {
            choicesWithASingleOption.add(distalType);
        }


        // Add the components to the interface
        boolean itemsAdded = false;
        JPanel distalControlCarrier = new JPanel();
        distalControlCarrier.setLayout(new BoxLayout(distalControlCarrier, BoxLayout.X_AXIS));
        JPanel distalListCarrier = new JPanel();
        distalListCarrier.setLayout(new BoxLayout(distalListCarrier, BoxLayout.X_AXIS));

        if (!choicesWithBoxOptions.isEmpty())
        {
            for (JPanel panel : choicesWithBoxOptions)
            {
                distalControlCarrier.add(panel);
            }

            itemsAdded = true;
        }

        if (!choicesWithListOptions.isEmpty())
        {
            for (JPanel panel : choicesWithListOptions)
            {
                distalListCarrier.add(panel);
            }

            itemsAdded = true;
        }

        // When only fallbacks exist they keep their creation order: style, surface, size, length,
        // type.
        if (!itemsAdded)
        {
            for (JPanel panel : choicesWithASingleOption)
            {
                distalListCarrier.add(panel);
                itemsAdded = true;
            }
        }

        // Returns null when all five controls are empty, leaving the distal side with at most a
        // head row.
        JPanel distalCarrier = null;
        if (itemsAdded)
        {
            distalCarrier = new JPanel();
            distalCarrier.setBorder(OVBorderFactory.createTitledBorder(mTemplateConstantsBundle.getString("ElbowRsfBody")));
            distalCarrier.setLayout(new BorderLayout());
            distalCarrier.add(distalControlCarrier, BorderLayout.NORTH);
            distalCarrier.add(distalListCarrier, BorderLayout.CENTER);
        }

        return distalCarrier;
    }
}
