package com.dranora.ortho.remoteservices.http;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.ServiceCustomFolder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * This class implements HTTP URL connections for the services that direct reading/writing of customization-related files.
 *
 * @see com.dranora.ortho.remoteservices.ServiceCustomFolder
 */
public class ServiceCustomFolderHTTP extends ServiceCustomFolder {

    /**
     * Creates the HTTP-specific objects that define the service.
     */
    public ServiceCustomFolderHTTP() {
        super(new RemoteServiceUtilHTTP());
    }

    /**
     * Get the base path to this service.
     *
     * @return the base path to this service.
     */
	public String getServicePath() {
        // Custom is appended directly, so the server address must already end with a slash.
        return RemoteServers.getServerAddress(getServiceType(), RSServerType.HTTP) + "Custom"
        + RemoteResourceHTTP.FOLDER_SEPARATOR;
    }

    /**
     * Make the notes folder url.
     */
    @Override
	protected void makeNotesURL(Locale locale) {
        try {
            // The folder is requested with slash separators, so the result can be used in an HTTP
            // URL.
            String notePath = getCustomFolder(locale, RemoteResourceHTTP.FOLDER_SEPARATOR);
            notePath += RemoteResourceHTTP.FOLDER_SEPARATOR;// just in case the custom folder has no ending separator...
            notePath += "Notes";
            notePath += RemoteResourceHTTP.FOLDER_SEPARATOR;
            // A custom folder that already ends in a slash gives a double slash before Notes; the
            // URL is built as is.
            setNotesFolder(new URL(notePath));
        } catch (MalformedURLException ex) {
            //no implementation
        }
    }

    /**
     * Make the data-export folder url.
     */
    @Override
	protected void makeDataExportURL(Locale locale) {
        try {
            String dataExportPath = getCustomFolder(locale, RemoteResourceHTTP.FOLDER_SEPARATOR);
            // As with the notes folder, a custom folder ending in a slash gives a double slash
            // before DataExport.
            dataExportPath += RemoteResourceHTTP.FOLDER_SEPARATOR;// just in case the custom folder has no ending separator...
            dataExportPath += "DataExport";
            dataExportPath += RemoteResourceHTTP.FOLDER_SEPARATOR;
            setDataExportFolder(new URL(dataExportPath));
        } catch (MalformedURLException ex) {
            //no implementation
        }
    }

    /**
     * Make the report folder url.
     */
    @Override
	protected void makeReportURL(Locale locale) {
        try {
            String reportPath = getCustomFolder(locale, RemoteResourceHTTP.FOLDER_SEPARATOR);
            reportPath += RemoteResourceHTTP.FOLDER_SEPARATOR;// just in case the custom folder has no ending separator...
            reportPath += "Reports";
            reportPath += RemoteResourceHTTP.FOLDER_SEPARATOR;
            // A malformed path skips setReportFolder, so the report folder keeps its previous
            // value.
            setReportFolder(new URL(reportPath));
        } catch (MalformedURLException ex) {
            //no implementation
        }
    }
}
