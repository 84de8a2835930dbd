/*
 * Opens the CD query dialog on a drive and runs its query. One QueryCDDialog lives in a static
 * field across calls. Once it holds a drive, later calls just show it and query again. Otherwise a
 * drive is chosen, handed to the dialog and checked, and a rejected drive drops the dialog so the
 * next call starts over.
 */
package com.dranora.dicomservices;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.dicom.QueryCDDialog;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.util.FileManagement;

public class DicomCDQuery {
	
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
		"com.dranora.dicomservices.ResBundle");

   /**
	* Constant that indicates that prompt user for query drive.
	*/
	public static final String PROMPT = "PROMPT";
	
	private static QueryCDDialog mDialog = null;

	public static boolean show() {
		if (mDialog == null)
			mDialog = new QueryCDDialog();

		if (mDialog.getDrive() == null) {
			String queryDrive = null;
			String[] drives = FileManagement.getDrives("DicomDir");

			queryDrive = OVPreferences.getDicomDefaultDrive();

			// A saved default drive other than PROMPT is used as it is. Otherwise a single found
			// drive is taken without asking, and several drives are offered in a combobox.
			if (queryDrive == null || queryDrive.equals(PROMPT)) {
				if (drives != null && drives.length > 0) {
					if (drives.length == 1)
						queryDrive = drives[0];
					else
						queryDrive = OVDialogFactory.showComboboxOKCancel(
								mResBundle.getString("Select_the_drive_letter"), drives, "");
				} else {
					OVDialogFactory.showMessage(mResBundle.getString("drives_not_found"), OVDialogType.ERROR);
					queryDrive = null;
				}
			}

			if (queryDrive != null) {
				mDialog.setDrive(queryDrive);
				if (mDialog.isOK()) {
					mDialog.setVisible(true);
					mDialog.doQuery();
				} else {
					OVDialogFactory.showMessage(mResBundle.getString("drive_not_found",
							I18NString.getI18NString(queryDrive)), OVDialogType.ERROR);
					mDialog.dispose();
					mDialog = null;
				}
			}
		} else {
			mDialog.setVisible(true);
			mDialog.doQuery();
		}

		return (mDialog != null);
	}

}
