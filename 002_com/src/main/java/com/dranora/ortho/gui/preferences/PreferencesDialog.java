/*
 * Shows the user-preferences dialog, with one tab per preference area, all editing a single shared
 * EditPrefsControl, plus Reset, Save and Cancel buttons. Save validates every tab, saves through
 * the control, then closes without the lose-changes prompt and may offer to exit the program.
 * Reset resets the stored preferences after a confirmation. Every close path runs through
 * closeDialog, which asks before discarding edits unless mOkToClose was set beforehand, and then
 * closes the network tab and resynchronises the preferences.
 */
package com.dranora.ortho.gui.preferences;

import com.dranora.gui.OVTabbedDialog;
import com.dranora.gui.OVTabbedTab;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.Monitors;
import com.dranora.ortho.env.ValidationManager;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.editors.basket.InBasketEditor;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.EditPrefsControl;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RSChangeDetector;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.series.Series;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JButton;

public class PreferencesDialog extends OVTabbedDialog
{
	//------------------------------------------------------------
    // Static Data
    //------------------------------------------------------------	
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.ResBundle");
    public static final String STORAGE_TAB_TITLE = mResBundle.getString("Storage");
    public static final String GENERAL_TAB_TITLE = mResBundle.getString("General");

    /**
     * Lower bounds applied in setVisible, so the dialog never opens smaller than 725 by 800 pixels
     * even if pack or the parent's size would make it smaller.
     */
    private static final int MIN_WIDTH = 725;
    private static final int MIN_HEIGHT = 800;
    private EditPrefsControl mEditPrefsControl;
    private DicomNetworkTab mNetworkTab;
    /**
     * Set just before closeDialog when changes were saved or reset, so the lose-changes prompt is
     * skipped; closeDialog clears it again, so the next close prompts again.
     */
    private boolean mOkToClose = false;
    /**
     * Consulted in doSave: if it reports a change, the user is asked whether to exit, even when
     * save() did not ask for a restart.
     */
    private RSChangeDetector mServersChangeDetector;

    //------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------	
	public PreferencesDialog(String owningUser, EditPrefsControl editPrefsControl)
	{
		// The admin flag is computed statically because instance members cannot be used before
		// super(); the empty title is replaced below once the owning user is known.
		super(OVDialogFactory.getCurrentFrame(), "", Help.getContextInstance (HelpContextCategoryID.PREF, HelpContextSectionID.PANEL),
      editPrefsControl, isAdminEnabled());

        mEditPrefsControl = editPrefsControl;

        mOkToClose = false;
    	mServersChangeDetector = new RSChangeDetector();

        // An empty owner name is shown as the localised default-user label; a null owner would
        // throw here.
        if(owningUser.length() == 0) {owningUser = mResBundle.getString("Default_User");}
    	setTitle(mResBundle.getString("Preferences_for", I18NString.getI18NString(owningUser)));
    	// If a tab constructor throws, the exception is logged and the remaining tabs are skipped,
    	// but tabs already added stay and the buttons below are still created, so the dialog
    	// remains usable.
    	try
    	{
            addTab(new StorageTab(this, mEditPrefsControl));
            addTab(new ExaminationTab(this, mEditPrefsControl));
            addTab(new DisplayTab(this, mEditPrefsControl));
    		addTab(new NetworkTab(this, mEditPrefsControl));
            // A reference is kept so closeDialog can call close() on this tab.
            addTab(mNetworkTab = new DicomNetworkTab(this, mEditPrefsControl));
    	    addTab(new PostOpTab(this, mEditPrefsControl));
            addTab(new AdvancedFeaturesTab(this, mEditPrefsControl));
            addTab(new AdminTab(this, mEditPrefsControl));
    	}
    	catch (Exception e){Log.reportException("Exception during Prefs Load:", e);}
    	JButton resetButton = new JButton(mResBundle.getString("Reset"));
    	resetButton.addActionListener(new ResetAction(this));
    	addRightButton(resetButton);
    	JButton saveButton = new JButton(mResBundle.getString("Save"));
    	saveButton.addActionListener(new SaveAction(this));
    	addRightButton(saveButton);
    	// Cancel is the dialog's own close button, so it goes through closeDialog and its
    	// lose-changes confirmation.
    	setCloseButtonText(mResBundle.getString("Cancel"));
    }

    public static boolean isAdminEnabled ()
    {
      // Admin features are on if at least one default user is licensed or remote services run in
      // enterprise mode.
      return (OVFeatureManager.getDefaultUserCount() > 0 || RemoteServices.isEnterprise ());
    }

	//------------------------------------------------------------
    // Other Methods
    //------------------------------------------------------------	
    public void setVisible(boolean b)
    {
    	// Size and position are recomputed only when showing. For example, a packed size of 600
    	// wide and a parent 1200 high gives 725 wide by 900 high (1200 minus 1200/4), centred on
    	// the parent.
    	if (b)
    	{
    		pack();
    		java.awt.Point p = new java.awt.Point(0,0);
	        Dimension d    = this.getSize();
	        Rectangle r    = getParent().getBounds();
	        if (d.width < MIN_WIDTH) {d.width = MIN_WIDTH;}
	        // A parent shorter than 800 is a poor reference, so the monitor bounds from Monitors
	        // are used for both height and centring instead.
	        if (r.height < MIN_HEIGHT) {r = Monitors.getDranoRaMonitorBounds();}
		    d.height = r.height - r.height/4;
		    if (d.height < MIN_HEIGHT) {d.height = MIN_HEIGHT;}	        
	        Point midPoint= new Point(r.x + (r.width/2), r.y + (r.height/2));
	        p.x = midPoint.x-(d.width/2);
	        p.y = midPoint.y-(d.height/2);
	        this.setLocation(p.x, p.y);
	        this.setSize(d.width, d.height);
    	}
    	super.setVisible(b);
    }
    
    /**
     * Save Preferences.
     * @return true if the user chose to exit now
     */
    private boolean doSave()
    {
        // The first tab whose isTabOK fails stops validation, but the loop after it still runs on
        // every tab.
        boolean ok2close = false;
        boolean ok2save = true;
        //cannot just return if false as some changes (those already made) have to be tidied up
        for (Iterator i = getTabbedList().iterator(); i.hasNext(); )
        {
            if(!((OVTabbedTab)i.next()).isTabOK())
            {
                ok2save = false;
                break;
            }
        }
        // Each tab is told it is being hidden whether or not validation passed, so edits already
        // made in the tabs are tidied up in both cases.
        for (Iterator i = getTabbedList().iterator(); i.hasNext(); )
        {
            ((OVTabbedTab)i.next()).becomingInvisible();
        }

        boolean restartRequired = false;
        if(ok2save)
        {
            // The boolean from save() is treated as "a restart is needed for some changes to take
            // effect".
            restartRequired = mEditPrefsControl.save();
            ok2close = true;
        }
        if(ok2close)
        {
        	mOkToClose = ok2close;
    		// mOkToClose is set first, so this close skips the lose-changes confirmation.
    		closeDialog();
    		InBasketEditor.scanForSeries();
    		Environment.getActions().getEditPrefsAction().prefsClosed();

            // The exit question is asked if the server settings changed, or if a restart is needed
            // while a series with an open editor is current; otherwise the result is false and the
            // program keeps running.
            if(mServersChangeDetector.hasChanged() || (restartRequired && (Series.getCurrentSeries() != null) &&
                    (Series.getCurrentSeries().getCurrentEditor() != null)))
            {
                return OVDialogFactory.showConfirmationYesNo(this,
                        mResBundle.getString("AfterNextStart") + "\n" +
                        mResBundle.getString("ExitNow"),
                        mResBundle.getString("Warning"),
                        OVDialogType.QUESTION);
            }
        }
        // Reached when validation failed, leaving the dialog open, or when no exit question was
        // needed.
        return false;
    }// end doSave
    
    /**
     * Reset Preferences.
     */
    private void doReset()
    {
    	// Cleared first so the dialog closes without a second prompt only when the user confirms a
    	// reset.
    	mOkToClose = false;
    	// Locked and unlocked dialogs use different warning texts; a locked dialog passes null to
    	// resetPrefs, an unlocked one passes the admin panel password.
    	if(isLocked())
        {
            if(OVDialogFactory.showConfirmationYesNo(this,
                    mResBundle.getString("Reset_user_prefs"),
                    mResBundle.getString("Warning"),
                    OVDialogType.WARNING))
            {
                OVPreferences.resetPrefs(null);
                mOkToClose = true;
            }
        }
        else
        {
            if(OVDialogFactory.showConfirmationYesNo(this,
                    mResBundle.getString("Reset_all_prefs"),
                    mResBundle.getString("Warning"),
                    OVDialogType.WARNING))
            {
                OVPreferences.resetPrefs(OVPreferences.getAdminPanelPwd());
                mOkToClose = true;
            }
        }
        // Declining the confirmation leaves the dialog open with all edits kept.
        if(mOkToClose)
        {
            closeDialog();
        }
	}// end doReset
    
	/**
	 * Handles the Save button; quits the environment only when doSave reports that the user chose
	 * to exit now.
	 */
	private static class SaveAction implements ActionListener
	{
        private PreferencesDialog mParentDialog;
	
		public SaveAction(PreferencesDialog parentDialog)
		{
			super();
            mParentDialog = parentDialog;
		}
	
        public void actionPerformed(ActionEvent e)
        {
        	if(mParentDialog.doSave())
        	{
        		Environment.quit(false, false);
        	}
        }
	}
	/**
	 * Handles the Reset button by delegating to doReset.
	 */
	private static class ResetAction implements ActionListener
	{
        private PreferencesDialog mParentDialog;
	
		public ResetAction(PreferencesDialog parentDialog)
		{
			super();
            mParentDialog = parentDialog;
		}
	
        public void actionPerformed(ActionEvent e)
        {
        	mParentDialog.doReset();
        }
	}

    /**
     * Without mOkToClose the user must confirm losing changes; answering no leaves the dialog open
     * and skips all clean-up.
     */
    protected void closeDialog()
    {
        if(mOkToClose || OVDialogFactory.showConfirmationYesNo(this,
                mResBundle.getString("This_will_lose_any"),
                mResBundle.getString("Warning"),
				OVDialogType.WARNING))
        {
    		// Reset at once so a later close of a reopened dialog prompts again.
    		mOkToClose = false;
            if(mNetworkTab!=null)
                mNetworkTab.close();
            super.closeDialog();
            // Tabs get becomingInvisible after the base close, so this also runs for Cancel, where
            // doSave never ran.
            for (Iterator i = getTabbedList().iterator(); i.hasNext(); )
        	{
        		((OVTabbedTab)i.next()).becomingInvisible();
        	}
    		Environment.getActions().getEditPrefsAction().prefsClosed();
    		// Runs after every confirmed close, whether changes were saved, reset or discarded.
    		OVPreferences.synchronisePrefs();
    		ValidationManager.getManager().logNotifications();
        }
    }
}
