package com.dranora.ortho.remoteservices;

/**
 * Notes, data export and report folders, each per locale, with one overload for the current user
 * and one for a named user.
 */
public interface ServiceSpecCustomFolder extends ServiceSpec {

	/**
	 * Folder name shared by all implementations.
	 */
	public static final String CUSTOM_FOLDER_NAME = "Custom";

	/*
	 *  ---------------- notes methods ---------------------
	 */

	/**
	 * Gets the folder containing notes.
	 */
	public RemoteResource getNotesFolder(java.util.Locale locale);

	/**
	 * Gets the folder containing notes for a specific user.
	 */
	public RemoteResource getNotesFolder(java.util.Locale locale,
			String userName);

	/*
	 * ------------- data export methods -------------------------------
	 */

	/**
	 * Gets the table export folder for the current logged on user
	 */
	public RemoteResource getDataExportFolder(java.util.Locale locale);

	/**
	 * Gets the folder for exporting data for a specific user...
	 */
	public RemoteResource getDataExportFolder(java.util.Locale locale,
			String userName);

	/**
	 * Gets the reports folder for the current logged on user
	 */
	public RemoteResource getReportFolder(java.util.Locale locale);

	/**
	 * Gets the reports folder for a specific user.
	 */
	public RemoteResource getReportFolder(java.util.Locale locale,
			String userName);

}
