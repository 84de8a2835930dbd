package com.dranora.gui.stackablepanels;

import com.dranora.gui.OVBorderFactory;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

/*******************************************************************************
 * The representation of the stack panel that manages all
 * stackable panels.
 ******************************************************************************/
public class StackPanel extends JPanel {

    /** The arraylist containing all the stackablepanels. */
    private ArrayList<StackablePanel> mStackablePanels;
    
    /** The current stackable panel being rendered. */
    private StackablePanel mCurrentStackablePanel;
    
    /** The JPanel that the stackable panels are rendered into. */
    private JPanel mCenterStackPanel;
    
    /**
     * Constructor.
     */
    public StackPanel() {
        // create the layout.
        setLayout(new BorderLayout());
        // make a blank border so the panel looks nice.
        setBorder(OVBorderFactory.createEmptyBorder());
        mStackablePanels = new ArrayList<StackablePanel>();

        // add the center panel that the stackable panels are rendered into
        mCenterStackPanel = new JPanel();
        mCenterStackPanel.setLayout(new BorderLayout());
        mCenterStackPanel.setBorder(OVBorderFactory.createEmptyBorder());
        // super.add is used so this bypasses this class's add, which refuses CENTER.
        super.add(mCenterStackPanel, BorderLayout.CENTER);
    }

    /**
     * Move a panel down in the stack.
     * @param stackablePanel The stackablepanel to move.
     */
    public final void movePanelDown(StackablePanel stackablePanel) {
        // grab the index of the current panel
        int stackPosition = mStackablePanels.indexOf(stackablePanel);

        // check if the panel is in the list and it is not on the bottom
        if ((stackPosition > -1) && ((stackPosition + 1) < mStackablePanels.size())) {
            // remove the panel and add it to the position down
            mStackablePanels.remove(stackPosition);
            // The removal shifts later entries left, so inserting at the old index + 1 moves it
            // one down: moving A in [A,B,C] gives [B,A,C].
            mStackablePanels.add(stackPosition + 1, stackablePanel);
            // refresh the display
            refreshDisplay();
        }
    }

    /**
     * Move a panel up in the stack.
     * @param stackablePanel The stackablePanel to move.
     */
    public final void movePanelUp(StackablePanel stackablePanel) {
        // There is no membership check here, so the panel must be in the stack: indexOf gives -1
        // and remove(-1) throws. A panel at index 2 goes to 1; one at 0 stays at 0.
        int stackPosition;

        // grab the index of the current panel
        stackPosition = mStackablePanels.indexOf(stackablePanel);

        // remove the panel and add it one up
        mStackablePanels.remove(stackPosition);
        stackPosition = (stackPosition > 0) ? stackPosition - 1 : 0;
        mStackablePanels.add(stackPosition, stackablePanel);

        // refresh the display.
        refreshDisplay();
    }

    /**
     * Move a panel top in the stack.
     * @param stackablePanel The stackablePanel to move.
     */
    public final void movePanelTop(StackablePanel stackablePanel) {

        // grab the index of the current panel
        int stackPosition = mStackablePanels.indexOf(stackablePanel);

        // remove the panel and make it at position zero
        mStackablePanels.remove(stackPosition);
        // The same precondition as movePanelUp applies; this panel then wins in refreshDisplay if
        // its shouldDisplay is true.
        mStackablePanels.add(0, stackablePanel);

        // refresh the display
        refreshDisplay();
    }


    /**
     * Move a panel bottom in the stack.
     * @param stackablePanel The stackablePanel to move.
     */
    public final void movePanelBottom(StackablePanel stackablePanel) {

        // grab the index of the current panel
        int stackPosition = mStackablePanels.indexOf(stackablePanel);

        // remove the panel and add it to the end
        mStackablePanels.remove(stackPosition);
        mStackablePanels.add(stackablePanel);

        // refresh the display
        refreshDisplay();
    }

    /**
     * Add the component to the StackPanel. This is overridden to
     * disallow adding to the BorderLayout.CENTER position. This position
     * in the panel is used by the stackable panels when they are added to the
     * stack.
     *
     * @param component The swing component to add to this stack panel.
     * @param index The string index to add the component to. Can not be
     *  BorderLayout.CENTER.
     */
    public void add(JComponent component, String index) {
        // CENTER is reserved for the stackable panel chosen by refreshDisplay.
        if      (index.equals(BorderLayout.CENTER)) {
            throw(new IllegalArgumentException("StackPanel can not add " +
                    "components to CENTER, use addStackablePanel()" ));
        }
        else {
            super.add(component, index);
        }
    }

    /**
     * Add a stackablepanel to the stackpanel.
     * @param stackablePanel The panel to add to this StackPanel.
     */
    final void addStackablePanel(StackablePanel stackablePanel) {
        // if the panel is not in the stack panel
        if (mStackablePanels.contains(stackablePanel) == false) {
            // add the panel to the list
            mStackablePanels.add(stackablePanel);
        }
        // now refresh the display to show the app panel.
        refreshDisplay();
    }

    /**
     * Remove the panel.
     * @param stackablePanel The panel to remove.
     */
    final void removeStackablePanel(StackablePanel stackablePanel) {
        // remove the component from the center panel
        mCenterStackPanel.remove(stackablePanel.getDisplayComponent());
        if (mCurrentStackablePanel == stackablePanel) {
            mCurrentStackablePanel = null;
            revalidate();
            repaint();
        }
        // remove the app panel from the list
        mStackablePanels.remove(stackablePanel);
        // refresh the display
        refreshDisplay();
    }

    /**
     * Show the first panel in the stack that should be displayed,
     * replacing the current one if it differs.
     */
    public void refreshDisplay() {
        // Index 0 is the top of the stack. The first panel whose shouldDisplay is true is shown,
        // and later ones are ignored. If none qualifies, the current content stays.
        StackablePanel panel;

        // loop through all the panels
        for (int i = 0; i < mStackablePanels.size(); i++) {
            // grab the stackable panel
            panel = mStackablePanels.get(i);
            // check if the panel should display
            if (panel.shouldDisplay()) {
                // check if the app panel is different than the one currently displayed
                if (mCurrentStackablePanel != panel) {
                    // The center is only rebuilt when the chosen panel changes, so repeated
                    // refreshes with the same winner do no layout work.
                    mCenterStackPanel.removeAll();
                    // set the current panel and add the component
                    mCurrentStackablePanel = panel;
                    mCenterStackPanel.add(
                            mCurrentStackablePanel.getDisplayComponent(), 
                            BorderLayout.CENTER);
                    // force a revalidate
                    revalidate();
                    // revalidate lays out the replaced child and repaint redraws it; both are
                    // needed after changing children.
                    repaint();
                }
                return;
            }
        }
    }
}
