package com.dranora.gui.stackablepanels;

import java.awt.Component;

/***************************************************************************
 * The representation of a stackable panel.
 ***************************************************************************/
public abstract class StackablePanel {

    /** The StackPanel that the stackable panel will be added to. */
    private StackPanel mStackPanel;
    
    /** A convenience variable to hold the swing component managed by this 
     * StackablePanel.  This should get set by the management class when it 
     * gets the Component. */
    private Component mDisplayableComponent;

    /**
     * Add this panel to the containing stackpanel.
     * @param stackPanel The stackPanel to add to.
     */
    public void addToStackPanel(StackPanel stackPanel) {
        // Set before adding so the null check in movePanelTop passes and the new panel lands at
        // index 0, taking priority in refreshDisplay. Adding a panel already in the stack only
        // moves it to the top.
        mStackPanel = stackPanel;
        mStackPanel.addStackablePanel(this);
        // upon adding, move the panel to the top
        movePanelTop();
    }

    /**
     * Remove this panel from the containing stackpanel.
     */
    public void removeFromStackPanel() {
        // check if the panel has been set
        if (mStackPanel != null) {
            // remove from stackpanel
            mStackPanel.removeStackablePanel(this);
            // Cleared so later move calls become no-ops.
            mStackPanel = null;
        }
    }
    
    /** @return The swing Component managed by this StackablePanel. */
    public final Component getDisplayComponent() {
        // Null until setDisplayComponent is called.
        return mDisplayableComponent;
    }
    
    /** Sets the Component to be managed by StackablePanel.  This is just a 
     * convenience to properly display the component.
     * @param component The swing Component to set. */
    public final void setDisplayComponent(Component component) {
        mDisplayableComponent = component;
    }
    
    /**
     * @see StackPanel#movePanelDown(StackablePanel)
     */
    protected final void movePanelDown() {
        // Move calls do nothing until this panel has been added to a stack.
        if (mStackPanel != null) {
            mStackPanel.movePanelDown(this);
        }
    }
    
    /**
     * @see StackPanel#movePanelUp(StackablePanel)
     */
    protected final void movePanelUp() {
        if (mStackPanel != null) {
            mStackPanel.movePanelUp(this);
        }
    }

    /** 
     * @see StackPanel#movePanelTop(StackablePanel)
     */
    protected final void movePanelTop() {
        if (mStackPanel != null) {
            mStackPanel.movePanelTop(this);
        }
    }

    /** 
     * @see StackPanel#movePanelBottom(StackablePanel)
     */
    protected final void movePanelBottom() {
        if (mStackPanel != null) {
            mStackPanel.movePanelBottom(this);
        }
    }
    
    /**
     * Decides whether this panel should be displayed. This
     * is to be implemented by the extending classes.
     * @return boolean True to show this stackable panel.
     */
    public abstract boolean shouldDisplay();
}
