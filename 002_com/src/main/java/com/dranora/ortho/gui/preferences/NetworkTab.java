/*
 * Builds the network preferences tab from three server settings panels, one per RSServerType (NFS,
 * HTTP, SRVL), followed by web viewer and e-mail settings panels. All of them share
 * mEditPrefsControl.
 */
package com.dranora.ortho.gui.preferences;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.preferences.panels.EmailSettingsPanel;
import com.dranora.ortho.gui.preferences.panels.ServerSettingsPanel;
import com.dranora.ortho.gui.preferences.panels.WebViewerSettingsPanel;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.EditPrefsControl;
import com.dranora.ortho.remoteservices.RSServerType;

public class NetworkTab extends PreferencesTab {
	private static final OVResourceBundle mResBundle =
		OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.ResBundle");

	public NetworkTab(PreferencesDialog parentDialog, EditPrefsControl editPrefsControl) {
		super(parentDialog, mResBundle.getString("NetworkTab"), mResBundle.getString("NetworkTab_Tooltip"), Help.getContextInstance(HelpContextCategoryID.PREF, HelpContextSectionID.NETWORK), editPrefsControl);

		// The same panel class serves each server type, and the type argument is the only
		// difference between the three instances.
		addPanel(new ServerSettingsPanel(this, mEditPrefsControl, RSServerType.NFS));
		addPanel(new ServerSettingsPanel(this, mEditPrefsControl, RSServerType.HTTP));
		addPanel(new ServerSettingsPanel(this, mEditPrefsControl, RSServerType.SRVL));
		addPanel(new WebViewerSettingsPanel(this, mEditPrefsControl));
		addPanel(new EmailSettingsPanel(this, mEditPrefsControl));
	}
}
