package com.dranora.ortho.remoteservices;

import java.net.URL;

/**
 * <code>ServiceLibFolder</code> is responsible for holding the definitions
 * for the {@code lib} folder and providing useful default services
 * for classes needing this information.
 */
public abstract class ServiceLibFolder implements ServiceSpecLibFolder {

	// The following is the RSServiceType that will be returned for
	// any call to the getServiceType() method for this service.
	protected static final RSServiceType SERVICE_TYPE = RSServiceType.DEFAULT;
	
	// folder containing DranoRa information
	protected static final String LIB_FOLDER_ROOT = "Lib";

	// folder (directory) containing DTD files
	protected static final String LIB_DTD = "DTD";


	/**
	 * This is the util used to turn the DTD URL into a RemoteResource.
	 */
	protected RemoteServiceUtil mUtil;

	/**
	 * URL to the DTD folder.
	 */
    protected URL mDTDFolder;

	
	/**
	 * Constructor that sets the {@code RemoteServiceUtil} for later use.
	 * @param theUtil remote service util to use with this object
	 */
	public ServiceLibFolder(RemoteServiceUtil theUtil) {
		mUtil = theUtil;
	}


	// Implements ServiceSpec Interface
	public RSServiceType getServiceType() {
		return SERVICE_TYPE;
	}


	/**
	 * Returns a {@code RemoteResource} that represents the {@code DTD} folder.
	 */
	public RemoteResource getDTDFolder() {
		// The URL is rebuilt on every call.
		makeDTDURL();
		RemoteResource folder = mUtil.makeResource(mDTDFolder, true);
        // The DTD folder is created on demand, so a lookup may write to the store.
        if (!folder.exists()) {
            folder.createFolder();
        }

		return folder;
	}


	/**
	 * Sets the URL for the {@code DTD} folder.
	 * @param theFolder URL of the DTD folder
	 */
	protected void setDTDFolder(URL theFolder) {
		// This is normally called from makeDTDURL before getDTDFolder reads it.
		mDTDFolder = theFolder;
	}
	
	/**
	 * Implementations use this to define the construction of the DTD
	 * folder URL.
	 */
	protected abstract void makeDTDURL();
	

}
