package com.dranora.dicomservices;

import com.dranora.ortho.remoteservices.RemoteResource;

import java.util.List;

import ncase.tree.QueryListModel;

public interface OVDicomServices {

	/**
	 * Returns a new empty list. The overload below copies an existing one.
	 */
	public OVDicomConnectionList createOVDicomConnectionList();

	/**
	 * True when the DICOM toolkit behind these services can be loaded.
	 */
	public boolean checkNCaseLibraries();

	/**
	 * This is to create a copy of an existing OVDicomConnectionList.
	 */
	public OVDicomConnectionList createOVDicomConnectionList(OVDicomConnectionList copy);

	public OVDicomConnection createOVDicomConnection(String name, String IPAddress, int port, String AETitle,
		DicomConnectionType type);

	public String getDicomRetrieveString();
	
	//String that is part of the path to the retrieve string.
	public String getContainingFolderName();
	
	public void setRetrievalString(String dicomRetrieveString);
	
	/**
	 * This is a raw List, so the element type is not fixed by this interface. The result reports
	 * success.
	 */
	public boolean getImages(List resources);
	
	public RemoteResource getFirstImportedFolder();
	
	public OVDicomOutgoing getDicomOutgoing();
	
	public OVDicomSender createDicomSender();
	
	public boolean showOVDicomQueryRetrieveDialog();
	
	public OVDataSource createDatasource();
	
	public OVDicomIncoming createOVDicomIncoming();
	
	/**
	 * The name starts with a capital, unlike the other methods.
	 */
	public void DicomDictionarySetCompanyUID(String uid);
	
	//Moving exam folder
	public void moveExamFolder(RemoteResource exam);
	
	public QueryListModel createQuery(OVDataSource query);

	/**
	 * Method to check that all files in an examination are on the
	 * local hard disk.
	 */
	public void bringAllFilesLocal();

	/**
	 * Checks the type of destination file and if it is one that we
	 * recognise, it will return the original connection, else it
	 * will return null.
	 * @param destinationConnection to check the prefs configurations. This parameter
	 * may be set to null.
	 */
	public OVDicomConnection checkOutgoingPrefsSetup(OVDicomConnection destinationConnection);

	public void deleteAllFiles();

	public void deleteOutgoingExam(RemoteResource exam);

	public int filesNotSent();
	
	/**
	 * Combines the type string and the connection into one OVDataSource for query-retrieve.
	 */
	public OVDataSource setupQueryRetrieveDataSource(String type, OVDicomConnection connection);
	
	/**
	 * Sends a ping.
	 * @param from
	 * @param to
	 * @param fuzzyMatchForName if set to true, this will ping any source with the same
	 * IP address and port number and the right AE Title.
	 * @return whether a successful connection was established.
	 */
	public boolean ping(String from, OVDicomConnection to, boolean fuzzyMatchForName);
}
