package com.dranora.ortho.remoteservices;

import java.net.URL;

/**
 * Base for licensing services. Subclasses supply the folder location in makeLicenseFolderURL,
 * which runs before every folder access, so the location is rebuilt on each call.
 */
public abstract  class ServiceLicense implements ServiceSpecLicense {
	protected static final RSServiceType SERVICE_TYPE = RSServiceType.LICENSING;

	protected RemoteServiceUtil mUtil;
	protected URL mLicenseFolderLocation;

	public ServiceLicense( RemoteServiceUtil theUtil ) {
		setUtil(theUtil);
	}

	public RSServiceType getServiceType() {
		return SERVICE_TYPE;
	}

	public String getServicePath() {
		return getLicenseFolder().toString();
	}

	/**
	 * Gets the RemoteResource of the licensing folder. If the folder does not exist it
	 * will be created.
	 *
	 * @return RemoteResource which is the licensing folder.
	 */
	public RemoteResource getLicenseFolder() {
		makeLicenseFolderURL();

		// The folder is created here if it is missing, so callers of getLicenseFolder never need
		// to create it themselves.
		RemoteResource licenseFolder = mUtil.makeResource(mLicenseFolderLocation, true);
		if ( !licenseFolder.exists() )
			licenseFolder.createFolder();

		return licenseFolder;
	}

	/**
	 * Returns the subfile(s) contained with the licensing folder.
	 *
	 * @return RemoteResource[] array of licensing files, or null if no folder location is set
	 */
	public RemoteResource[] getLicenseFolderList() {
		RemoteResource[] lList = null;
		makeLicenseFolderURL();
		// Unlike getLicenseFolder, this returns null when no location was set and never creates
		// the folder.
		if (mLicenseFolderLocation != null) {
			RemoteResource licenseFolder = mUtil.makeResource(mLicenseFolderLocation, true);
			lList = getLicenseFolderList(licenseFolder);
		}
		return lList;
	}

	/**
	 * Returns an array of licensing files for the provided folder.
	 *
	 * @param licenseFolder - folder to find the contained licensing files for
	 *
	 * @return RemoteResource[] array of remote resources that is the licensing files in this folder
	 */
	public RemoteResource[] getLicenseFolderList( RemoteResource licenseFolder ) {
		return mUtil.getRemoteResourceList(licenseFolder, true, true, true);
	}


	/**
	 * Must call setLicenseFolderLocation; leaving the location null makes getLicenseFolderList
	 * return null.
	 */
	protected abstract void makeLicenseFolderURL();

	protected void setUtil( RemoteServiceUtil theUtil ) { mUtil = theUtil; }

	protected void setLicenseFolderLocation( URL theLocation ) { mLicenseFolderLocation = theLocation; }
}
