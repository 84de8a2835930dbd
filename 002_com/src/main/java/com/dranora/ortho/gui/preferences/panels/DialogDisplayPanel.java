/*
 * Builds a preferences panel of reset buttons that bring back warnings and one-time help dialogs
 * the user has dismissed. Each button gets its own listener carrying a type code. A click resets
 * the matching group through OVPreferences and then disables that button. The incremental-creation
 * row is added only when the feature manager permits incremental creation, so that button field
 * can stay null and is checked before use.
 */
package com.dranora.ortho.gui.preferences.panels;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.preferences.EditPrefsControl;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.preferences.user.DialogPreferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class DialogDisplayPanel
    extends InternalPrefsPanel {
    
    // accesses the GUI text file
    private static final OVResourceBundle mResBundle =
        OVResourceBundle.getBundle(
        "com.dranora.ortho.gui.preferences.panels.ResBundle");

    /**
     * Filled by initComponents, which the constructor calls; setEnabled assumes these buttons
     * already exist.
     */
    private InternalPrefsPanel.PreferenceButton mResetWarnings = null;
    private InternalPrefsPanel.PreferenceButton mResetGettingStarted = null;
    private InternalPrefsPanel.PreferenceButton mResetCreationHelp = null;
    private InternalPrefsPanel.PreferenceButton mScreenResolution = null;
    
    
    public DialogDisplayPanel(PreferencesTab parent, EditPrefsControl editPrefsControl) {
        super(parent,
            mResBundle.getString("Settings_DialogsWarningsDisplay"),
            mResBundle.getString("Settings_DialogsWarningsDisplay_Tooltip"), editPrefsControl);
        initComponents();
    }

    /*
     * Overrides parent method. Enables or disables the child buttons.
     *
     * @see java.awt.Component#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Forwards the enabled state to each reset button, so re-enabling the panel also
        // re-enables buttons that a click had disabled.
        mResetWarnings.setEnabled(enabled);
        mResetGettingStarted.setEnabled(enabled);
        // only created when incremental creation is permitted
        if (mResetCreationHelp != null) {
            mResetCreationHelp.setEnabled(enabled);
        }
        mScreenResolution.setEnabled(enabled);
    }

    
    @Override
    public void becomingVisible() { }

    @Override
    public void becomingInvisible() { }

    private void initComponents() {
        mEnablePanel = true;

        // The Reset Warnings
        PreferencePanel warningButtons = new PreferencePanel();

        mResetWarnings = new PreferenceButton(mResBundle.getString("reset"),
            mResBundle.getString("resetWarnings_Tooltip"));
        // The no-argument listener stands for the warnings group rather than a dialog type.
        mResetWarnings.addActionListener(new ButtonActionListener());
        warningButtons.add(mResetWarnings);

        addItem(mResBundle.getString("resetWarnings"), warningButtons,
            false);        
        
        // The Reset Getting Started Helps
        PreferencePanel startingButtons = new PreferencePanel();

        mResetGettingStarted = new PreferenceButton(mResBundle.getString("reset"),
            mResBundle.getString("resetGettingStarted_Tooltip"));
        mResetGettingStarted.addActionListener(new ButtonActionListener(DialogPreferences.GETTING_STARTED_TYPE));
        startingButtons.add(mResetGettingStarted);

        addItem(mResBundle.getString("resetGettingStarted"), startingButtons,
            false);
        
        // Screen Resolution
        PreferencePanel screenResolutionButtons = new PreferencePanel();

        mScreenResolution = new PreferenceButton(mResBundle.getString("reset"),
            mResBundle.getString("resetScreenResolution_Tooltip"));
        mScreenResolution.addActionListener(new ButtonActionListener(DialogPreferences.SCREEN_RESOLUTION_TYPE));
        screenResolutionButtons.add(mScreenResolution);

        addItem(mResBundle.getString("resetScreenResolution"), screenResolutionButtons,
            false);        
        // The Reset Incremental Helps
        boolean showIncremental = OVFeatureManager.permitIncrementalCreation();
        // The feature is checked once at build time; a later change to it does not add or remove
        // the row.
        if (showIncremental) {
            PreferencePanel incrementalButtons = new PreferencePanel();
    
            mResetCreationHelp = new PreferenceButton(mResBundle.getString("reset"),
                mResBundle.getString("resetIncremental_Tooltip"));
            mResetCreationHelp.addActionListener(new ButtonActionListener(DialogPreferences.INCREAMENTAL_TYPE));
            incrementalButtons.add(mResetCreationHelp);
    
            addItem(mResBundle.getString("resetIncremental"), incrementalButtons,
                false);
        }
    }
    

    /**
     * Static, so it holds only its type code and no reference to the panel.
     */
    private static class ButtonActionListener implements ActionListener {
        /**
         * Marker for the warnings group; a DialogPreferences type equal to -101 would be handled
         * as warnings instead.
         */
        private static int WARNINGS_TYPE = -101;
        private int mButtonType = WARNINGS_TYPE ;

        public ButtonActionListener() { }

        public ButtonActionListener(int buttonType) {
            // Starts from the warnings default, then replaces it with the given dialog type.
            this();
            mButtonType = buttonType;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Warnings use their own reset call, and every other code goes to resetDialogPrefs as
            // the dialog type. Afterwards the clicked button is disabled, which relies on the
            // event source being a JButton, so the reset shows as done.
            if (mButtonType == WARNINGS_TYPE){
                OVPreferences.resetWarningsPrefs();
            } else {
                OVPreferences.resetDialogPrefs(mButtonType);
            }
            
            ((JButton) e.getSource()).setEnabled(false);
        }
    }
}
