package com.dranora.ortho.remoteservices;

import java.net.URL;

/**
 * Abstract class for dealing with worklist status files. This abstract class contains generic methods for
 * dealing with retrieving worklist status information.
 * Concrete subclasses should provide specific URL information as appropriate.
 */
public abstract class ServiceWorklistStatus implements ServiceSpecWorklistStatus {
	protected static final RSServiceType SERVICE_TYPE = RSServiceType.WORKLIST;	//defined constant
	
	protected URL mWorklistStatusFolderLocation;
	protected RemoteServiceUtil mUtil;
	
	public ServiceWorklistStatus(RemoteServiceUtil theUtil) {
		setUtil(theUtil);
	}
	
	//
	//Methods for ServiceSpecWorklistStatus
	/**
	 * Retrieve defined service type - SERVICE_TYPE - defined above.
	 * @return the worklist service type
	 */
	public RSServiceType getServiceType() {
		return SERVICE_TYPE;
	}
	
	//Pass through to get generic service path
	public String getServicePath() {
		// Goes through getWorklistStatusFolder, so asking for the path also creates the folder if
		// missing.
		return getWorklistStatusFolder().getFile();
	}
		
	//
	//These methods are used to retrieve information about the worklist status files.
	/**
	 * Return the resource for the default folder this service uses.  
	 * @return the worklist status folder, created if missing
	 */
	public RemoteResource getWorklistStatusFolder() {
		// The subclass recomputes the location on every call rather than it being cached.
		makeWorklistStatusFolderURL();
		RemoteResource WorklistStatusFolder = mUtil.makeResource(mWorklistStatusFolderLocation, true);
		if (!WorklistStatusFolder.exists()) WorklistStatusFolder.createFolder();	//create on the fly
		return WorklistStatusFolder;
	}
	
	/**
	 * Return a remote resource list of data stored in this Worklist Status Folder. 
	 * @return the OVW resources in the folder, or null if no folder location is set
	 */
	public RemoteResource[] getWorklistStatusFolderList() {
		RemoteResource[] list = null;
		
		// Returns null when the subclass leaves the location unset. Only OVW entries are listed.
		makeWorklistStatusFolderURL();
		if (mWorklistStatusFolderLocation != null) {
			RemoteResource WorklistListFolder = mUtil.makeResource(mWorklistStatusFolderLocation, true);
			//list is a list of OVWs
			list = mUtil.getRemoteResourceList(WorklistListFolder, "OVW");
		}
		
		return list;
	}
	
	//return a debugString
	public String debugString() {
		// Requires the location to have been set by an earlier folder call.
		return mWorklistStatusFolderLocation.toExternalForm();
	}
	
	//
	//Accessor methods
	protected void setUtil(RemoteServiceUtil theUtil) {
		mUtil = theUtil;
	}
	
	protected void setWorklistStatusFolderLocation(URL theLocation) {
		mWorklistStatusFolderLocation = theLocation;
	}
	
	//
	//Subclasses set the worklist status folder location here
	protected abstract void makeWorklistStatusFolderURL();
}
