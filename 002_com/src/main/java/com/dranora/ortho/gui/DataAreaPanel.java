package com.dranora.ortho.gui;

import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.stackablepanels.StackablePanel;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.toolbar.ToolBarSystem;
import com.dranora.util.CookieManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * <p>Class responsible for layout of single DataPanels.
 * Currently will show up to four DataPanels </p>
 */
public class DataAreaPanel extends StackablePanel {

    /** Resource bundle for the action texts. */
    private static final OVResourceBundle mResBundle = OVResourceBundle
			.getBundle("com.dranora.ortho.gui.ResBundle");

    /** Log message persistent? */
    private static final boolean REG_MESSAGE_PERSISTENT = true;

    /**
     * Sizes mDataPanel and matches the 2x2 grid built in initComponents and the fixed bound in
     * retilePanels.
     */
    public static final int MAX_PANEL_COUNT = 4;
    public static final int NO_PANEL = -1;

    private static final int TOP_LEFT = 0;
    private static final int TOP_RIGHT = 1;
    private static final int BOTTOM_LEFT = 2;
    private static final int BOTTOM_RIGHT = 3;

    private JPanel mPanel;
    /** Current pane count. */
    private int mPaneCount = 0;
    private DataPanel[] mDataPanel;
    private int mCurrPanel;
    private int mMaximised;
    private ExpandOrShareAction mExpandOrShareAction;
    private ToggleNextWindowAction mToggleNextWindowAction;
    private CloseCurrentWindowAction mCloseCurrentWindowAction;
    private List mPanelOrder = new ArrayList();
    private JPanel mDataSpacePanel;

    /** Constructor for DataAreaPanel. */
    public DataAreaPanel() {
        mPanel = new JPanel();
        mPanel.setBorder(OVBorderFactory.createEmptyBorder());

        mCurrPanel = NO_PANEL;
        mPaneCount = 0;
        // Creates mDataPanel and mDataSpacePanel, so it has to run before setVisibility and before
        // mDataSpacePanel is added below.
        initComponents();
        // Must be set before setVisibility, because the field's default of 0 would read as slot 0
        // being zoomed.
        mMaximised = NO_PANEL;

        setVisibility();
        mExpandOrShareAction = new ExpandOrShareAction(this);
        mToggleNextWindowAction = new ToggleNextWindowAction(this);
        mCloseCurrentWindowAction = new CloseCurrentWindowAction(this);
        mPanel.setLayout(new BorderLayout());
        mPanel.add(mDataSpacePanel);
        setDisplayComponent(mPanel);
    }

    /**
     * <p>Add new data panel to composite display of data panels.
     * If all 4 panels are already in use then replace the one that was least recently added.</p>
     *
     * @param content the new panel to add
     * @param title the displayed title for the content panel
     */
    public void addData(final JPanel content, final String title) {
        setVisible(true);

        /* check, if there is a free space to show the next view
         * else delete the oldest view
         */
        if (mPaneCount >= MAX_PANEL_COUNT) {
            // The head of mPanelOrder is the panel least recently added or brought forward,
            // because makeMeForeground moves a panel to the end. That panel is dropped without
            // showing the editor, and the rest are retiled so a slot is free.
            DataPanel oldestData = (DataPanel) mPanelOrder.get(0);
            for (int i = 0; i < MAX_PANEL_COUNT; i++) {
                if (mDataPanel[i] == oldestData) {
                    removeData(i, false);
                    retilePanels();
                }
            }
        }

        boolean inserted = false;
        DataPanel currData;
        /* find next free position */
        for (int i = 0; i < MAX_PANEL_COUNT; i++) {
            currData = mDataPanel[i];

            if (currData.isEmpty()) {
                // Only the first empty slot takes the new content; every occupied slot is sent to
                // the background, so the new panel is the only foreground one.
                if (!inserted) {
                    /* insert the new content if not already the case */
                    ViewPanel viewPanel = (ViewPanel) content;
                    currData.addContent(viewPanel, title);
                    /* set the new pane visible and in the foreground */
                    currData.setView(viewPanel.getView());
                    currData.toForeground(true);

                    /* add view to series window menu */
                    MainFrame.getFrame().addWindowItem(viewPanel);

                    inserted = true;
                    // Appended last, so it becomes the newest entry in the replacement order.
                    mPanelOrder.add(currData);
                }
            } else {
                currData.toForeground(false);
            }

            /* now show it */
            currData.setVisible(!currData.isEmpty());
        }
        // Counted once per call, after any replacement above has already decremented it.
        mPaneCount++;

        if (mPaneCount >= MAX_PANEL_COUNT) {
            // Shown each time a call leaves all slots in use.
            CookieManager.showCookie("3: 'Use all 4 images'");
        }
        movePanelTop();
    }

    /**
     * <p>All DataPanels that display a toView are refreshed.</p>
     *
     * @param view the view to check for the DataPanels
     */
    public void refreshDataPanelForView(final TemplatingView view) {
        DataPanel currData;

        for (int i = 0; i < MAX_PANEL_COUNT; i++) {
            currData = mDataPanel[i];

            TemplatingView dataView = currData.getView();
            // A null view refreshes every occupied panel. A panel without a view is refreshed for
            // any view.
            if (!currData.isEmpty()
                && (view == null
                    || dataView == null || dataView == view)) {
                currData.prefsChanged();
            }
        }
    }

    /**
     * Returns true if no data panels are used.
     *
     * @return true if no data panels are used
     */
    public boolean isDataAreaEmpty() {
        return !(getPanelCount() > 0);
    }

    /**
     * Returns the first DataPanel presenting the content.
     * If none can be found {@link NO_PANEL} is returned.
     *
     * @param content to look for
     * @return value between 0 and MAX_PANEL_COUNT - 1 if content is found
     *         -1 if the content is not presented in any DataPanel
     */
    public int findDisplayPanel(final JPanel content) {
        int found = NO_PANEL;
        for (int i = 0; i < MAX_PANEL_COUNT; i++) {
            DataPanel currData = mDataPanel[i];
            // Content is matched by identity, and the first matching slot wins.
            if (!currData.isEmpty() && currData.getContent() == content) {
                found = i;
                break;
            }
        }

        return found;
    }

    /**
     * Removes the data panel and the content from the layout.
     *
     * @param index 0 to MAX_PANEL_COUNT - 1
     * @param showEditorOnEmpty - true if need to bring the EditorPanel into
     * 							  view if user closes the last DataPanel
     */
    public void removeData(final int index,
                           final boolean showEditorOnEmpty) {
        int i = index;
        DataPanel currData =  mDataPanel[i];

        if (!currData.isEmpty()) {
            /* remove it from the windows menu in mainframe */
            MainFrame.getFrame().removeWindowItem((ViewPanel) currData.getContent());
            currData.removeContent();
            mPanelOrder.remove(currData);
            setVisibility();

            mPaneCount--;
            // Keeps the count from going negative.
            if (mPaneCount < 0) {
                mPaneCount = 0;
            }
        }
        // This also runs when the slot was already empty. The editor panel is toggled only when it
        // is not already showing, so repeated calls from clear() do not toggle it again.
        if (mPaneCount == 0) {
            ToolBarSystem.resetToolBar();
            // With no panels left nothing stays zoomed.
            mMaximised = NO_PANEL;
            if (!MainFrame.isEditorPanelShowing()
            		&& mPanel.isVisible()
            		&& showEditorOnEmpty) {
                MainFrame.getFrame().toggleEditorPanel();
            }
            movePanelDown();
        }
    }

    public int getPanelCount() {
        return mPaneCount;
    }

    public boolean hasSelectedPanel() {
        for (int i = 0; i < MAX_PANEL_COUNT; i++) {
            if (!mDataPanel[i].isEmpty() && mDataPanel[i].isForeground()) {
                return true;
            }
        }
        return false;
    }

    public void clear() {
        for (int i = 0; i < MAX_PANEL_COUNT; i++) {
            removeData(i, true);
        }
        // Reset after the loop in case the count drifted from the number of occupied slots.
        mPaneCount = 0;
    }

    public void makeMeForeground(final DataPanel me) {
        JComponent c = null;
        if (me != null) {
            c = me.getContent();
        }
        // A null panel, or one without content, clears the current view and sends every panel to
        // the background.
        if (c == null) {
            Series.getCurrentSeries().setCurrentView(null);
            for (int i = 0; i < MAX_PANEL_COUNT; i++) {
                /* set all panes to background and remove the selectBackground */
                if (mDataPanel[i] != null) {
                    mDataPanel[i].toForeground(false);
                }
            }
        } else {
            /* move this dataPanel to the end of the list */
            mPanelOrder.remove(me);
            mPanelOrder.add(me);
            // For an XRayPanel only that panel is brought forward and its view becomes current;
            // the other panels keep their foreground state. Any other content clears the current
            // view and leaves exactly this panel in the foreground.
            if (c instanceof XRayPanel) {
                DataPanel currData = me;
                currData.toForeground(true);
                Series.getCurrentSeries().setCurrentView(((ViewPanel) c).getView());
            } else {
                Series.getCurrentSeries().setCurrentView(null);
                for (int i = 0; i < MAX_PANEL_COUNT; i++) {
                    /* set all panes, except 'me' to background and remove the selectBackground */
                    mDataPanel[i].toForeground(mDataPanel[i] == me);
                }
            }
        }
    }

    public boolean isZoomed() {
        return mMaximised != NO_PANEL;
    }

    /**
     * Zooms a DataPanel to fill up the whole data area,
     * or restores the shared layout if a panel is already zoomed.
     *
     * @param me DataPanel to make foreground
     */

    public void zoomMe(final DataPanel me) {
        // Zoom changes are refused while the frame reports it cannot close.
        if (!MainFrame.getFrame().canClose()) {
            return;
        }

        // If the panel is not in any slot, mMaximised stays NO_PANEL and nothing is zoomed. A
        // second call while zoomed restores the shared layout whichever panel is passed.
        if (mMaximised == NO_PANEL) {
            /* now calculate which window has to be shown on top */
            for (int i = 0; i < MAX_PANEL_COUNT; i++) {
                if (mDataPanel[i] == me) {
                    mMaximised = i;
                    break;
                }
            }
        } else {
            mMaximised = NO_PANEL;
            for (int i = 0; i < MAX_PANEL_COUNT; i++) {
                mDataPanel[i].makeMeForeground();
            }
        }
        setVisibility();
        makeMeForeground(me);
        mExpandOrShareAction.update();
    }

    public void zoomCurrent() {
        mExpandOrShareAction.doIt();
    }

    public boolean hasOpenView(final TemplatingView view) {
        for (int i = 0; i < MAX_PANEL_COUNT; i++) {
            DataPanel currData = mDataPanel[i];
            TemplatingView currView = currData.getView();
            // Comparison is by identity, so a null view never matches.
            if (currView != null && currView == view) {
                return true;
            }
        }
        return false;
    }

    /**
     * close a DataPanel.
     *
     * @param content - the content panel of the DataPanel to shut down.
     */
    public void closeMe(final JPanel content) {
        if (MainFrame.getFrame().canClose()) {
            // Makes this content current so that the close action's update closes it.
            setCurrentPanel((ViewPanel) content);

            mCloseCurrentWindowAction.update();
            for (int i = 0; i < MAX_PANEL_COUNT; i++) {
                mDataPanel[i].makeMeForeground();
            }
        }
    }

    public DataPanel getCurrentPanel() {
        if (mCurrPanel != NO_PANEL) {
            return mDataPanel[mCurrPanel];
        }

        return null;
    }

    /**
     * Sets the new current panel that should be in the foreground.
     * The content needs to be inside a DataPanel in order to be
     * respected.
     *
     * @param p panel that should come to the foreground
     */
    public void setCurrentPanel(final ViewPanel p) {
        // Stays NO_PANEL if p is null or not shown in any slot. Empty slots keep their state.
        mCurrPanel = NO_PANEL;
        for (int i = 0; i < MAX_PANEL_COUNT; i++) {
            DataPanel currData = mDataPanel[i];
            if (!currData.isEmpty()) {
                if (p == null) {
                    currData.toForeground(false);
                } else if (currData.getContent() == p) {
                    mCurrPanel = i;
                    currData.toForeground(true);
                } else {
                    currData.toForeground(false);
                }
            }
        }
    }

    public void closePanel(final JPanel content) {
        if (content != null) {
            for (int i = 0; i < MAX_PANEL_COUNT; i++) {
                DataPanel currData = mDataPanel[i];
                if (!currData.isEmpty() && currData.getContent() == content) {
                    removeData(i, true);
                    break;
                }
            }
        }
        // Retiling and visibility are reapplied even if nothing was removed.
        retilePanels();
        setVisibility();
    }

    /**
     * Reindexes all the available panels to fill empty panels with content.
     * In order to achieve this it walks the content of {@link mDataPanel}
     * and moves content from a panel into an empty panel before it.
     */
    private void retilePanels() {
        Series.getCurrentSeries().setCurrentView(null);
        // Stops one short of MAX_PANEL_COUNT because each step reads slot i + 1. Content in slot i
        // + 1 moves into an empty slot i: it is parked in a temporary DataPanel, removed, then
        // re-added by addData, which puts it in the first empty slot. This recurses through
        // removeData and addData.
        for (int i = 0; i < 3; i++) {
            DataPanel currData = mDataPanel[i];
            DataPanel nextData = mDataPanel[i + 1];
            DataPanel storageData = new DataPanel(this);
        /* check if the first panel is empty and the next panel not,
         * if empty panels available
         */
            if (currData.isEmpty() && !nextData.isEmpty()) {
                storageData.addContent((JPanel) nextData.getContent(), nextData.getTitleName());
                int orderPos = mPanelOrder.indexOf(nextData);
                removeData(i + 1, false);
                addData((JPanel) storageData.getContent(), storageData.getTitleName());
                if (orderPos >= 0) {
                    // Keep the moved content at its previous place in the replacement order.
                    mPanelOrder.add(orderPos, mPanelOrder.remove(mPanelOrder.size() - 1));
                }
            }
        }
    }
    /** Adjusts the visibility and status of all DataPanels according to content and zoom state. */
    private void setVisibility() {
        for (int i = 0; i < MAX_PANEL_COUNT; i++) {
            if (mDataPanel[i].isEmpty()) {
                mDataPanel[i].setVisible(false);
                // MAXIMISED_PANEL is given only to the zoomed slot; every other slot gets NORMAL_PANEL.
                mDataPanel[i].setPanelStatus(DataPanel.NORMAL_PANEL);
            } else {
                if (mMaximised == NO_PANEL) {
                    mDataPanel[i].setVisible(true);
                    mDataPanel[i].setPanelStatus(DataPanel.NORMAL_PANEL);
                } else {
                    if (mMaximised == i) {
                        mDataPanel[i].setVisible(true);
                        mDataPanel[i].setPanelStatus(DataPanel.MAXIMISED_PANEL);
                    } else {
                        mDataPanel[i].setVisible(false);
                        mDataPanel[i].setPanelStatus(DataPanel.NORMAL_PANEL);
                    }
                }
            }
        }
    }

    private void initComponents() {
        mDataSpacePanel = new JPanel();
        mDataSpacePanel.setLayout(new BorderLayout());

        JPanel dataArea = new JPanel();

        mDataPanel = new DataPanel[MAX_PANEL_COUNT];
        for (int i = 0; i < MAX_PANEL_COUNT; i++) {
            mDataPanel[i] = new DataPanel(this);
            mDataPanel[i].setPreferredSize(new HDimension(200, 150));

            mDataPanel[i].setColor(Color.lightGray);
        }

        // Equal weights make the four slots share the space equally. Because retiling moves
        // content to lower indices, the top-left slot fills first.
        GridBagLayout gridbag = new GridBagLayout();
        dataArea.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.ipady = 0;
        c.ipadx = 0;
        c.insets = new Insets(2, 2, 2, 2);

        c.weightx = 1;
        c.weighty = 1;
        c.gridheight =  1;
        c.gridwidth =  1;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        gridbag.setConstraints(mDataPanel[TOP_LEFT], c);
        dataArea.add(mDataPanel[TOP_LEFT]);

        c.gridx = 1;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHEAST;
        gridbag.setConstraints(mDataPanel[TOP_RIGHT], c);
        dataArea.add(mDataPanel[TOP_RIGHT]);

        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.SOUTHWEST;
        gridbag.setConstraints(mDataPanel[BOTTOM_LEFT], c);
        dataArea.add(mDataPanel[BOTTOM_LEFT]);

        c.gridx = 1;
        c.gridy = 1;
        c.anchor = GridBagConstraints.SOUTHEAST;

        gridbag.setConstraints(mDataPanel[BOTTOM_RIGHT], c);
        dataArea.add(mDataPanel[BOTTOM_RIGHT]);

        mDataSpacePanel.add(dataArea, BorderLayout.CENTER);
    }

    public Action getCloseCurrentWindowAction() {
        return mCloseCurrentWindowAction;
    }

    public Action getToggleNextWindowAction() {
        return mToggleNextWindowAction;
    }

    public Action getExpandOrShareAction() {
        return mExpandOrShareAction;
    }

    private static class CloseCurrentWindowAction extends AbstractAction {
        /** DataAreaPanel containing this action. */
        private DataAreaPanel mPatentDataArea;

        public CloseCurrentWindowAction(final DataAreaPanel parentDataArea) {
            super(mResBundle.getString("close_window"));

            mPatentDataArea = parentDataArea;
        }

        public void update() {
            if (MainFrame.getFrame().canClose()) {
                // With a valid current slot its panel is closed and focus moves on. Otherwise
                // focus steps to the next occupied panel first, and a slot is closed only if the
                // current index is valid by then.
                if ((mPatentDataArea.mCurrPanel >= 0)
                    && (mPatentDataArea.mCurrPanel < mPatentDataArea.mDataPanel.length)) {
                    mPatentDataArea.closePanel(
                        (JPanel) mPatentDataArea.mDataPanel[mPatentDataArea.mCurrPanel].getContent());
                    mPatentDataArea.mToggleNextWindowAction.update();
                } else {
                    mPatentDataArea.mToggleNextWindowAction.update();

                    if (MainFrame.getFrame().canClose()) {
                        if ((mPatentDataArea.mCurrPanel >= 0)
                            && (mPatentDataArea.mCurrPanel < mPatentDataArea.mDataPanel.length)) {
                            mPatentDataArea.closePanel((JPanel)
                                mPatentDataArea.mDataPanel[mPatentDataArea.mCurrPanel].getContent());
                            mPatentDataArea.mToggleNextWindowAction.update();
                        }
                    }
                }
            }
        }

        /** {@inheritDoc} */
        public void actionPerformed(final ActionEvent e) {
            update();
        }
    }

    private static class ToggleNextWindowAction  extends AbstractAction {
        /** DataAreaPanel containing this action. */
        private DataAreaPanel mPatentDataArea;

        public ToggleNextWindowAction(final DataAreaPanel parentDataArea) {
            super(mResBundle.getString("next_window"));

            mPatentDataArea = parentDataArea;
        }

        public void update() {

            int mCurrPos;

            if (MainFrame.getFrame().canClose()) {
                // Searching starts just after the current slot and wraps from MAX_PANEL_COUNT to
                // 0, so it tries at most four slots with the current one last. With current slot 2
                // the order is 3, 0, 1, 2; with no current panel (-1) it is 0, 1, 2, 3.
                mCurrPos = mPatentDataArea.mCurrPanel + 1;
                for (int i = 0; i < MAX_PANEL_COUNT; i++) {
                    if (mCurrPos == MAX_PANEL_COUNT) {
                        mCurrPos = 0;
                    }
                    if ((mCurrPos < mPatentDataArea.mDataPanel.length) && (mCurrPos >= 0)) {
                        if (!mPatentDataArea.mDataPanel[mCurrPos].isEmpty()) {
                            mPatentDataArea.makeMeForeground(mPatentDataArea.mDataPanel[mCurrPos]);
                            break;
                        }
                    }

                    mCurrPos++;
                }
            }
        }

        /** {@inheritDoc} */
        public void actionPerformed(final ActionEvent e) {
            update();
        }
    }

    private static class ExpandOrShareAction extends AbstractAction {
        /** DataAreaPanel containing this action. */
        private DataAreaPanel mPatentDataArea;

        public ExpandOrShareAction(final DataAreaPanel parentDataArea) {
            super(mResBundle.getString("expand_window"));
            mPatentDataArea = parentDataArea;
        }

        public void update() {
            if (MainFrame.getFrame().canClose()) {
                // The label offers to expand when nothing is zoomed and to shrink when a panel is;
                // it is left unchanged while the frame cannot close.
                if (mPatentDataArea.mMaximised == mPatentDataArea.NO_PANEL) {
                    putValue(Action.NAME, mResBundle.getString("expand_window"));
                } else {
                    putValue(Action.NAME, mResBundle.getString("shrink_window"));
                }
            }
        }

        public void doIt() {
            // Does nothing when there is no current panel.
            if (mPatentDataArea.mCurrPanel != mPatentDataArea.NO_PANEL) {
                mPatentDataArea.zoomMe(mPatentDataArea.mDataPanel[mPatentDataArea.mCurrPanel]);
            }
        }

        /** {@inheritDoc} */
        public void actionPerformed(final ActionEvent e) {
            doIt();
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean shouldDisplay() {
        // Shown only when the inner panel is visible and at least one slot is occupied.
        return (mPanel.isVisible()
            && (getPanelCount() > 0));
    }

    /** {@inheritDoc} */
    public void setVisible(final boolean visible) {
        // Only the inner panel's visibility changes; addData relies on this to show the area
        // again.
        mPanel.setVisible(visible);
    }

    /** {@inheritDoc} */
    public void requestFocus() {
        mPanel.requestFocus();
    }

}
