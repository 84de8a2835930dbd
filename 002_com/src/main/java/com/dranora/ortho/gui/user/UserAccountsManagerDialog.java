package com.dranora.ortho.gui.user;

import com.dranora.gui.OVTabbedDialog;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.EditAdminPrefsControl;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteServices;

/**
 * Dialog that contains the tabs (panels) for the 
 * User Account Manager. This class creates the panels and 
 * adds them as tabs.
 *
 */
public class UserAccountsManagerDialog extends OVTabbedDialog {

	/**
	 * The height of this dialog.
	 */
	public static final int DIALOG_HEIGHT = 400;	
	
	/**
	 * The width of this dialog.
	 */
	public static final int DIALOG_WIDTH = 650;
	
	/**
	 * The resource bundle for this dialog.
	 */
    private static final OVResourceBundle mResBundle = 
		OVResourceBundle.getResourceBundle("com.dranora.ortho.gui.user.ResBundle");
    
    
    /*******************************************
     * UI Components
     ******************************************/
    private UserAccountsTab mAccountsPanel;
    
    private boolean mQuit = true;
    
    /**
     * Creates a UserAccountsManagerDialog.
     */
    public UserAccountsManagerDialog() {
		super(
			OVDialogFactory.getCurrentFrame(),
			mResBundle.getString("User_Account_Management"),
			Help.getContextInstance(
				HelpContextCategoryID.USER_MANAGEMENT,
				HelpContextSectionID.PANEL),
			new EditAdminPrefsControl(),
			true);
		
		/*
		 * Instance the individual panels and add them to this OVTabbedDialog
		 * to show them in the user interface.
		 */
		mAccountsPanel = new UserAccountsTab(this, getEditPrefsControl());
		addTab(mAccountsPanel);

        
		/*
		 * Call the becomingVisible method on all the panels that
		 * require it.
		 */
		mAccountsPanel.becomingVisible();
	}
	
    public boolean display() {
    	
    	boolean ok = RemoteServices.lockUserAccounts();
    	if (!ok) {
    		int result = 
    		OVDialogFactory.showConfirmationCustom(MainFrame.getFrame(), 
    												mResBundle.getString("Users_Locked"), 
    												"", 
    												new String[] { 
    												mResBundle.getString("Override"), 
    												mResBundle.getString("cancel")}, 
    												OVDialogType.WARNING);
    		ok = result == 0;
    	}
    	
    	if (ok) {
			pack();
			setSize(new HDimension(DIALOG_WIDTH, DIALOG_HEIGHT));
			setResizable(false);	
			setLocation( getParent().getBounds().x+60,
					 getParent().getBounds().y+60);
			updateLockButton();
			setVisible(true);
    	}

		return ok;
	}
	
    public void closeDialog() {

		/*
		 * Call the becomingInvisible method on all the panels that
		 * require it.
		 */
		mAccountsPanel.becomingInvisible();
		
		setVisible(false);
		
		if (RemoteServices.isUserAccountsLocked()) {
			try {
				// commit potential changes
				OVPreferences.exportUserAccounts();
			} finally {
				RemoteServices.unlockUserAccounts();
			}
		} else {
			// lock was lost: discard changes by reloading the accounts
			OVPreferences.importUserAccounts();
			OVDialogFactory.showMessage(
				MainFrame.getFrame(), mResBundle.getString("Users_Lost"), 
				OVDialogType.ERROR);
		}

		MainFrame.getFrame().refreshMainMenu();
	}

    public boolean quit(){
    	return mQuit;
    }
}
