package com.dranora.ortho.remoteservices;

import com.dranora.ortho.env.Environment;
import com.dranora.ortho.feature.OVFeatureManager;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * {@code ServiceDicom} implements {@code ServiceSpecDicom} interface.
 */
public abstract class ServiceDicom implements ServiceSpecDicom {
    
    // The following is the RSServiceType that will be returned for
    // any call to the getServiceType() method for this service.
    protected static final RSServiceType SERVICE_TYPE = RSServiceType.DICOM;
    
    
    protected RemoteServiceUtil mUtil;
    /**
     * This is set by makeDicomFolderURL through setDicomFolderLocation, and it is rebuilt before
     * each use.
     */
    protected URL mDicomFolderLocation;


    /**
     * Constructor.
     */
    public ServiceDicom(RemoteServiceUtil theUtil) {
        setUtil(theUtil);
    }

    // Implements ServiceSpec Interface
    public RSServiceType getServiceType() {
        return SERVICE_TYPE;
    }


    /**
     * Returns the {@code RemoteResource} associated with the DICOM folder,
     * creating the folder if it does not exist.
     */
    public RemoteResource getDicomFolder() {
        makeDicomFolderURL();
        // Unlike getDicomFolderList, there is no null check on the location here.
        RemoteResource dicomFolder = mUtil.makeResource(mDicomFolderLocation, true);

        // The folder is created on demand the first time it is asked for.
        if (!dicomFolder.exists()) {
            dicomFolder.createFolder();
        }

        return dicomFolder;
    }


    /**
     * Returns the full path URL to the DICOM folder.
     */
    public String getServicePath() {
        // Asking for the path goes through getDicomFolder, so it also creates the folder if
        // missing.
        return getDicomFolder().toString();
    }


    /**
     * Returns an array of {@code RemoteResource} objects
     * corresponding to the DICOM study-level folders as well
     * as the study-level DICOM files.
     *
     * @return list of studies and files
     */
    public RemoteResource[] getDicomFolderList() {
        RemoteResource[] list = null;
        RemoteResource dicomFolder;

        makeDicomFolderURL();
        // A missing location yields null, not an empty array. Unlike getDicomFolder, no folder is
        // created here.
        if (mDicomFolderLocation != null) {
            dicomFolder = mUtil.makeResource(mDicomFolderLocation, true);
            list = getDicomFolderList(dicomFolder);
        }

        return list;
    }


    /**
     * Returns an array of {@code RemoteResource} objects
     * corresponding to the DICOM study-level folders as well
     * as the study-level DICOM files.
     *
     * @param dicomFolder DICOM folder to use as root for the folder list
     *
     * @return All DICOM folders in the "dicomFolder" folder.
     */
    public RemoteResource[] getDicomFolderList(RemoteResource dicomFolder) {
        // The list includes both folders and files and descends into sub-folders.
        return mUtil.getRemoteResourceList(dicomFolder, true, true, true);
    }


    /**
     * Make a {@code RemoteResource} object using the passed arguments and
     * return it.
     * <p>Delegates the construction to the {@code RemoteServiceUtil}
     * method of the same argument semantics.
     *
     * @param name      name of the resource
     * @param baseDir   root {@code RemoteResource} that will be prefixed to the
     *                  {@code name}
     * @param isFolder  folder based protocol implementations use this to create
     *                  the resource in the correct format
     *
     * @return this method constructs and returns a {@code RemoteResource}
     * object
     *
     * @throws MalformedURLException if an exception occurs while creating
     *                               the resource
     */
    public RemoteResource makeResource(String name, RemoteResource baseDir, boolean isFolder) throws MalformedURLException {
        return mUtil.makeResource(name, baseDir, isFolder);
    }


    /**
     * Sets the {@code RemoteServiceUtil} for this object.
     */
    protected void setUtil(RemoteServiceUtil theUtil) {
        mUtil = theUtil;
    }


    /**
     * Sets the URL for the DICOM folder.
     */
    protected void setDicomFolderLocation(URL theLocation) {
        mDicomFolderLocation = theLocation;
    }

    /**
     * Returns an empty string for the DICOM import suffix unless import folders are sep. per user.
     */
    protected String getDicomSuffix() {
        String suffix = "";
        String currentUserName = Environment.getCurrentUserName();

        // The suffix needs both the feature switch and a non-null user name. For a user name "u1",
        // the suffix is "_u1".
        if (OVFeatureManager.useSeparateDicomImportFolders()
                && currentUserName != null) {
            suffix = "_" + currentUserName;
        }

        return suffix;
    }


    /**
     * Append dicom suffix on the URL local path
     */
    protected URL appendSuffix(URL theURL) {
        boolean addTerm = false;
        URL newURL = theURL;
        // theURL must be non-null. Unlike ServiceExamination.appendSuffix, there is no null check
        // here.
        String thePath = theURL.toExternalForm();

        // The suffix must extend the last path segment itself. "file:/data/dicom/" becomes
        // "file:/data/dicom_u1/", not "file:/data/dicom/_u1".
        if (thePath.endsWith("/")) {
            addTerm = true;
            thePath = thePath.substring(0, thePath.length() - 1); // strip off the trailing slash
        }

        // Add a dicom suffix if requested
        thePath = thePath + getDicomSuffix();

        // Append the trailing slash if the original URL had one
        if (addTerm) {
            thePath = thePath + "/";
        }

        try {
            // If the suffixed text is not a valid URL, the original URL is returned silently.
            newURL = new URL(thePath);
        } catch (MalformedURLException ex) {
            // keep the original URL
        }

        return newURL;
    }

    /**
     * Implementations use this to define the construction of the DICOM
     * folder URL.
     */
    protected abstract void makeDicomFolderURL();


}
