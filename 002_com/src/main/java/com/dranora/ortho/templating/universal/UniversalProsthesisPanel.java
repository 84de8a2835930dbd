package com.dranora.ortho.templating.universal;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.gui.OVBorderFactory;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.templating.universal.structure.UniversalAssembly;
import com.dranora.ortho.templating.universal.structure.UniversalComponent;
import com.dranora.ortho.templating.universal.structure.UniversalField;
import com.dranora.ortho.templating.universal.structure.UniversalTemplateUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 Universal panel that displays lists of components in a generic way (as defined by the UniversalTemplateDB).
 */
public final class UniversalProsthesisPanel
    extends ProsthesisPanel
    {
    /**
     * Passed to layoutColumns as the border and margin widths of the assembled column.
     */
    private static final int               BORDER_WIDTH               = 1, MARGIN_WIDTH = 0;
    /**
     * Four or more known assemblies switch the display to tabs; a component puts at most three
     * field lists in one row.
     */
    private static final int               ASSEMBLY_COL_COUNT         = 4,
                                           COMPONENT_ROW_COUNT        = 3;
    /**
     * Entry i is how many assemblies go on tab i; the empty array means no tabs at all.
     */
    private static final int[]             TAB_NUMBER_ARRAY_EMPTY     = {},
                                           TAB_NUMBER_ARRAY           = {2,2,2,2,2,2};

    /**
     * Field ID to the list built for that field, holding only lists with at least one entry. It is
     * null until makeDisplay runs, and being set is what stops a second build.
     */
    private Map<Integer, JList>            mFieldIDToListMap;

// ------------------------- Construction -------------------------

    /**
     The all-important Constructor.
     @param curProsthesis The Prosthesis object that is anchoring this Panel.
     @param anchoredView The TemplatingView that is anchoring this Panel.
     @param haveDelete Passed on to the superclass and to buildList() for each field list.
     @param title String title of this Panel.
     */
    public UniversalProsthesisPanel(Prosthesis curProsthesis, TemplatingView anchoredView, boolean haveDelete,
            String title)
        {
        super(curProsthesis, anchoredView, haveDelete, title);
        // Builds the lists once; any later call to makeDisplay does nothing because the map is
        // then set.
        makeDisplay(haveDelete);
        }

// ------------------------- Update -------------------------

    /**
     Called from within updateMeasurements() in order to give the Panel a chance to update itself, if any of it can be
     derived from the Measurements.
     @param curMeas The new Measurements.
     */
    protected void updateFromMeasurements(Measurements curMeas)
        {
        }

    /**
     This panel has no measure projection.
     @param fieldID ID of the field whose display result we're concerned with.
     @return always BodyAxis.NOT_SET.
     */
    public BodyAxis getMeasureProjection(int fieldID)
        {
        return BodyAxis.NOT_SET;
        }

// ------------------------- Misc -------------------------

    /**
     External entity can call in order to clear all the Lists' selections.
     */
    public void clearSelection()
        {
        // The map is null until the display has been built, so there is nothing to clear before
        // that.
        if (mFieldIDToListMap!=null)
            for (JList curList : mFieldIDToListMap.values())
                clearSelection(curList);
        }

    /**
     Selects the list entries matching the given ProsthesisSpec.
     @param theSpec the new ProsthesisSpec in place.
     */
    protected void updateFromProsthesisSpec(ProsthesisSpec theSpec)
        {
        // Only fields that got a non-empty list are visited; other fields in the spec are ignored
        // here. theSpec must not be null.
        for (Map.Entry<Integer, JList> theEntry : mFieldIDToListMap.entrySet())
            {
            Integer fieldID = theEntry.getKey();
            JList curList = theEntry.getValue();
            setSelection(curList, theSpec, theSpec.getField(fieldID));
            }
        repaint();
        }

// ------------------------- Build List Carrier -------------------------

    /**
     * Method which does the work of building the Display.  A purely universalized version of makeDisplay(), for which
     * every aspect will be deduced from the templateDB's contents.
     *
     */
    protected synchronized void makeDisplay(boolean haveDelete)
        {
        // Together with synchronized, this keeps a second caller from building the display twice.
        if (mFieldIDToListMap==null)  // build only once
            {
            mFieldIDToListMap = new HashMap<Integer, JList>();
            JPanel mainCarrier = new JPanel();
            mainCarrier.setLayout(new BoxLayout(mainCarrier, BoxLayout.Y_AXIS));
            UniversalDisplayAccess da = getDisplayAccess();

            // first add all the available assemblies in order according to assemblyPrioityOrderer, then retain
            // only the ones in actual content.
            Set<UniversalAssembly> availableAssemblies = UniversalTemplateUtil.getAllPossibleAssemblies();
            // The TreeSet uses the orderer for both sorting and equality, so two assemblies it
            // ranks as equal collapse into one.
            SortedSet<UniversalAssembly> sortedAssemblies = new TreeSet<UniversalAssembly>(da.getAssemblyPrioityOrderer());
            sortedAssemblies.addAll(availableAssemblies);

            //  Retain only the sortedAssemblies that are in the known data according to the resources.
            sortedAssemblies.retainAll(getKnownContent().getAssemblies());


            // Example: 3 known assemblies are stacked in one panel; 4 or more are spread over
            // tabs.
            int[] tabbedNumber = TAB_NUMBER_ARRAY_EMPTY;
            if (sortedAssemblies.size() >= ASSEMBLY_COL_COUNT)
                tabbedNumber = TAB_NUMBER_ARRAY;


            if(tabbedNumber.length > 0)
                {

                int tabIndex = 0;
                int counter = 0;

                String asssemblyDisplayNames = "";
                JTabbedPane jtb = new JTabbedPane();
                JPanel assemblesCarrier = new JPanel();
                assemblesCarrier.setLayout(new BoxLayout(assemblesCarrier, BoxLayout.Y_AXIS));

                for (UniversalAssembly universalAssembly : sortedAssemblies)
                    {
                    // When the current tab holds its quota, it is added and a new one started.
                    // With quotas of 2, five assemblies give tabs of 2, 2 and 1.
                    if(counter == tabbedNumber[tabIndex])
                        {
                        // current tab is full: add it and start the next one
                        jtb.addTab(asssemblyDisplayNames, assemblesCarrier);
                        assemblesCarrier = new JPanel();
                        assemblesCarrier.setLayout(new BoxLayout(assemblesCarrier, BoxLayout.Y_AXIS));

                        asssemblyDisplayNames = "";
                        counter = 0;

                        tabIndex++;
                        }
                     // Titles only help when a tab holds more than one assembly.
                     boolean addTitle = tabbedNumber[tabIndex] > 1;

                    JPanel assemblyPanel = makeAssemblyPanel(universalAssembly, haveDelete);
                    if (assemblyPanel != null) // tolerate empty assemblies.
                        {
                        String asssemblyDisplay = da.getAssemblyDisplay(universalAssembly);

                        if (addTitle)
                            assemblyPanel.setBorder(OVBorderFactory.createTitledBorder(asssemblyDisplay));

                        // The tab caption joins the names of the assemblies it shows with "/",
                        // e.g. "A/B".
                        if (asssemblyDisplayNames.length() > 0) asssemblyDisplayNames += "/";
                        asssemblyDisplayNames += (asssemblyDisplay);

                        assemblesCarrier.add(assemblyPanel);
                        }
                   // Advances even when makeAssemblyPanel returned null, so an empty assembly
                   // still uses up a slot in its tab.
                   counter++;
                    }


                //  add last assemblies panel as a tab
                jtb.addTab(asssemblyDisplayNames, assemblesCarrier);

                mainCarrier.add(jtb);

                }
            else
                {
                // don't even bother with a TitledBorder if there's only one assembly.
                boolean addTitlesToAssemblies = sortedAssemblies.size() > 1;

                // Display those three or fewer assemblies.
                for (UniversalAssembly universalAssembly : sortedAssemblies)
                    {
                    JPanel assemblyPanel = makeAssemblyPanel(universalAssembly, haveDelete);
                    if (assemblyPanel != null) // tolerate empty assemblies.
                        {
                        mainCarrier.add(assemblyPanel);
                        if (addTitlesToAssemblies)
                            {
                            String asssemblyDisplay = da.getAssemblyDisplay(universalAssembly);
                            assemblyPanel.setBorder(OVBorderFactory.createTitledBorder(asssemblyDisplay));
                            }
                        }
                    }
                }

            // Lays out the finished carrier before it is placed into mListCarrier.
            layoutColumns(mainCarrier, BORDER_WIDTH, MARGIN_WIDTH);
            JPanel mBtnCarrier = new JPanel();
            mBtnCarrier.setLayout(new BoxLayout(mBtnCarrier, BoxLayout.Y_AXIS));
            mBtnCarrier.add(mainCarrier);
            mListCarrier.add(mBtnCarrier);
            }
        }

    /**
     Return UniversalContent describing what is known about this prosthesis type.
     */
    private UniversalContent getKnownContent()
        {
        Product mCurrProduct = getProsthesis().getProduct();
        // The product's template DB must be a UniversalTemplateDB, or this cast throws
        // ClassCastException.
        UniversalTemplateDB uDB = (UniversalTemplateDB) mCurrProduct.getTemplateDB();
        return uDB.getKnownUniversalContent();
        }

    /**
     Return the UniversalDisplayAccess associated with this prosthesis' product.
     */
    private UniversalDisplayAccess getDisplayAccess()
        {
        // The prosthesis' product must be a UniversalProduct, or this cast throws
        // ClassCastException.
        UniversalProduct mCurrProduct = (UniversalProduct) getProsthesis().getProduct();
        return mCurrProduct.getDisplayAccess();
        }

    /**
     Labels the field with its display name from the UniversalDisplayAccess.
     */
    protected String getFieldTitle(int fieldID)
        {
        return getDisplayAccess().getFieldDisplayName(fieldID);
        }

    /**
     Returns a JPanel displaying the array of Fields belonging to that UniversalAssembly, or null if it has none.
     May contain several rows.
     */
    protected JPanel makeAssemblyPanel(UniversalAssembly universalAssembly, boolean haveDelete)
        {
        boolean componentsFound = false;
        JPanel componentCarrier = new JPanel();
        componentCarrier.setLayout(new BoxLayout(componentCarrier, BoxLayout.Y_AXIS));
        UniversalDisplayAccess da = getDisplayAccess();

        Set<UniversalComponent> availableComponents = universalAssembly.getComponents();
        // As with assemblies, components the orderer ranks equal collapse into one entry.
        SortedSet<UniversalComponent> sortedComponents = new TreeSet<UniversalComponent>(da.getComponentPrioityOrderer());
        sortedComponents.addAll(availableComponents);
        //  Retain only the sortedComponents that are in the known data according to the resources.
        sortedComponents.retainAll(getKnownContent().getComponents());

        // Counted before empty components are dropped, so a component can get a title even if it
        // ends up the only one shown.
        boolean addTitlesToAsm = sortedComponents.size() > 1;  // don't even bother with a TitledBorder if there's only one component.

        for (UniversalComponent universalComponent : sortedComponents)
            {
            JPanel componentPanel = makeComponentPanel(universalComponent, haveDelete);
            if (componentPanel != null) // tolerate empty components.
                {
                if (addTitlesToAsm)
                    {
                    String componentDisplay = da.getComponentDisplay(universalComponent);
                    componentPanel.setBorder(OVBorderFactory.createTitledBorder(componentDisplay));
                    }
                componentCarrier.add(componentPanel);
                componentsFound = true;
                }
            }

        // Null when every component came back empty, so the caller can leave the assembly out.
        JPanel returnedCarrier = null;
        if (componentsFound)
            returnedCarrier = componentCarrier;
        return returnedCarrier;
        }

    /**
     Returns a JPanel displaying the array of Fields belonging to that UniversalComponent, or null if it has none.
     May contain several rows.
     */
    protected JPanel makeComponentPanel(UniversalComponent universalComponent, boolean haveDelete)
        {
        JPanel fieldCarrier = new JPanel();
        fieldCarrier.setLayout(new BoxLayout(fieldCarrier, BoxLayout.X_AXIS));
        UniversalDisplayAccess da = getDisplayAccess();

        Set<UniversalField> availableFields = universalComponent.getFields();
        // Fields are not filtered against the known content; an empty list is what removes a field
        // instead.
        SortedSet<UniversalField> sortedFields = new TreeSet<UniversalField>(da.getFieldPrioityOrderer());
        sortedFields.addAll(availableFields);

        // start by creating all the JPanels in the order based on UniversalDisplayAccess.getFieldPrioityOrderer().
        ArrayList<JPanel> activePanels = new ArrayList<JPanel>();

        for (UniversalField universalField : sortedFields)
            {
            // each panel will hold the field's JList.
            JPanel fieldJPanel = new JPanel(new BorderLayout());

            int fieldID = universalField.getFieldID();
            // A list is built for every field, but only non-empty ones are kept in the panel and
            // registered in the map.
            JList fieldList = buildList(fieldJPanel, fieldID, haveDelete);
            if (fieldList.getModel().getSize() >= 1) // suppress empty lists.
                {
                activePanels.add(fieldJPanel);
                // Registration happens while building, so a field ID met again in a later
                // component replaces the earlier list.
                mFieldIDToListMap.put(fieldID, fieldList);
                }
            }

        // Then lay them out, in rows of COMPONENT_ROW_COUNT if there are more than that.
        JPanel returnedCarrier = null;
        // More than three lists are split into rows of three. Example: 7 lists give rows of 3, 3
        // and 1.
        if (activePanels.size() > COMPONENT_ROW_COUNT)    // we will have a box y,  with an x in it.
            {
            int counter = 0;
            fieldCarrier.setLayout(new BoxLayout(fieldCarrier, BoxLayout.Y_AXIS)); // we will have a box y,  with an x in it.
            JPanel tempPanel = new JPanel();
            tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.X_AXIS));
            for (int index=0; index<activePanels.size(); index++)
                {
                // counter reaches 3 once the row is full, which starts a new row.
                if (counter>COMPONENT_ROW_COUNT-1)
                    {
                    fieldCarrier.add(tempPanel);
                    tempPanel = new JPanel();
                    tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.X_AXIS));
                    counter = 0;
                    }
                tempPanel.add(activePanels.get(index));
                counter++;
                }
            fieldCarrier.add(tempPanel);
            returnedCarrier = fieldCarrier;
            }
        else if (!activePanels.isEmpty())
            {
            fieldCarrier.setLayout(new BoxLayout(fieldCarrier, BoxLayout.X_AXIS)); // a single row.
            for (int index=0; index<activePanels.size(); index++)
                {
                fieldCarrier.add(activePanels.get(index));
                }
            returnedCarrier = fieldCarrier;
            }
        // Null when no field had any entries.
        return returnedCarrier;
        }
    }
