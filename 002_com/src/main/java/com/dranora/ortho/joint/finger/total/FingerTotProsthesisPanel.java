/*
 * A Swing panel for choosing the parts of a total finger prosthesis, split into proximal, joint
 * and distal groups, each with type, surface, size and length lists plus a style radio selector.
 * Both constructors call the superclass, then makeDisplay, which builds the three columns with the
 * inherited buildList and buildRadioSet, stacks them and adds the result to the inherited
 * mListCarrier. updateFromProsthesisSpec copies a spec's fields into the fifteen controls, and
 * clearSelection empties them. Measurement updates are ignored, every field is measured in the
 * sagittal projection, and the undersize rule decides measurement matches.
 */
package com.dranora.ortho.joint.finger.total;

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
 * The fifteen control fields are assigned only inside the column builders that makeDisplay runs,
 * so they are set once the constructor returns.
 */
public class FingerTotProsthesisPanel extends ProsthesisPanel
{
    // Resource Bundles
    private static final OVResourceBundle mTemplateConstantsBundle =
            OVResourceBundle.getTemplateConstantsBundle("com.dranora.templatedb.TemplateConstantsBundle");

    /**
     * The border and margin widths are passed only to layoutColumns when the display is built.
     */
    private static final int BORDER_WIDTH = 1;
    private static final int MARGIN_WIDTH = 0;

    // Proximal Prosthesis Lists to show all possibilities
    private JList mProximalSizeList;
    private JList mProximalLenList;
    private JList mProximalTypeList;
    private JList mProximalSurfaceList;
    /**
     * Styles use a RadioSelector rather than a JList, so its entry count comes from getItemCount
     * and its selection calls take the field ID as an extra argument.
     */
    private RadioSelector mProximalStyleBox;

    // Joint Prosthesis Lists
    private JList mJointSizeList;
    private JList mJointLenList;
    private JList mJointTypeList;
    private JList mJointSurfaceList;
    private RadioSelector mJointStyleBox;

    // Distal Prosthesis Lists to show all possibilities
    private JList mDistalSizeList;
    private JList mDistalStemLenList;
    private JList mDistalTypeList;
    private JList mDistalSurfaceList;
    private RadioSelector mDistalStyleBox;


    /**
     * Guards makeDisplay so a second call cannot rebuild the columns and add a duplicate display
     * to mListCarrier.
     */
    private boolean mDisplayCreated = false;

    /**
     * Builds the display right after the superclass is set up, so the controls exist before any
     * selection is pushed into them.
     */
    public FingerTotProsthesisPanel(Prosthesis prosthesis, TemplatingView tempView,
                                    boolean showRecommended)
    {
        super(prosthesis, tempView, showRecommended);
        makeDisplay(showRecommended);
    }

    /**
     * Same as the three-argument constructor, with preSelectProsthesisText passed straight to the
     * superclass.
     */
    public FingerTotProsthesisPanel(Prosthesis prosthesis, TemplatingView tempView,
                                    boolean showRecommended, String preSelectProsthesisText)
    {
        super(prosthesis, tempView, showRecommended, preSelectProsthesisText);
        makeDisplay(showRecommended);
    }

    /**
     * Relies on the inherited clearSelection overloads for JList and RadioSelector; each field is
     * non-null because makeDisplay assigns all fifteen even when a column is not shown.
     */
    @Override
    public void clearSelection()
    {
        // Clear all selections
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
     * The fieldID is ignored, so every field, whatever its group, reports the sagittal axis.
     */
    @Override
    public BodyAxis getMeasureProjection(int fieldID)
    {
        return BodyAxis.SAGITTAL;
    }

    /**
     * The decision is passed to the shared undersize rule unchanged, with probe, prev, val and
     * nextVal in the same order.
     */
    @Override
    protected boolean measurementMatches(double probe, double prev,
                                         double val, double nextVal)
    {
        boolean result;

        result = ProsthesisRecommendationUtils.measurementMatchesUndersize(probe,
                prev, val, nextVal);

        return result;
    }

    /**
     * Measurement changes do not alter any selection here; only a new prosthesis spec does.
     */
    @Override
    protected void updateFromMeasurements(Measurements newMeasurements)
    {
        // Nothing interesting here...
    }

    /**
     * Pushes each of the spec's fields into the matching control, group by group, and repaints
     * once at the end rather than after each control.
     */
    @Override
    protected void updateFromProsthesisSpec(ProsthesisSpec newProsthesisSpec)
    {
        // A spec of any other class makes this cast throw ClassCastException before any control is
        // touched.
        FingerTotProsthesisSpec fingerTotProsthesis = (FingerTotProsthesisSpec)newProsthesisSpec;

        setSelection(mProximalSizeList, fingerTotProsthesis,
                fingerTotProsthesis.getField(TemplateConstants.FINGER_PROXIMAL_SIZE_ID));
        setSelection(mProximalLenList, fingerTotProsthesis,
                fingerTotProsthesis.getField(TemplateConstants.FINGER_PROXIMAL_LENGTH_ID));
        setSelection(mProximalTypeList, fingerTotProsthesis,
                fingerTotProsthesis.getField(TemplateConstants.FINGER_PROXIMAL_TYPE_ID));
        // The style selector overload also takes the field ID, unlike the JList calls.
        setSelection(mProximalStyleBox, TemplateConstants.FINGER_PROXIMAL_STYLE_ID, fingerTotProsthesis,
                fingerTotProsthesis.getField(TemplateConstants.FINGER_PROXIMAL_STYLE_ID));
        setSelection(mProximalSurfaceList, fingerTotProsthesis,
                fingerTotProsthesis.getField(TemplateConstants.FINGER_PROXIMAL_SURFACE_ID));

        setSelection(mJointSizeList, fingerTotProsthesis,
                fingerTotProsthesis.getField(TemplateConstants.FINGER_JOINT_SIZE_ID));
        setSelection(mJointLenList, fingerTotProsthesis,
                fingerTotProsthesis.getField(TemplateConstants.FINGER_JOINT_LENGTH_ID));
        setSelection(mJointTypeList, fingerTotProsthesis,
                fingerTotProsthesis.getField(TemplateConstants.FINGER_JOINT_TYPE_ID));
        setSelection(mJointStyleBox, TemplateConstants.FINGER_JOINT_STYLE_ID, fingerTotProsthesis,
                fingerTotProsthesis.getField(TemplateConstants.FINGER_JOINT_STYLE_ID));
        setSelection(mJointSurfaceList, fingerTotProsthesis,
                fingerTotProsthesis.getField(TemplateConstants.FINGER_JOINT_SURFACE_ID));

        setSelection(mDistalSizeList, fingerTotProsthesis,
                fingerTotProsthesis.getField(TemplateConstants.FINGER_DISTAL_SIZE_ID));
        setSelection(mDistalStemLenList, fingerTotProsthesis,
                fingerTotProsthesis.getField(TemplateConstants.FINGER_DISTAL_LENGTH_ID));
        setSelection(mDistalTypeList, fingerTotProsthesis,
                fingerTotProsthesis.getField(TemplateConstants.FINGER_DISTAL_TYPE_ID));
        setSelection(mDistalStyleBox, TemplateConstants.FINGER_DISTAL_STYLE_ID, fingerTotProsthesis,
                fingerTotProsthesis.getField(TemplateConstants.FINGER_DISTAL_STYLE_ID));
        setSelection(mDistalSurfaceList, fingerTotProsthesis,
                fingerTotProsthesis.getField(TemplateConstants.FINGER_DISTAL_SURFACE_ID));

        // One repaint after all fifteen controls are set.
        repaint();
    }

    protected void makeDisplay(boolean showRecommended)
    {
        // Only the first call builds the columns; later calls only set the flag again.
        if (!mDisplayCreated)
        {
            JPanel listCarrier = new JPanel();
            listCarrier.setLayout(new BoxLayout(listCarrier, BoxLayout.Y_AXIS));

            // Add columns of types/styles:
            JComponent proximalColumn = makeProximalColumn(showRecommended);
            // All three builders run before any null check, so every list and selector field is
            // assigned even when its whole column is left out.
            JComponent jointColumn = makeJointColumn(showRecommended);
            JComponent distalColumn = makeDistalColumn(showRecommended);

            // Linear Layout
            if (distalColumn != null)
                listCarrier.add(distalColumn);
            // Distal is added first, so it sits at the top of the Y-axis stack with joint in the
            // middle and proximal at the bottom; a null column, one with no entries in any
            // control, is skipped.
            if (jointColumn != null)
                listCarrier.add(jointColumn);
            if (proximalColumn != null)
                listCarrier.add(proximalColumn);

            // Applies the one-pixel border and zero margin to the stacked columns.
            layoutColumns(listCarrier, BORDER_WIDTH, MARGIN_WIDTH);

            // The vertical wrapper holds only the column stack and is what gets added to
            // mListCarrier.
            JPanel listFlow = new JPanel();
            listFlow.setLayout(new BoxLayout(listFlow, BoxLayout.Y_AXIS));

            listFlow.add(listCarrier);
            mListCarrier.add(listFlow);
        }
        // Set after the block so that makeDisplay builds at most once.
        mDisplayCreated = true;
    }

    /**
     * Each control's panel is sorted by entry count: more than one entry goes to optionPanels,
     * exactly one goes to optionPanelsForSinglePanel, and zero drops it. If any control offers a
     * choice, only those panels are shown and the single-entry ones are hidden; only when none
     * offers a choice are the single-entry panels shown. Example: type 3, surface 1, size 0,
     * length 2, style 1 shows type and length only; all at 1 shows all five; all at 0 returns
     * null.
     */
    protected JPanel makeProximalColumn(boolean showRecommended)
    {
        boolean panelCreated = false;

        // Insertion order decides left-to-right order in the X-axis carrier: type, surface, size,
        // length, style.
        List<JPanel> optionPanels = new ArrayList<JPanel>();
        List<JPanel> optionPanelsForSinglePanel = new ArrayList<JPanel>();

        int listSize;

        // Make Types list
        JPanel types = new JPanel();
        // Type, surface and style panels use BorderLayout, while size and length panels stack on
        // the Y axis.
        types.setLayout(new BorderLayout());
        mProximalTypeList = buildList(types, TemplateConstants.FINGER_PROXIMAL_TYPE_ID,
                showRecommended);

        // listSize is reused for each control in turn, so each check reads the model size of the
        // control just built.
        listSize = mProximalTypeList.getModel().getSize();
        if (listSize > 1)
            optionPanels.add(types);
        else if (listSize == 1)
            optionPanelsForSinglePanel.add(types);

        // Make Surface Options list
        JPanel surfOpts = new JPanel();
        surfOpts.setLayout(new BorderLayout());
        mProximalSurfaceList = buildList(surfOpts, TemplateConstants.FINGER_PROXIMAL_SURFACE_ID,
                showRecommended);

        listSize = mProximalSurfaceList.getModel().getSize();
        if (listSize > 1)
            optionPanels.add(surfOpts);
        else if (listSize == 1)
            optionPanelsForSinglePanel.add(surfOpts);

        // Make Size List
        JPanel size = new JPanel();
        size.setLayout(new BoxLayout(size, BoxLayout.Y_AXIS));
        mProximalSizeList = buildList(size, TemplateConstants.FINGER_PROXIMAL_SIZE_ID, showRecommended);

        listSize = mProximalSizeList.getModel().getSize();
        if (listSize > 1)
            optionPanels.add(size);
        else if (listSize == 1)
            optionPanelsForSinglePanel.add(size);

        // Make Stem Length List
        JPanel stemLen = new JPanel();
        stemLen.setLayout(new BoxLayout(stemLen, BoxLayout.Y_AXIS));
        mProximalLenList = buildList(stemLen, TemplateConstants.FINGER_PROXIMAL_LENGTH_ID, showRecommended);

        listSize = mProximalLenList.getModel().getSize();
        if (listSize > 1)
            optionPanels.add(stemLen);
        else if (listSize == 1)
            optionPanelsForSinglePanel.add(stemLen);


        // Make Styles RadioBox
        JPanel styles = new JPanel();
        styles.setLayout(new BorderLayout());
        // The style count comes from the selector itself, not from a list model.
        mProximalStyleBox = buildRadioSet(styles, TemplateConstants.FINGER_PROXIMAL_STYLE_ID, showRecommended, true);

        listSize = mProximalStyleBox.getItemCount();
        if (listSize > 1)
            optionPanels.add(styles);
        else if (listSize == 1)
            optionPanelsForSinglePanel.add(styles);


        // Create Proximal Carrier
        JPanel fingerProximalCarrier = new JPanel();
        fingerProximalCarrier.setLayout(new BoxLayout(fingerProximalCarrier, BoxLayout.X_AXIS));

        // A non-empty optionPanels list wins outright, even if single-entry panels also exist.
        if (!optionPanels.isEmpty())
        {
            // Add panels in which user has the option
            for (JPanel panel : optionPanels)
                fingerProximalCarrier.add(panel);

            // At least one panel was created
            panelCreated = true;
        }
        else // user has no options
        {
            // Add panels in which user has no options
            for (JPanel panel : optionPanelsForSinglePanel)
            {
                // The flag is set inside the loop, so an empty single-entry list leaves it false
                // and the column is dropped.
                fingerProximalCarrier.add(panel);

                // At least one panel was created
                panelCreated = true;
            }
        }

        // A column with no panels comes back as null, which makeDisplay skips; otherwise it gets a
        // titled border from the bundle.
        if (panelCreated)
            fingerProximalCarrier.setBorder(OVBorderFactory.createTitledBorder
                    (mTemplateConstantsBundle.getString("FingerProximal")));
        else
            fingerProximalCarrier = null;

        return fingerProximalCarrier;
    }

    /**
     * Follows the same sorting as the proximal column: panels with more than one entry win,
     * single-entry panels appear only when no control offers a choice, and with every control
     * empty the result is null.
     */
    protected JPanel makeJointColumn(boolean showRecommended)
    {
        boolean panelCreated = false;

        List<JPanel> optionPanels = new ArrayList<JPanel>();
        List<JPanel> optionPanelsForSinglePanel = new ArrayList<JPanel>();

        int listSize;

        // Make Types list
        JPanel types = new JPanel();
        types.setLayout(new BorderLayout());
        // The field is assigned here whatever the entry count, so the joint controls stay usable
        // by clearSelection and updateFromProsthesisSpec even when the column is hidden.
        mJointTypeList = buildList(types, TemplateConstants.FINGER_JOINT_TYPE_ID,
                showRecommended);

        listSize = mJointTypeList.getModel().getSize();
        if (listSize > 1)
            optionPanels.add(types);
        else if (listSize == 1)
            optionPanelsForSinglePanel.add(types);

        // Make Surface Options list
        JPanel surfOpts = new JPanel();
        surfOpts.setLayout(new BorderLayout());
        mJointSurfaceList = buildList(surfOpts, TemplateConstants.FINGER_JOINT_SURFACE_ID,
                showRecommended);

        listSize = mJointSurfaceList.getModel().getSize();
        if (listSize > 1)
            optionPanels.add(surfOpts);
        else if (listSize == 1)
            optionPanelsForSinglePanel.add(surfOpts);

        // Make Size List
        JPanel size = new JPanel();
        size.setLayout(new BoxLayout(size, BoxLayout.Y_AXIS));
        mJointSizeList = buildList(size, TemplateConstants.FINGER_JOINT_SIZE_ID, showRecommended);

        listSize = mJointSizeList.getModel().getSize();
        if (listSize > 1)
            optionPanels.add(size);
        else if (listSize == 1)
            optionPanelsForSinglePanel.add(size);

        // Make Stem Length List
        JPanel stemLen = new JPanel();
        stemLen.setLayout(new BoxLayout(stemLen, BoxLayout.Y_AXIS));
        mJointLenList = buildList(stemLen, TemplateConstants.FINGER_JOINT_LENGTH_ID, showRecommended);

        listSize = mJointLenList.getModel().getSize();
        if (listSize > 1)
            optionPanels.add(stemLen);
        else if (listSize == 1)
            optionPanelsForSinglePanel.add(stemLen);


        // Make Styles RadioBox
        JPanel styles = new JPanel();
        styles.setLayout(new BorderLayout());
        // A style count of one puts this panel among the single-entry panels, shown only if no
        // other joint control has a choice.
        mJointStyleBox = buildRadioSet(styles, TemplateConstants.FINGER_JOINT_STYLE_ID, showRecommended, true);

        listSize = mJointStyleBox.getItemCount();
        if (listSize > 1)
            optionPanels.add(styles);
        else if (listSize == 1)
            optionPanelsForSinglePanel.add(styles);


        // Create Joint Carrier
        JPanel fingerJointCarrier = new JPanel();
        fingerJointCarrier.setLayout(new BoxLayout(fingerJointCarrier, BoxLayout.X_AXIS));

        // For example, joint type 1, surface 1, size 4, length 0, style 1 shows only the size
        // panel.
        if (!optionPanels.isEmpty())
        {
            // Add panels in which user has the option
            for (JPanel panel : optionPanels)
                fingerJointCarrier.add(panel);

            // At least one panel was created
            panelCreated = true;
        }
        else // user has no options
        {
            // Add panels in which user has no options
            for (JPanel panel : optionPanelsForSinglePanel)
            {
                fingerJointCarrier.add(panel);

                // At least one panel was created
                panelCreated = true;
            }
        }

        // The null-then-assign step gives the same result as the proximal branch: a titled column,
        // or null when nothing was added.
        JPanel jointCarrier = null;
        if (panelCreated)
            jointCarrier = fingerJointCarrier;

        if (jointCarrier != null)
            jointCarrier.setBorder(OVBorderFactory.createTitledBorder
                    (mTemplateConstantsBundle.getString("FingerJoint")));

        return jointCarrier;
    }

    /**
     * Builds the distal column with the same more-than-one, exactly-one or zero sorting and the
     * same null result when every control is empty.
     */
    protected JPanel makeDistalColumn(boolean showRecommended)
    {
        boolean panelCreated = false;

        List<JPanel> optionPanels = new ArrayList<JPanel>();
        List<JPanel> optionPanelsForSinglePanel = new ArrayList<JPanel>();

        int listSize;

        // Make Types list
        JPanel carpalType = new JPanel();
        carpalType.setLayout(new BorderLayout());
        // As in the other columns, this field is assigned before its size is checked, so it is
        // never left null by a hidden column.
        mDistalTypeList = buildList(carpalType, TemplateConstants.FINGER_DISTAL_TYPE_ID, showRecommended);

        listSize = mDistalTypeList.getModel().getSize();
        if (listSize > 1)
            optionPanels.add(carpalType);
        else if (listSize == 1)
            optionPanelsForSinglePanel.add(carpalType);

        // Make Surface Options list
        JPanel surfOpts = new JPanel();
        surfOpts.setLayout(new BorderLayout());
        mDistalSurfaceList = buildList(surfOpts, TemplateConstants.FINGER_DISTAL_SURFACE_ID,
                showRecommended);

        listSize = mDistalSurfaceList.getModel().getSize();
        if (listSize > 1)
            optionPanels.add(surfOpts);
        else if (listSize == 1)
            optionPanelsForSinglePanel.add(surfOpts);

        // Make Size List
        JPanel size = new JPanel();
        size.setLayout(new BoxLayout(size, BoxLayout.Y_AXIS));
        mDistalSizeList = buildList(size, TemplateConstants.FINGER_DISTAL_SIZE_ID, showRecommended);

        listSize = mDistalSizeList.getModel().getSize();
        if (listSize > 1)
            optionPanels.add(size);
        else if (listSize == 1)
            optionPanelsForSinglePanel.add(size);

        // Make Stem Length List
        JPanel stemLen = new JPanel();
        stemLen.setLayout(new BoxLayout(stemLen, BoxLayout.Y_AXIS));
        // The length field for this group is named mDistalStemLenList and is read by
        // clearSelection and updateFromProsthesisSpec under that name.
        mDistalStemLenList = buildList(stemLen, TemplateConstants.FINGER_DISTAL_LENGTH_ID, showRecommended);

        listSize = mDistalStemLenList.getModel().getSize();
        if (listSize > 1)
            optionPanels.add(stemLen);
        else if (listSize == 1)
            optionPanelsForSinglePanel.add(stemLen);


        // Make Styles RadioBox
        JPanel styles = new JPanel();
        styles.setLayout(new BorderLayout());
        mDistalStyleBox = buildRadioSet(styles, TemplateConstants.FINGER_DISTAL_STYLE_ID, showRecommended, true);

        listSize = mDistalStyleBox.getItemCount();
        if (listSize > 1)
            optionPanels.add(styles);
        else if (listSize == 1)
            optionPanelsForSinglePanel.add(styles);


        // Create Distal Carrier
        JPanel fingerDistalCarrier = new JPanel();
        fingerDistalCarrier.setLayout(new BoxLayout(fingerDistalCarrier, BoxLayout.X_AXIS));

        // For example, distal type 2 and every other control at 1 shows only the type panel; every
        // control at 1 shows all five.
        if (!optionPanels.isEmpty())
        {
            // Add panels in which user has the option
            for (JPanel panel : optionPanels)
                fingerDistalCarrier.add(panel);

            // At least one panel was created
            panelCreated = true;
        }
        else // user has no options
        {
            // Add panels in which user has no options
            for (JPanel panel : optionPanelsForSinglePanel)
            {
                fingerDistalCarrier.add(panel);

                // At least one panel was created
                panelCreated = true;
            }
        }

        // A null return here leaves the distal slot empty at the top of the stack in makeDisplay.
        JPanel distalCarrier = null;
        if (panelCreated)
            distalCarrier = fingerDistalCarrier;

        // The caption is read from the bundle under the key FingerDistal.
        if (distalCarrier != null)
            distalCarrier.setBorder(OVBorderFactory.createTitledBorder
                    (mTemplateConstantsBundle.getString("FingerDistal")));

        return distalCarrier;
    }
}
