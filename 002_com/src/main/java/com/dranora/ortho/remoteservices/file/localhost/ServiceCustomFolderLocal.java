/*
 * Points the custom-folder service at a Custom folder under the home directory and builds
 * locale-specific URLs for its Notes, DataExport and Reports subfolders. Each make method takes
 * the folder from getCustomFolder(locale, separator) and adds the subfolder name. It converts the
 * result with File.toURL() and hands it to the matching superclass setter. If conversion throws
 * MalformedURLException, the URL stays null and null is still passed to the setter.
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.env.PathSettings;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.file.ServiceCustomFolderFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class ServiceCustomFolderLocal extends ServiceCustomFolderFile {
    public String getServicePath() {
        // Example: a home directory of /home/u with a FOLDER_SEPARATOR of "/" gives
        // /home/u/Custom/.
        return PathSettings.getHomeDirectory().getPath() + RemoteResourceFile.FOLDER_SEPARATOR + "Custom" + RemoteResourceFile.FOLDER_SEPARATOR;
    }

    @Override
    protected void makeNotesURL(Locale locale) {
        URL theURL = null;
        File inFolder = new File(getCustomFolder(locale, RemoteResourceFile.FOLDER_SEPARATOR), "Notes" + RemoteResourceFile.FOLDER_SEPARATOR);
        try {
            theURL = inFolder.toURL();
        }
        catch (MalformedURLException e) {
        }
        super.setNotesFolder(theURL);
    }

    @Override
    protected void makeDataExportURL(Locale locale) {
        URL theURL = null;
        File inFolder = new File(getCustomFolder(locale, RemoteResourceFile.FOLDER_SEPARATOR), "DataExport" + RemoteResourceFile.FOLDER_SEPARATOR);
        try {
            theURL = inFolder.toURL();
        }
        catch (MalformedURLException e) {
        }
        super.setDataExportFolder(theURL);
    }

    @Override
    protected void makeReportURL(Locale locale) {
        URL theURL = null;
        File outFolder = new File(getCustomFolder(locale, RemoteResourceFile.FOLDER_SEPARATOR), "Reports" + RemoteResourceFile.FOLDER_SEPARATOR);
        try {
            theURL = outFolder.toURL();
        }
        catch (MalformedURLException e) {
        }
        super.setReportFolder(theURL);
    }
}
