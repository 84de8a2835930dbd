/*
 * Builds the Storage tab from five preference panels that share the tab's EditPrefsControl. The
 * folders, DICOM and export panels are always created but added to the tab only if their
 * displayPanel() returns true; the DICOM CD and custom form panels are always added. Admin locking
 * and the becomingVisible notice are passed only to the three conditional panels, which are kept
 * in fields for that reason.
 */
package com.dranora.ortho.gui.preferences;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.preferences.panels.CustomFormSettingsPanel;
import com.dranora.ortho.gui.preferences.panels.DicomCDSettingsPanel;
import com.dranora.ortho.gui.preferences.panels.DicomSettingsPanel;
import com.dranora.ortho.gui.preferences.panels.ExaminationFoldersPanel;
import com.dranora.ortho.gui.preferences.panels.ExportSettingsPanel;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.EditPrefsControl;

public class StorageTab extends PreferencesTab
{
    //------------------------------------------------------------
    // Static Data
    //------------------------------------------------------------
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.ResBundle");

    //------------------------------------------------------------
    // Instance Data
    //------------------------------------------------------------
    private ExaminationFoldersPanel mExaminationFolders;
    /**
     * Kept, like the other two fields, even when the panel is not shown, so lockAdminFields and
     * becomingVisible never meet a null.
     */
    private ExportSettingsPanel mExportSettings;
    private DicomSettingsPanel mDicomSettings;

    //------------------------------------------------------------
    // Constructors and Initialisers
    //------------------------------------------------------------
    public StorageTab(PreferencesDialog parentDialog, EditPrefsControl editPrefsControl)
    {
    	// The tab title, tooltip and storage help context are fixed here; initComponents must run
    	// after super so mEditPrefsControl is already set.
    	super(parentDialog, 
    	mResBundle.getString("StorageTab"),
    	mResBundle.getString("StorageTab_Tooltip"),
    	Help.getContextInstance(HelpContextCategoryID.PREF,HelpContextSectionID.STORAGE),editPrefsControl);
    	initComponents();
    }// end StorageTab
    
    
    //------------------------------------------------------------
    // Other Methods
    //------------------------------------------------------------
    public void lockAdminFields(boolean lock)
    {
    	// Reaches all three kept panels, shown or not; the DICOM CD and custom form panels do not
    	// get this call.
    	mExaminationFolders.lockAdminFields(lock);
    	mExportSettings.lockAdminFields(lock);
    	mDicomSettings.lockAdminFields(lock);
    }
    
	public void becomingVisible()
	{
        // The panels are refreshed before the base class handles the tab becoming visible.
        mExaminationFolders.becomingVisible();
        mExportSettings.becomingVisible();
        mDicomSettings.becomingVisible();
        super.becomingVisible();
    }


    //------------------------------------------------------------
    // Private Methods
    //------------------------------------------------------------
    private void initComponents()
    {
    	// The order of addPanel calls sets the on-screen order: folders, DICOM, DICOM CD, custom
    	// form, export.
    	mExaminationFolders = new ExaminationFoldersPanel(this, mEditPrefsControl);
        if(mExaminationFolders.displayPanel())
        {   addPanel(mExaminationFolders);
        }
    	mDicomSettings = new DicomSettingsPanel(this, mEditPrefsControl);
        if(mDicomSettings.displayPanel())
    	{	addPanel(mDicomSettings);
        }
        addPanel(new DicomCDSettingsPanel(this, mEditPrefsControl));
        addPanel(new CustomFormSettingsPanel(this, mEditPrefsControl));
        mExportSettings = new ExportSettingsPanel(this, mEditPrefsControl);
        if(mExportSettings.displayPanel())
        {   addPanel(mExportSettings);
        }
    }
}
