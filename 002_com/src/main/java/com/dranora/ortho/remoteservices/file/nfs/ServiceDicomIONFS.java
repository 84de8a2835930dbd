package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.file.ServiceDicomIOFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * NFS File service implementation for Dicom-related IO services.
 */
public class ServiceDicomIONFS extends ServiceDicomIOFile {
	/**
	 * Set the location of the incoming Dicom folder.
	 */
	protected void makeDicomInURL() {
		try {
			String thePath = getDicomInPath();
			File theFile = new File(thePath);
			URL theUrl = theFile.toURL();
			setDicomInFolder(theUrl);
		} catch (MalformedURLException e) {
			System.err.println("Invalid Dicom Incoming Location, " + e);
		}
	}

	/**
	 * Set the location of the outgoing Dicom folder.
	 */
	protected void makeDicomOutURL() {
		try {
			String thePath = getDicomOutPath();
			File theFile = new File(thePath);
			URL theUrl = theFile.toURL();
			setDicomOutFolder(theUrl);
		} catch (MalformedURLException e) {
			System.err.println("Invalid Dicom Outcoming Location, " + e);
		}
	}

	/**
	 * Set the location of the Dicom query folder.
	 */
	protected void makeDicomQueryURL() {
		try {
			String thePath = getDicomQueryPath();
			File theFile = new File(thePath);
			URL theUrl = theFile.toURL();
			setDicomQueryFolder(theUrl);
		} catch (MalformedURLException e) {
			System.err.println("Invalid Dicom Query Location, " + e);
		}
	}

	/**
	 * Set the location of the Dicom pending worklist folder.
	 */
	protected void makeDicomPendingWorklistURL() {
		try {
			String thePath = getDicomPendingWorklistPath();
			File theFile = new File(thePath);
			URL theUrl = theFile.toURL();
			setDicomPendingWorklistFolder(theUrl);
		} catch (MalformedURLException e) {
			System.err.println("Invalid Dicom Pending Worklist Location, " + e);
		}
	}

	protected String getDicomInPath() {
		return getServicePath() + "Incoming" + RemoteResourceFile.FOLDER_SEPARATOR;
	}

	protected String getDicomOutPath() {
		return getServicePath() + "Outgoing" + RemoteResourceFile.FOLDER_SEPARATOR;
	}

	protected String getDicomQueryPath() {
		return getServicePath() + "Query" + RemoteResourceFile.FOLDER_SEPARATOR;
	}

	protected String getDicomPendingWorklistPath() {
		return getServicePath() + "Pending_Worklist" + RemoteResourceFile.FOLDER_SEPARATOR;
	}

	/**
	 * Returns the path for this service.
	 * @return the path of this service.
	 */
	public String getServicePath() {
		return RemoteServers.getServerAddress(getServiceType(), RSServerType.NFS) + "Dicom_Services" + RemoteResourceFile.FOLDER_SEPARATOR;
	}
}
