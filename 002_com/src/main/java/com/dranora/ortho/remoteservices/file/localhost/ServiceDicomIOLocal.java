/*
 * Locates the DICOM exchange folders on local disk and publishes their URLs to the superclass.
 * getServicesFolder() uses the folder configured in OVFeatureManager when it is non-null and
 * non-empty, and otherwise a Dicom_Services local store; it creates that folder if it is missing.
 * Each make method uses the services folder directly when a folder is configured, or its Incoming,
 * Outgoing, Query or Pending_Worklist subfolder otherwise. In the configured case, all four URLs
 * therefore name the same directory. A MalformedURLException leaves null for the setter.
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.remoteservices.file.RemoteServiceUtilFile;
import com.dranora.ortho.remoteservices.file.ServiceDicomIOFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class ServiceDicomIOLocal extends ServiceDicomIOFile {
    public String getServicePath() {
        // This goes through getServicesFolder(), so even reading the path can create the folder on
        // disk.
        return getServicesFolder().toString();
    }

    protected File getServicesFolder() {
        File servicesFolder = null;
        // An empty string counts as unset, so "" falls through to the Dicom_Services local store.
        if (OVFeatureManager.getDicomServicesFolder() != null && OVFeatureManager.getDicomServicesFolder().length() > 0) {
            servicesFolder = new File(OVFeatureManager.getDicomServicesFolder());
        }
        else {
            // Get Application Local Storage
            servicesFolder = RemoteServiceUtilFile.getLocalStore(null, "Dicom_Services", true);
        }
        // Create the folder if it doesn't exist
        if (!servicesFolder.exists()) {
            // mkdir creates only the last path level and its boolean result is ignored, so if the
            // parent is missing the returned File names a folder that does not exist.
            servicesFolder.mkdir();
        }
        return servicesFolder;
    }

    @Override
    protected void makeDicomInURL() {
        URL theURL = null;
        File inFolder = null;
        if (OVFeatureManager.getDicomServicesFolder() != null && OVFeatureManager.getDicomServicesFolder().length() > 0) {
            inFolder = getServicesFolder();
        }
        else {
            // The subfolders are not created here; only the services folder itself is made, by
            // getServicesFolder().
            inFolder = new File(getServicesFolder(), "Incoming/");

        }
        try {
            theURL = inFolder.toURL();
        }
        catch (MalformedURLException e) {
        }
        super.setDicomInFolder(theURL);
    }

    @Override
    protected void makeDicomOutURL() {
        URL theURL = null;
        File outFolder = null;
        if (OVFeatureManager.getDicomServicesFolder() != null && OVFeatureManager.getDicomServicesFolder().length() > 0) {
            outFolder = getServicesFolder();
        }
        else {
            outFolder = new File(getServicesFolder(), "Outgoing/");
        }
        try {
            theURL = outFolder.toURL();
        }
        catch (MalformedURLException e) {
        }
        super.setDicomOutFolder(theURL);
    }

    @Override
    protected void makeDicomQueryURL() {
        URL theURL = null;
        File queryFolder = null;
        if (OVFeatureManager.getDicomServicesFolder() != null && OVFeatureManager.getDicomServicesFolder().length() > 0) {
            queryFolder = getServicesFolder();
        }
        else {
            queryFolder = new File(getServicesFolder(), "Query/");
        }
        try {
            theURL = queryFolder.toURL();
        }
        catch (MalformedURLException e) {
        }
        super.setDicomQueryFolder(theURL);
    }

    @Override
    protected void makeDicomPendingWorklistURL() {
        URL theURL = null;
        File worklistFolder = null;
        if (OVFeatureManager.getDicomServicesFolder() != null && OVFeatureManager.getDicomServicesFolder().length() > 0) {
            worklistFolder = getServicesFolder();
        }
        else {
            worklistFolder = new File(getServicesFolder(), "Pending_Worklist/");
        }
        try {
            theURL = worklistFolder.toURL();
        }
        catch (MalformedURLException e) {
        }
        super.setDicomPendingWorklistFolder(theURL);
    }
}
