package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.file.ServiceCustomFolderFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * NFS file service implementation for Custom files.
 */
public class ServiceCustomFolderNFS extends ServiceCustomFolderFile {
	/**
	 * Figure out the location of the notes custom files.
	 * @param locale a <code>Locale</code> value
	 */
	protected void makeNotesURL(Locale locale) {
		try {
			String thePath = getNotesPath(locale);
			File theFile = new File(thePath);
			URL theUrl = theFile.toURL();
			setNotesFolder(theUrl);
		} catch (MalformedURLException e) {
			System.err.println("Invalid Notes Form Template Location, " + e);
		}
	}

	/**
	 * Figure out the location of the data export custom files.
	 * @param locale a <code>Locale</code> value
	 */
	protected void makeDataExportURL(Locale locale) {
		try {
			String thePath = getDataExportPath(locale);
			File theFile = new File(thePath);
			URL theUrl = theFile.toURL();
			setDataExportFolder(theUrl);
		} catch (MalformedURLException e) {
			System.err.println("Invalid Data Export Template Location, " + e);
		}
	}

	/**
	 * Figure out the location of the report custom files.
	 * @param locale a <code>Locale</code> value
	 */
	protected void makeReportURL(Locale locale) {
		try {
			String thePath = getReportPath(locale);
			File theFile = new File(thePath);
			URL theUrl = theFile.toURL();
			setReportFolder(theUrl);
		} catch (MalformedURLException e) {
			System.err.println("Invalid Report Stylesheet Location, " + e);
		}
	}

	/**
	 * Figure out the path of the note custom files.
	 * @param locale a <code>Locale</code> value
	 */
	protected String getNotesPath(Locale locale) {
		return getCustomFolder(locale, RemoteResourceFile.FOLDER_SEPARATOR) + RemoteResourceFile.FOLDER_SEPARATOR + "Notes" + RemoteResourceFile.FOLDER_SEPARATOR;
	}

	/**
	 * Figure out the path of the data export custom files.
	 * @param locale a <code>Locale</code> value
	 */
	protected String getDataExportPath(Locale locale) {
		return getCustomFolder(locale, RemoteResourceFile.FOLDER_SEPARATOR) + RemoteResourceFile.FOLDER_SEPARATOR + "DataExport" + RemoteResourceFile.FOLDER_SEPARATOR;
	}

	/**
	 * Figure out the path of the report custom files.
	 * @param locale a <code>Locale</code> value
	 */
	protected String getReportPath(Locale locale) {
		return getCustomFolder(locale, RemoteResourceFile.FOLDER_SEPARATOR) + RemoteResourceFile.FOLDER_SEPARATOR + "Reports" + RemoteResourceFile.FOLDER_SEPARATOR;
	}

	/**
	 * Returns the path for this service.
	 * @return the path of this service.
	 */
	public String getServicePath() {
		return RemoteServers.getServerAddress(getServiceType(), RSServerType.NFS) + "Custom" + RemoteResourceFile.FOLDER_SEPARATOR;
	}
}
