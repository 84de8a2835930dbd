package com.dranora.ortho.remoteservices;

/**
 * DICOM input/output service. The input and output folders are created if missing; query and
 * pending worklist folders also exist, and getWorklistFile builds one worklist file per patient,
 * physician, date and modality entry.
 */
public interface ServiceSpecDicomIO extends ServiceSpec {

	/**
	 * Gets the RemoteResource of this server DICOM input folder.  If the folder does not exist it will
	 * be created.
	 * @return RemoteResource which is the DICOM input folder.
	 */
	public RemoteResource getDicomInFolder();

	/**
	 * Gets the RemoteResource of this server DICOM output folder.  If the folder does not exist it will
	 * be created.
	 * @return RemoteResource which is the DICOM output folder.
	 */
	public RemoteResource getDicomOutFolder();

	/**
	 * Gets the folder to be used for DICOM queries
	 * @return RemoteResource which is the DICOM query folder.
	 */
	public RemoteResource getDicomQueryFolder();

	/**
	 * Gets the folder to be used for Pending Dicom Work List
	 * @return RemoteResource which is the Pending Dicom Work List folder.
	 */
	public RemoteResource getDicomPendingWorklistFolder();

	/**
	 * Returns a worklist file for the given entry.
	 * @param patientId
	 * @param patientName
	 * @param physician
	 * @param ymd
	 * @param Modality
	 * @return the worklist file
	 */
	public RemoteResource getWorklistFile( String patientId, String patientName,
			String physician, String ymd, String Modality );

}
