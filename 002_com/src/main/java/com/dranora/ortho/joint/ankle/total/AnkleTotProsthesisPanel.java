package com.dranora.ortho.joint.ankle.total;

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
 * UI component that contains lists and controls that show information
 * about all of the parts of a total ankle replacement implant.
 */
public class AnkleTotProsthesisPanel extends ProsthesisPanel
{
//========= CLASS VARIABLES ==========

    // Access to the constants used in this program
    private static final OVResourceBundle mTemplateConstantsBundle =
            OVResourceBundle.getTemplateConstantsBundle("com.dranora.templatedb.TemplateConstantsBundle");

    // Formatting constants
    private static final int BORDER_WIDTH = 1;
    private static final int MARGIN_WIDTH = 0;

//======== INSTANCE VARIABLES =========

    private JList mTibialSizeList;
    private JList mTibialStemLenList;
    private RadioSelector mTibialTypeBox;
    private RadioSelector mTibialStyleBox;
    private RadioSelector mTibialSurfaceBox;

    private JList mTalarSizeList;
    private JList mTalarStemLenList;
    private RadioSelector mTalarTypeBox;
    private RadioSelector mTalarStyleBox;
    private RadioSelector mTalarSurfaceBox;

    private JList mFibulaSizeList;
    private JList mFibulaLenList;
    private RadioSelector mFibulaTypeBox;
    private RadioSelector mFibulaStyleBox;
    private RadioSelector mFibulaSurfaceBox;

    // Flag to prevent this panel from creating its display multiple times.
    private boolean mDisplayCreated;

//========== CONSTRUCTORS =============

    /**
     * Constructor for a component that shows and controls all parameters of a
     * total ankle replacement (TAR) prosthesis.
     *
     * @param prosthesisSpec    Prosthesis that this component is editing.
     * @param view              TemplatingView object corresponding to the view
     *                          and main application instance within which this
     *                          prosthesis-editing view is contained.
     * @param viewModifiable    Flag that indicates whether or not the prosthesis
     *                          parameters should be changeable.
     * @see ProsthesisPanel
     */
    public AnkleTotProsthesisPanel(Prosthesis prosthesisSpec,
                                    TemplatingView view,
                                    boolean viewModifiable)
    {
        super(prosthesisSpec, view, viewModifiable);
        // makeDisplay runs after the superclass constructor, because it fills the inherited
        // mListCarrier and assigns every control field used by clearSelection and
        // updateFromProsthesisSpec.
        makeDisplay(viewModifiable);
    }

    /**
     * Constructor with the same contract as the main constructor, but provides
     * an additional prosthesis text.
     *
     * @see #AnkleTotProsthesisPanel(Prosthesis,
     *                                TemplatingView,
     *                                boolean)
     *
     * @param prosthesisSpec    Prosthesis in use.
     * @param view              TemplatingView object that represents the main
     *                          application instance.
     * @param viewModifiable    Flag to indicate whether or not prosthetic
     *                          parameters should be changeable.
     * @param label             Prosthesis text passed to the super-class.
     */
    public AnkleTotProsthesisPanel(Prosthesis prosthesisSpec,
                                    TemplatingView view,
                                    boolean viewModifiable,
                                    String label)
    {
        super(prosthesisSpec, view, viewModifiable, label);
        makeDisplay(viewModifiable);
    }

//======= PUBLIC METHODS ========

    /**
     * Removes all selections from the lists and controls in this panel.
     */
    @Override
    public void clearSelection()
    {
        // All fifteen controls are cleared, including those built but never placed in the panel
        // because they had one entry or none. The make*Column methods assign every field no matter
        // whether it is shown.
        clearSelection(mTibialSizeList);
        clearSelection(mTibialStemLenList);
        clearSelection(mTibialTypeBox);
        clearSelection(mTibialStyleBox);
        clearSelection(mTibialSurfaceBox);

        clearSelection(mTalarSizeList);
        clearSelection(mTalarStemLenList);
        clearSelection(mTalarTypeBox);
        clearSelection(mTalarStyleBox);
        clearSelection(mTalarSurfaceBox);

        clearSelection(mFibulaSizeList);
        clearSelection(mFibulaLenList);
        clearSelection(mFibulaTypeBox);
        clearSelection(mFibulaStyleBox);
        clearSelection(mFibulaSurfaceBox);
    }

    /**
     * Returns the projection of the template view on which to take measurements
     * for a given measurement type.
     *
     * @param measurementID Type ID of the measurement type being reported.
     *
     * @return BodyAxis.TRANSVERSE or BodyAxis.SAGITTAL for the component types
     * 400 and 401, otherwise the body axis of the current x-ray view.
     */
    @Override
    public BodyAxis getMeasureProjection(int measurementID)
    {
        // The switch is on the component type that the template database reports for this
        // measurement, not on the measurement ID itself. Only types 400 and 401 have a fixed
        // projection; all others follow the x-ray view currently shown.
        int componentID = getProsthesis().getProduct().getTemplateDB().getComponentType(measurementID);

        switch (componentID)
        {
            case 400:

                return BodyAxis.TRANSVERSE;

            case 401:

                return BodyAxis.SAGITTAL;

            default:

                return BodyAxis.getBodyAxis(getView().getCurrentXrayView());
        }
    }

//========== PROTECTED METHODS ==========

    /**
     * Determines whether a prosthesis attribute value matches a measurement,
     * preferring the undersized product.
     *
     * @return true if the product being tested matches the measurement value
     */
    @Override
    protected boolean measurementMatches(double targetValue,
            double currProduceValue, double nextProductValue, double measure)
    {
        return ProsthesisRecommendationUtils.measurementMatchesUndersize(targetValue, currProduceValue, nextProductValue, measure);
    }

    /**
     * Measurements do not change this panel.
     * @param measurements Measurements, ignored.
     */
    @Override
    protected void updateFromMeasurements(Measurements measurements)
    {}

    /**
     * Updates the lists and controls to reflect the field values of the
     * given prosthesis specification.
     */
    @Override
    protected void updateFromProsthesisSpec(ProsthesisSpec prosthesis)
    {
        // The cast throws ClassCastException unless the spec is an AnkleTotProsthesisSpec. Field
        // IDs follow one pattern: 2700-2704 for tibial, 2710-2714 for talar and 2720-2724 for
        // fibular, where the last digit picks size (0), stem or length (1), type (2), style (3)
        // and surface (4). These IDs must match the ones passed to buildList and buildRadioSet in
        // the make*Column methods, or a control shows another field's value.
        AnkleTotProsthesisSpec totSpec = (AnkleTotProsthesisSpec)prosthesis;

        // Establish initial selections.
        setSelection(mTibialSizeList, totSpec, totSpec.getField(TemplateConstants.ANKLE_TIBIAL_SIZE_ID));
        setSelection(mTibialStemLenList, totSpec, totSpec.getField(TemplateConstants.ANKLE_TIBIAL_LENGTH_ID));
        // Radio selectors get the field ID as well as the value, while lists get only the value.
        // That matches buildRadioSet and buildList, which likewise take the ID.
        setSelection(mTibialTypeBox, TemplateConstants.ANKLE_TIBIAL_TYPE_ID, totSpec, totSpec.getField(TemplateConstants.ANKLE_TIBIAL_TYPE_ID));
        setSelection(mTibialStyleBox, TemplateConstants.ANKLE_TIBIAL_STYLE_ID, totSpec, totSpec.getField(TemplateConstants.ANKLE_TIBIAL_STYLE_ID));
        setSelection(mTibialSurfaceBox, TemplateConstants.ANKLE_TIBIAL_SURFACE_ID, totSpec, totSpec.getField(TemplateConstants.ANKLE_TIBIAL_SURFACE_ID));

        setSelection(mTalarSizeList, totSpec, totSpec.getField(TemplateConstants.ANKLE_TALAR_SIZE_ID));
        setSelection(mTalarStemLenList, totSpec, totSpec.getField(TemplateConstants.ANKLE_TALAR_LENGTH_ID));
        setSelection(mTalarTypeBox, TemplateConstants.ANKLE_TALAR_TYPE_ID, totSpec, totSpec.getField(TemplateConstants.ANKLE_TALAR_TYPE_ID));
        setSelection(mTalarStyleBox, TemplateConstants.ANKLE_TALAR_STYLE_ID, totSpec, totSpec.getField(TemplateConstants.ANKLE_TALAR_STYLE_ID));
        setSelection(mTalarSurfaceBox, TemplateConstants.ANKLE_TALAR_SURFACE_ID, totSpec, totSpec.getField(TemplateConstants.ANKLE_TALAR_SURFACE_ID));

        setSelection(mFibulaSizeList, totSpec, totSpec.getField(TemplateConstants.ANKLE_FIBULA_SIZE_ID));
        setSelection(mFibulaLenList, totSpec, totSpec.getField(TemplateConstants.ANKLE_FIBULA_LENGTH_ID));
        setSelection(mFibulaTypeBox, TemplateConstants.ANKLE_FIBULA_TYPE_ID, totSpec, totSpec.getField(TemplateConstants.ANKLE_FIBULA_TYPE_ID));
        setSelection(mFibulaStyleBox, TemplateConstants.ANKLE_FIBULA_STYLE_ID, totSpec, totSpec.getField(TemplateConstants.ANKLE_FIBULA_STYLE_ID));
        setSelection(mFibulaSurfaceBox, TemplateConstants.ANKLE_FIBULA_SURFACE_ID, totSpec, totSpec.getField(TemplateConstants.ANKLE_FIBULA_SURFACE_ID));
        this.repaint();
    }

    /**
     * Builds the tibial, talar and fibular sections and adds them to the
     * list carrier, once only.
     *
     * @param viewModifiable    Flag to indicate whether or not prosthesis
     *                          attribute selection is permitted.
     */
    protected void makeDisplay(boolean viewModifiable)
    {
        // Without this guard a second call would add another complete set of sections to
        // mListCarrier, so the panel would show every column twice.
        if (!mDisplayCreated)
        {
            JPanel multiColumnListCarrier = new JPanel();
            multiColumnListCarrier.setLayout(new BoxLayout(multiColumnListCarrier, BoxLayout.Y_AXIS));

            // Create the tibial section of the display.
            JComponent tibialList = makeTibialColumn(viewModifiable);

            // Create the talar section of the display.
            JComponent talarList = makeTalarColumn(viewModifiable);

            // Create the fibular section of the display.
            JComponent fibularList = makeFibulaColumn(viewModifiable);

            // Add the produced components.
            if (tibialList != null)
            {
                // A column is null when none of its controls has any entry. That implant part then
                // gets no bordered section, and the remaining sections stack top to bottom.
                multiColumnListCarrier.add(tibialList);
            }
            if (talarList != null)
            {
                multiColumnListCarrier.add(talarList);
            }
            if (fibularList != null)
            {
                multiColumnListCarrier.add(fibularList);
            }
            layoutColumns(multiColumnListCarrier, 1, 0);
            JPanel multiCarrier = new JPanel();
            multiCarrier.setLayout(new BoxLayout(multiCarrier, BoxLayout.Y_AXIS));
            multiCarrier.add(multiColumnListCarrier);
            // mListCarrier is inherited from ProsthesisPanel. This is the only place this class
            // adds to it.
            mListCarrier.add(multiCarrier);
        }
        // The flag is set after the block, on every call, so the display can be created at most
        // once even when every column came back null.
        mDisplayCreated = true;
    }

    /**
     * Creates and returns a component that contains the bordered and
     * labeled tibial lists and controls.
     *
     * @param viewModifiable    Flag that indicates whether or not the prosthesis
     *                          parameters should be changeable.
     *
     * @return                  Border-enclosed component that shows all labels
     *                          and components associated with the tibial
     *                          implant component, or null if there are none.
     */
    protected JPanel makeTibialColumn(boolean viewModifiable)
    {
        // Group the option panels by kind.
        List<JPanel> availListOptions = new ArrayList<JPanel>(4);
        List<JPanel> availRadioOptions = new ArrayList<JPanel>(4);
        List<JPanel> availSingleOptions = new ArrayList<JPanel>(4);

        // Create the tibial components and sort them into the groups above.
        JPanel tibialStyleContainer = new JPanel();
        tibialStyleContainer.setLayout(new BorderLayout());
        mTibialStyleBox = buildRadioSet(tibialStyleContainer,
                2703, viewModifiable, true);
        // Every control is sorted by how many choices it offers. More than one choice puts it in
        // the radio or list group, exactly one puts it in the single group, and zero drops it
        // entirely. For example, 3 styles, 1 type, 0 surfaces, 5 sizes and 1 stem length give
        // radios = [style], lists = [size] and singles = [type, stem length].
        int radioComponentCount = mTibialStyleBox.getItemCount();
        if (radioComponentCount > 1)
        {
            availRadioOptions.add(tibialStyleContainer);
        } else if (radioComponentCount == 1)
        {
            availSingleOptions.add(tibialStyleContainer);
        }

        JPanel tibialTypeContainer = new JPanel();
        tibialTypeContainer.setLayout(new BorderLayout());
        mTibialTypeBox = buildRadioSet(tibialTypeContainer,
                2702, viewModifiable, true);
        radioComponentCount = mTibialTypeBox.getItemCount();
        if (radioComponentCount > 1)
        {
            availRadioOptions.add(tibialTypeContainer);
        } else if (radioComponentCount == 1)
        {
            availSingleOptions.add(tibialTypeContainer);
        }


        JPanel tibialSurfaceContainer = new JPanel();
        tibialSurfaceContainer.setLayout(new BorderLayout());
        mTibialSurfaceBox = buildRadioSet(tibialSurfaceContainer,
                2704, viewModifiable, true);
        radioComponentCount = mTibialSurfaceBox.getItemCount();
        if (radioComponentCount > 1)
        {
            availRadioOptions.add(tibialSurfaceContainer);
        } else if (radioComponentCount == 1)
        {
            availSingleOptions.add(tibialSurfaceContainer);
        }

        JPanel tibialSizeContainer = new JPanel();
        tibialSizeContainer.setLayout(new BoxLayout(tibialSizeContainer, BoxLayout.Y_AXIS));
        mTibialSizeList = buildList(tibialSizeContainer, TemplateConstants.ANKLE_TIBIAL_SIZE_ID, viewModifiable);
        // Lists are counted by their model size rather than by item count, but the same thresholds
        // apply as for the radio selectors.
        int listComponentCount = mTibialSizeList.getModel().getSize();
        if (listComponentCount > 1)
        {
            availListOptions.add(tibialSizeContainer);
        } else if (listComponentCount == 1)
        {
            availSingleOptions.add(tibialSizeContainer);
        }

        JPanel tibialStemContainer = new JPanel();
        tibialStemContainer.setLayout(new BoxLayout(tibialStemContainer, BoxLayout.Y_AXIS));
        mTibialStemLenList = buildList(tibialStemContainer,
                2701, viewModifiable);
        listComponentCount = mTibialStemLenList.getModel().getSize();
        if (listComponentCount > 1)
        {
            availListOptions.add(tibialStemContainer);
        } else if (listComponentCount == 1)
        {
            availSingleOptions.add(tibialStemContainer);
        }

        // Create control and component containers based on configuration.
        boolean columnCreated = false;
        JPanel tibialControlCarrier = new JPanel();
        tibialControlCarrier.setLayout(new BoxLayout(tibialControlCarrier, BoxLayout.X_AXIS));
        // Radio selectors with real choices go side by side in the control row, which sits above
        // the list row.
        if (!availRadioOptions.isEmpty())
        {
            for (JPanel container : availRadioOptions)
            {
                tibialControlCarrier.add(container);
            }
            columnCreated = true;
        }
        JPanel tibialListCarrier = new JPanel();
        tibialListCarrier.setLayout(new BoxLayout(tibialListCarrier, BoxLayout.X_AXIS));
        if (!availListOptions.isEmpty())
        {
            for (JPanel container : availListOptions)
            {
                tibialListCarrier.add(container);
            }
            columnCreated = true;
        }
        // Single-entry controls are shown only when the column has no radio or list with real
        // choices. In the example above, type and stem length stay hidden because style and size
        // exist.
        if (!columnCreated)
        {
            for (JPanel container : availSingleOptions)
            {
                tibialControlCarrier.add(container);
                // The flag is set inside the loop, so an empty single group leaves it false and
                // the method returns null.
                columnCreated = true;
            }
        }

        // This stays null when every tibial control had zero entries. makeDisplay checks for null
        // and skips the column.
        JPanel tibialCarrier = null;
        if (columnCreated)
        {
            tibialCarrier = new JPanel();
            tibialCarrier.setBorder(OVBorderFactory.createTitledBorder(mTemplateConstantsBundle.getString("AnkleTibial")));
            tibialCarrier.setLayout(new BorderLayout());
            // BorderLayout places components by region, not by the order they are added, so the
            // controls still end up above the lists. The talar and fibular columns add them in the
            // opposite order with the same result.
            tibialCarrier.add(tibialListCarrier, BorderLayout.CENTER);
            tibialCarrier.add(tibialControlCarrier, BorderLayout.NORTH);
        }
        return tibialCarrier;
    }

    /**
     * Creates and returns a component that contains the bordered and
     * labeled talar lists and controls.
     *
     * @param viewModifiable    Flag that indicates whether or not the prosthesis
     *                          parameters should be changeable.
     *
     * @return                  Border-enclosed component that shows all labels
     *                          and components associated with the talar
     *                          implant component, or null if there are none.
     *
     */
    protected JPanel makeTalarColumn(boolean viewModifiable)
    {
        // Group the option panels by kind.
        List<JPanel> availListOptions = new ArrayList<JPanel>(4);
        List<JPanel> availRadioOptions = new ArrayList<JPanel>(4);
        List<JPanel> availSingleOptions = new ArrayList<JPanel>(4);

        JPanel talarStyleContainer = new JPanel();
        talarStyleContainer.setLayout(new BorderLayout());
        mTalarStyleBox = buildRadioSet(talarStyleContainer, TemplateConstants.ANKLE_TALAR_STYLE_ID, viewModifiable, true);
        // The same sorting rule as in makeTibialColumn applies: more than one choice goes to the
        // radio or list group, one goes to the single group, and zero drops the control.
        int radioComponentCount = mTalarStyleBox.getItemCount();
        if (radioComponentCount > 1)
        {
            availRadioOptions.add(talarStyleContainer);
        } else if (radioComponentCount == 1)
        {
            availSingleOptions.add(talarStyleContainer);
        }

        JPanel talarTypeContainer = new JPanel();
        talarTypeContainer.setLayout(new BorderLayout());
        mTalarTypeBox = buildRadioSet(talarTypeContainer, TemplateConstants.ANKLE_TALAR_TYPE_ID, viewModifiable, true);
        radioComponentCount = mTalarTypeBox.getItemCount();
        if (radioComponentCount > 1)
        {
            availRadioOptions.add(talarTypeContainer);
        } else if (radioComponentCount == 1)
        {
            availSingleOptions.add(talarTypeContainer);
        }
        JPanel talarSurfaceContainer = new JPanel();
        talarSurfaceContainer.setLayout(new BorderLayout());
        mTalarSurfaceBox = buildRadioSet(talarSurfaceContainer, TemplateConstants.ANKLE_TALAR_SURFACE_ID, viewModifiable, true);
        radioComponentCount = mTalarSurfaceBox.getItemCount();
        if (radioComponentCount > 1)
        {
            availRadioOptions.add(talarSurfaceContainer);
        } else if (radioComponentCount == 1)
        {
            availSingleOptions.add(talarSurfaceContainer);
        }

        JPanel talarSizeCarrier = new JPanel();
        talarSizeCarrier.setLayout(new BoxLayout(talarSizeCarrier, BoxLayout.Y_AXIS));
        mTalarSizeList = buildList(talarSizeCarrier, TemplateConstants.ANKLE_TALAR_SIZE_ID, viewModifiable);
        int listComponentCount = mTalarSizeList.getModel().getSize();
        if (listComponentCount > 1)
        {
            availListOptions.add(talarSizeCarrier);
        } else if (listComponentCount == 1)
        {
            availSingleOptions.add(talarSizeCarrier);
        }

        JPanel talarStemCarrier = new JPanel();
        talarStemCarrier.setLayout(new BoxLayout(talarStemCarrier, BoxLayout.Y_AXIS));
        mTalarStemLenList = buildList(talarStemCarrier, TemplateConstants.ANKLE_TALAR_LENGTH_ID, viewModifiable);
        listComponentCount = mTalarStemLenList.getModel().getSize();
        if (listComponentCount > 1)
        {
            availListOptions.add(talarStemCarrier);
        } else if (listComponentCount == 1)
        {
            availSingleOptions.add(talarStemCarrier);
        }

        // Create control and component containers based on configuration.
        boolean columnCreated = false;
        JPanel talarControlCarrier = new JPanel();
        talarControlCarrier.setLayout(new BoxLayout(talarControlCarrier, BoxLayout.X_AXIS));
        if (!availRadioOptions.isEmpty())
        {
            for (JPanel container : availRadioOptions)
            {
                talarControlCarrier.add(container);
            }
            columnCreated = true;
        }
        JPanel talarListCarrier = new JPanel();
        talarListCarrier.setLayout(new BoxLayout(talarListCarrier, BoxLayout.X_AXIS));
        if (!availListOptions.isEmpty())
        {
            for (JPanel container : availListOptions)
            {
                talarListCarrier.add(container);
            }
            columnCreated = true;
        }
        // Single-entry talar controls appear only when no talar radio or list offers a real
        // choice.
        if (!columnCreated)
        {
            for (JPanel container : availSingleOptions)
            {
                talarControlCarrier.add(container);
                columnCreated = true;
            }
        }

        // A null return means no talar control had any entry, and makeDisplay leaves the section
        // out.
        JPanel talarCarrier = null;
        if (columnCreated)
        {
            talarCarrier = new JPanel();
            talarCarrier.setBorder(OVBorderFactory.createTitledBorder(mTemplateConstantsBundle.getString("AnkleTalar")));
            talarCarrier.setLayout(new BorderLayout());
            talarCarrier.add(talarControlCarrier, BorderLayout.NORTH);
            talarCarrier.add(talarListCarrier, BorderLayout.CENTER);
        }
        return talarCarrier;
    }

    /**
     * Creates and returns a component that contains the bordered and
     * labeled fibular lists and controls.
     *
     * @param viewModifiable    Flag that indicates whether or not the prosthesis
     *                          parameters should be changeable.
     *
     * @return                  Border-enclosed component that shows all labels
     *                          and components associated with the fibular
     *                          implant component, or null if there are none.
     */
    protected JPanel makeFibulaColumn(boolean viewModifiable)
    {
        // Group the option panels by kind.
        List<JPanel> availListOptions = new ArrayList<JPanel>(4);
        List<JPanel> availRadioOptions = new ArrayList<JPanel>(4);
        List<JPanel> availSingleOptions = new ArrayList<JPanel>(4);

        JPanel fibulaStyleContainer = new JPanel();
        fibulaStyleContainer.setLayout(new BorderLayout());
        mFibulaStyleBox = buildRadioSet(fibulaStyleContainer, TemplateConstants.ANKLE_FIBULA_STYLE_ID, viewModifiable, true);
        // The same sorting rule as in makeTibialColumn applies here, and a fibula length list
        // counts the same way a stem length list does.
        int radioComponentCount = mFibulaStyleBox.getItemCount();
        if (radioComponentCount > 1)
        {
            availRadioOptions.add(fibulaStyleContainer);
        } else if (radioComponentCount == 1)
        {
            availSingleOptions.add(fibulaStyleContainer);
        }

        JPanel fibulaTypeContainer = new JPanel();
        fibulaTypeContainer.setLayout(new BorderLayout());
        mFibulaTypeBox = buildRadioSet(fibulaTypeContainer, TemplateConstants.ANKLE_FIBULA_TYPE_ID, viewModifiable, true);
        radioComponentCount = mFibulaTypeBox.getItemCount();
        if (radioComponentCount > 1)
        {
            availRadioOptions.add(fibulaTypeContainer);
        } else if (radioComponentCount == 1)
        {
            availSingleOptions.add(fibulaTypeContainer);
        }

        JPanel fibulaSurfaceContainer = new JPanel();
        fibulaSurfaceContainer.setLayout(new BorderLayout());
        mFibulaSurfaceBox = buildRadioSet(fibulaSurfaceContainer, TemplateConstants.ANKLE_FIBULA_SURFACE_ID, viewModifiable, true);
        radioComponentCount = mFibulaSurfaceBox.getItemCount();
        if (radioComponentCount > 1)
        {
            availRadioOptions.add(fibulaSurfaceContainer);
        } else if (radioComponentCount == 1)
        {
            availSingleOptions.add(fibulaSurfaceContainer);
        }

        JPanel fibulaSizeCarrier = new JPanel();
        fibulaSizeCarrier.setLayout(new BoxLayout(fibulaSizeCarrier, BoxLayout.Y_AXIS));
        mFibulaSizeList = buildList(fibulaSizeCarrier, TemplateConstants.ANKLE_FIBULA_SIZE_ID, viewModifiable);
        int listComponentCount = mFibulaSizeList.getModel().getSize();
        if (listComponentCount > 1)
        {
            availListOptions.add(fibulaSizeCarrier);
        } else if (listComponentCount == 1)
        {
            availSingleOptions.add(fibulaSizeCarrier);
        }

        JPanel fibulaLenCarrier = new JPanel();
        fibulaLenCarrier.setLayout(new BoxLayout(fibulaLenCarrier, BoxLayout.Y_AXIS));
        mFibulaLenList = buildList(fibulaLenCarrier, TemplateConstants.ANKLE_FIBULA_LENGTH_ID, viewModifiable);
        listComponentCount = mFibulaLenList.getModel().getSize();
        if (listComponentCount > 1)
        {
            availListOptions.add(fibulaLenCarrier);
        } else if (listComponentCount == 1)
        {
            availSingleOptions.add(fibulaLenCarrier);
        }

        // Create control and component containers based on configuration.
        boolean columnCreated = false;
        JPanel fibulaControlCarrier = new JPanel();
        fibulaControlCarrier.setLayout(new BoxLayout(fibulaControlCarrier, BoxLayout.X_AXIS));
        if (!availRadioOptions.isEmpty())
        {
            for (JPanel container : availRadioOptions)
            {
                fibulaControlCarrier.add(container);
            }
            columnCreated = true;
        }
        JPanel fibulaListCarrier = new JPanel();
        fibulaListCarrier.setLayout(new BoxLayout(fibulaListCarrier, BoxLayout.X_AXIS));
        if (!availListOptions.isEmpty())
        {
            for (JPanel container : availListOptions)
            {
                fibulaListCarrier.add(container);
            }
            columnCreated = true;
        }
        // Single-entry fibular controls appear only when no fibular radio or list offers a real
        // choice.
        if (!columnCreated)
        {
            for (JPanel container : availSingleOptions)
            {
                fibulaControlCarrier.add(container);
                columnCreated = true;
            }
        }

        // A null return means no fibular control had any entry, and makeDisplay leaves the section
        // out.
        JPanel fibulaCarrier = null;
        if (columnCreated)
        {
            fibulaCarrier = new JPanel();
            fibulaCarrier.setBorder(OVBorderFactory.createTitledBorder(mTemplateConstantsBundle.getString("AnkleFibula")));
            fibulaCarrier.setLayout(new BorderLayout());
            fibulaCarrier.add(fibulaControlCarrier, BorderLayout.NORTH);
            fibulaCarrier.add(fibulaListCarrier, BorderLayout.CENTER);
        }
        return fibulaCarrier;
    }

}
