package com.dranora.ortho.remoteservices;

import com.dranora.ortho.env.Environment;
import com.dranora.ortho.feature.OVFeatureManager;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Base for output services. The output URL comes from the subclass and is rebuilt on every
 * getOutputFolder call.
 */
public abstract  class ServiceOutput implements ServiceSpecOutput {

	protected static final RSServiceType SERVICE_TYPE = RSServiceType.OUTPUT;
	protected RemoteServiceUtil mUtil;
	protected URL mOutputFolderLocation;

	public ServiceOutput( RemoteServiceUtil theUtil ) {
		setUtil(theUtil);
	}

	public RSServiceType getServiceType() {
		return SERVICE_TYPE;
	}

	public String getServicePath() {
		return getOutputFolder().toString();
	}

	/**
	 * Gets the RemoteResource of this server output folder.  If the folder does not exist it will
	 * be created.
	 * @return RemoteResource which is the output folder.
	 */
	public RemoteResource getOutputFolder() {
		makeOutputFolderURL();

		RemoteResource uploadFolder = mUtil.makeResource( mOutputFolderLocation, true );
		if ( !uploadFolder.exists() )
			uploadFolder.createFolder();

		return uploadFolder;
	}

	/**
	 * Returns an exam output folder named after the provided exam, or the output folder itself
	 * when flat output folders are used.
	 * If no such folder on the specific file service exists, it is created as part of this method.
	 * @param exam the exam whose name is used for the folder
	 * @return the exam output folder
	 */
	public RemoteResource getExamOutput( RemoteResource exam ) throws MalformedURLException {
		String name = exam.getName();
		RemoteResource outFolder = null;
		// With flat output folders, every exam shares the output folder itself and the exam name
		// is ignored; getOutputFolder runs twice here.
		if (OVFeatureManager.useFlatOutputFolder())
			outFolder = mUtil.makeResource(getOutputFolder().getName(), getOutputFolder().getParent(), true);
		else
			outFolder = mUtil.makeResource( name, getOutputFolder(), true );
		if ( !outFolder.exists() )
			outFolder.createFolder();

		return outFolder;
	}

	public RemoteResource makeResource(String resourceName, RemoteResource optionalParent,
							  boolean guaranteeExists )
		throws MalformedURLException {
		return mUtil.makeResource( resourceName, optionalParent, guaranteeExists );
	}

	/**
	  * Creates the URL for the output folder.
	  */
	protected abstract void makeOutputFolderURL();
	 protected void setUtil( RemoteServiceUtil theUtil ) { mUtil = theUtil; }
	 protected void setOutputLocation( URL theLocation ) { mOutputFolderLocation = theLocation; }

	 /**
	  * Empty unless separate in-baskets are enabled and a current user is known, so URLs stay
	  * unchanged by default.
	  */
	 protected String getOutfolderSuffix()
	 {
		 // If with basket per user, add the user name to the output folder, thereby separating their data
		 String result = "";

		 String currentUser = Environment.getCurrentUserName();
		 if ( OVFeatureManager.useSeparateInBaskets() && currentUser != null)
			 result = "_"+ currentUser;

		 return result;
	 }

	 /**
	  * Puts the suffix before any trailing slash: ".../Output/" with user "u1" becomes
	  * ".../Output_u1/". If the result is not a valid URL, the input URL is returned unchanged.
	  */
	 protected URL appendSuffix( URL theURL )
	 {
		 URL result = theURL;

		 boolean endSlash = false;
		 String path = theURL.toExternalForm();
		 if ( path.endsWith("/") )
		 {
			 endSlash = true;
			 path = path.substring(0, path.length()-1);
		 }

		 path += getOutfolderSuffix();

		 if ( endSlash )
			 path += "/";
		 try {
			 result = new URL( path );
		 }
		 catch ( MalformedURLException ex )
		 {
			 ;
		 }
		 return result;
	 }
}
