/*
 * Checks whether a DICOM server answers a ping, either silently or behind an information dialog.
 * pingDialog builds a controller and passes it to OVDialogFactory.showMessage. When the
 * controller's run is called, it performs the ping, keeps the outcome in mPing and hides the
 * dialog. pingDialog reads mPing after showMessage returns, and mPing stays false if run never
 * completed.
 */
package com.dranora.dicomservices;

import com.dranora.gui.dialogs.MessageDialogController;
import com.dranora.gui.dialogs.MessageDialogManager;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.preferences.OVPreferences;

/**
 * Sends a ping to determine whether the DICOM server is up.
 *
 */

public class OVDicomPing implements MessageDialogController {
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
		"com.dranora.dicomservices.ResBundle");

	private final OVDicomConnection mConnection;
	private MessageDialogManager mDialog;
	private boolean mPing = false;
	
	OVDicomPing(OVDicomConnection connection) {
		mConnection = connection;
	}

	/**
	 * Intended for use in a GUI window.
	 * @param connection
	 * @return whether the ping succeeded.
	 */
	public static boolean pingDialog(OVDicomConnection connection) {
		boolean result = false;

		OVDicomPing pingController = new OVDicomPing(connection);

		OVDialogFactory.showMessage(null, mResBundle.getString("PingDialog_Message",
			new I18NString[]{I18NString.getI18NString(
				OVDicomServiceUtils.getConnectionDisplayName(connection))}),
			mResBundle.getString("PingDialog_Title"), OVDialogType.INFORMATION, 350, 200, pingController);

		result = pingController.mPing;

		return result;
	}

	public static boolean pingSilent(OVDicomConnection connection) {
		// Pings using the AE title of the local outgoing connection from preferences. Fuzzy
		// matching is on, so a source with the same IP address, port and AE title matches even
		// under another name.
		return OVDicomServiceUtils.getOVDicomServices().ping(OVPreferences.getDicomOutgoingLocalConnection().getAETitle(), 
			connection, true);
	}

	public void setDialog(MessageDialogManager dialog) {
		mDialog = dialog;
	}

	public void dialogClosing() {
	}

	public void run() {
		// run relies on setDialog having been called first, because it uses mDialog both before
		// and after the ping.
		mDialog.updateButtonText(mResBundle.getString("Cancel"));

		mPing = pingSilent(mConnection);
		
		mDialog.setVisible(false);
	}
}
