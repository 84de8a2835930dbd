package com.dranora.ortho.gui.editors.basicview;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.gui.panel.collapsible.OVTitledCollapsiblePane;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.editors.BasicEditor;
import com.dranora.ortho.gui.editors.basicview.scaling.ScalingPanel;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.ProcedureList;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The outer part of the basic view editor.
 * <p>
 *  A container for the {@link com.dranora.ortho.gui.editors.basicview.ProcedurePanel ProcedurePanel}s of the
 *  current {@link com.dranora.display.api.DrawingLayerID DrawingLayerID}. Each procedure has its own
 *  {@link ProcedurePanelList} holding a ProcedurePanel per layer. The panels for the current layer are shown
 *  either as a single panel or, when the panel supports multiple procedures, as tabs (optionally with an
 *  extra tab for adding procedures).
 * <p>
 *  A messages panel is added to the bottom of the currently shown editor, except for the scaling layer.
 * @see #updateMessagesPanel(ProcedurePanel)
 * @see #updateMessagesPanel()
 * @see #setCurrentProcedureData(com.dranora.ortho.series.ProcedureData, boolean)
 * @see #getView()
 * @see #setCurrentDisplayListItem(com.dranora.ortho.overlay.DisplayListItem)
 * @see com.dranora.ortho.gui.editors.basicview.scaling.ScalingPanel
 * @see BasicViewEditorRebuilder
 */
public class BasicViewEditor extends BasicEditor implements OVPreferences.OVPreferencesChangedListener, Observer {

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
            "com.dranora.ortho.gui.editors.basicview.ResBundle");

    /**
     * Current TemplatingView<br>
     */
    private TemplatingView mView;
    /**
     * Tab for adding new procedures.
     */
    private final transient NewProcedureDataPanel mAddProcedureTab;
    /**
     * The field initializer runs before the constructor body, so the array exists for
     * updateForcedNow below. It only stores the editor reference at this point.
     */
    private final transient ProcedurePanelListArray mProcedurePanelListArray = new ProcedurePanelListArray(this);
    private final SingleProcedurePanel mSingleProcedureDataPanel;
    private final TabbedProcedurePanel mMultipleProcedureDataPanels;
    private final OVTitledCollapsiblePane mMessagesPanel;

    public BasicViewEditor(TemplatingView view, boolean showAddProcedure) {
        super();

        // mAddProcedureTab stays null when adding is not offered. Every use of it checks for null
        // first.
        if (showAddProcedure) {
            mAddProcedureTab = new NewProcedureDataPanel();
            mAddProcedureTab.becomingVisible();
        } else {
            mAddProcedureTab = null;
        }
        mView = view;

        mMessagesPanel = new OVTitledCollapsiblePane(mResBundle.getString("MessagesPanelTitle"));
        mMessagesPanel.setName("Messages");

        mSingleProcedureDataPanel = new SingleProcedurePanel();
        mMultipleProcedureDataPanels = new TabbedProcedurePanel();

        mMultipleProcedureDataPanels.addChangeListener(new TabListener(this));

        // The panels are built at once for the view's current layer. The refresh at the end of the
        // constructor schedules a further rebuild on the event thread.
        updateForcedNow(mView.getLayerID());

        // listen for changes to the list of measurements so the messages panel is updated
        mView.getMeasurements().addObserver(this);

        OVPreferences.registerPreferencesChangedListener(this, OVPreferences.USER_PREFS);

        refresh();
    }

    @Override
    public void dispose() {
        // The preferences listener is removed first so that a preferences change cannot schedule a
        // refresh on a disposed editor.
        OVPreferences.removePreferencesChangedListener(this);
        DisposeUtils.dispose(new MTLDisposable[]{mProcedurePanelListArray, mAddProcedureTab});
        DisposeUtils.removeAll(new Container[]{mMessagesPanel, mSingleProcedureDataPanel, mMultipleProcedureDataPanels});

        // The observer is removed before mView is cleared. Afterwards the refresh and update
        // methods would fail on the null mView, so they must not be called after dispose.
        if (mView != null) {
            mView.getMeasurements().deleteObserver(this);
            mView = null;
        }
        super.dispose();
    }

    /**
     * Make the procedure owning the given DisplayListItem the current one.
     * @param displayListItem The current DisplayListItem.
     * @return True if the shown panels were changed. Otherwise false.
     */
    public boolean setCurrentDisplayListItem(DisplayListItem displayListItem) {
        ProcedureData foundProcedureData = null;
        // This requires at least one ProcedurePanelList, because getCurrentProcedurePanelList
        // returns null when the array is empty.
        ProcedureData procedureData = getCurrentProcedurePanelList().getProcedureData();

        // check against current first to avoid changing panel unnecessarily
        if (procedureData.hasActiveDisplayListItemInView(displayListItem, getView())) {
            foundProcedureData = procedureData;
        }

        // otherwise check all
        if (foundProcedureData == null) {
            Iterator<ProcedureData> procedureDataIterator = getView().getSeries().getProcedureList().iterator();
            while (procedureDataIterator.hasNext()) {
                procedureData = procedureDataIterator.next();
                if (procedureData.hasActiveDisplayListItemInView(displayListItem, getView())) {
                    foundProcedureData = procedureData;
                    break;
                }
            }
        }

        // When no procedure owns the item, null is passed and false is returned without any
        // change.
        return setCurrentProcedureData(foundProcedureData, true);
    }

    /**
     * Make the given procedure data current, adding its panels if they are not already shown.
     * @param procedureData
     * @param forceSelectionToCurrent If specified panel is already shown, but this is true, then the selection will
     * be made to the specified panel.
     * @return True if the shown panels were updated. Otherwise false.
     */
    public boolean setCurrentProcedureData(ProcedureData procedureData, boolean forceSelectionToCurrent) {
        boolean changeMade = false;

        if (procedureData != null) {

            boolean found = false;

            // A procedure not yet known gets a new panel list, and its panels are always rebuilt.
            ProcedurePanelList procedurePanelList = mProcedurePanelListArray.get(procedureData);
            if (procedurePanelList == null) {
                procedurePanelList = mProcedurePanelListArray.addProcedureData(procedureData);
            } else {
                found = true;
            }

            // Existing panels are reselected only when forced. TabListener passes false so that
            // selecting a tab does not rebuild the tabs.
            if (!found || forceSelectionToCurrent) {
                ProcedurePanel procedurePanel = procedurePanelList.getProcedurePanel(mView.getLayerID());
                // A forced selection with no panel for the current layer switches the view to its
                // scaled state.
                if (forceSelectionToCurrent && procedurePanel == null) {
                    // ensure that scaled state is shown
                    mView.setScaledState();
                }

                updateTabsChecked(procedurePanelList, mView.getLayerID());
                changeMade = true;
            }

            // The messages panel and the forced update run only when the series reports that the
            // current procedure changed.
            if (mView.getSeries().setCurrentProcedureData(procedureData)) {
                updateMessagesPanel();
                updateForced();
            }

        }

        return changeMade;
    }

    public final TemplatingView getView() {
        return mView;
    }

    @Override
    public final int getWorkflowStage() {
        return Series.WORKING;
    }

    @Override
    public void becomingVisible() {
        // A non-empty tabbed pane means the tabbed layout is active, and only its selected tab is
        // told it is visible.
        if (mMultipleProcedureDataPanels.getTabCount() > 0) {
            Component component = mMultipleProcedureDataPanels.getSelectedComponent();
            if (component instanceof BasicViewTab) {
                ((BasicViewTab) component).becomingVisible();
            }
        } else {
            for (int i = 0; i < mSingleProcedureDataPanel.getComponentCount(); i++) {
                Component component = mSingleProcedureDataPanel.getComponent(i);
                if (component instanceof BasicViewTab) {
                    ((BasicViewTab) component).becomingVisible();
                }
            }
        }

        super.becomingVisible();
        updateMessagesPanel();
    }

    /**
     * Refresh the panels of the current layer later on the event thread.
     * @see #refreshNow()
     */
    @Override
    public void refresh() {
        refresh(mView.getLayerID());
    }

    /**
     * Refresh the panels of the given layer later on the event thread.
     * @param layerID The DrawingLayerID to be refreshed.
     */
    public void refresh(DrawingLayerID layerID) {
        BasicViewEditorRebuilder.invokeLater(this, mProcedurePanelListArray, mView, layerID,
                                             BasicViewEditorRebuilder.Mode.REFRESH);
    }

    /**
     * Refresh the panels of the current layer immediately.
     * @see #refresh(com.dranora.display.api.DrawingLayerID)
     * @see #refresh()
     * @see #refreshNow(com.dranora.display.api.DrawingLayerID)
     */
    public void refreshNow() {
        refreshNow(mView.getLayerID());
    }

    /**
     * Refresh the panels of the given layer immediately.
     * @param layerID   The DrawingLayerID to be refreshed.
     * @see #refresh(com.dranora.display.api.DrawingLayerID)
     */
    public void refreshNow(DrawingLayerID layerID) {
        BasicViewEditorRebuilder.invokeNow(this, mProcedurePanelListArray, mView, layerID,
                                           BasicViewEditorRebuilder.Mode.REFRESH);
    }

    /**
     * Update the panels of the current layer later on the event thread.
     * @see #updateNow()
     */
    public void update() {
        BasicViewEditorRebuilder.invokeLater(this, mProcedurePanelListArray, mView, mView.getLayerID(),
                                             BasicViewEditorRebuilder.Mode.UPDATE);
    }

    /**
     * Update the panels of the given layer later on the event thread.
     * @param layerID   The DrawingLayerID to be updated.
     * @see #update()
     * @see #updateNow(com.dranora.display.api.DrawingLayerID)
     * @see #updateNow()
     */
    public void update(DrawingLayerID layerID) {
        BasicViewEditorRebuilder.invokeLater(this, mProcedurePanelListArray, mView, layerID,
                                             BasicViewEditorRebuilder.Mode.UPDATE);
    }

    /**
     * Update the panels of the current layer immediately.
     * @see #update()
     * @see #update(com.dranora.display.api.DrawingLayerID)
     * @see #updateNow(com.dranora.display.api.DrawingLayerID)
     */
    public boolean updateNow() {
        return updateNow(mView.getLayerID());
    }

    /**
     * Update the panels of the given layer immediately.
     * @param layerID   The DrawingLayerID to be updated.
     * @see #update()
     * @see #update(com.dranora.display.api.DrawingLayerID)
     * @see #updateNow()
     */
    public boolean updateNow(DrawingLayerID layerID) {
        return BasicViewEditorRebuilder.invokeNow(this, mProcedurePanelListArray, mView, layerID,
                                                  BasicViewEditorRebuilder.Mode.UPDATE);
    }

    /**
     * Force an update of the panels of the current layer later on the event thread.
     * @see #updateForcedNow()
     */
    public void updateForced() {
        updateForced(mView.getLayerID());
    }

    /**
     * Force an update of the panels of the given layer later on the event thread.
     * @param layerID   The DrawingLayerID to be forced to update.
     * @see #updateForcedNow(com.dranora.display.api.DrawingLayerID)
     */
    public void updateForced(DrawingLayerID layerID) {
        BasicViewEditorRebuilder.invokeLater(this, mProcedurePanelListArray, mView, layerID,
                                             BasicViewEditorRebuilder.Mode.UPDATE_FORCED);
    }

    /**
     * Equivalent to updateForcedNow(mView.getLayerID()).
     * @see #updateForcedNow(com.dranora.display.api.DrawingLayerID)
     */
    public boolean updateForcedNow() {
        return updateForcedNow(mView.getLayerID());
    }

    /**
     * Force an update of the panels of the given layer immediately.
     * @param layerID   The DrawingLayerID to be forced to update.
     * @see #updateForced(com.dranora.display.api.DrawingLayerID)
     */
    public boolean updateForcedNow(DrawingLayerID layerID) {
        return BasicViewEditorRebuilder.invokeNow(this, mProcedurePanelListArray, mView, layerID,
                                                  BasicViewEditorRebuilder.Mode.UPDATE_FORCED);
    }

    @Override
    public final boolean displayOnRightHandSide() {
        return super.displayOnRightHandSide();
    }

    public void prefsChanged() {
        refresh();
    }

    /**
     * Called when the list of measurements has changed.
     * @param obs
     * @param arg
     * @see Observer
     */
    public void update(Observable obs, Object arg) {
        updateMessagesPanel();
    }

    /**
     * See {@link #updateMessagesPanel(ProcedurePanel)}.
     */
    public final void updateMessagesPanel() {
        updateMessagesPanel(getCurrentEditor());
    }

    /**
     * Add messages panel to the currently shown editor, except for the scaling layer.
     * @param procedurePanel
     * @see #getCurrentEditor()
     */
    private final void updateMessagesPanel(ProcedurePanel procedurePanel) {
        // The messages panel is emptied first. On the scaling layer, or with no panel, it is left
        // empty and still attached to its previous parent.
        mMessagesPanel.removeAll();

        // not shown for the scaling layer
        if (mView.getLayerID() != DrawingLayerID.SCALING_ID && procedurePanel != null) {
            // Adding the messages panel here moves it from the previously shown editor to this
            // one.
            procedurePanel.add(mMessagesPanel, VFPosition.BOTTOM, VFMode.FIXED);
            ProcedurePanelList procedurePanelList = getCurrentProcedurePanelList();
            if (procedurePanelList != null) {
                JPanel messages = getCurrentProcedurePanelList().getDataMessagePanel();
                mMessagesPanel.add(messages);
                mMessagesPanel.revalidate();
            }
        }
    }

    public ScalingPanel getScalingEditor() {
        // This returns null when the list has no scaling panel.
        return (ScalingPanel) getCurrentProcedurePanelList().getProcedurePanel(ScalingPanel.LAYER_ID);
    }

    /**
     * The ProcedurePanel of the current ProcedurePanelList for the current layer.
     * @return The same as {@link ProcedurePanelList#getProcedurePanel(com.dranora.display.api.DrawingLayerID) }
     * for the current layer id. Can be null.
     * @see #getCurrentProcedurePanelList()
     * @see #updateMessagesPanel()
     */
    private ProcedurePanel getCurrentEditor() {
        ProcedurePanelList procedurePanelList = getCurrentProcedurePanelList();
        // It returns null when there is no current ProcedurePanelList or that list has no panel
        // for the current layer.
        ProcedurePanel procedurePanel = null;
        if (procedurePanelList != null) {
            procedurePanel = procedurePanelList.getProcedurePanel(mView.getLayerID());
        }
        return procedurePanel;
    }

    /**
     * Get the ProcedurePanelList associated with the current ProcedureData belonging to the current Series of
     * the current TemplatingView, or the first one if there is none.
     * @return The ProcedurePanelList associated with the current view, or null if there are none.
     * @see com.dranora.ortho.series.TemplatingView
     * @see #getView()
     * @see com.dranora.ortho.series.Series
     * @see #getCurrentEditor()
     */
    public ProcedurePanelList getCurrentProcedurePanelList() {
        ProcedurePanelList procedurePanelList = null;
        // If the current procedure has no list, the first list is used. Example: the current
        // procedure is C, the lists are A and B, so A is returned. With no lists, null is
        // returned.
        ProcedureData procedureData = mView.getSeries().getCurrentProcedureData();
        if (procedureData != null) {
            procedurePanelList = mProcedurePanelListArray.get(procedureData);
        }
        if (procedurePanelList == null && mProcedurePanelListArray.size() > 0) {
            procedurePanelList = mProcedurePanelListArray.get(0);
        }
        return procedurePanelList;
    }

    /**
     * Refresh the colors of all panels, set the title color to the layer color of the current layer and
     * refresh the titles and tooltips of the procedure tabs.
     */
    void refreshTab() {
        mProcedurePanelListArray.refreshColors();

        // Set title color for the current layer
        setTitleColor(OVPreferences.getLayerColor(mView.getLayerID()));

        // Change titles for all procedure data tabs
        for (int index = 0; index < mMultipleProcedureDataPanels.getTabCount(); ++index) {
            Component component = mMultipleProcedureDataPanels.getComponentAt(index);
            if (component instanceof BasicViewTab) {
                mMultipleProcedureDataPanels.setTitleAt(index, ((BasicViewTab) component).getTabTitle());
                mMultipleProcedureDataPanels.setToolTipTextAt(index, ((BasicViewTab) component).getTabTooltipText());
            }
        }
    }

    /**
     * Compare the panels currently shown with those wanted for the layer. If they match, simply call
     * becomingVisible() on the selected panel.
     * <p>
     * Otherwise the panels are rebuilt.
     * </p>
     * @return True if the update was successful.
     * @see #updateTabsForced(com.dranora.ortho.gui.editors.basicview.ProcedurePanelList, com.dranora.display.api.DrawingLayerID)
     */
    boolean updateTabsChecked(ProcedurePanelList procedurePanelListToSelect, DrawingLayerID newLayerID) {
        boolean updated = false;
        boolean addProcedureTab = false;

        Set<Component> currentPanels = new HashSet<>();
        currentPanels.addAll(Arrays.asList(mSingleProcedureDataPanel.getComponents()));
        currentPanels.addAll(Arrays.asList(mMultipleProcedureDataPanels.getComponents()));
        Set<BasicViewPanel> wantedPanels = new HashSet<>();

        for (int i = 0; i < mProcedurePanelListArray.size(); ++i) {
            ProcedurePanelList procedurePanelList = mProcedurePanelListArray.get(i);
            ProcedurePanel procedurePanel = procedurePanelList.getProcedurePanel(newLayerID);
            if (procedurePanel != null) {
                wantedPanels.add(procedurePanel);
                // Unlike updateTabsForced, this flag is overwritten rather than ORed, so the last
                // list with a panel for the layer decides it.
                addProcedureTab = procedurePanel.hasMultipleProcedures();
            }
        }

        if (addProcedureTab && mAddProcedureTab != null) {
            wantedPanels.add(mAddProcedureTab);
        }

        // already showing the wanted panels?
        if (wantedPanels.equals(currentPanels)) {
            updated = true;
            BasicViewPanel selectedPanel = null;
            // More than one wanted panel means they are shown as tabs.
            if (wantedPanels.size() > 1) {
                selectedPanel = mMultipleProcedureDataPanels.getSelectedPanel();
            } else if (currentPanels.size() == 1) {
                selectedPanel = mSingleProcedureDataPanel.getSelectedPanel();
            }

            // Pick the right panel and show it
            if (selectedPanel != null) {
                selectedPanel.becomingVisible();
            }
        } else {
            // Panels differ so rebuild them
            updated = updateTabsForced(procedurePanelListToSelect, newLayerID);
        }
        return updated;
    }

    /**
     * Rebuild the panels shown for the given layer. The panel is shown on its own unless it has multiple
     * procedures, in which case the panels are tabbed and the Add Procedure tab is added if this editor has one.
     * @return True if any panel was added, otherwise false.
     * @see #updateTabsChecked(com.dranora.ortho.gui.editors.basicview.ProcedurePanelList, com.dranora.display.api.DrawingLayerID)
     */
    @SuppressWarnings("UnusedAssignment")
    boolean updateTabsForced(ProcedurePanelList procedurePanelListToSelect, DrawingLayerID newLayerID) {
        boolean updated = false;
        boolean addProcedureTab = false;
        // tabbed starts true. With no lists, or no panel for the first list on this layer, the
        // tabbed pane is shown, and it is empty if no list has a panel for the layer.
        boolean tabbed = true;

        // Panels of the layer the view currently reports are told they are hidden, but only when a
        // different layer is being built.
        DrawingLayerID exisitingLayerID = mView.getLayerID();
        if (exisitingLayerID != newLayerID) {
            for (int i = 0; i < mProcedurePanelListArray.size(); ++i) {
                ProcedurePanelList procedurePanelList = mProcedurePanelListArray.get(i);
                ProcedurePanel procedurePanel = procedurePanelList.getProcedurePanel(exisitingLayerID);
                if (procedurePanel != null) {
                    procedurePanel.becomingInvisible();
                }
            }
        }

        // clean up everything
        mMultipleProcedureDataPanels.removeAll();

        // The first list's panel is always placed in the single panel. Only its
        // hasMultipleProcedures decides whether the tabbed layout then replaces it.
        if (mProcedurePanelListArray.size() > 0) {
            ProcedurePanelList procedurePanelList = mProcedurePanelListArray.get(0);
            ProcedurePanel procedurePanel = procedurePanelList.getProcedurePanel(newLayerID);
            if (procedurePanel != null) {
                addProcedureTab = addProcedureTab || procedurePanel.hasMultipleProcedures();
                updated = true;

                mSingleProcedureDataPanel.setBasicViewPanel(procedurePanel);
                setTitle(procedurePanel.getStageTitle());

                // Set title color for the new layer
                setTitleColor(OVPreferences.getLayerColor(newLayerID));

                tabbed = procedurePanel.hasMultipleProcedures();
                if (!tabbed) {
                    procedurePanel.becomingVisible();
                    Help.setHelpContext(procedurePanel.getHelpContext());
                }
                updateMessagesPanel(procedurePanel);

                // In single mode the tabbed pane is swapped out here. In tabbed mode the swap is
                // reversed at the end of the method.
                remove(mMultipleProcedureDataPanels);
                add(mSingleProcedureDataPanel);
            }
        }

        if (tabbed) {
            ProcedurePanel selectedProcedurePanel = null;
            // Adding the first tab selects it and fires stateChanged, so the listeners are taken
            // off while the tabs are rebuilt. Otherwise TabListener would call
            // setCurrentProcedureData, which can call updateTabsChecked again in the middle of
            // this rebuild.
            ChangeListener[] changeListeners = mMultipleProcedureDataPanels.getChangeListeners();
            for (int i = 0; i < changeListeners.length; ++i) {
                mMultipleProcedureDataPanels.removeChangeListener(changeListeners[i]);
            }

            for (int i = 0; i < mProcedurePanelListArray.size(); ++i) {
                ProcedurePanelList procedurePanelList = mProcedurePanelListArray.get(i);
                ProcedurePanel procedurePanel = procedurePanelList.getProcedurePanel(newLayerID);
                if (procedurePanel != null) {
                    addProcedureTab = addProcedureTab || procedurePanel.hasMultipleProcedures();
                    updated = true;

                    // A Swing component has only one parent. Adding a panel here takes it out of
                    // mSingleProcedureDataPanel, which was given the first panel above.
                    mMultipleProcedureDataPanels.addBasicViewPanel(procedurePanel);

                    // The first panel found is selected unless a later one belongs to
                    // procedurePanelListToSelect. Example: with lists A, B, C and B to select, B
                    // is selected; with null to select, A is.
                    if (selectedProcedurePanel == null || procedurePanelList == procedurePanelListToSelect) {
                        selectedProcedurePanel = procedurePanel;
                    }
                }
            }

            // The listeners are restored before the Add Procedure tab is added and before
            // setSelectedComponent. The selection change therefore reaches TabListener, which
            // passes false so the tabs are not rebuilt a second time.
            for (int i = 0; i < changeListeners.length; ++i) {
                mMultipleProcedureDataPanels.addChangeListener(changeListeners[i]);
            }

            if (addProcedureTab && mAddProcedureTab != null) {
                mMultipleProcedureDataPanels.addBasicViewPanel(mAddProcedureTab);
            }

            if (selectedProcedurePanel != null) {
                setTitle(selectedProcedurePanel.getStageTitle());
                // Set title color for the new layer
                setTitleColor(OVPreferences.getLayerColor(newLayerID));
                mMultipleProcedureDataPanels.setSelectedComponent(selectedProcedurePanel);
                Help.setHelpContext(selectedProcedurePanel.getHelpContext());
                updateMessagesPanel(selectedProcedurePanel);
            }

            // The tabbed pane is sized to the editor's current preferred size.
            remove(mSingleProcedureDataPanel);
            add(mMultipleProcedureDataPanels);
            mMultipleProcedureDataPanels.setPreferredSize(new Dimension(getPreferredSize().width, getPreferredSize().height));
            mMultipleProcedureDataPanels.setSize(new Dimension(getPreferredSize().width, getPreferredSize().height));
        }
        return updated;
    }

    private static class TabListener implements ChangeListener {

        BasicViewEditor mParent;

        private TabListener(BasicViewEditor parent) {
            mParent = parent;
        }

        public void stateChanged(ChangeEvent evt) {
            // The listener is registered only on mMultipleProcedureDataPanels, so the source is
            // always that tabbed pane.
            JTabbedPane pane = (JTabbedPane) evt.getSource();
            Component selectedComponent = pane.getSelectedComponent();
            // Any other selected component, such as none at all, is ignored.
            if (selectedComponent != null && selectedComponent instanceof ProcedurePanel) {
                ProcedurePanel panel = (ProcedurePanel) selectedComponent;
                mParent.setCurrentProcedureData(panel.getProcedureData(), false);
            } else if (selectedComponent instanceof NewProcedureDataPanel) {
                // Show add procedure controls
                NewProcedureDataPanel panel = (NewProcedureDataPanel) selectedComponent;
                panel.becomingVisible();
                Help.setHelpContext(Help.getContextInstance(HelpContextCategoryID.GENERAL,
                                                            HelpContextSectionID.ADD_PROCEDURE));
            }
        }

    }

    @SuppressWarnings("serial")
    private static class SingleProcedurePanel extends JPanel {

        public SingleProcedurePanel() {
            super();
        }

        public void setBasicViewPanel(BasicViewPanel panel) {
            removeAll();
            // The layout is reset on every call and the panel is placed in the centre so that it
            // fills the container.
            setLayout(new BorderLayout());
            add(panel, BorderLayout.CENTER);
        }

        /**
         * Get panel currently shown.
         * @return Currently shown BasicViewPanel or null if there are none.
         */
        public BasicViewPanel getSelectedPanel() {
            BasicViewPanel panel = null;
            if (getComponentCount() > 0) {
                // Only setBasicViewPanel adds components here, so the first component is a
                // BasicViewPanel.
                panel = (BasicViewPanel) getComponent(0);
            }
            return panel;
        }

    }

    @SuppressWarnings("serial")
    private static class TabbedProcedurePanel extends JTabbedPane {

        public void addBasicViewPanel(BasicViewPanel panel) {
            // Tabs have no icon. The title and tooltip are taken from the panel when it is added
            // and are refreshed by refreshTab.
            addTab(panel.getTabTitle(), null, panel, panel.getTabTooltipText());
        }

        /**
         * Get panel currently shown.
         * @return Currently shown BasicViewPanel or null if there are none.
         */
        public BasicViewPanel getSelectedPanel() {
            BasicViewPanel panel = null;
            // getSelectedIndex returns -1 when there are no tabs.
            if (getSelectedIndex() != -1) {
                panel = (BasicViewPanel) getSelectedComponent();
            }
            return panel;
        }

    }

    /**
     * List of panels associated with each procedure.
     */
    static class ProcedurePanelListArray implements MTLDisposable {

        private BasicViewEditor mParent;
        private List<ProcedurePanelList> mArray;

        public ProcedurePanelListArray(BasicViewEditor parent) {
            super();
            mParent = parent;
            mArray = new ArrayList<>();
        }

        /**
         * Add ProcedureData if not already added.
         * @param procedureData
         * @return Newly created ProcedurePanelList if there wasn't already one, otherwise just
         * the old one.
         */
        public ProcedurePanelList addProcedureData(ProcedureData procedureData) {
            ProcedurePanelList procedurePanelList = get(procedureData);
            if (procedurePanelList == null) {
                procedurePanelList = new ProcedurePanelList(mParent, procedureData);
                mArray.add(procedurePanelList);
            }
            return procedurePanelList;
        }

        /**
         * Remove ProcedurePanelList
         * @param procedurePanelList
         */
        public void remove(ProcedurePanelList procedurePanelList) {
            // This removes the list without disposing it; the caller keeps ownership.
            // remove(ProcedureData) below disposes it.
            mArray.remove(procedurePanelList);
        }

        /**
         * Map procedurePanelList across to a flat list of ProcedurePanel for a named DrawingLayerID.
         * @param layerID The specified DrawingLayerID.
         * @return List of ProcedurePanel for named DrawingLayerID.
         */
        public List<ProcedurePanel> getPanelsForLayer(DrawingLayerID layerID) {
            List<ProcedurePanel> panelsForLayer = new ArrayList<>();

            for (ProcedurePanelList panelList : mArray) {
                ProcedurePanel panel = panelList.getProcedurePanel(layerID);
                if (panel != null) {
                    panelsForLayer.add(panel);
                }
            }

            return panelsForLayer;
        }

        public void remove(ProcedureData procedureData) {
            ProcedurePanelList procedurePanelList = get(procedureData);
            if (procedurePanelList != null) {
                mArray.remove(procedurePanelList);
                procedurePanelList.dispose();
            }
        }

        public int size() {
            return mArray.size();
        }

        /**
         * Get the ProcedurePanelList for the corresponding ProcedureData.
         * @param procedureData
         * @return The matching ProcedurePanelList, or null if there is none.
         */
        public ProcedurePanelList get(ProcedureData procedureData) {
            for (ProcedurePanelList panelList : mArray) {
                // Procedures are matched by identity, not equals. The lookup is linear in the
                // number of lists.
                if (procedureData == panelList.getProcedureData()) {
                    return panelList;
                }
            }
            return null;
        }

        /**
         * Get the ProcedurePanelList for the item in the index.
         * @param index
         * @return The ProcedurePanelList at the index.
         */
        public ProcedurePanelList get(int index) {
            return mArray.get(index);
        }

        /**
         * Is there a ProcedurePanelList for the specified ProcedureData?
         * @param procedureData
         * @return True if found, otherwise false.
         */
        public boolean containsProcedureData(ProcedureData procedureData) {
            ProcedurePanelList procedurePanelList = get(procedureData);
            return procedurePanelList != null;
        }

        public void dispose() {
            DisposeUtils.disposeCollection(mArray);
            DisposeUtils.clearCollection(mArray);
            // After dispose the array is null, so any further call fails.
            mArray = null;
            mParent = null;
        }

        /**
         * Update and/or eliminate existing entries according to list and add new entries if needed.
         */
        void updateContents(ProcedureList procedureList) {
            // Every existing list starts as a candidate for disposal. Each procedure still in
            // procedureList takes its list off the candidates.
            List<ProcedurePanelList> disposeList = new ArrayList<>(mArray);

            Iterator<ProcedureData> procedureDataItt = procedureList.iterator();
            while (procedureDataItt.hasNext()) {
                ProcedureData procedureData = procedureDataItt.next();

                // Existing lists keep their place and new ones are appended, so the order follows
                // insertion, not procedureList. Example: [A, B] with list [C, A, B] becomes [A, B,
                // C]. [A, B] with list [B, C] disposes A and becomes [B, C].
                ProcedurePanelList list = addProcedureData(procedureData);

                disposeList.remove(list);
            }

            for (ProcedurePanelList panelList : disposeList) {
                mArray.remove(panelList);
                panelList.dispose();
            }

            disposeList.clear();
        }

        private void refreshColors() {
            for (ProcedurePanelList panelList : mArray) {
                panelList.refreshColors();
            }
        }

    }
}
