/*
 * Builds the workflow preferences page: a combo box that picks the workflow mode and a checkbox
 * that turns commit inhibition on or off. The mode list always has auto, planning, reduction and
 * templating entries, plus post-op when the preferences enable it. Each entry pairs a display
 * label with an OVPreferences mode value. The combo box is built only outside the light edition,
 * and choosing an entry sends its value to the edit preferences control through
 * ComboBoxChangeListener. The commit checkbox appears only when the feature manager allows it, and
 * each change must pass a password prompt before it is saved.
 */
package com.dranora.ortho.gui.preferences.panels;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.preferences.EditPrefsControl;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/********************************************************************************
 *
 * Workflow panel
 *
 ********************************************************************************/
/**
 * Panel containing the Workflow page of the preferences tab
 *
 */
public class WorkFlowPanel extends InternalPrefsPanel
{
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.panels.ResBundle");
    
    /**
     * Field id handed to ComboBoxChangeListener; its switch accepts only this value.
     */
    private static final int WORKFLOWMODE_FIELD = 3;

    //---
    // Workflow enums used for the level in the combo box.  See the
    // mWorkFlowMode combo box for details.
    private final WorkFlowItem AUTO_KEY = new WorkFlowItem(mResBundle.getString("AutoMode"), OVPreferences.AUTO);

    /**
     * Like the auto entry above, each item pairs a localized label, shown through toString, with
     * the mode value stored in the preferences.
     */
    private final WorkFlowItem PLANNING_KEY = new WorkFlowItem(mResBundle.getString("PlanningMode"), OVPreferences.PLANNING);

    private final WorkFlowItem REDUCTION_KEY =
            new WorkFlowItem(mResBundle.getString("ReductionMode"), OVPreferences.REDUCTION);

    private final WorkFlowItem TEMPLATING_KEY = new WorkFlowItem(mResBundle.getString("TemplatingMode"), OVPreferences.TEMPLATING);

    private final WorkFlowItem POSTOP_KEY = new WorkFlowItem(mResBundle.getString("PostOpMode"), OVPreferences.POSTOP);
    //---

    private List                  mWorkFlowModeSet = new ArrayList();
    private InternalPrefsPanel.PreferenceCheckbox mInhibitCommitChkBox;
    private JComboBox mWorkFlowMode;

    public WorkFlowPanel(PreferencesTab parent, EditPrefsControl editPrefsControl)
    {
        super(parent, mResBundle.getString("Settings_WorkFlow"), mResBundle.getString("Settings_WorkFlow_Tooltip"), editPrefsControl);

        // Created before initComponents runs, so setEnabled has controls to act on even when a
        // control is not built; initComponents replaces them when it builds them.
        mInhibitCommitChkBox = new InternalPrefsPanel.PreferenceCheckbox();
        mWorkFlowMode = new JComboBox();

        initComponents();
    }

    public void setEnabled(boolean enabled)
    {
        // Acts on whatever controls the fields hold at the time of the call, including ones that
        // were never added to the page.
        mWorkFlowMode.setEnabled(enabled);
        mInhibitCommitChkBox.setEnabled(enabled);
    }
    public void becomingVisible() {}
    public void becomingInvisible() {}

    /**
     * Creates the workflow panel with the workflow mode and prevent commit items.
     */
    private void initComponents()
    {
        mWorkFlowModeSet.add(AUTO_KEY);
        mWorkFlowModeSet.add(PLANNING_KEY);
        mWorkFlowModeSet.add(REDUCTION_KEY);
        mWorkFlowModeSet.add(TEMPLATING_KEY);

        // The list order set here is the order in the combo box, with post-op last when it is
        // present.
        if (OVPreferences.isPostOpEnabled())
        {
            mWorkFlowModeSet.add(POSTOP_KEY);
        }

        if (!OVFeatureManager.isLight())
        {
            mEnablePanel = true;

            mWorkFlowMode = new JComboBox();
            mWorkFlowMode.setToolTipText(mResBundle.getString("workFlowMode_tooltip"));

            // Stored mode value; it is compared with each item's value to pick the initial
            // selection.
            int currLevel = mEditPrefsControl.getWorkflowMode();


            int count = 0;
            WorkFlowItem selectedKey = null;

            for ( Iterator i = mWorkFlowModeSet.iterator(); i.hasNext(); )
            {
                WorkFlowItem currKey = (WorkFlowItem)i.next();
                mWorkFlowMode.addItem( currKey );

                // Example: a stored value equal to OVPreferences.TEMPLATING selects the templating
                // entry. A value that matches no entry, such as post-op when it is not listed,
                // leaves the combo box on its first entry, auto.
                if (currLevel == currKey.getValue())
                    selectedKey = currKey;
                count++;
            }

            if (selectedKey != null)
               mWorkFlowMode.setSelectedItem(selectedKey);

            // The listener is added after the initial selection, so setting the starting item does
            // not write back to the preferences.
            mWorkFlowMode.addActionListener(new ComboBoxChangeListener(WORKFLOWMODE_FIELD, this));

            addItem(mResBundle.getString("WorkFlowMode_"), mWorkFlowMode, false);

        }

        boolean inhibitCommit = false;
        if (OVFeatureManager.allowFakeCommit())
        {
          mEnablePanel = true;
          mInhibitCommitChkBox =
                  new InternalPrefsPanel.PreferenceCheckbox(mResBundle.getString("Yes"), mResBundle.getString("Prevents_Commit_from"));
          mInhibitCommitChkBox.setSelected(mEditPrefsControl.getInhibitCommit());
          mInhibitCommitChkBox.addItemListener(new ItemListener() {
              // Set while the handler itself resets the box, so the nested event that follows is
              // ignored instead of prompting again.
              private boolean mSelfGenerated = false;

              @Override
              public void itemStateChanged(ItemEvent e) {
                  // The change is only accepted with the correct password; otherwise the box is reset
                  if (!mSelfGenerated)
                  {
                      // A null result shows no error message, but the box is still reset below.
                      String password = OVDialogFactory.showPassword(WorkFlowPanel.this, mResBundle.getString("Enter_password"));

                      // The password match ignores case; on a match, the checked state from the
                      // event is saved directly.
                      if (password != null && password.equalsIgnoreCase("NoSave"))
                      {
                          // Update the field accordingly
                          boolean inhibit = (e.getStateChange() == ItemEvent.SELECTED);
                          mEditPrefsControl.setInhibitCommit(inhibit);

                      } else
                      {
                          if (password != null)
                              OVDialogFactory.showMessage(WorkFlowPanel.this, mResBundle.getString("Incorrect_password"), OVDialogType.ERROR);
                          mSelfGenerated = true;
                          JCheckBox box = (JCheckBox)e.getItem();
                          // Puts the box back to the stored preference, so a rejected change
                          // leaves both the box and the preference as they were.
                          box.setSelected(mEditPrefsControl.getInhibitCommit());
                          mSelfGenerated = false;

                      }
                  }
              }
          });
          addItem(mResBundle.getString("Prevent_Commit_"), mInhibitCommitChkBox, false);
    }
}

 

/**
 * Combo box entry: toString supplies the displayed label and getValue the mode value written to
 * the preferences.
 */
private static class WorkFlowItem implements Comparable
    {
        private String mText = "";
        private int  mValue = 0;
        
        public WorkFlowItem(String text, int value)
        {
            mText = text;
            mValue = value;
        }
        
        public String toString()
        {
            return mText;
        }

        public int getValue()
        {
            return mValue;
        }
        
        /**
         * Compares by workflow value
         */
        public int compareTo(Object wfobj)
        {
            // Orders items by mode value, for example -1 when this value is lower; an object that
            // is not a WorkFlowItem compares as equal.
            if (wfobj instanceof WorkFlowItem)
            {
                if (getValue() < ((WorkFlowItem) wfobj).getValue())
                    return -1;

                if (getValue() > ((WorkFlowItem) wfobj).getValue())
                    return 1;

                return 0;
            }
            return 0;
        }   

    }
    /**
     * Action listener that routes by the field id fixed at construction; only WORKFLOWMODE_FIELD
     * is handled.
     */
    private static class ComboBoxChangeListener implements ActionListener
    {
        private int mFieldType;
        private WorkFlowPanel mParentWorkFlowPanel;

        public ComboBoxChangeListener(int fieldType, WorkFlowPanel parentWorkFlowPanel)
        {
            mFieldType = fieldType;
            mParentWorkFlowPanel = parentWorkFlowPanel;
        }

        public void actionPerformed(ActionEvent evnt)
        {
            JComboBox cb = (JComboBox) evnt.getSource();

            switch (mFieldType)
            {
                case WORKFLOWMODE_FIELD:
                {
                // The cast holds because the combo box built in initComponents only ever receives
                // WorkFlowItem entries.
                WorkFlowItem item = (WorkFlowItem) cb.getSelectedItem();
                mParentWorkFlowPanel.mEditPrefsControl.setWorkflowMode(item.getValue());
                break;
                }
                default:
                    // Any other field id throws, because no other field is routed to this
                    // listener.
                    throw new IllegalStateException(
                        "ReportPrefsPanel=ReportPrefsPanel.GeneralFieldListener.actionPerformed() Illegal field type=" + mFieldType);
            }
        }
    }

}
