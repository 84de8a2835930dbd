/*
 * Provides the PukkaJ-backed implementation of the DICOM services interface as a lazily created
 * singleton. Nearly every method forwards to a static helper (auto-retrieve, outgoing queue, ping,
 * service utilities) or constructs a package-specific object. The instance itself therefore holds
 * no state beyond the shared singleton reference. Callers obtain it through getInstance and work
 * only through the interface types it returns.
 */
package com.dranora.dicomservices.pukkaj;

import com.dranora.dicomservices.DicomConnection;
import com.dranora.dicomservices.DicomConnectionType;
import com.dranora.dicomservices.OVDataSource;
import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomConnectionList;
import com.dranora.dicomservices.OVDicomIncoming;
import com.dranora.dicomservices.OVDicomOutgoing;
import com.dranora.dicomservices.OVDicomSender;
import com.dranora.dicomservices.OVDicomServices;
import com.dranora.gui.dicom.QueryRetrieveDialog;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.util.List;

import ncase.query.QueryFactory;
import ncase.tree.QueryListModel;
import ncase.util.DicomDict;
import ncase.util.QueryException;

/**
 * Acts as a Factory to access all the Dicom include file
 * in the Dicomservices package.
 * 
 */
public class PukkaJDicomServices implements OVDicomServices {
	/**
	 * Holds the single instance; it stays null until the first getInstance call creates it.
	 */
	static PukkaJDicomServices mOVDicomServiceFactory = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call; the
	 * private constructor keeps other code from making another one.
	 */
	public static OVDicomServices getInstance(){
		if (mOVDicomServiceFactory == null)
			mOVDicomServiceFactory = new PukkaJDicomServices();
		return mOVDicomServiceFactory;
	}
	
	private PukkaJDicomServices(){}

	@Override
	public boolean checkNCaseLibraries(){
		boolean checked = false;
		try {
			Class.forName("ncase.util.DicomFile");
			checked = true;		
		} catch (ClassNotFoundException ex) {
			checked = false;
	    }
		return checked;
	}
	
	@Override
	public OVDicomConnectionList createOVDicomConnectionList() {
		return new DicomConnectionList();
	}
	
	@Override
    public OVDicomConnectionList createOVDicomConnectionList(OVDicomConnectionList DicomConnections) {
		return new DicomConnectionList((DicomConnectionList) DicomConnections);
	}
	
	@Override
	public OVDicomConnection createOVDicomConnection(String title, String host, int port, String aeTitle, DicomConnectionType connectionType) {
		return new DicomConnection(title, host, port, aeTitle, connectionType);
	}

	@Override
	public String getDicomRetrieveString() {
		return DicomAutoRetrieve.getDicomRetrieveString();
	}

	@Override
	public String getContainingFolderName() {
		return DicomAutoRetrieve.getContainingFolderName();
	}

	@Override
	public void setRetrievalString(String uSupplied) {
		DicomAutoRetrieve.setRetrievalString(uSupplied);
	}

	@Override
	public boolean getImages(List queries) {
		return DicomAutoRetrieve.getImages(queries);
	}

	@Override
	public RemoteResource getFirstImportedFolder() {
		return DicomAutoRetrieve.getFirstImportedFolder();
	}

	@Override
	public boolean ping(String title, OVDicomConnection connect, boolean console) {
		return DicomPing.ping(title, connect, console);
	}

	@Override
	public int filesNotSent() {
		return  DicomOutgoing.filesNotSent();
	}

	@Override
	public void deleteAllFiles() {
		DicomOutgoing.deleteAllFiles();
	}

	@Override
	public void bringAllFilesLocal() {
		DicomOutgoing.bringAllFilesLocal();
	}

	@Override
	public OVDicomOutgoing getDicomOutgoing() {
		return DicomOutgoing.getDicomOutgoing();
	}

	@Override
	public void deleteOutgoingExam(RemoteResource sourcePath) {
		DicomOutgoing.deleteOutgoingExam(sourcePath);		
	}

	@Override
	public OVDicomSender createDicomSender() {
		return new DicomSender();
	}

	@Override
	public OVDataSource setupQueryRetrieveDataSource(String title, OVDicomConnection connection) {
		return DicomServiceUtils.setupQueryRetrieveDataSource(title, connection);
	}

	@Override
	public OVDicomConnection checkOutgoingPrefsSetup(OVDicomConnection connect) {
		return DicomServiceUtils.checkOutgoingPrefsSetup(connect);
	}

	@Override
	public QueryListModel createQuery(OVDataSource ds) {
		try {
			PukkaJDatasource pjds = (PukkaJDatasource)ds;
			return QueryFactory.createQuery(pjds);
		} catch (QueryException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean showOVDicomQueryRetrieveDialog() {
		return QueryRetrieveDialog.showQueryRetrieveDialog();
	}

	@Override
	public OVDataSource createDatasource() {
		return new PukkaJDatasource();
	}

	@Override
	public OVDicomIncoming createOVDicomIncoming() {		
		return new DicomIncoming();
	}

	@Override
	public void DicomDictionarySetCompanyUID(String uid) {
		DicomDict.setCompanyUID(uid);		
	}

	@Override
	public void moveExamFolder(RemoteResource examFolder) {
		DicomOutgoing.moveExamFolder(examFolder);
	}
}
