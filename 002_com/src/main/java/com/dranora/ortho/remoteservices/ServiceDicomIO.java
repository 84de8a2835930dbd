package com.dranora.ortho.remoteservices;

import com.dranora.ortho.env.Log;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * {@code ServiceDicomIO} implements {@link ServiceSpecDicomIO}
 * based upon a specified root folder.
 */
public abstract class ServiceDicomIO implements ServiceSpecDicomIO {

    // The following is the RSServiceType that will be returned for
    // any call to the getServiceType() method for this service.
    protected static final RSServiceType SERVICE_TYPE = RSServiceType.DICOM;

    protected static final String DICOM_SERVICES_ROOT = "Dicom_Services";
    protected static final String DICOM_INCOMING = "Incoming";
    protected static final String DICOM_OUTGOING = "Outgoing";
    protected static final String DICOM_QUERY = "Query";
    protected static final String DICOM_PENDING_WORKLIST = "Pending_Worklist";

    private static final int    MAX_FILE_STEM_SIZE = 33;  // maximum length of folder names built from UIDs

    protected RemoteServiceUtil mUtil;
    /**
     * Each URL is set by its make*URL method through the matching setter before each use.
     */
    protected URL mDicomInFolder;
    protected URL mDicomOutFolder;
    protected URL mDicomQueryFolder;
    protected URL mDicomPendingWorklistFolder;

    /**
     * Constructs a {@code ServiceDicomIO} object that uses the provided
     * {@code RemoteServiceUtil}.
     */
    public ServiceDicomIO(RemoteServiceUtil theUtil) {
        mUtil = theUtil;
    }

    // Implements ServiceSpec Interface
    public RSServiceType getServiceType() {
        return SERVICE_TYPE;
    }

    /**
     * Returns the {@code RemoteResource} associated with the
     * incoming DICOM folder associated with the category.
     */
    public RemoteResource getDicomInFolder() {
        makeDicomInURL();
        RemoteResource inFolder = mUtil.makeResource(mDicomInFolder, true);

        // Each of these folder getters creates its folder on demand.
        if (!inFolder.exists()) {
            inFolder.createFolder();
        }

        return inFolder;
    }


    /**
     * Returns the {@code RemoteResource} associated with the
     * outward-bound DICOM folder associated with the category.
     */
    public RemoteResource getDicomOutFolder() {
        makeDicomOutURL();
        RemoteResource outFolder = mUtil.makeResource(mDicomOutFolder, true);

        if (!outFolder.exists()) {
            outFolder.createFolder();
        }

        return outFolder;
    }


    /**
     * Returns the {@code RemoteResource} associated with the
     * folder for written query results.
     */
    public RemoteResource getDicomQueryFolder() {
        makeDicomQueryURL();
        RemoteResource queryFolder = mUtil.makeResource(mDicomQueryFolder, true);

        if (!queryFolder.exists()) {
            queryFolder.createFolder();
        }

        return queryFolder;
    }

    /**
     * Returns the {@code RemoteResource} associated with the
     * pending worklist DICOM folder.
     */
    public RemoteResource getDicomPendingWorklistFolder() {
        makeDicomPendingWorklistURL();
        RemoteResource worklistFolder = mUtil.makeResource(mDicomPendingWorklistFolder, true);

        if (!worklistFolder.exists()) {
            worklistFolder.createFolder();
        }

        return worklistFolder;
    }

    /**
     * Returns the {@code RemoteResource} of the file to store this worklist study
     */
    public RemoteResource getWorklistFile(String connectionName, String localAE, String remoteAE, String studyUID, String seriesUID) {
        // The path built is worklist root / connectionName / localAE / remoteAE / trimmed study
        // UID / trimmed series UID / studyUID plus the status extension. Only the worklist root is
        // created here; the lower levels are named but not created.
        RemoteResource worklistfile = null;
        try {
            RemoteResource folder = null;
            RemoteResource workListFolder = getDicomPendingWorklistFolder();

            // Set the connection folder, then the local AE (the AE of the caller)
            folder = mUtil.makeResource(connectionName, workListFolder, true);
            // A name that cannot form a valid URL at any level ends the build and leaves the
            // result null.
            folder = mUtil.makeResource(localAE, folder, true);

            // Set the remote AE (the AE of worklist server)
            folder = mUtil.makeResource(remoteAE, folder, true);

            // Set the study level folder using the studyUID
            folder = makeFolderfromTrimmedUID(folder, studyUID);

            // Set the series level folder using the series UID
            folder = makeFolderfromTrimmedUID(folder, seriesUID);

            // Return the status file for the study - studyUID plus the worklist status extension
            worklistfile = mUtil.makeResource(studyUID + "." + RemoteResource.getWorklistStatusFileExtension(), folder, false);
        } catch (MalformedURLException ex) {
            // The failure is logged, not thrown, so callers must handle a null result.
            Log.reportException("failed to create worklist folder", ex);
        }

        return worklistfile;
    }

    /**
     * Sets the URL for the incoming DICOM folder.
     */
    protected void setDicomInFolder(URL theFolder) {
        mDicomInFolder = theFolder;
    }


    /**
     * Sets the URL for the outward-bound DICOM folder.
     */
    protected void setDicomOutFolder(URL theFolder) {
        mDicomOutFolder = theFolder;
    }


    /**
     * Sets the URL for the DICOM query results folder.
     */
    protected void setDicomQueryFolder(URL theFolder) {
        mDicomQueryFolder = theFolder;
    }

    /**
     * Sets the URL for the DICOM pending worklist folder.
     */
    protected void setDicomPendingWorklistFolder(URL theFolder) {
        mDicomPendingWorklistFolder = theFolder;
    }

    /**
     * Implementations use this to define the construction of the incoming DICOM
     * folder URL.
     */
    protected abstract void makeDicomInURL();


    /**
     * Implementations use this to define the construction of the outward-bound DICOM
     * folder URL.
     */
    protected abstract void makeDicomOutURL();


    /**
     * Implementations use this to define construction of a query results folder URL.
     */
    protected abstract void makeDicomQueryURL();
     

    /**
     * Implementations use this to define construction of a worklist folder URL.
     */
    protected abstract void makeDicomPendingWorklistURL();

    private RemoteResource makeFolderfromTrimmedUID(RemoteResource parent, String UID) throws MalformedURLException {
        RemoteResource folder = null;

        String trimmedUID = UID.replaceAll("\\.", "");   //remove the .

        // Keep only the last MAX_FILE_STEM_SIZE chars for the folder name.
        if (trimmedUID.length() > MAX_FILE_STEM_SIZE) {
            // Only the tail is kept, so a 40-digit dot-free UID yields its last 33 digits. UIDs
            // that differ only before the cut map to the same folder.
            trimmedUID = trimmedUID.substring(trimmedUID.length() - MAX_FILE_STEM_SIZE);
        }

        folder = mUtil.makeResource(trimmedUID, parent, true);

        return folder;
    }


}
