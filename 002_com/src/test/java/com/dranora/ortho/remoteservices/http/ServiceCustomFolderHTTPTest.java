package com.dranora.ortho.remoteservices.http;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.util.Locale;

import org.junit.Test;

/**
 * The HTTP custom folder service builds its folder URLs under the locale's custom folder.
 */
public class ServiceCustomFolderHTTPTest {

    @Test
    public void dataExportURLIsTheDataExportFolder() {
        var service = new ServiceCustomFolderHTTP() {
            @Override
            public String getCustomFolder(Locale locale, String separate) {
                return "http://server/Custom_en";
            }

            URL dataExport() {
                makeDataExportURL(Locale.ENGLISH);
                return mDataExportFolder;
            }
        };
        assertEquals("http://server/Custom_en/DataExport/", String.valueOf(service.dataExport()));
    }
}
