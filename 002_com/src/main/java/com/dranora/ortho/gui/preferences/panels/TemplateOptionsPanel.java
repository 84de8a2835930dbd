/*
 * Builds the template options preferences page, which holds one checkbox that turns automatic
 * selection of recommendations on or off in the edit preferences. The checkbox starts from the
 * stored preference, and each user change is written back through the edit preferences control.
 * Turning it on needs a yes/no confirmation first. Whether the checkbox is enabled combines the
 * flag given to setEnabled with the feature manager's user-control check, and this is worked out
 * again each time the page becomes visible.
 */
package com.dranora.ortho.gui.preferences.panels;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.preferences.EditPrefsControl;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

/********************************************************************************
 *
 * Template options panel
 *
 ********************************************************************************/
/**
 * Panel containing the template options page of the preferences tab
 *
 */
public class TemplateOptionsPanel extends InternalPrefsPanel
{
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.panels.ResBundle");

    private InternalPrefsPanel.PreferenceCheckbox mAutoRecommend = new InternalPrefsPanel.PreferenceCheckbox();
    /**
     * Enable state asked for through setEnabled; it starts as true, so the checkbox is enabled on
     * first display whenever the feature is user controlled.
     */
    private boolean mAutoRecommendEnabled = true;

    public TemplateOptionsPanel(PreferencesTab parent, EditPrefsControl editPrefsControl)
    {
        super(parent, mResBundle.getString("Settings_Template_Options"),
                mResBundle.getString("Settings_Template_Options_Tooltip"),
                editPrefsControl);
        initComponents();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Only the flag is stored here, so the feature check in becomingVisible is always applied
        // on top of it.
        mAutoRecommendEnabled = enabled;
        becomingVisible();
    }

    @Override
    public void becomingVisible()
    {
        mAutoRecommend.setEnabled(mAutoRecommendEnabled && OVFeatureManager.featureUserControlled(OVFeatureManager.permitAutoSelectiRecommendations()));
    }

    @Override
    public void becomingInvisible()
    {
    }

    private void initComponents()
    {
        // Read once, when the page is built: if false, the checkbox is never added, though its
        // group is still added below.
        boolean showAutoRecommend = OVFeatureManager.featureUserControlled(OVFeatureManager.permitAutoSelectiRecommendations());
        mEnablePanel = true;
        InternalPrefsPanel.PreferencePanel featureSettings = new InternalPrefsPanel.PreferencePanel();
        featureSettings.setLayout(new BoxLayout(featureSettings, BoxLayout.Y_AXIS));

        // Auto-select recommendations
        mAutoRecommend = new InternalPrefsPanel.PreferenceCheckbox(mResBundle.getString("auto_select_recommendations_text"), mResBundle.getString("auto_select_recommendations_tip"));
        mAutoRecommend.setSelected(mEditPrefsControl.isAutoRecommendEnabled());
        mAutoRecommend.addItemListener(new ItemListener() {
            // Guards against re-entry: checkBox.setSelected inside this handler fires
            // itemStateChanged again, and that nested event must not reopen the dialog or save a
            // second time.
            private boolean mActiveEvent = false;
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (!mActiveEvent)
                {
                    JCheckBox checkBox = (JCheckBox) e.getItem();
                    // Enabling requires the user to confirm that they take responsibility
                    boolean okToProceed = checkBox.isSelected();
                    mActiveEvent = true;
                    // Example: ticking the box and answering No resets it to unticked, with the
                    // nested event ignored, and saves false. Unticking saves false with no dialog.
                    if (okToProceed)
                    {
                        okToProceed = (OVDialogFactory.showConfirmationYesNo(TemplateOptionsPanel.this, mResBundle.getString("confirm_responsibility"),
                                mResBundle.getString("confirm_autoselect_title"), OVDialogType.QUESTION));
                        checkBox.setSelected(okToProceed);
                    }
                    // Save the selection to the preferences
                    mEditPrefsControl.setAutoRecommendEnabled(okToProceed);
                    mActiveEvent = false;
                }
            }
        });
        if (showAutoRecommend)
        {
            addFeatureSettings(featureSettings, mAutoRecommend);
        }
        // Added even when the checkbox was skipped, which leaves an empty group under the label.
        addItem(mResBundle.getString("auto_select_recommendations_label"), featureSettings, false);
    }

    private void addFeatureSettings(InternalPrefsPanel.PreferencePanel featureSettings, InternalPrefsPanel.PreferenceCheckbox checkBox)
    {
        featureSettings.add(checkBox);
        // Each checkbox added through this method is followed by a fixed 7-pixel horizontal strut.
        featureSettings.add(Box.createHorizontalStrut(7));
    }
}
