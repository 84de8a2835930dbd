/*
 * Lets the user pick a folder and opens the folder query dialog on it. The last folder chosen is
 * kept in a static field so the chooser reopens there; it starts from the folder RemoteServices
 * reports. A single QueryFolderDialog is reused across calls and dropped when it rejects the
 * folder.
 */
package com.dranora.dicomservices;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.dicom.QueryFolderDialog;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.remoteservices.RemoteServices;

import java.io.File;

import javax.swing.JFileChooser;

public class DicomFolderQuery {
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
		"com.dranora.dicomservices.ResBundle");

	private static QueryFolderDialog mDialog = null;
	private static String mDefaultImportDicomDirectory;

	/**
	 * Show the folder to search for dicom images to import.
	 * @return True if the folder selected can be searched.
	 */
	public static boolean show() {
		File fFolder = null;

        if (mDefaultImportDicomDirectory == null) {
			mDefaultImportDicomDirectory = RemoteServices.getDicomFolder().getFile();
		}

		//Create a file chooser
		final JFileChooser fc = new JFileChooser(mDefaultImportDicomDirectory);
		fc.setDialogTitle(mResBundle.getString("Query_folder"));
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		int returnVal = fc.showOpenDialog(OVDialogFactory.getCurrentComponent());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			fFolder = fc.getSelectedFile();
			if (fFolder != null) {
				// The folder is remembered before the dialog checks it, so the chooser reopens
				// there even when the folder is rejected.
				mDefaultImportDicomDirectory = fFolder.getPath();

				if (mDialog == null)
					mDialog = new QueryFolderDialog();

				mDialog.setFolder(fFolder.getPath());
				if (mDialog.isOK()) {
					mDialog.setVisible(true);
					mDialog.doQuery();
				} else {
					OVDialogFactory.showMessage(
							mResBundle.getString("folder_not_found",
							I18NString.getI18NString(mDialog.getFolder())), OVDialogType.ERROR);
					mDialog.dispose();
					mDialog = null;
				}
			}
		}

		// Cancelling the chooser leaves any dialog from an earlier call in place, so the result
		// then reports whether that dialog still exists.
		return (mDialog != null);
	}
}
