/*
 * Lets the user pick, create, copy, rename and delete scenarios, and view and edit the field
 * entries of the current one. The top row holds the scenario buttons and a combo box of scenario
 * names. The centre holds a ScenarioEditorTable, which rebuild() refills from the
 * EditPrefsControl's current scenario. Each button handler changes scenarios through the control,
 * then refreshComponents reloads the combo box from the control and rebuild reloads the table. Two
 * flags coordinate the combo box listener: mInhibitSelectionActions mutes it while the list is
 * refilled, and mInitialised stops it rebuilding the table before construction finishes.
 */
package com.dranora.ortho.gui.preferences.panels;

import com.dranora.gui.OVFontFactory;
import com.dranora.gui.dialogs.OVCustomDialog;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.preferences.EditPrefsControl;
import com.dranora.ortho.preferences.user.Scenario;
import com.dranora.ortho.preferences.user.ScenarioEntry;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.StaticMeasurementKey;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/***********************************************************************************
 * Represents a panel for the user to select add/edit scenarios.
 * <br><br>
 */

public class ScenarioEditorPanel extends InternalPrefsPanel
  {			
  /**
   * Static so the static nested ScenarioEntryDialog can read the same strings as the panel.
   */
  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.panels.ResBundle");

  private JButton mCopyScenarioButton;
  private JButton mRenameScenarioButton;
  private JButton mDeleteScenarioButton;
  
  /**
   * Set true only as the last step of initComponents; until then the selection listener updates
   * the control but does not call rebuild, because refreshComponents rebuilds once at the end of
   * construction anyway.
   */
  private boolean mInitialised               = false;
  /**
   * True only while refreshComponents empties and refills the combo box, so the selection events
   * those calls can fire do not overwrite the control's current scenario name.
   */
  private boolean mInhibitSelectionActions;

  /**
   * Lists the scenario names known to the control; selecting one makes it the control's current
   * scenario through ScenarioSelectionListener.
   */
  private JComboBox mCurrScenarioSelector;
  /**
   * Shows one row per scenario field of the current scenario.
   */
  private ScenarioEditorTable mScenarioTable;
  
  
  /***************************************************************************
   * Constructor.
   * @param parent the tab that is the container for this panel.
   * @param editPrefsControl the relevant edit prefs controller.
   */
  
  public ScenarioEditorPanel(PreferencesTab parent, EditPrefsControl editPrefsControl)
    {
    super(parent, mResBundle.getString("Scenario_Setup"), mResBundle.getString("Scenario_Setup_ToolTip"), editPrefsControl);
    // Builds the components and, through refreshComponents, fills the selector and table, so the
    // panel is populated as soon as it is constructed.
    initComponents();   
    }
  
  @Override
  public boolean hasAdminFields()
    {
    return false;
    }
  
	@Override
  public boolean displayPanel()
    {
		return true;
    }
  
  @Override
  public void becomingVisible()
    {
    // nothing
    }
      
  @Override
  public void becomingInvisible()
    {
    // nothing
    }
     
  @Override 
  public void lockAdminFields(boolean lockAdminFields) 
    {
    // Only the table is locked; the scenario buttons and selector keep their own enabled state,
    // which rebuild manages.
    mScenarioTable.setEnabled(!lockAdminFields);
    }

  @Override
  public boolean isPanelOK()
    {
    // No validation is done here, so this panel never reports a problem.
    return true;
    }
  
  /**
   * Reloads the table from the control's current scenario and enables the scenario controls only
   * when there is one. It is called after every scenario change and by the selection listener.
   * Null keys and keys without an entry are skipped: for fields [A, null, B], where B has no
   * entry, only A gets a row.
   */
  public void rebuild()
    {
    Scenario scenario = mEditPrefsControl.getCurrentScenario();

    // The copy, rename and delete handlers read the current scenario's name, so disabling them
    // here when there is none keeps them from being clicked without a scenario.
    mCurrScenarioSelector.setEnabled(scenario!=null);
    mCopyScenarioButton.  setEnabled(scenario!=null);
    mRenameScenarioButton.setEnabled(scenario!=null);
    mDeleteScenarioButton.setEnabled(scenario!=null);

    // Cleared first so rows from the previously selected scenario do not stay in the table.
    mScenarioTable.clear();
    
    if (scenario != null)
      {
      for (MeasurementKey key : scenario.getScenarioFields())
        {
          if (key != null)
            {
            ScenarioEntry fieldEntry = scenario.getScenarioEntry(key);
               
            if (fieldEntry!=null)
              {
              // Each row is a new table entry holding the key plus the label and export flag read
              // from the scenario entry at this moment.
              mScenarioTable.addScenarioEntry(new ScenarioEditorTable.ScenarioEditorTableEntry(key, fieldEntry.getLabel(), fieldEntry.isIncludeInExport()));
              }
            }
         }
    	}//end if scenario != null
    }
  
  /**
   * The selector is created after the button listeners but is used only when they fire. The table
   * must exist before refreshComponents runs, because refreshComponents ends by calling rebuild.
   */
  private void initComponents()
    {
    setLayout(new BorderLayout());

    // ROW 1 - Select scenario
    //-------------------------------------------------------------------------
    
    JButton newScenarioButton = new JButton(mResBundle.getString("New_Scenario_"));
    newScenarioButton.setToolTipText(mResBundle.getString("Create_a_new_scenario"));
    newScenarioButton.addActionListener
      (
      new ActionListener()
        {
        @Override
        public void actionPerformed(ActionEvent evt)
          {
          String message = mResBundle.getString("New_Scenario_Name"); 
          String text    = "";
          
          String name    = OVDialogFactory.showInputTextOKCancel(ScenarioEditorPanel.this, message, text);

          // A null result ends the handler with no change.
          if (name != null)
            {
            Scenario scenario = mEditPrefsControl.getScenario(name);
            
            // Names must be unique; an existing name only produces an error message.
            if (scenario != null)
              {
              OVDialogFactory.showMessage(ScenarioEditorPanel.this, 
                mResBundle.getString("scenario_exists", I18NString.getI18NString(name)), OVDialogType.ERROR);
              }
            
            else
              {
              // Add new scenario
              //-----------------------------------------------------------------
              
              mCurrScenarioSelector.addItem(name);
              // Selecting the name fires the selection listener before the scenario is registered.
              // The new scenario is then added to the control and made current.
              mCurrScenarioSelector.setSelectedItem(name);
              
              scenario = new Scenario(name);
              
              mEditPrefsControl.addScenario(scenario);
              mEditPrefsControl.setCurrentScenario(scenario);
              }

            // Reloads the selector from the control, so its list and selection follow the control
            // rather than the items added above.
            refreshComponents();
            rebuild();
            }
          }
        }
      );
    
    mCopyScenarioButton = new JButton(mResBundle.getString("Copy_"));
    mCopyScenarioButton.setToolTipText(mResBundle.getString("Create_a_new_scenario1"));
    mCopyScenarioButton.addActionListener
      (
      new ActionListener()
        {
        @Override
        public void actionPerformed(ActionEvent e)
          {
          String message = mResBundle.getString("Name_for_the_new"); 
          String text    = "";
          
          String name    = OVDialogFactory.showInputTextOKCancel(ScenarioEditorPanel.this, message, text);

          if (name != null)
            {
            // Relies on a current scenario existing, which rebuild guarantees by disabling this
            // button otherwise. A false result is reported with the same "already exists" message
            // as the new-scenario handler.
            if (!mEditPrefsControl.copyScenario(mEditPrefsControl.getCurrentScenario().getScenarioName(), name))
              {
              OVDialogFactory.showMessage(ScenarioEditorPanel.this, 
                mResBundle.getString("scenario_exists", I18NString.getI18NString(name)), 
                OVDialogType.ERROR);
              }
            
            else
              {
              // Add new scenario
              //-----------------------------------------------------------------
              
              mCurrScenarioSelector.addItem(name);
              // Selecting the copy fires the selection listener, which makes the copy the
              // control's current scenario; refreshComponents then reselects it after reloading
              // the list.
              mCurrScenarioSelector.setSelectedItem(name);
                 
              refreshComponents();
              rebuild();
              }
            }
          }
        });
     
    mRenameScenarioButton = new JButton(mResBundle.getString("Rename_"));
    mRenameScenarioButton.setToolTipText(mResBundle.getString("Rename_the_current"));
    mRenameScenarioButton.addActionListener
      (
      new ActionListener()
        {
        @Override
        public void actionPerformed(ActionEvent e)
          {
          String message = mResBundle.getString("Please_enter_the_new"); 
          String text    = "";
          
          String name    = OVDialogFactory.showInputTextOKCancel(ScenarioEditorPanel.this, message, text);

          if (name != null)
            {
            // The rename goes through the control by old and new name; a false result is reported
            // as a name clash.
            if (!mEditPrefsControl.renameScenario(mEditPrefsControl.getCurrentScenario().getScenarioName(), name))
              {
              OVDialogFactory.showMessage(ScenarioEditorPanel.this, 
                mResBundle.getString("scenario_exists",
                I18NString.getI18NString(name)), 
                OVDialogType.ERROR);
              }
            
            else
              {
              // Select the renamed scenario
              //-----------------------------------------------------------------
              
              mCurrScenarioSelector.setSelectedItem(name);
                 
              // Reloads the names from the control. The current scenario is then set explicitly by
              // its new name before the table is rebuilt.
              refreshComponents();              
              
              mEditPrefsControl.setCurrentScenarioName(name);
              
              rebuild();
              }
            }
          }
        });                       

    mDeleteScenarioButton = new JButton(mResBundle.getString("Delete_"));
    mDeleteScenarioButton.setToolTipText(mResBundle.getString("Delete_the_current"));
    mDeleteScenarioButton.addActionListener
      (
      new ActionListener()
        {
        @Override
        public void actionPerformed(ActionEvent evt)
          {
          // The name is read before confirmation so the message and the delete call both use the
          // scenario shown at click time.
          String name = mEditPrefsControl.getCurrentScenarioName();
          
          String msg  = mResBundle.getString("scenario_delete_confirm", I18NString.getI18NString(name));
          
          boolean ok = OVDialogFactory.showConfirmationYesNo(msg, OVDialogType.WARNING);
          
          if (ok)
            { 
            ok = mEditPrefsControl.deleteScenario(name);
              
            if (ok)
              {
              // Removing the selected name can fire the selection listener, so the current name is
              // read back from the control afterwards instead of being assumed.
              mCurrScenarioSelector.removeItem(name);
            
              name = mEditPrefsControl.getCurrentScenarioName();
              
              // If the control has no current scenario left, nothing is selected, and rebuild then
              // disables the scenario controls.
              if (name != null)
                {
                mCurrScenarioSelector.setSelectedItem(name);
                }
              
              rebuild();
              }
            
            else
              {
              // The system failed to delete the scenario 
              //-----------------------------------------------------------------
              
              OVDialogFactory.showMessage(ScenarioEditorPanel.this, 
                mResBundle.getString("scenario_delete_failed", I18NString.getI18NString(name)), OVDialogType.ERROR);
              }
            }
          }
        }
      );
    
    mCurrScenarioSelector = new JComboBox();
    // The listener gets the panel so it can read its flags and update its control.
    mCurrScenarioSelector.addActionListener(new ScenarioSelectionListener(this));
    
    JPanel scenarioPanel = new JPanel(new BorderLayout());
    
    // The panel is created with a BorderLayout, then switched to a BoxLayout here, because
    // BoxLayout needs the panel as its target and cannot be built before it.
    scenarioPanel.setLayout(new BoxLayout(scenarioPanel, BoxLayout.X_AXIS));
    
    scenarioPanel.add(newScenarioButton);
    // The two glues share the spare width, keeping the new button at the left, the selector in the
    // middle and the other three buttons at the right.
    scenarioPanel.add(Box.createHorizontalGlue());
    
    scenarioPanel.add(mCurrScenarioSelector);
    scenarioPanel.add(Box.createHorizontalGlue());
    scenarioPanel.add(mCopyScenarioButton);
    scenarioPanel.add(mRenameScenarioButton);
    scenarioPanel.add(mDeleteScenarioButton);

    add(scenarioPanel, BorderLayout.NORTH);

    // ROW 2 - The spreadsheet table
    //-------------------------------------------------------------------------
   
    mScenarioTable = new ScenarioEditorTable();

    mScenarioTable.addMouseListener
      (
      new MouseAdapter()
        {
        @Override
        public void mouseClicked(MouseEvent e)
          {
          // Acts on whichever row is selected when the click arrives; clicks with no selected row
          // do nothing.
          ScenarioEditorTable.ScenarioEditorTableEntry selectedEntry = mScenarioTable.getSelectedScenarioEntry();
          
          if (selectedEntry != null)
            {
            // Ctrl-click takes precedence over the double-click check. A ctrl double-click
            // delivers two click events, each toggling the flag, so the flag ends where it
            // started.
            if (e.isControlDown())
              {
              // toggle the export flag
              //---------------------------------------------------------------
              
              selectedEntry.toggleIncludeInExport();
              
              // The entry was changed in place, so the view is refiltered to show the new flag.
              mScenarioTable.refreshTable();
              }
           
            else if (e.getClickCount() == 2)
              {
              // edit item in a dialog
              //---------------------------------------------------------------
              
              
              ScenarioEntryDialog rDialog = new ScenarioEntryDialog(ScenarioEditorPanel.this, selectedEntry);
              
              // The dialog shows the key as plain text, so only the label and export flag can
              // change. On OK, the original row is removed and the dialog's new entry is added in
              // its place.
              if (rDialog.isOK())
                {
                mScenarioTable.removeScenarioEntry(selectedEntry);
                mScenarioTable.addScenarioEntry(rDialog.getScenarioTableEntry());
                mScenarioTable.refreshTable();
                }
              }
            }
          }
        }
      );
    
    add(mScenarioTable, BorderLayout.CENTER); 
   
    // Fills the selector and the table before the panel is first shown.
    refreshComponents();
    
    mInitialised = true;
   }

// Private methods
//=============================================================================

  private void refreshComponents()
    {
    // Mutes the selection listener while the items are replaced.
    mInhibitSelectionActions = true;
    mCurrScenarioSelector.removeAllItems();

    for (Iterator<Scenario> scenarios = mEditPrefsControl.getScenarios(); scenarios.hasNext(); )
      {
      Scenario scenario = scenarios.next();
      mCurrScenarioSelector.addItem(scenario.getScenarioName());
      }
  
    // Selection events are active again from here, so the matching selection below reaches the
    // control and, after construction, rebuilds the table.
    mInhibitSelectionActions = false;
    
    // Selects the item whose text equals the control's current scenario name. For scenarios A and
    // B with B current, index 1 is selected. If no name matches, the selection set while refilling
    // is kept.
    for (int i=0; i<mCurrScenarioSelector.getItemCount(); i++)
      {
      String currName = mEditPrefsControl.getCurrentScenarioName();
      Object sel     = mCurrScenarioSelector.getItemAt(i);

      if (currName != null && sel != null && currName.equals(sel.toString()))
        {
        mCurrScenarioSelector.setSelectedIndex(i);
        }
      }

    // Rebuilds even when no selection event fired, so the table always matches the control.
    rebuild();
    }
  
// Listeners
//-----------------------------------------------------------------------------
  
  private static class ScenarioSelectionListener implements ActionListener
    {
    private ScenarioEditorPanel mParentScenarioEditorPanel = null;
    
    public ScenarioSelectionListener(ScenarioEditorPanel scenarioEditorPanel)
      {
      mParentScenarioEditorPanel = scenarioEditorPanel;
      }
    
    @Override
    public void actionPerformed(ActionEvent e) 
      {
      // Events fired while refreshComponents refills the list are ignored.
      if (!mParentScenarioEditorPanel.mInhibitSelectionActions)
        {
        String itemSelectedString = null;
        JComboBox src = (JComboBox)(e.getSource());
        
        // A null source or an empty selection clears the control's current scenario name.
        if( src != null && src.getSelectedItem() != null )
          itemSelectedString = src.getSelectedItem().toString();
        if( itemSelectedString != null )
          mParentScenarioEditorPanel.mEditPrefsControl.setCurrentScenarioName(itemSelectedString);
        else			
          mParentScenarioEditorPanel.mEditPrefsControl.setCurrentScenarioName(null);

        // The table is rebuilt only once the panel has finished construction.
        if (mParentScenarioEditorPanel.mInitialised)
          mParentScenarioEditorPanel.rebuild();
        }
      }
  }
  
  //***************************************************************************
	/** 
	 * The dialog used for scenario entry editing.
   */
  
  public static class ScenarioEntryDialog
    {
	public static final int NO_SET = 0;						
	public static final int NO_SELECTED_ROW = -1;
	
	/**
	 * The key is shown as a label, so the user cannot edit it.
	 */
	private JLabel    mKeyField        = new JLabel();
  private JTextField    mLabelField    = new JTextField();
  private JCheckBox mExportField     = new JCheckBox();
  
	private ScenarioEditorTable.ScenarioEditorTableEntry mOriginalEntry;         // The original input entry when editing
  private ScenarioEditorTable.ScenarioEditorTableEntry mReturnEntry; // The output entry when complete
    
    
    /*...........................................................................
     * Constructor.
     */
    
    public ScenarioEntryDialog(Component parent)
      {
      // Edits a blank entry; see the two-argument constructor.
      this(parent, null);
      }
    
 
    /*...........................................................................
     * Get method.
     */
    
    public ScenarioEditorTable.ScenarioEditorTableEntry getScenarioTableEntry()
      {
      return mReturnEntry;
      }


    /*...........................................................................
     * Query method.
     */
    
    public boolean isOK()
      {
      // True only after OK was pressed and an entry was built; cancelling leaves the entry null.
      return mReturnEntry != null;
      }
 
    
    /*...........................................................................
     * Constructor.
     */
    
    public ScenarioEntryDialog(Component parent, ScenarioEditorTable.ScenarioEditorTableEntry entry)
      {
      super();

      if (entry != null)
        {
        mOriginalEntry = entry;
        }
      
      else
        {
        // With no entry given, the dialog starts from a blank key, an empty label and export
        // switched on.
        mOriginalEntry = new ScenarioEditorTable.ScenarioEditorTableEntry(StaticMeasurementKey.BLANK_MKEY, "", true);
        }
      
      // Create the components and add to the dialog panel.
      //-------------------------------------------------------------------------
      
      intComponents(parent);
      }


    /*...........................................................................
     * Create the components and add to the dialog panel.
     */
    
    private void intComponents(Component parent)
      {
      mKeyField.setFont(OVFontFactory.STANDARD_FONT.getFont());
      mKeyField.setText(mOriginalEntry.getKey().toString());

      mLabelField.setText(mOriginalEntry.getLabel());
      mExportField.setSelected(mOriginalEntry.isIncludeInExport());
      mExportField.setText(mResBundle.getString("exported"));

      JLabel keyLabel = new JLabel(mResBundle.getString("key"));
      JLabel labelLabel = new JLabel(mResBundle.getString("label"));
      
      JComponent components[] = {keyLabel, mKeyField, labelLabel, mLabelField, mExportField };
     
      String buttons[] = { mResBundle.getString("OK"), mResBundle.getString("Cancel")};
                                  
      OVCustomDialog dialog = OVDialogFactory.createCustom(parent, mResBundle.getString("Scenario_Details"), components, 
                                                           OVDialogType.QUESTION, buttons);
      
      for (int i = 0; i < components.length ; i++)
        {
        dialog.addKeyListenerTo(components[i]);
        }
      
      boolean closeDialog = false;
      
      while (!closeDialog)
        {
        dialog.setVisible(true);
        
        if (dialog.hitOKButton())
          {    
          // Cleared on every OK press so a previous result cannot leak into this one.
          mReturnEntry = null;
          
          String errorMessage = "";
          
          // The key is rebuilt from the displayed key text rather than copied from the original
          // entry.
          MeasurementKey key   = StaticMeasurementKey.getMeasurementKey(mKeyField.getText());
          String label = mLabelField.getText();
          boolean export = mExportField.isSelected();

          // An empty label falls back to the key's text: a key shown as "K" with a blank label
          // gives the label "K".
          if (label.length() < 1)
            {
            label = key.toString();
            }
          
          
          // If errorMessage is non-empty, the error is shown and the loop shows the dialog again.
          // When it is empty, the entry is built and the loop ends.
          if (errorMessage.length() == 0)
            {
            mReturnEntry = new ScenarioEditorTable.ScenarioEditorTableEntry(key, label, export);
            closeDialog = true;
            }
          
          else
            {
            OVDialogFactory.showMessage(parent, errorMessage, mResBundle.getString("Please_Try_again"), OVDialogType.ERROR);
            }
          }
        
        else
          {
          // Any outcome other than OK closes the loop and leaves mReturnEntry null, so isOK
          // returns false.
          closeDialog = true;
          }
        }
      
      for (int i = 0; i < components.length ; i++)
        {
        dialog.removeKeyListenerFrom(components[i]);
        }
      }	

  }//end ScenarioEntryDialog class 

}//end ScenarioEditorPanel class
