/*
 * Shows a set of MTLTabContainer objects as the tabs of an inner JTabbedPane, keeping mList in
 * step with the tab indexes and tracking its own selected index. A user's selection change reaches
 * stateChanged, which calls setSelectedIndex without refreshing: the old container gets
 * becomingInvisible, the index is updated and the registered ChangeListeners are notified. refresh
 * copies each container's title, tooltip, icon, enabled flag and foreground onto its tab, calls
 * becomingVisible on the selected one, and pushes the index back to the JTabbedPane while this
 * pane's listener is detached. In EXTERNAL mode updateSize sizes the panel to fit the tab strip.
 */
package com.pellarix.swing.panel.tabbed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MTLTabbedPane extends JPanel implements ChangeListener,
                                               HierarchyBoundsListener,
                                               MouseListener {

    /**
     * EXTERNAL makes updateSize set a preferred size and a border from the tab strip, while
     * INTERNAL leaves sizing to the surrounding layout.
     */
    public static enum TabbedMode { INTERNAL, EXTERNAL }

    /**
     * Entry i is the container for tab i of mControls, and every add or removal changes both at
     * the same index.
     */
    private ArrayList<MTLTabContainer> mList;
    private ArrayList<ChangeListener> mListeners;
    /**
     * A value of -1 means nothing is selected, and code that reads mList at this index first
     * checks that it is in range.
     */
    private int mSelectedIndex;
    private JTabbedPane mControls;
    private TabbedMode mMode;

    public MTLTabbedPane() {
        this(TabbedMode.INTERNAL);
    }

    public MTLTabbedPane(TabbedMode mode) {
        setLayout(new BorderLayout());

        mMode = mode;
        mSelectedIndex = -1;
        mList = new ArrayList<MTLTabContainer>();
        mListeners = new ArrayList<ChangeListener>();

        mControls = new JTabbedPane();
        mControls.setBorder(BorderFactory.createEmptyBorder());
        add(mControls, BorderLayout.CENTER);

        // Change events keep the selection in step, mouse releases trigger refresh, and ancestor
        // resizes rerun updateSize.
        mControls.addChangeListener(this);
        mControls.addMouseListener(this);
        mControls.addHierarchyBoundsListener(this);
    }

    /**
     * Wraps the arguments in a new MTLTabContainerBasicInternal, so calling this twice with the
     * same component makes two tabs, because the duplicate check in addTab compares container
     * objects.
     */
    public void addTab(String title, String tooltip, Icon icon, JComponent component) {
        addTab(new MTLTabContainerBasicInternal(title, tooltip, icon, component));
    }

    /**
     * A container already in mList is ignored. mList grows only after the JTabbedPane tab exists,
     * so any change event fired by that insert fails the bounds check in setSelectedIndex. The new
     * tab then becomes the selection by direct assignment, which skips becomingInvisible and the
     * listener calls, and refresh shows it with becomingVisible.
     */
    public synchronized void addTab(MTLTabContainer tabContainer) {
        if (!mList.contains(tabContainer)) {
            mControls.addTab(tabContainer.getTabTitle(),
                             tabContainer.getTabIcon(),
                             tabContainer.getTabComponent(),
                             tabContainer.getTabToolTip());
            mList.add(tabContainer);
            mSelectedIndex = mList.size() - 1;
            refresh();
        }
    }

    /**
     * Matches by identity and removes only the first match, and a container that is not in the
     * pane is ignored.
     */
    public void removeTab(MTLTabContainer tabContainer) {
        MTLTabContainer foundTabContainer;
        for (int index = 0; index < mList.size(); index++) {
            foundTabContainer = mList.get(index);
            if ((foundTabContainer != null) &&
                (foundTabContainer == tabContainer)) {
                removeTabAt(index);
                break;
            }
        }
    }

    /**
     * The change listener is detached so the JTabbedPane's own selection change on removal does
     * not reach setSelectedIndex. Removing a tab before the selected one shifts the selection back
     * one; removing the selected tab moves it back one, clamped to 0, or -1 when no tabs remain.
     */
    public synchronized void removeTabAt(int index) {
        mControls.removeChangeListener(this);
        mList.remove(index);
        mControls.removeTabAt(index);

        if (index < mSelectedIndex) {
            mSelectedIndex--;
        } else if (index == mSelectedIndex) {
            mSelectedIndex--;
            mSelectedIndex = ((mSelectedIndex < 0) && !mList.isEmpty()) ? 0 : mSelectedIndex;
            // The index is pushed while the listener is still detached, and no refresh runs, so
            // the newly selected container gets no becomingVisible call here. When no tabs are
            // left the index is -1.
            mControls.setSelectedIndex(mSelectedIndex);
        }

        mControls.addChangeListener(this);
    }

    /**
     * An index outside mList throws IndexOutOfBoundsException, as ArrayList.get does.
     */
    public Component getComponentAt(int index) {
        Component component = null;
        MTLTabContainer tabContainer = mList.get(index);
        if (tabContainer != null) {
            component = tabContainer.getTabComponent();
        }
        return component;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Returns null when nothing is selected.
     */
    public Component getSelectedComponent() {
        Component component = null;
        if ((mSelectedIndex > -1) && (mList.size() > mSelectedIndex)) {
            MTLTabContainer tabContainer = mList.get(mSelectedIndex);
            if (tabContainer != null) {
                component = tabContainer.getTabComponent();
            }
        }
        return component;
    }

    /**
     * Returns the tabs' content components in tab order instead of the panel's own children, and
     * the constructor adds only the JTabbedPane as a child.
     */
    public Component[] getComponents() {
        Component[] components = new JComponent[mList.size()];
        MTLTabContainer tabContainer;

        for (int i = 0; i < mList.size(); i++) {
            tabContainer = mList.get(i);
            if (tabContainer != null) {
                components[i] = tabContainer.getTabComponent();
            }
        }
        return components;
    }

    /**
     * mList is cleared first, so the change events fired while tabs are removed fail the bounds
     * check in setSelectedIndex and change nothing. mSelectedIndex is reset to -1.
     */
    public synchronized void removeAll() {
        mList.clear();
        mSelectedIndex = -1;
        // Removing from the last index down keeps the remaining indexes valid at each step.
        for (int i = mControls.getTabCount() - 1; i >= 0; i--) {
            mControls.removeTabAt(i);
        }
        refresh();
    }

    public int getTabCount() {
        return mList.size();
    }

    public void setSelectedIndex(int selectedIndex) {
        setSelectedIndex(selectedIndex, true);
    }

    /**
     * Does nothing when the index equals the current one, is negative, or is not below mList's
     * size. Each listener gets its own ChangeEvent whose source is this pane rather than the
     * JTabbedPane. With refresh false, becomingVisible is not called here; for user clicks that
     * call comes from the refresh in mouseReleased.
     */
    public void setSelectedIndex(int selectedIndex, boolean refresh) {
        if ((mSelectedIndex != selectedIndex) &&
            (selectedIndex > -1) &&
            (mList.size() > selectedIndex)) {
            // hide the current
            if ((mSelectedIndex > -1) &&
                (mList.size() > mSelectedIndex)) {
                MTLTabContainer currentTabContainer = mList.get(mSelectedIndex);
                if (currentTabContainer != null) {
                    currentTabContainer.becomingInvisible();
                }
            }

            // set the selection
            mSelectedIndex = selectedIndex;
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).stateChanged(new ChangeEvent(this));
            }

            // show the new
            if (refresh) {
                refresh();
            }
        }
    }

    /**
     * Accepts either a container or its content component, compared by identity. The first
     * matching tab is selected, and an unknown object changes nothing.
     */
    public void setSelectedComponent(Object selectedObject) {
        MTLTabContainer tabContainer;
        for (int i = 0; i < mList.size(); i++) {
            tabContainer = mList.get(i);
            if ((tabContainer != null) && ((tabContainer == selectedObject) ||
                                           (tabContainer.getTabComponent() == selectedObject))) {
                setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * Returns a new array, so adding or removing listeners later does not change it.
     */
    public ChangeListener[] getChangeListeners() {
        return mListeners.toArray(new ChangeListener[0]);
    }

    public void addChangeListener(ChangeListener changeListener) {
        mListeners.add(changeListener);
    }

    public void removeChangeListener(ChangeListener changeListener) {
        mListeners.remove(changeListener);
    }

    /**
     * This listener is registered only on mControls, so the cast holds. refresh is false, which
     * leaves the tab strip as the user set it.
     */
    public void stateChanged(ChangeEvent evt) {
        JTabbedPane pane = (JTabbedPane) evt.getSource();
        setSelectedIndex(pane.getSelectedIndex(), false);
    }

    public void refresh() {
        refresh(true);
    }

    /**
     * A null foreground leaves that tab's current colour unchanged. Passing false copies the tab
     * data without calling becomingVisible.
     */
    public void refresh(boolean becomeVisible) {
        // stop listening so the selection set below does not feed back into this pane
        mControls.removeChangeListener(this);
        MTLTabContainer tabContainer;
        Color tabForeground;
        for (int index = 0; index < mList.size(); index++) {
            tabContainer = mList.get(index);

            if (tabContainer != null) {
                mControls.setTitleAt(index, tabContainer.getTabTitle());
                mControls.setToolTipTextAt(index, tabContainer.getTabToolTip());
                mControls.setIconAt(index, tabContainer.getTabIcon());
                mControls.setEnabledAt(index, tabContainer.isEnabled());

                tabForeground = tabContainer.getTabForeground();
                if (tabForeground != null) {
                    mControls.setForegroundAt(index, tabForeground);
                }

                if ((becomeVisible) && (mSelectedIndex == index)) {
                    tabContainer.becomingVisible();
                }
            }
        }
        // An index of -1 also passes this test and is handed on to the JTabbedPane.
        if (mSelectedIndex < getTabCount()) {
            mControls.setSelectedIndex(mSelectedIndex);
        }
        mControls.addChangeListener(this);

        updateSize();
        repaint();
    }


    public void ancestorMoved(HierarchyEvent e) {
        // do nothing
    }

    public void ancestorResized(HierarchyEvent e) {
        updateSize();
    }

    /**
     * In EXTERNAL mode with a tab selected, the preferred width is 3 plus the sum of all tab
     * widths, and the height reaches the bottom of the selected tab. For example, tabs 60, 70 and
     * 50 wide, with the selected one at y 2 and 24 high, give 183 by 26. The border is set in
     * EXTERNAL mode even with no selection, and revalidate runs in both modes.
     */
    public void updateSize() {
        if (mMode == TabbedMode.EXTERNAL) {
            if (mControls.getSelectedIndex() > -1) {
                // The pane is given a fixed size and validated so that the tabs are laid out
                // before getTabBounds and getBoundsAt are read.
                mControls.setSize(new Dimension(1000, 100));
                mControls.invalidate();
                mControls.validate();
                int width = 3;
                for (int i = 0; i < mControls.getTabCount(); i++) {
                    int width2 = mControls.getUI().getTabBounds(mControls, i).width;
                    width = width + width2;
                }
    
                Rectangle boundsAt = mControls.getBoundsAt(mControls.getSelectedIndex());
                Dimension size = new Dimension(width, boundsAt.y + boundsAt.height);
                setPreferredSize(size);
            }

            mControls.setBorder(new CompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 1, getBackground()),
                                                   BorderFactory.createMatteBorder(1, 0, 0, 1, getBackground())));
        }

        revalidate();
    }

    public void mouseClicked(MouseEvent e) {
        // do nothing
    }

    public void mouseEntered(MouseEvent e) {
        // do nothing
    }

    public void mouseExited(MouseEvent e) {
        // do nothing
    }

    public void mousePressed(MouseEvent e) {
        // do nothing
    }

    /**
     * Every mouse release on the tab strip refreshes, and this is where a clicked tab's container
     * gets becomingVisible.
     */
    public void mouseReleased(MouseEvent e) {
        refresh();
    }
}
