/*
 * Keeps one lazily created, shared list of export scenarios loaded from the XML files in the data
 * export folder. The first call to getDataExportScenarioList builds it; later calls reuse it and
 * reload only on request. Files with a mismatching version are logged and skipped; files that fail
 * to load are logged and their messages added to the warnings.
 */
package com.dranora.ortho.env.dataexport;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;

import java.util.Vector;

public class DataExportScenarioList
{
	/**
	 * Singleton
	 */
	private static DataExportScenarioList mDataExportScenarioList = null;

	private Vector mScenarioList;
	
private StringBuffer tWarnings; 
	
	
	private DataExportScenarioList()
	{
		mScenarioList = new Vector();
		tWarnings = new StringBuffer();
		loadScenarioList();
	}


	/**
	 * @return a list of all available scenarios registered in the
	 *         dataexport-folder.
	 */
	public static Vector<DataExportScenario> getDataExportScenarioList(boolean reloadList)
	{
		// The constructor has just loaded the list, so a reload request on first use is dropped.
		if(mDataExportScenarioList == null) {
			mDataExportScenarioList = new DataExportScenarioList();
			reloadList  = false;
		}
		if(reloadList)
			mDataExportScenarioList.loadScenarioList();
		
		// Callers get the live Vector, which a later reload clears and refills.
		return mDataExportScenarioList.mScenarioList;
	}


	private void loadScenarioList()
	{
		mScenarioList.clear();
		tWarnings = new StringBuffer();
		RemoteResource dataExportFolder = RemoteServices.getDataExportFolder();
		RemoteResource[] files = dataExportFolder.getContents("xml");
		if (files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				try {
					
					// The version is checked first, so a mismatching file never builds a scenario.
					DataExportVersionChecker versionCheck = new DataExportVersionChecker(files[i]);
					if(versionCheck.getVersionMatches()) {
						DataExportScenario scenario = new DataExportScenario(
								files[i]);
						mScenarioList.add(scenario);
					}
					else {
						Log.reportError("DataExport: " + files[i].getName() + " has incorrect data export version ("
								+ versionCheck.getXMLVersion() + "), version " + DataExportVersionChecker.getDataExportVersion() + " is required.");
					}

				} catch (Exception ex) {
					// Catches the IllegalStateException a scenario throws when its XML fails to
					// load, and keeps loading the remaining files.
					tWarnings.append(ex.getMessage());
					Log.reportError("DataExport: " + files[i].getName() + " could not be loaded: " + ex.getMessage());
				}
			}
		}
	}

}
