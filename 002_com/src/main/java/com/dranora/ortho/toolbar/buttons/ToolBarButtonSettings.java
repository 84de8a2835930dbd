/*
 * Holds what one toolbar tool needs on top of the common component settings: an icon, a mnemonic
 * key and an optional action. When placed on a toolbar, the tool is wrapped in a new
 * ToolBarButtonListSettings of its own and shown as a ToolBarButton, so even a single tool uses
 * the group machinery. Subclasses can override createToolBarComponent and isEnabled.
 */
package com.dranora.ortho.toolbar.buttons;

import com.dranora.ortho.env.ActionSet;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.toolbar.ToolBarComponent;
import com.dranora.ortho.toolbar.ToolBarComponentSettings;
import com.dranora.ortho.toolbar.toolbars.ToolBar;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Store tool settings.
 */
public abstract class ToolBarButtonSettings extends ToolBarComponentSettings {
    /**
     * Event key value meaning no mnemonic; ToolBarToggleButton skips setMnemonic for it.
     */
    public static final int NO_KEY = -1;
    public static final int DEFAULT_SIZE = 24;
    private int mEventKey;
    private Icon mIcon;
    /**
     * Optional; while it is null, performAction does nothing.
     */
    private ActionSet.SafeAction mAction;

    public ToolBarButtonSettings(String name, String displayName, String toolTip, Icon icon, int eventKey, HelpContext helpContext, ButtonType buttonType, ActionSet.SafeAction action) {
        this(name, displayName, toolTip, icon, eventKey, helpContext, buttonType);
        mAction = action;
    }

    public ToolBarButtonSettings(String name, String displayName, String toolTip, Icon icon, int eventKey, HelpContext helpContext, ButtonType buttonType) {
        super(name, displayName, toolTip, helpContext, buttonType);
        mIcon = icon;
        mEventKey = eventKey;
    }

    public Icon getIcon() {
        return mIcon;
    }

    public int getEventKey() {
        return mEventKey;
    }

    public Action getAction() {
        return mAction;
    }

    /**
     * Perform action
     */
    public void performAction() {
        if (mAction != null) {
            mAction.perform();
        }
    }

    /**
     * Creates the tool bar component.<br>
     * Override for new behaviour.
     *
     * @param parentToolBar
     * @return
     */
    public ToolBarComponent createToolBarComponent(ToolBar parentToolBar) {
        // Each call builds a fresh group, which loads the stored group_ preferences for this
        // tool's ID.
        ToolBarButtonListSettings settings = new ToolBarButtonListSettings(this);
        return new ToolBarButton(settings, parentToolBar);
    }

    /**
     * Is the button enabled
     *
     * @return
     */
    public boolean isEnabled() {
        // Always enabled unless a subclass overrides this; ToolBarButton applies the value when it
        // creates the main button.
        return true;
    }
}
