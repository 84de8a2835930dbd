/*
 * Base class for every preferences tab, keeping the dialog that owns the tab and the shared
 * EditPrefsControl that its panels read and write, and supplying the localised warning texts shown
 * when admin fields are locked or unlocked.
 */
package com.dranora.ortho.gui.preferences;

import com.dranora.gui.OVTabbedTab;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.preferences.EditPrefsControl;

import javax.swing.JDialog;

public abstract class PreferencesTab extends OVTabbedTab
{
    //------------------------------------------------------------
    // Static Data
    //------------------------------------------------------------
    private static final OVResourceBundle mResBundle = OVResourceBundle.getResourceBundle("com.dranora.ortho.gui.preferences.ResBundle");

    //------------------------------------------------------------
    // Instance Data
    //------------------------------------------------------------
    protected EditPrefsControl mEditPrefsControl;
    /**
     * Kept as a plain JDialog so subclasses and their panels can use it as the parent of their own
     * message boxes.
     */
    protected JDialog mParentDialog;

    //------------------------------------------------------------
    // Constructors and Initialisers
    //------------------------------------------------------------
    public PreferencesTab(JDialog parentDialog, String title, String description, HelpContext helpContext, EditPrefsControl prefsControl)
    {
		super(title, description, helpContext, prefsControl);
        mParentDialog = parentDialog;
        mEditPrefsControl = prefsControl;
    }
    
    
    //------------------------------------------------------------
    // Other Methods
    //------------------------------------------------------------
    /**
     * returns administration warning related to this tab 
     * @return adminitration warning text
     */
	public String getAdminWarningLockMessage ()
	{
	    // Every tab returns the same bundle text unless a subclass overrides this method.
	    return mResBundle.getString("administrationTextLocked");
	}

    public String getAdminWarningUnlockMessage ()
    {
      return mResBundle.getString("administrationTextUnlocked");
    }

	public JDialog getParentDialog()
	{
		return mParentDialog;
	}
}
