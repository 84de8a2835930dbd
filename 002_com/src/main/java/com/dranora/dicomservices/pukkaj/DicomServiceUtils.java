/*
 * Static helpers that connect the DICOM network preferences to the NCase/PukkaJ layer: they build
 * a query/retrieve data source from a connection and the preferences, turn a zipped data file into
 * a temporary .dcm resource, and read a padded string from a DICOM element. checkQueryPrefsSetup
 * and checkOutgoingPrefsSetup loop, showing an error or choice dialog and reopening the network
 * preferences dialog through checkPrefs, until the connection is configured and answers a silent
 * ping or the user gives up. A locale manager created at class load holds the non-GUI bundle that
 * every message and option label here is read from, and on each language change it pushes NCase
 * translations into NCaseUI.
 */
package com.dranora.dicomservices.pukkaj;

import com.dranora.dicomservices.DicomConnection;
import com.dranora.dicomservices.OVDataSource;
import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomPing;
import com.dranora.env.i18n.LocaleChangeListener;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.libraries.LibraryChecker;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.preferences.DicomNetworkPreferencesDialog;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.util.FileManagement;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Vector;

import ncase.util.DataFile;
import ncase.util.DicomFile;
import ncase.util.NCaseUI;

public final class DicomServiceUtils
{
	/**
	 * Static-only utility; the private constructor blocks instantiation.
	 */
	private DicomServiceUtils()
	{
	}


	//=========================================
	//
	/**
     * Initialises DicomServiceUtils class 
     */
	//=========================================
	private static DicomServicesLocaleManager mLocaleManager = new DicomServicesLocaleManager();
	
	/**
	 * Static initialisers run in textual order, so the locale manager above exists before these
	 * two labels are read. They are fixed at class load and serve both as combo-box options and as
	 * the strings the reply is matched against in checkOutgoingPrefsSetup.
	 */
	private static final String CHANGE_SETTINGS = mLocaleManager.mResBundle_NONGUI.getString("remote_server_fail_change_settings");
	
	private static final String QUEUE_ANYWAY = mLocaleManager.mResBundle_NONGUI.getString("remote_server_fail_queue_anyway");
	

	//=========================================
	//
	/**
	* generateDicomFileResource
    */
	//=========================================
	public static RemoteResource generateDicomFileResource(DataFile zipFile)
	{
		// Stays null, and is returned as null, when the temporary file cannot be created or any
		// step throws; the failure is only logged.
		RemoteResource file = null;

		FileOutputStream out = null;

		try
		{
			DicomFile dFile = new DicomFile(zipFile);

			dFile.setDefaultTransferSyntax();

			byte[] content = dFile.serializeIOD(true);

			// The temporary file is named after the SOP Instance UID element (0008,0018) of the
			// converted object.
			String instanceUID = dFile.getString("[0x0008][0x0018]");

			File temp = FileManagement.createTemporaryFile(instanceUID + ".dcm", 10, true);

			if (temp != null)
			{
				out = new FileOutputStream(temp);

				if (out != null)
				{
					out.write(content);

					out.flush();

					// Closed here so the file is complete before its URL is handed out; the second
					// close in the finally block has no effect on an already closed
					// FileOutputStream.
					out.close();

					URL name = temp.toURL();

					file = new RemoteResourceFile(name, false);

				}
			}
			else
			{
				Log.reportError("Failed to make DicomFile from Zip. Unable to create temporary file: " + instanceUID + ".dcm");
			}
		}
		catch (Exception ex)
		{
			Log.reportException("Failed to make DicomFile from Zip", ex);
		}
		finally
		{
			// Covers the path where write or flush throws, so the stream is not left open.
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (Exception ex)
				{
				}
				out = null;
			}
		}

		return file;
	}


	//=========================================
	//
	/**
	* setupQueryRetrieveDataSource
	*/
	//=========================================
	public static OVDataSource setupQueryRetrieveDataSource(String name, OVDicomConnection dConnect)
	{
		OVDataSource ds = PukkaJDicomServices.getInstance().createDatasource();

		// set settings as specified
		ds.setName(name);

		// The patient-root query model selects type dicom; any other model value selects dicom_s.
		if (OVPreferences.getDicomQueryModel() == OVPreferences.QUERY_MODEL_PATIENT_ROOT)
			ds.setType("dicom");
		else ds.setType("dicom_s");

		String queryString = "dicom://" + dConnect.getIPAddress() + ":" + dConnect.getPort() + "/" +
			dConnect.getAETitle() + "/" + OVPreferences.getDicomQueryLocalConnection().getAETitle();

		ds.setQueryString(queryString);

		ds.setDescription(dConnect.getName());

		ds.setCharset(OVFeatureManager.getDicomDefaultCharset());

		ds.setTimeout(OVPreferences.getDicomQueryTimeout() * 10);

		ds.setLogin(OVFeatureManager.getDicomLogin());

		// Registers the query fields for levels 1 to 4 (patient, study, series, image) with
		// NCaseUI under keys built from the source name, so name PACS gives fields[PACS][1] and so
		// on.
		NCaseUI.addProperty("fields[" + name + "][1]", OVFeatureManager.getPatientQueryFields());
		NCaseUI.addProperty("fields[" + name + "][2]", OVFeatureManager.getStudyQueryFields());
		NCaseUI.addProperty("fields[" + name + "][3]", OVFeatureManager.getSeriesQueryFields());
		NCaseUI.addProperty("fields[" + name + "][4]", OVFeatureManager.getImageQueryFields());

		setupServices(ds);
		
		return ds;
	}
	

	
	/**
	 * Reference comparison against the NO_CONNECTION sentinel; both the local and the remote query
	 * connection must be set.
	 */
	public static boolean queryPrefsSetupOK() {
		return (OVPreferences.getDicomQueryLocalConnection() != OVDicomConnection.NO_CONNECTION &&
				OVPreferences.getDicomQueryConnection() != OVDicomConnection.NO_CONNECTION);
	}
	
	//=========================================
	//
	/**
	* checkQueryPrefsSetup
	*/
	//=========================================
	public static boolean checkQueryPrefsSetup()
	{
		boolean setupOK = false;
		boolean continueToTest = true;
		// Loops until both connections are set and the remote one answers a silent ping, then
		// returns true; each failure shows an error and opens the preferences dialog, and closing
		// it without saving ends the loop with false.
		while (continueToTest) {
			// Read inside the loop so a connection edited in the preferences dialog is the one
			// pinged next.
			OVDicomConnection connection = OVPreferences.getDicomQueryConnection();
			if (!queryPrefsSetupOK()) {
				String message = mLocaleManager.mResBundle_NONGUI.getString("query_prefs_not_set");
				OVDialogFactory.showMessage(message, OVDialogType.ERROR);
				continueToTest = checkPrefs();
			} else if (!OVDicomPing.pingSilent(connection)) {
				String message = mLocaleManager.mResBundle_NONGUI.getString("remote_query_server_not_connected");
				OVDialogFactory.showMessage(message, OVDialogType.ERROR);
				continueToTest = checkPrefs();
			} else {
				continueToTest = false;
				setupOK = true;
			}
		}
		return setupOK;
	}

	//=========================================
	//
	/**
	* checkOutgoingPrefsSetup
	*/
	//=========================================
	public static OVDicomConnection checkOutgoingPrefsSetup(OVDicomConnection connection)
	{
		boolean setupOK = false;
		boolean continueToTest = true;
		OVDicomConnection connectionToTry = connection;
			
		// Ends with the connection to send to, possibly re-read from the preferences, or with
		// NO_CONNECTION when the user gives up.
		while (continueToTest) {
			DicomOutgoing outgoing = DicomOutgoing.getDicomOutgoing();
			// An outgoing service that is not ready is handled like a missing connection; closing
			// the preferences unsaved stops the loop.
			if (!outgoing.isReady() || (connectionToTry == DicomConnection.NO_CONNECTION) ) {
				String message = mLocaleManager.mResBundle_NONGUI.getString("outgoing_prefs_not_set");
				OVDialogFactory.showMessage(message, OVDialogType.ERROR);
				continueToTest = checkPrefs();
			} else if (!OVDicomPing.pingSilent(connectionToTry)) {
				String[] options = new String[]{  
										CHANGE_SETTINGS,
										QUEUE_ANYWAY};
							
				String reply = OVDialogFactory.showComboBoxCustom(mLocaleManager.mResBundle_NONGUI.getString("remote_outgoing_server_not_connected"),"",options,"", mLocaleManager.mResBundle_NONGUI.getString("Ok"), mLocaleManager.mResBundle_NONGUI.getString("Cancel"));
										
				// A null or empty reply (Cancel) gives up; Change settings retries whether or not
				// the preferences were saved; Queue anyway accepts the unreachable connection.
				if(reply != null && reply.length() > 0)
				{
					if (reply.equals(CHANGE_SETTINGS)) {
						checkPrefs();
						continueToTest = true;
					}
								
					else if(reply.equals(QUEUE_ANYWAY))
					{
						continueToTest = false;
						setupOK = true;
					}
				} else {
					continueToTest = false;
					setupOK = false;
				}
						
			} else {
				continueToTest = false;
				setupOK = true;
			}
					
			if (continueToTest) {
				// On a retry the connection is looked up again by name, since the preferences
				// dialog may have edited it; if that name no longer resolves, the loop ends in
				// failure.
				connectionToTry = OVPreferences.getNamedDicomConnection(connectionToTry.getName());
				if (connectionToTry == DicomConnection.NO_CONNECTION) {
					continueToTest = false;
					setupOK = false;
				}
				outgoing.start();
			}
		}
		// Any failed exit returns the sentinel instead of the last connection tried.
		if (!setupOK) connectionToTry = DicomConnection.NO_CONNECTION;
		return connectionToTry;
	}
	
	

	//=========================================
	//
	/**
	* checkPrefs
	*/
	//=========================================
	public static boolean checkPrefs()
	{
		DicomNetworkPreferencesDialog prefsDialog = new DicomNetworkPreferencesDialog();
		
		prefsDialog.setVisible(true);

		// Polls every millisecond until the dialog hides itself; an interrupt is swallowed, so
		// waiting continues.
		while (prefsDialog.isVisible())
		{
			try
			{
				Thread.sleep(1);
			}
			catch (InterruptedException ex)
			{
			}
		}
		// return value of prefs save from showing modal dialog
		return prefsDialog.wasSaved();
	}
	
	
	//=========================================
	//
	/**
	* getImageTag
	*/
	//=========================================
	public static String getImageTag (DicomFile dicomFile)
	{
		String imageType = null;
		// Reads a private-group element; a missing value, or one not held as raw bytes, yields
		// null.
		Object imageTag = dicomFile.get("[0x0021][0x1011]"); //image tag
		if (imageTag!=null && imageTag instanceof byte[])
		{
			byte[] bytes = (byte[])imageTag;
			byte[] newBytes = bytes;
			// strip a trailing zero padding byte
			if (bytes.length > 0 && bytes[bytes.length-1]==0)
			{
				newBytes = new byte[bytes.length-1];
				System.arraycopy(bytes, 0, newBytes, 0, newBytes.length);
			}
			// Only one trailing zero is removed, so bytes A, B, 0 give "AB"; the String is decoded
			// with the platform default charset.
			imageType = new String (newBytes);
		} 
		return imageType;
	}
	
	//=========================================
	//
	/**
	* setupServices
	*/
	//=========================================
	private static void setupServices(OVDataSource ds)
	{
		// (set the services)
		ds.setServices(OVFeatureManager.getDicomQueryServices());

		// With C-MOVE the local AE title and port are appended as a server entry, with a semicolon
		// separator only when services already exist: services x, AE LOCAL and port 4006 give
		// x;server=LOCAL:4006. Without C-MOVE the source is put in proxy mode instead.
		if (OVPreferences.getDicomQueryUseCMove())
		{
			if (ds.getServices().length() > 0)
			{
				ds.setServices(ds.getServices() + ";");
			}
			ds.setServices(ds.getServices() + "server=" + OVPreferences.getDicomQueryLocalConnection().getAETitle() + ":" + OVPreferences.getDicomQueryLocalConnection().getPort());
		}
		else
		{
			ds.setProxy(true);
		}
	}


	//=========================================
	//
	/**
     * <B>A private inner class that updates locale values when language is changed</B>
     */
	//=========================================
	private static class DicomServicesLocaleManager implements LocaleChangeListener {
		/**
		 * Non-GUI message bundle that every dialog text and option label in the outer class is
		 * read from.
		 */
		private OVResourceBundle mResBundle_NONGUI;

		/**
		 * Loads the bundles once for the current language and registers, so newLocale runs again
		 * on each language change.
		 */
		public DicomServicesLocaleManager() {
			newLocale(LocaleFactory.getLanguageInstance().getLocale());
			LocaleFactory.addLocaleChangeListener(this);
		}

		public void newLocale(Locale locale) {
			mResBundle_NONGUI    = OVResourceBundle.getBundle( "com.dranora.dicomservices.ResBundle");
			
			LibraryChecker checker = new LibraryChecker();
			checker.checkNCaseLibraries(false);
			// NCase translations are copied only when the library check reports status 100.
			if (checker.getStatus() == 100) {
				try {
					OVResourceBundle ncaseResBundle = OVResourceBundle.getBundle( "com.dranora.dicomservices.NCaseBundle");
					// Copies every key and its string into two parallel vectors in the same order,
					// so index i of each pairs up, and hands them to NCaseUI; if the bundle is
					// missing the exception is ignored and setTranslation is skipped.
					Enumeration keysEnum = ncaseResBundle.getKeys();
					Vector keys = new Vector();
					Vector translations = new Vector();
					while (keysEnum.hasMoreElements()) {
						String key = (String) keysEnum.nextElement();
						keys.add(key);
						translations.add(ncaseResBundle.getString(key));
					}
					NCaseUI.setTranslation(keys, translations);
				} catch (MissingResourceException ex) {
				}
			}
		}
	}
}
