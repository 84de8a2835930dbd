/*
 * Assembles one preferences tab from four DICOM panels (connections, incoming, query, outgoing),
 * all bound to mEditPrefsControl. The query and outgoing panels are registered as listeners on the
 * connections panel, so changes to the connection list reach them. close removes the same two
 * registrations, and DicomNetworkPreferencesDialog calls it from closeDialog.
 */
package com.dranora.ortho.gui.preferences;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.preferences.panels.DicomConnectionsPanel;
import com.dranora.ortho.gui.preferences.panels.DicomIncomingSettingsPanel;
import com.dranora.ortho.gui.preferences.panels.DicomOutgoingSettingsPanel;
import com.dranora.ortho.gui.preferences.panels.DicomQuerySettingsPanel;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.EditPrefsControl;

import javax.swing.JDialog;

public class DicomNetworkTab extends PreferencesTab {
	private static final OVResourceBundle mResBundle =
		OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.ResBundle");

	/**
	 * Field initializers run after the superclass constructor returns, so these panels exist
	 * before the constructor body adds them.
	 */
	private DicomConnectionsPanel mConnectPanel = new DicomConnectionsPanel(this, mEditPrefsControl, false);
	private DicomIncomingSettingsPanel mIncomingPanel = new DicomIncomingSettingsPanel(this, mEditPrefsControl);
	private DicomQuerySettingsPanel mQueryPanel = new DicomQuerySettingsPanel(this, mEditPrefsControl);
	private DicomOutgoingSettingsPanel mOutgoingPanel = new DicomOutgoingSettingsPanel(this, mEditPrefsControl);


	public DicomNetworkTab(JDialog parentDialog, EditPrefsControl editPrefsControl) {
		super(parentDialog, mResBundle.getString("DicomNetworkTab"), mResBundle.getString("DicomNetworkTab_Tooltip"), 
            Help.getContextInstance(HelpContextCategoryID.PREF, HelpContextSectionID.DICOM_NETWORK), editPrefsControl);

        addPanel(mConnectPanel);
        addPanel(mIncomingPanel);
        addPanel(mQueryPanel);
        addPanel(mOutgoingPanel);

        // setup connection lists
        mConnectPanel.registerConnectionsChangedListener(mQueryPanel);
        // close removes exactly these two registrations; any listener added here must also be
        // removed there.
        mConnectPanel.registerConnectionsChangedListener(mOutgoingPanel);
	}

    public void close() {
        mConnectPanel.removeConnectionsChangedListener(mQueryPanel);
        mConnectPanel.removeConnectionsChangedListener(mOutgoingPanel);
    }
}
