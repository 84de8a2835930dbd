/*
 * Checks that the local and NFS file services create their library and DICOM folders under a root
 * chosen by the test, and that the HTTP custom folder service derives the data export URL from the
 * locale's custom folder. Each test subclasses a service anonymously and overrides only the method
 * that supplies its base path or folder, so the rest of the service's code runs unchanged against
 * a TemporaryFolder or a fixed URL string.
 */
package com.dranora.ortho.remoteservices.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.http.ServiceCustomFolderHTTP;
import com.dranora.ortho.remoteservices.file.localhost.ServiceLibFolderLocal;
import com.dranora.ortho.remoteservices.file.nfs.ServiceDicomIONFS;
import com.dranora.ortho.remoteservices.file.nfs.ServiceLibFolderNFS;

import java.io.File;
import java.net.URL;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file services resolve their folders under the local or NFS root and create them on demand;
 * the HTTP custom folder service builds its folder URLs under the locale's custom folder.
 */
public class ServiceFoldersTest {

    /**
     * Each test gets a fresh root that is deleted afterwards, so folders made by one test can't
     * make another pass.
     */
    @Rule
    public TemporaryFolder mRoot = new TemporaryFolder();

    @Test
    public void localLibFolderGivesTheDTDFolderUnderTheServicesFolder() {
        // The lib folder is never created here, so the isDirectory check afterwards shows that
        // getDTDFolder made both lib and its DTD child.
        final File lib = new File(mRoot.getRoot(), "Lib");
        ServiceLibFolderFile service = new ServiceLibFolderLocal() {
            @Override
            protected File getServicesFolder() {
                return lib;
            }
        };
        RemoteResource dtd = service.getDTDFolder();
        assertTrue(dtd.exists());
        assertTrue(new File(lib, "DTD").isDirectory());
    }

    @Test
    public void nfsFoldersAreMadeUnderTheServerRoot() {
        // The trailing separator is needed because the service paths below are built by plain
        // string concatenation, e.g. root + "Lib" + separator.
        final String root = mRoot.getRoot().getPath() + File.separator;
        ServiceLibFolderFile lib = new ServiceLibFolderNFS() {
            @Override
            public String getServicePath() {
                return root + "Lib" + File.separator;
            }
        };
        ServiceDicomIOFile dicom = new ServiceDicomIONFS() {
            @Override
            public String getServicePath() {
                return root + "Dicom_Services" + File.separator;
            }
        };
        // These getters must run before the File checks below, because the folders are expected to
        // exist only once they have been asked for.
        assertTrue(lib.getDTDFolder().exists());
        assertTrue(dicom.getDicomInFolder().exists());
        assertTrue(dicom.getDicomPendingWorklistFolder().exists());
        assertTrue(new File(root, "Lib/DTD").isDirectory());
        assertTrue(new File(root, "Dicom_Services/Incoming").isDirectory());
        assertTrue(new File(root, "Dicom_Services/Pending_Worklist").isDirectory());
    }

    @Test
    public void dataExportURLIsTheDataExportFolder() {
        // var keeps the anonymous type, so dataExport, which is declared only on this subclass,
        // can be called at the assertion.
        var service = new ServiceCustomFolderHTTP() {
            @Override
            public String getCustomFolder(Locale locale, String separate) {
                return "http://server/Custom_en";
            }

            // Runs makeDataExportURL for English and returns the field it is expected to set, so
            // the test can see the derived URL.
            URL dataExport() {
                makeDataExportURL(Locale.ENGLISH);
                return mDataExportFolder;
            }
        };
        assertEquals("http://server/Custom_en/DataExport/", String.valueOf(service.dataExport()));
    }
}
