package com.dranora.ortho.remoteservices;

import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.feature.OVFeatureManager;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * {@code ServiceExamination} objects maintain information about those
 * files and structures that are part of an InBasket.
 */
public abstract class ServiceExamination implements ServiceSpecExamination {

	protected static final RSServiceType  SERVICE_TYPE = RSServiceType.EXAMINATION;

	protected RemoteServiceUtil mUtil;
	/**
	 * This is set by makeInBasketURL through setInBasketLocation, and it is rebuilt before each
	 * use.
	 */
	protected URL mInBasketLocation;


	/**
	 * Constructs a {@code ServiceExamination} object that uses the
	 * provided {@code RemoteServiceUtil}.
	 */
	public ServiceExamination(RemoteServiceUtil theUtil) {
		setUtil(theUtil);
	}

	// implements the getServiceType() method for {@link ServiceSpec}
	public RSServiceType getServiceType() {
		return SERVICE_TYPE;
	}


	/**
	 * Returns a {@code String} object that represents the
	 * path to the service's InBasket.
	 *
	 * @return path to the InBasket
	 */
	public String getServicePath() {
		// Asking for the path goes through getInBasket, so it also creates the InBasket if
		// missing.
		return getInBasket().toString();
	}


	/**
	 * Returns the {@code RemoteResource} associated with the InBasket
	 * folder, creating the folder if it does not exist.
	 */
	public RemoteResource getInBasket() {
		makeInBasketURL();
		RemoteResource examFolder = mUtil.makeResource(mInBasketLocation, true);

		// The InBasket is created on demand.
		if (! examFolder.exists()) {
			examFolder.createFolder();
		}

		return examFolder;
	}


	/**
	 * Returns an array of {@code RemoteResource} objects for the
	 * folders in the InBasket.
	 */
	public RemoteResource[] getInBasketList() {
		RemoteResource[] list = null;
		RemoteResource inBasket;

		makeInBasketURL();
		// A missing location yields null, not an empty array, and no folder is created.
		if (mInBasketLocation != null) {
			inBasket = mUtil.makeResource(mInBasketLocation, true);
			// Only folders are listed, and sub-folders are descended into as well.
			list = mUtil.getRemoteResourceList(inBasket, true, false, true);
		}

		return list;
	}


	/**
	 * Get the list of examinations available.  See {@link RemoteServiceUtil#getRemoteResourceList( RemoteResource, boolean, boolean, boolean )}.
	 */
	public RemoteResource[] getExamResourceList( RemoteResource rresource, boolean wantsfolders, boolean wantsfiles ) {
        RemoteResource[] 	found;

        // fullList is always true here, so the search descends into sub-folders.
        found = mUtil.getRemoteResourceList(rresource, wantsfolders, wantsfiles, true);

        return found;
    }


	/**
	 * Returns the first exam folder in the list returned by
	 * {@code getInBasketList()}.
	 * <p>If there is no exam folder, then {@code null} is returned.
	 */
	public RemoteResource getFirstExamination() {
		RemoteResource found = null;
		RemoteResource[] examList = null;

		examList = getInBasketList();
		if (examList != null) {
			// The first exam folder in the implementation's list order wins. The result is null
			// when the list is null, empty, or has no exam folder.
			for (int resource = 0 ; resource < examList.length; resource++) {
				RemoteResource thisResource = examList[resource];
				if (thisResource.isExamFolder()) {
					found = examList[resource];
					break;
				}
			}
		}
		return found;
	}


	/**
	 * Make a {@code RemoteResource} object using the passed arguments and
	 * return it.
	 *
	 * @param name name of the resource
	 * @param parent root {@code RemoteResource} that will be prefixed to the
	 * {@code name}
	 * @param isFolder folder based protocol implementations use this to create
	 * the resource in the correct format
	 *
	 * @return this method constructs and returns a {@code RemoteResource}
	 * object
	 *
	 * @throws MalformedURLException if an exception occurs while creating
	 * the resource
	 */
	public RemoteResource makeResource(String name, RemoteResource parent, boolean isFolder) throws MalformedURLException {
		return mUtil.makeResource(name, parent, isFolder);
	}


	/**
	 * Sets the {@code RemoteServiceUtil} for this object.
	 */
	protected void setUtil(RemoteServiceUtil theUtil) {
        mUtil = theUtil;
    }


	/**
	 * Sets the URL for the InBasket.
	 */
	protected void setInBasketLocation(URL theLocation) {
		mInBasketLocation = theLocation;
	}


	/**
	 * Returns an empty string for the InBasket suffix unless InBaskets are sep. per user.
	 */
	protected String getInbasketSuffix() {
		String suffix = "";
		// Without an API object, no suffix is added even when separate InBaskets are enabled.
		if( Environment.getAPI() != null )
		{
			// This uses the API's file-name form of the user, not Environment.getCurrentUserName
			// as ServiceDicom.getDicomSuffix does. The two suffixes need not match for the same
			// user.
			String currentUserName = Environment.getAPI().getCurrentUserFileName();
	
			if (OVFeatureManager.useSeparateInBaskets()
				&& currentUserName != null) {
				suffix = "_" + currentUserName;
			}
		}

		return suffix;
	}


	/**
	 * Append Inbasket suffix on the URL local path
	 */
	protected URL appendSuffix(URL theURL) {
		boolean addTerm = false;
		URL newURL = theURL;

		// A null URL is logged and returned as null.
		if( theURL != null )
		{
			String thePath = theURL.toExternalForm();

			// The suffix must extend the last path segment. "file:/data/inbasket/" with "_u1"
			// becomes "file:/data/inbasket_u1/".
			if (thePath.endsWith("/")) {
				addTerm = true;
				thePath = thePath.substring(0, thePath.length() - 1); // strip off the trailing slash
			}

			// Add an inbasket suffix if requested
			thePath = thePath + getInbasketSuffix();

			// Append the trailing slash if the original URL had one
			if (addTerm) {
				thePath = thePath + "/";
			}

			try {
				newURL = new URL(thePath);
			} catch (MalformedURLException ex) {
				// On a malformed result, the original URL is returned after logging.
				Log.reportException("ServiceExamination.appendSuffix(): InBasket URL Exception", ex);
			}
		}

		else
		{
			Log.reportError( "ServiceExamination.appendSuffix(): InBasket URL is null" );
		}

		return newURL;
	}


	/**
	 * Implementations use this to define the construction of the inbasket
	 * URL.
	 */
	protected abstract void makeInBasketURL();


}
